/*
 * Acts on a toolbar button according to its label text. The labels cover reloading (整理), paging
 * (上頁, 下頁), jumping to the ends (最前端, 最末端), creating the next shift (建班報), deleting one checked
 * shift (刪除) and closing (離開). Each branch that changes the selection reloads the window's summary
 * rows before refreshing the summary view, and the shift list is reloaded before the table is
 * refreshed.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class ToolBarListener extends SelectionAdapter {
  private ShiftReport2 window;
  private final ToolItem toolItem;

  ToolBarListener(ShiftReport2 sr, ToolItem item) {
    super();
    window = sr;
    toolItem = item;
  }

  public final void widgetSelected(SelectionEvent se) {
      // This is a substring test against the joined string, so the labels 新增, 刪除 and 建班報 all
      // ensure a session before their branch runs.
      if("新增-刪除-建班報".contains(toolItem.getText()))  {
        LogUtil.ensureSession(window.shell); 
      }
      if(toolItem.getText().equals("整理")) {
          // 整理 reloads the shifts and the summary, the summary with loadSummary(true), then
          // re-lays out both the shift table and the detail table.
          window.shifts = window.loadShifts();
          window.refreshShifts();
          window.summaryRows = window.loadSummary(true);
          window.refreshSummary();
          window.updateLayout(window.table);
          window.updateLayout(window.detailTable);       
      } else if(toolItem.getText().equals("上頁")) {
        int thisIndex;
        thisIndex = window.table.getTopIndex();
        // Moving back one page keeps one row of overlap: with visibleRows 10, top index 20 becomes
        // 11, and any result at or below 0 is clamped to 0.
        thisIndex = thisIndex - window.visibleRows + 1;
        if(thisIndex <= 0) {
          thisIndex = 0;
        }
        // The selection and summary change only when the clamped index is a real row; on an empty
        // table only the scroll and selection calls run.
        if(thisIndex >= 0 && thisIndex < window.table.getItemCount()) {
          window.selectedShift = window.table.getItems()[thisIndex].getText(0);
          window.summaryRows = window.loadSummary(false);
          window.refreshSummary();
        }
        window.table.setTopIndex(thisIndex);
        window.table.setSelection(thisIndex);
      } else if(toolItem.getText().equals("下頁")) {
        int thisIndex;
        thisIndex = window.table.getTopIndex();
        // Moves forward by visibleRows - 1 rows, clamped to the last row: with 10 visible rows,
        // top 0 gives 9. On an empty table this gives -1, so the selected shift is left unchanged.
        thisIndex = thisIndex + window.visibleRows - 1;
        if(thisIndex >= window.table.getItemCount()) {
          thisIndex = window.table.getItemCount() - 1;
        }
        if(thisIndex >= 0) {
          window.selectedShift = window.table.getItems()[thisIndex].getText(0);
          window.summaryRows = window.loadSummary(false);
          window.refreshSummary();
        }
        window.table.setTopIndex(thisIndex);
        window.table.setSelection(thisIndex);
      } else if(toolItem.getText().equals("最前端")) {
        // 最前端 still scrolls to and selects row 0 on an empty table, but changes the selected shift
        // only when rows exist.
        if(window.table.getItemCount() > 0) {
          window.selectedShift = window.table.getItems()[0].getText(0);
          window.summaryRows = window.loadSummary(false);
          window.refreshSummary();
        }
        window.table.setTopIndex(0);
        window.table.setSelection(0);
      } else if(toolItem.getText().equals("最末端")) {
        // 最末端 does nothing at all on an empty table, unlike 最前端, which still scrolls.
        if(window.table.getItemCount() > 0) {
          window.selectedShift = window.table.getItems()[window.table.getItemCount() - 1].getText(0);
          window.summaryRows = window.loadSummary(false);
          window.refreshSummary();
          window.table.setTopIndex(window.table.getItemCount() - 1);  
          window.table.setSelection(window.table.getItemCount() - 1);
        }
      } else if(toolItem.getText().equals("建班報")) {
          // queryState.newShift is set to nextShift of the selection before ShiftCheckTask starts,
          // the shell is disabled around the start, and the value is read back afterwards.
          window.shell.setEnabled(false);
          AppContext.queryState.newShift = ShiftReport2.nextShift(window.selectedShift);
          new Thread(new ShiftCheckTask()).start();
          window.shell.setEnabled(true);
          String newShift = AppContext.queryState.newShift;
          // Anything other than a nine-character code ends the action with no message.
          if(newShift.length() != 9) return;

          String[] validation = ShiftReport2.validateNewShift(newShift);
          // validateNewShift returns a status and a message. A status starting with "error" shows
          // the message and stops; otherwise the message is put into the confirmation text.
          if(validation[0].startsWith("error")) {
            MessageBox mb;
            mb = new MessageBox(window.shell,
                               SWT.ICON_ERROR | SWT.OK);
            mb.setText("錯誤訊息");
            mb.setMessage(validation[1]);
            mb.open();
            return;
          }
          MessageBox mb;
          mb = new MessageBox(window.shell,
                               SWT.ICON_QUESTION | SWT.YES | SWT.NO);
          mb.setText("提示訊息");
          mb.setMessage("新增班別 : " + newShift + "\n\n" + validation[1] + "\n\n確實要執行嗎?\n");
          if(mb.open() == SWT.YES) {          
            ReportHelper.create(newShift);
            // Success is judged by shiftExists after create. On success the new shift becomes
            // selected and both shifts and summary reload, the summary with loadSummary(true).
            if(ShiftReport2.shiftExists(newShift)) {
                window.selectedShift = newShift;
                window.shifts = window.loadShifts();
                window.summaryRows = window.loadSummary(true);
                window.refreshShifts();
                window.refreshSummary();
            } else {
              mb = new MessageBox(window.shell,
                                   SWT.ICON_ERROR | SWT.OK);
              mb.setText("錯誤訊息");
              mb.setMessage("建立班報失敗!!\n\n");
              mb.open(); 
            }
          }
      } else if(toolItem.getText().equals("刪除")) {
            if( window.table.getItemCount() > 0 ) {
                String lastShift = "";
                int checkedCount = 0;
                int i = 0;
                // Counts the checked rows and keeps the shift code of the last checked one.
                for(i = 0;i<window.table.getItemCount();i++) {
                  if(window.table.getItems()[i].getChecked()) {
                    checkedCount++;
                    lastShift = window.table.getItems()[i].getText(0);
                  }
                }
                // Two or more checked rows are refused, exactly one goes on, and none shows the
                // nothing-checked error.
                if(checkedCount >= 2) {
                  MessageBox mb;
                  mb = new MessageBox(window.shell,
                            SWT.ICON_ERROR | SWT.OK);
                  mb.setText("");
                  mb.setMessage("刪除所勾選的資料超過2筆以上!!");
                  mb.open();
                  return;
                }
                if(checkedCount == 1) {
                  new Thread(new BackgroundSyncTask(window.shell, true)).start();
                  // The delete prompt appears only when the station config note is non-empty;
                  // otherwise the click ends with no message.
                  if(AppContext.stationConfig.note.length() > 0) {
                    MessageBox mb;
                    mb = new MessageBox(window.shell, SWT.ICON_INFORMATION | SWT.NO | SWT.YES);
                    mb.setText("");
                    mb.setMessage("是否刪除所勾選的資料?\n\n 班別 = " + lastShift + "\n");
                    int res = mb.open();
                    if(res == SWT.YES) {
                        boolean delRes = ShiftReport2.deleteShift(lastShift);
                        mb = new MessageBox(window.shell, delRes ? SWT.ICON_INFORMATION : SWT.ICON_ERROR | SWT.OK);
                        mb.setText("");
                        mb.setMessage("刪除班別 = " + lastShift + " " + (delRes ? "成功" : "失敗"));
                        mb.open();
                        if(delRes) {
                          LogUtil.log("刪除班報 班別=" + lastShift);
                          // On a successful delete, the selection is cleared and selectLast is set
                          // to true before loadShifts and refreshShifts run.
                          window.selectedShift = "";
                          window.selectLast = true;
                          window.shifts = window.loadShifts();
                          window.refreshShifts();
                          if(window.table.getItemCount() > 0) {
                            window.summaryRows = window.loadSummary(false);
                            window.refreshSummary();
                          } else {
                            window.refreshShifts();
                            window.summaryRows = window.loadSummary(false);
                            window.refreshSummary();
                          }
                        } 
                    }                
                  }
                } else {
                  MessageBox mb;
                  mb = new MessageBox(window.shell,
                            SWT.ICON_ERROR | SWT.OK);
                  mb.setText("");
                  mb.setMessage("沒有符合勾選的資料!!");
                  mb.open();
                  return;
                }
            }
      } else if(toolItem.getText().equals("離開")) {
              // 離開 closes the window's shell.
              window.shell.close();
      }
    }
}
