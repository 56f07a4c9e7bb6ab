/*
 * Rebuilds the selected shift's report after a Yes/No confirmation. A locked shift is refused with
 * an error box. Otherwise the session is ensured, and the rebuild is offered when the table's last
 * row is the selected shift, or, for any other shift, once a background sync starts and the
 * station config note is non-empty. On Yes it calls ReportHelper.create, reloads and redraws the
 * summary, and logs the rebuild when the note is set.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;

final class ShiftRebuildListener extends SelectionAdapter {
  private ShiftReport2 window;

  ShiftRebuildListener(ShiftReport2 sr) {
    super();
    window = sr;
  }

  public final void widgetSelected(SelectionEvent se) {
      if(LogUtil.isLocked(window.selectedShift)) {
        MessageBox mb;
        mb = new MessageBox(window.shell, SWT.ICON_ERROR | SWT.OK);
        mb.setText("");
        mb.setMessage("班別 : " + window.selectedShift + " 已被鎖定\n\n"  + "不得編輯!!");
        mb.open();
        return;
      }
      LogUtil.ensureSession(window.shell);
      // With an empty table nothing happens after the session check, not even a message.
      if( window.table.getItemCount() > 0 ) {
        TableItem lastItem;
        boolean allowed = false;
        lastItem = window.table.getItem(window.table.getItemCount() - 1);
        // Column 0 holds the shift code, so this compares the last row's shift with the selection.
        if(lastItem.getText(0).equals(window.selectedShift)) {
          allowed = true;
        } else {
          new Thread(new BackgroundSyncTask(window.shell, true)).start();
          if(AppContext.stationConfig.note.length() > 0) {
            allowed = true;
          }
        }
        if(allowed) {
          MessageBox mb;
          mb = new MessageBox(window.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
          mb.setText("提示訊息");
          mb.setMessage("原先輸入金額將被重新計算並代入\n\n包括主油品交班金額\n\n班別 : "  + window.selectedShift + "\n\n確實要執行嗎?\n");
          if(mb.open() == SWT.YES) {
            ReportHelper.create(window.selectedShift);
            // The summary is reloaded with loadSummary(true) and stored before refreshSummary
            // draws it.
            window.summaryRows = window.loadSummary(true);
            window.refreshSummary();
            // The log entry is written only when the note is non-empty, the same condition that
            // admits non-last shifts above.
            if(AppContext.stationConfig.note.length() > 0) {
              LogUtil.log("重建班報 班別=" + window.selectedShift);
            }
          }
        }
      }
    }
}
