/*
 * Moves the checked detail rows of the panel's shift to another shift. After a lock check it
 * collects island, pump and time of each checked row and starts a background sync. When the
 * station note is set, it resets the shared query state and starts ImportWorker with a
 * target-shift parameter. The target is accepted only if exactly one value comes back: it must be
 * nine characters, valid, different from the current shift and in the same month, and the user
 * must confirm it before panel.moveDetails runs. A positive result reloads the table and selects
 * its last row; other results are reported as errors.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class ShiftMoveListener extends SelectionAdapter {
    private EditTablePanel panel;

    ShiftMoveListener(EditTablePanel panel) {
        this.panel = panel;
    }

    public final void widgetSelected(SelectionEvent event) {
        // A locked shift stops here with an error box; no rows are collected and no thread starts.
        if (LogUtil.isLocked(panel.shiftCode)) {
            MessageBox messageBox = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText("");
            messageBox.setMessage("班別 : " + panel.shiftCode + " 已被鎖定\n\n不得編輯!!");
            messageBox.open();
            return;
        }

        Vector checkedRows = new Vector();

        for (int i = 0; i < panel.table.getItemCount(); i++) {
            if (panel.table.getItems()[i].getChecked()) {
                String island = panel.table.getItems()[i].getText(0);
                String pumpNo = panel.table.getItems()[i].getText(1);
                String timeSlot = panel.table.getItems()[i].getText(2);
                // Columns 0, 1 and 2 identify a detail row, and these triples are what moveDetails
                // receives.
                checkedRows.addElement(new String[]{island, pumpNo, timeSlot});
            }
        }

        if (checkedRows.size() > 0) {
            // The sync thread runs on its own; this method does not wait for it.
            Thread syncThread = new Thread(new BackgroundSyncTask(panel.shell, true));
            syncThread.start();

            // With an empty station note nothing happens after the sync starts, not even a
            // message.
            if (AppContext.stationConfig.note.length() != 0) {
                Vector queryParams = new Vector();
                queryParams.addElement(new String[]{"目地班別", "9", "0123456789_", "shift", panel.shiftCode});

                // The reset comes before the worker starts, so ready and values are meant to
                // reflect this request.
                AppContext.queryState.reset();
                Thread importThread = new Thread(new ImportWorker(panel.shell, panel.tableName, queryParams));
                importThread.start();

                if (AppContext.queryState.ready) {
                    Vector targetShifts = AppContext.queryState.values;
                    String targetShift = "";

                    // Zero or several returned values leave the target empty, which fails the
                    // length check below and ends without a message.
                    if (targetShifts.size() == 1) {
                        targetShift = (String)targetShifts.get(0);
                    }

                    if (targetShift.length() == 9 && CommonUtil.isValidShiftCode(targetShift) && !targetShift.equals(panel.shiftCode)) {
                        // Details may only be moved to a shift in the same month
                        if (!targetShift.substring(0, 5).equals(panel.shiftCode.substring(0, 5))) {
                            // Only the first five characters of both codes are compared, and a
                            // mismatch stops before any confirmation.
                            MessageBox messageBox = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
                            messageBox.setText("");
                            messageBox.setMessage("目地班別 " + targetShift + " 與 原班別 " + panel.shiftCode + " 必須是相同月份!!\n");
                            messageBox.open();
                            return;
                        }

                        MessageBox messageBox = new MessageBox(panel.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                        messageBox.setText("");
                        // The count shown is the number of checked rows collected above.
                        messageBox.setMessage("班別 : " + panel.shiftCode + " => " + targetShift + "\n\n更改明細共 " + checkedRows.size() + " 筆\n");
                        int choice = messageBox.open();

                        if (choice == SWT.YES) {
                            int result = panel.moveDetails(targetShift, checkedRows);
                            // A positive result means success. -9 gets its own message that the
                            // target shift already holds the same details, and any other value
                            // gets a generic error.
                            if (result > 0) {
                                panel.rowList = panel.queryRows();
                                panel.reload();
                                if (panel.table.getItemCount() > 0) {
                                    // After a move the last row of the reloaded table becomes
                                    // current and is scrolled to and selected.
                                    panel.island = panel.table.getItems()[panel.table.getItemCount() - 1].getText(0);
                                    panel.pumpNo = panel.table.getItems()[panel.table.getItemCount() - 1].getText(1);
                                    panel.timeSlot = panel.table.getItems()[panel.table.getItemCount() - 1].getText(2);
                                    panel.detailText = panel.buildDetail();
                                    panel.refreshDetail();
                                    panel.summary = panel.buildSummary();
                                    panel.refreshSummary();
                                    panel.table.setTopIndex(panel.table.getItemCount() - 1);
                                    panel.table.setSelection(panel.table.getItemCount() - 1);
                                } else {
                                    // If no rows remain, island and pump are cleared and the table
                                    // is reloaded before detail and summary are rebuilt.
                                    panel.island = "";
                                    panel.pumpNo = "";
                                    panel.reload();
                                    panel.detailText = panel.buildDetail();
                                    panel.refreshDetail();
                                    panel.summary = panel.buildSummary();
                                    panel.refreshSummary();
                                }
                            } else {
                                MessageBox errorBox = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
                                errorBox.setText("");
                                errorBox.setMessage(result == -9 ? "目地班別" + targetShift + "已有相同明細資料" : "執行有誤");
                                errorBox.open();
                            }
                        }
                    }
                }
            }
        } else {
            // With nothing checked an error box is shown, and no sync or import thread is started.
            MessageBox messageBox = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText("");
            messageBox.setMessage("沒有勾選的資料!!");
            messageBox.open();
        }
    }
}
