/*
 * Handles a click on one toolbar item of the invoice window and picks the action by comparing the
 * item's visible text. While the action runs, each toolbar whose key in the parallel toolBarKeys
 * array is non-empty is disabled. Those toolbars are enabled again at the end, unless the window
 * was closed. The paging items move window.currentIndex and set the table's top row and selection.
 * The add, void, quick-void and shift-change items start worker threads, read AppContext.session
 * or AppContext.config, and then reload window.data and call refresh. Field definitions come from
 * window.rows: index 2 serves as the field name, and index 8 holds the table column number.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

final class ToolbarActionListener2 extends SelectionAdapter {
    private InvoiceWindow window;
    private final ToolBar[] toolBars;
    private final String[] toolBarKeys;
    /**
     * The item's text, read again on every click, decides which branch runs.
     */
    private final ToolItem item;
    /**
     * Used as the prefix of the log line written after a successful void.
     */
    private final String title;

    ToolbarActionListener2(
    		InvoiceWindow window,
    		final ToolBar[] toolBars, final String[] toolBarKeys, final ToolItem item, final String title
    ) {
        this.window = window;
        this.toolBars = toolBars;
        this.toolBarKeys = toolBarKeys;
        this.item = item;
        this.title = title;
    }
    
    public final void widgetSelected(SelectionEvent se) {
        // Both arrays are read by the same index, so toolBarKeys must be at least as long as
        // toolBars. A toolbar with an empty key is never disabled or enabled here.
        for (int i = 0; i < this.toolBars.length; ++i) {
            if (this.toolBarKeys[i].length() > 0) {
                this.toolBars[i].setEnabled(false);
            }
        }
        // If the item's text matches no branch, nothing happens, but the toolbars are still
        // re-enabled below.
        if (this.item.getText().equals("整理")) {
            window.arrange(window.table);
        }
        else if (this.item.getText().equals("上頁")) {
            int topIndex = window.table.getTopIndex();
            // Moves back by a page less one row, so the old top row stays visible. With top 30 and
            // pageSize 20 the index becomes 11; with top 5 it is -14 and is clamped to 0.
            window.currentIndex = topIndex - window.pageSize + 1;
            if (window.currentIndex <= 0) {
            	window.currentIndex = 0;
            }
            window.table.setTopIndex(window.currentIndex);
            window.table.setSelection(window.currentIndex);
        }
        else if (this.item.getText().equals("下頁")) {
            int topIndex = window.table.getTopIndex();
            // Moves forward by pageSize-1. With top 10 and pageSize 20 the index is 29, which is
            // clamped to 24 on a 25-row table. On an empty table the clamp gives -1.
            window.currentIndex = topIndex + window.pageSize - 1;
            if (window.currentIndex >= window.table.getItemCount()) {
            	window.currentIndex = window.table.getItemCount() - 1;
            }
            window.table.setTopIndex(window.currentIndex);
            window.table.setSelection(window.currentIndex);
        }
        else if (this.item.getText().equals("最前端")) {
        	window.currentIndex = 0;
            window.table.setTopIndex(window.currentIndex);
            window.table.setSelection(window.currentIndex);
        }
        else if (this.item.getText().equals("最末端")) {
            // On an empty table the count minus one would be -1, so index 0 is used instead.
            if (window.table.getItemCount() - 1 < 0) {
            	window.currentIndex = 0;
            }
            else {
            	window.currentIndex = window.table.getItemCount() - 1;
            }
            window.table.setTopIndex(window.currentIndex);
            window.table.setSelection(window.currentIndex);
        }
        else if (this.item.getText().equals("新增")) {
            // Builds one entry per field definition, holding row indexes 2, 4, 6 and 0 in that
            // order, and hands the entries to ImportWorker together with the shell and printer.
            Vector<String[]> checkValues = new Vector<String[]>();
            for (int i = 0; i < window.rows.size(); ++i) {
                String label = window.rows.get(i)[2];
                String length = window.rows.get(i)[4];
                String allowed = window.rows.get(i)[6];
                String kind = window.rows.get(i)[0];
                checkValues.addElement(new String[] { label, length, allowed, kind });
            }
            
            // Resets the shared session input before the worker is started; the code below reads
            // ready and values from that same session object.
            AppContext.session.resetInput();
            
            Thread t = new Thread(new ImportWorker(window.shell, window.printer, checkValues));
            t.start();

            QueryState state = AppContext.session;
            // When the session is not ready, no record is added, but the toolbars are still
            // re-enabled.
            if (state.ready) {
                final Vector<String> values = state.values;
                
                // the last value may stay empty
                boolean inputOK = true;
                // With only one value this loop runs zero times, so an entry with a single value
                // always passes the check.
                for (int j = 0; j < values.size() - 1; ++j) {
                    if (values.get(j).length() == 0) {
                    	inputOK = false;
                        break;
                    }
                }
                if (inputOK) {
                    // The data is reloaded and the table refreshed before the search below,
                    // because the search reads the rebuilt table items.
                    if (window.addRecord(values)) {
                    	window.data = window.reloadData();
                    	window.refresh();
                        //check add where the same
                        for (int j = 0; j < window.table.getItemCount(); ++j) {
                            // A row counts as the new record only when every field's column text
                            // equals the value at the same index, so values must be ordered like
                            // window.rows. The first match becomes current; with no match,
                            // currentIndex keeps its paging value.
                            int count = 0;
                            for (int field = 0; field < window.rows.size(); ++field) {
                                // Parses definition index 8 as the table column; a non-numeric
                                // entry makes Integer.valueOf throw NumberFormatException.
                                int column = Integer.valueOf(window.rows.get(field)[8]);
                                if (window.table.getItems()[j].getText(column).equals(values.get(field))) {
                                    ++count;
                                }
                            }
                            if (count == window.rows.size()) {
                            	window.currentIndex = j;
                                window.table.setTopIndex(window.currentIndex);
                                window.table.setSelection(window.currentIndex);
                                break;
                            }
                        }
                    }
                    else {
                        MessageBox mb = new MessageBox(window.shell, SWT.ICON_ERROR | SWT.OK);
                        mb.setText("提示訊息");
                        mb.setMessage("新增失敗\n");
                        mb.open();
                    }
                }
                else {
                    MessageBox mb = new MessageBox(window.shell, SWT.ICON_ERROR | SWT.OK);
                    mb.setText("提示訊息");
                    mb.setMessage("輸入資料不完整\n");
                    mb.open();
                }
            }
        }
        else if (this.item.getText().equals("快速作廢")) {
            // After the sync task is started, the rest of this branch runs only when
            // AppContext.config.note is non-empty.
            Thread t = new Thread(new BackgroundSyncTask(window.shell, true));
            t.start();

            StationConfig config = AppContext.config;
            if (config.note.length() > 0) {
                t = new Thread(new MessageWorker(window.shell, "選擇處理發票月份(作帳月)"));
                t.start();

                QueryState state = AppContext.session;
                // Only a six-character month goes on. It is formatted by CommonUtil.formatMonth,
                // and the result names the table inv<result>_x. That table must exist on the
                // shared connection before WashVoidDialog is started for it.
                if (state.month.length() == 6) {
                    String yearAndMonth = CommonUtil.formatMonth(state.month);
                    String tableName = "inv" + yearAndMonth + "_x";            
                    if (!LogUtil.tableExists(AppContext.getConnection(), tableName)) {
                        MessageBox mb = new MessageBox(window.shell, SWT.ICON_ERROR | SWT.OK);
                        mb.setText("提示訊息");
                        mb.setMessage("無 " + yearAndMonth + " 資料");
                        mb.open();
                    }
                    else {
                        t = new Thread(new WashVoidDialog(window.shell, yearAndMonth));
                        t.start();
                        window.data = window.reloadData();
                        window.refresh();
                    }
                }
            }
        }
        else if (this.item.getText().equals("作廢")) {
            // Voiding needs at least one row; on an empty table the branch does nothing, not even
            // the no-selection message.
            if (window.table.getItemCount() > 0) {
            	Thread t = new Thread(new BackgroundSyncTask(window.shell, true));
                t.start();
                StationConfig config = AppContext.config;
                if (config.note.length() > 0) {
                    // Collects each checked row as a record with one cell per field definition,
                    // read from that definition's column, so the record order matches window.rows.
                    Vector<String[]> deleteRecords = new Vector<String[]>();
                    for (int i = 0; i < window.table.getItemCount(); ++i) {
                        if (window.table.getItems()[i].getChecked()) {
                            String[] record = new String[window.rows.size()];
                            for (int j = 0; j < window.rows.size(); ++j) {
                                int column = Integer.valueOf(window.rows.get(j)[8]);
                                record[j] = window.table.getItems()[i].getText(column);
                            }                        
                            deleteRecords.addElement(record);
                        }
                    }
                    if (deleteRecords.size() > 0) {
                        config = AppContext.config;
                        if (config.note.length() > 0) {
                            int choice = 0;
                            MessageBox mb = new MessageBox(window.shell, SWT.ICON_INFORMATION | SWT.YES | SWT.NO);
                            mb.setText("");
                            mb.setMessage("是否作廢所勾選的資料?\n\n 共 " + deleteRecords.size() + " 筆\n");
                            // Only a YES answer deletes, passing every checked record to
                            // window.deleteRecords in one call.
                            choice = mb.open();
                            if (choice == SWT.YES) {
                                boolean ok = window.deleteRecords(deleteRecords);
                                mb = new MessageBox(window.shell, (ok == true) ? SWT.ICON_INFORMATION : SWT.ICON_ERROR | SWT.OK);
                                mb.setText("");
                                mb.setMessage("作廢結果 : " + ((ok == true) ? "成功" : "失敗"));
                                mb.open();
                                if (ok) {
                                    int k;
                                    String logStr = this.title + " 作廢";
                                    // Builds a single log line: the title, then name=value for
                                    // each field of every record, with names taken from
                                    // window.rows index 2 by field position. Two records of three
                                    // fields give six pairs.
                                    for (int a = 0; a < deleteRecords.size(); ++a) {
                                        for (k = 0; k < deleteRecords.get(a).length; ++k) {
                                            String name = window.rows.get(k)[2];
                                            logStr = logStr + " " + name + "=" + deleteRecords.get(a)[k];
                                        }
                                    }
                                    /**
                                     * 寫入log訊息
                                     */
                                    LogUtil.log(logStr);
                                    
                                    /**
                        			  *重刷UI
                        			  */
                                    window.data = window.reloadData();
                                    window.refresh();
                                }
                            }
                        }
                    }
                    else {
                        MessageBox mb = new MessageBox(window.shell, SWT.ICON_ERROR | SWT.OK);
                        mb.setText("");
                        mb.setMessage("沒有符合勾選的資料!!");
                        mb.open();
                    }
                }
            }
        }
        else if (this.item.getText().equals("異動班別")) {
        	// Shift change needs a non-empty table and a non-empty config.note.
        	if (window.table.getItemCount() > 0) {
                Thread t = new Thread(new BackgroundSyncTask(window.shell, true));
                t.start();

                StationConfig config = AppContext.config;
                if (config.note.length() > 0) {
                    t = new Thread(new ShiftCheckTask("目地班別"));
                    t.start();

                    QueryState state = AppContext.session;
                    // Only a nine-character target shift from the session opens ShiftChangeWindow.
                    if (state.targetShift.length() == 9) {
                        t = new Thread(new ShiftChangeWindow(window.shell, state.targetShift));
                        t.start();

                        window.data = window.reloadData();
                        window.refresh();
                        // After the reload, the last row becomes current; on an empty table this
                        // is -1.
                        window.currentIndex = window.table.getItemCount() - 1;
                        window.table.setTopIndex(window.currentIndex);
                        window.table.setSelection(window.currentIndex);
                    }
                }
            }
        }
        else if (this.item.getText().equals("離開")) {
        	// Returns at once, so the toolbars disabled at the start are not enabled again.
        	window.shell.close();
            return ;
        }
        // Enables the same toolbars the opening loop disabled, using the same non-empty-key rule.
        for (int s = 0; s < this.toolBars.length; ++s) {
            if (this.toolBarKeys[s].length() <= 0) continue;
            this.toolBars[s].setEnabled(true);
        }
    }
}
