/*
 * Reloads transaction details for the panel's shift and island after a lock check and a yes/no
 * confirmation. ReportHelper.showCopyProgress runs the load. The panel then requeries its rows,
 * redraws the table, and rebuilds detail and summary around either the first row or an empty
 * selection.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class ReloadListener extends SelectionAdapter {
    private EditTablePanel panel;

    ReloadListener(EditTablePanel panel) {
        this.panel = panel;
    }

    public final void widgetSelected(SelectionEvent event) {
        // A locked shift stops here with an error box, and nothing is queried or reloaded.
        if (LogUtil.isLocked(panel.shiftCode)) {
            MessageBox messageBox = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText("");
            messageBox.setMessage("班別 : " + panel.shiftCode + " 已被鎖定\n\n不得編輯!!");
            messageBox.open();
            return;
        }

        MessageBox messageBox = new MessageBox(panel.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
        messageBox.setText("");
        // The prompt names the shift and island and says that rows already present are not loaded
        // again.
        messageBox.setMessage("班別 : " + panel.shiftCode + " 島別 " + panel.island + "\n\n重新載入交易明細資料\n\n已有資料者不予載入\n\n是否執行 ?\n");
        int choice = messageBox.open();

        // Any answer other than yes leaves the panel untouched.
        if (choice == SWT.YES) {
            ReportHelper.showCopyProgress(panel.shiftCode, panel.island);
            panel.rowList = panel.queryRows();
            panel.reload();

            // With rows, the first row's island and pump are set first, then detail and summary
            // are rebuilt and the first row is scrolled to and selected.
            if (panel.table.getItemCount() > 0) {
                panel.island = panel.table.getItems()[0].getText(0);
                panel.pumpNo = panel.table.getItems()[0].getText(1);
                panel.detailText = panel.buildDetail();
                panel.refreshDetail();
                panel.summary = panel.buildSummary();
                panel.refreshSummary();
                panel.table.setTopIndex(0);
                panel.table.setSelection(0);
            } else {
                // An empty result clears island and pump and reloads the table once more before
                // rebuilding detail and summary.
                panel.island = "";
                panel.pumpNo = "";
                panel.reload();
                panel.detailText = panel.buildDetail();
                panel.refreshDetail();
                panel.summary = panel.buildSummary();
                panel.refreshSummary();
            }
        }
    }
}
