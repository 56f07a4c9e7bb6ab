/*
 * Runs one toolbar action on the owning print dialog's table, chosen by the action code fixed at
 * construction. Labelled toolbars are disabled while it runs and enabled again afterwards. Codes 0
 * to 2 refresh, check rows whose status column is empty, or uncheck all rows. Codes 3 to 6 collect
 * the number ranges of checked rows, ask the user to confirm, write a new status through
 * PrintDialog.applyRecords, then reload and refresh. Any other code closes the shell when the
 * action item's text matches a fixed label.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

// ToolBarActionListener — handles toolbar button actions (refresh, select all, etc.)
final class ToolBarActionListener extends SelectionAdapter {
    private PrintDialog owner;
    private final ToolBar[] toolBars;
    private final String[] labels;
    private final int actionCode;
    private final String date, island, panel;
    private final ToolItem actionItem;

    ToolBarActionListener(PrintDialog dialog, ToolBar[] bars, String[] labelValues,
            int code, String date, String island, String panel, ToolItem item) {
        this.owner = dialog;
        this.toolBars = bars;
        this.labels = labelValues;
        this.actionCode = code;
        this.date = date;
        this.island = island;
        this.panel = panel;
        this.actionItem = item;
    }
    public final void widgetSelected(SelectionEvent se) {
        // Disable labelled toolbars during action
        for (int i = 0; i < toolBars.length; i++) {
            // labels is indexed alongside toolBars, so it must be at least as long; toolbars with
            // an empty label stay enabled.
            if (labels[i].length() > 0) toolBars[i].setEnabled(false);
        }

        if (actionCode == 0) {
            // Refresh data
            owner.refresh();
        } else if (actionCode == 1) {
            // Check all items with an empty status column
            for (int i = 0; i < owner.table.getItemCount(); i++) {
                if (owner.table.getItems()[i].getText(5).length() == 0) {
                    owner.table.getItems()[i].setChecked(true);
                }
            }
        } else if (actionCode == 2) {
            // Deselect all
            for (int i = 0; i < owner.table.getItemCount(); i++) {
                owner.table.getItems()[i].setChecked(false);
            }
        } else if (actionCode >= 3 && actionCode <= 6) {
            // Batch update the status of checked items
            int checkedCount = 0;
            // Both arrays match the row count; rows that are unchecked or whose column-1 text is
            // not 14 characters keep null entries and are not counted.
            String[] startNumbers = new String[owner.table.getItemCount()];
            String[] endNumbers = new String[owner.table.getItemCount()];
            for (int i = 0; i < owner.table.getItemCount(); i++) {
                if (owner.table.getItems()[i].getChecked()) {
                    startNumbers[i] = owner.table.getItems()[i].getText(1);
                    if (startNumbers[i].length() == 14) {
                        // Splits a 14-character value into a 10-character start and end:
                        // "ABCDEFGHIJKLMN" gives start "ABCDEFGHIJ" and end "ABCDEFG" + "LMN" =
                        // "ABCDEFGLMN".
                        endNumbers[i] = startNumbers[i].substring(0, 7) + startNumbers[i].substring(11);
                        startNumbers[i] = startNumbers[i].substring(0, 10);
                        checkedCount++;
                    }
                }
            }
            if (checkedCount > 0) {
                String statusMessage = "";
                int printStatus = 0;
                // Action codes map to stored status values as 3 to 4, 4 to 0, 5 to 1 and 6 to 3,
                // each with its own confirmation text.
                if (actionCode == 3) { printStatus = 4; statusMessage = "放行\n\n放行才可取用(否則不能使用)"; }
                else if (actionCode == 4) { printStatus = 0; statusMessage = "不放行\n\n處於啟用初始狀態"; }
                else if (actionCode == 5) { printStatus = 1; statusMessage = "取號(1)\n\n當取號時繼續使用此捲號碼"; }
                else if (actionCode == 6) { printStatus = 3; statusMessage = "取號(人工)\n\n當取號時跳過此捲號碼"; }
                MessageBox confirmBox = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_INFORMATION);
                confirmBox.setText("");
                confirmBox.setMessage(statusMessage + "\n\n共 選擇 " + String.valueOf(checkedCount) + " 筆");
                int result = confirmBox.open();
                if (result == SWT.YES) {
                    PrintDialog.applyRecords(date, island, panel, startNumbers, endNumbers, printStatus);
                    // Records are reloaded only after a Yes answer, so the refresh shows the
                    // statuses just written.
                    owner.records = PrintDialog.loadRecords(date, island, panel);
                    owner.refresh();
                }
            } else {
                MessageBox warningBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_INFORMATION);
                warningBox.setText("");
                warningBox.setMessage("沒有選取資料!!");
                warningBox.open();
            }
        } else if (actionItem.getText().equals("離開")) {
            // Returns at once and skips the re-enable loop, since the shell is being closed.
            owner.shell.close();
            return;
        }

        // Re-enable labelled toolbars
        for (int i = 0; i < toolBars.length; i++) {
            if (labels[i].length() > 0) toolBars[i].setEnabled(true);
        }
    }
}
