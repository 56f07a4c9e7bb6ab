/*
 * Handles a click on the invoice item table by finding the clicked cell, refusing the edit when
 * the shift is locked, the detail status forbids it or earlier cells are empty, and then clearing
 * the row, filling lookup-driven columns, or opening an in-place Text editor. Lookup columns take
 * their values from the shared AppContext.queryState.results list. The editor is handed to
 * CellTextListener, which commits or cancels the value, and to InputVerifyListener, which filters
 * keystrokes. All three classes reach the table and refreshRow through the same EditTablePanel.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class CellEditListener2 implements Listener {
    /**
     * Shared with CellTextListener, which reads the item table and calls refreshRow through it.
     */
    final EditTablePanel panel;
    
    CellEditListener2(EditTablePanel panel) {
        this.panel = panel;
    }
    
    /**
     * Scans from the top visible row, testing each row's cells left to right against the click
     * point; a row with no cell inside the client area ends the scan, so rows below the viewport
     * are never tested.
     */
    public final void handleEvent(Event event) {
        Rectangle clientArea = panel.itemTable.getClientArea();
        Point pt = new Point(event.x, event.y);
        int index = panel.itemTable.getTopIndex();
        
        // 一行一行跑
        while (index < panel.itemTable.getItemCount()) {
            boolean visible = false;
            final TableItem item = panel.itemTable.getItem(index);
            // 一格格(由左至右)跑
            for (int i = 0; i < panel.itemTable.getColumnCount(); i++) {
                Rectangle rect = item.getBounds(i);
                // 找到滑鼠點到的格子
                if (rect.contains(pt)) {
                    final int column = i;
                    final int row = index;
                    
                    // A click is ignored while the panel has no report key or the row's first cell
                    // is empty; break leaves only the column loop, so the row scan goes on.
                    if (panel.reportKey.length() == 0) break;
                    String itemTrim = panel.itemTable.getItem(index).getText(0);
                    if (itemTrim.length() == 0) break;
                    
                    {
                        
                        // A locked shift ends the whole event with an error box, before any
                        // session or status checks run.
                        if (LogUtil.isLocked(panel.shiftCode)) {
                            MessageBox box = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
                            box.setText("");
                            box.setMessage("班別 : " + panel.shiftCode + " 已被鎖定\n\n" + "不得編輯!!");
                            box.open();
                            return;
                        }
                        
                        LogUtil.ensureSession(panel.shell);
                        
                        // 較早的班別: 先在背景同步
                        if (panel.shiftCode.compareTo(ShiftReport2.lastShift()) < 0) {
                            new Thread(new BackgroundSyncTask(panel.shell, true)).start();
                            if (AppContext.stationConfig.note.length() == 0) {
                                break;
                            }
                        }
                        
                        // Status comes from row 9, column 2 of the detail table; unless the
                        // station allows detail edits, only the code 118 lets the edit through,
                        // and any other code ends the event with a message showing it.
                        String statusCode = panel.detailTable.getItem(9).getText(2);
                        if (AppContext.stationConfig.detailEditable || statusCode.equals("118")) {
                            
                        } else {
                            MessageBox box = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
                            box.setText("提示訊息 " + statusCode);
                            box.setMessage("交易明細不得修改!!\n\n");
                            box.open();
                            return;
                        }
                    }
                    
                    // 選到第一欄
                    if (column == 0) {
                        MessageBox box = new MessageBox(panel.shell, SWT.ICON_INFORMATION | SWT.YES | SWT.NO);
                        box.setText("提示訊息");
                        box.setMessage("是否清除本行資料 ?\n");
                        int result = box.open();
                        if (result == SWT.YES) {
                            for (int col = 2; col < panel.itemTable.getColumnCount(); col++) {
                                panel.itemTable.getItem(index).setText(col, "");
                            }
                            panel.refreshRow(index);
                        }
                        break;
                    }
                    
                    // Rows must be filled top down, so the previous row needs columns 1 and 2. The
                    // message shows index, which is the previous row's 1-based number: clicking
                    // the row at index 3 asks for row 3, stored at index 2.
                    if (index > 0 && (panel.itemTable.getItem(index - 1).getText(1).length() == 0
                            || panel.itemTable.getItem(index - 1).getText(2).length() == 0)) {
                        MessageBox box = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
                        box.setText("提示訊息");
                        box.setMessage("請先選前一行 " + index + " 來修改\n");
                        box.open();
                        break;
                    }
                    
                    String clazz = panel.itemTable.getItem(index).getText(1);
                    String category = panel.itemTable.getItem(index).getText(2);
                    String product = panel.itemTable.getItem(index).getText(3);
                    // Cells are also filled left to right: column 1 is needed for column 2 onward,
                    // column 2 for column 3 onward, and column 3 for column 4 onward. Clicking
                    // column 4 with columns 1 and 2 set but column 3 empty hits the third check.
                    if (clazz.length() == 0 && column >= 2) {
                        MessageBox box = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
                        box.setText("提示訊息");
                        box.setMessage("請先設定稅別\n");
                        box.open();
                        break;
                    }
                    if (category.length() == 0 && column >= 3) {
                        MessageBox box = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
                        box.setText("提示訊息");
                        box.setMessage("請先設定類別\n");
                        box.open();
                        break;
                    }
                    if (product.length() == 0 && column >= 4) {
                        MessageBox box = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
                        box.setText("提示訊息");
                        box.setMessage("請先設定商品編號\n");
                        box.open();
                        break;
                    }
                    
                    // 原來的值
                    final String oldValue = item.getText(column);
                    
                    // Column definitions sit four places after their table column; entry 1 holds
                    // the name that picks the edit mode and entry 4 the text limit, parsed with
                    // Integer.valueOf, which throws on non-numeric text.
                    final String[] columndef = (String[]) panel.columnDefs.get(column + 4);
                    final String columnName = columndef[1];
                    final int length = Integer.valueOf(columndef[4]);
                    
                    // amt and product_name cells never get an editor.
                    if (columnName.equals("amt")) {
                        // 不給edit
                        break;
                    } else {
                        
                        if (columnName.equals("product_name")) {
                            break;
                        } else if (columnName.equals("tax_type")) {
                            
                            boolean updated = true;
                            String sql = "";
                            
                            // The lookup runs on a new thread, and the value is taken from the
                            // shared results list; an empty first value leaves the cell and skips
                            // refreshRow, while an empty list still refreshes the row.
                            new Thread(new LookupTask(panel.shell, sql, "tax_type",
                                    item.getText(column))).start();
                            if (AppContext.queryState.results.size() > 0) {
                                String val = (String) AppContext.queryState.results.get(0);
                                if (val.length() > 0) {
                                    panel.itemTable.getItem(index).setText(column, val);
                                } else {
                                    updated = false;
                                }
                            }
                            if (updated) {
                                panel.refreshRow(index);
                            }
                            
                            break;
                            
                        } else if (columnName.equals("class")) {
                            
                            boolean updated = true;
                            String sql = "";
                            
                            new Thread(new LookupTask(panel.shell, sql, "cd_data@1", item
                                    .getText(column))).start();
                            if (AppContext.queryState.results.size() > 0) {
                                String val = (String) AppContext.queryState.results.get(0);
                                // The literal string null clears this cell and the next two; any
                                // other non-empty value is written in.
                                if (val.equals("null")) {
                                    panel.itemTable.getItem(index).setText(column, "");
                                    panel.itemTable.getItem(index).setText(column + 1, "");
                                    panel.itemTable.getItem(index).setText(column + 2, "");
                                } else if (val.length() > 0) {
                                    panel.itemTable.getItem(index).setText(column, val);
                                    
                                    // 偵測本來的類別於新類別不一致
                                    if (product.length() > 0) {
                                        final String classOld = EditTablePanel.classOf(product);
                                        if (!classOld.equals(val)) {
                                            MessageBox box = new MessageBox(panel.shell, SWT.ICON_INFORMATION | SWT.YES
                                                    | SWT.NO);
                                            box.setText("提示訊息");
                                            box.setMessage("商品編號 " + product + " 類別為 " + classOld + " 與 " + val
                                                    + " 不同\n\n是否要更改類別(將清除商品編號及名稱) ?\n");
                                            int result = box.open();
                                            if (result == SWT.YES) {
                                                panel.itemTable.getItem(index).setText(column + 1, "");
                                                panel.itemTable.getItem(index).setText(column + 2, "");
                                            }
                                        }
                                    }
                                } else {
                                    updated = false;
                                }
                            }
                            if (updated) {
                                panel.refreshRow(index);
                            }
                            
                            break;
                            
                        } else if (columnName.equals("product_id")) {
                            
                            boolean updated = true;
                            String sql = "";
                            
                            new Thread(new LookupTask(panel.shell, sql, "product@" + category, item
                                    .getText(column))).start();
                            // Product lookups need at least three results: index 0 goes to this
                            // column, 1 to the next, and 2 to column + 3 only when that cell is
                            // empty or parses to zero; entries past index 2 are ignored.
                            if (AppContext.queryState.results.size() >= 3) {
                                String val = (String) AppContext.queryState.results.get(0);
                                if (val.equals("null")) {
                                    panel.itemTable.getItem(index).setText(column, "");
                                    panel.itemTable.getItem(index).setText(column + 1, "");
                                } else if (val.length() > 0) {
                                    for (int col = 0; col < AppContext.queryState.results.size(); col++) {
                                        String s = (String) AppContext.queryState.results.get(col);
                                        if (col == 0)
                                            panel.itemTable.getItem(index).setText(column, s);
                                        else if (col == 1)
                                            panel.itemTable.getItem(index).setText(column + 1, s);
                                        else if (col == 2) {
                                            String temp = panel.itemTable.getItem(index).getText(column + 3);
                                            // Double.valueOf throws on non-numeric text; when
                                            // column + 3 holds 0 the looked-up value replaces it,
                                            // and when it holds 12.5 it stays.
                                            double amt = (temp.length() == 0 ? 0.0 : Double.valueOf(temp));
                                            if (amt == 0.0)
                                                panel.itemTable.getItem(index).setText(column + 3, s);
                                        }
                                    }
                                } else {
                                    updated = false;
                                }
                            }
                            if (updated) {
                                panel.refreshRow(index);
                            }
                            
                            break;
                        }
                        
                        // Remaining columns get an in-place Text editor that fills the cell width,
                        // is capped at the column's text limit and is highlighted in yellow.
                        final TableEditor editor = new TableEditor(panel.itemTable);
                        editor.horizontalAlignment = SWT.LEFT;
                        editor.grabHorizontal = true;
                        
                        final Text text = new Text(panel.itemTable, SWT.LEFT | SWT.BORDER);
                        text.setFont(AppContext.fontCache.getFont(12));
                        String s = item.getText(column);
                        text.setText(s);
                        text.setTextLimit(length);
                        text.setBackground(new Color(panel.display, new RGB(255, 255, 0)));
                        
                        // CellTextListener handles FocusIn, FocusOut and Traverse to commit or
                        // cancel; InputVerifyListener gets the row's category to decide which
                        // characters are allowed.
                        final CellTextListener listener = new CellTextListener(this, text, oldValue, item, column, row);
                        final InputVerifyListener verify = new InputVerifyListener(this, columnName, category);
                        
                        text.addVerifyListener(verify);
                        text.addListener(SWT.FocusIn, listener);
                        text.addListener(SWT.FocusOut, listener);
                        text.addListener(SWT.Traverse, listener);
                        
                        editor.setEditor(text, item, column);
                        // Whichever way CellTextListener disposes the Text, this tears down the
                        // TableEditor with it.
                        text.addListener(SWT.Dispose, disposed -> editor.dispose());
                        
                        // CellTextListener's FocusIn handler places the caret after the last
                        // character.
                        text.selectAll();
                        text.setFocus();
                        
                    }
                }
                // A row counts as visible once any of its cells overlaps the client area. A break
                // on the clicked cell skips this test for it and the cells after it, so after a
                // break on column 0 the row stays not visible and the method returns.
                if (!visible && rect.intersects(clientArea)) {
                    visible = true;
                }
            }
            if (!visible)
                return;
            index++;
        }
    }
}
