/*
 * Handles a click on the detail table. It finds the clicked cell among the visible rows and
 * refuses any edit while the shift is locked. Columns 1 and 4 act as quick keys whose code sits in
 * the cell to their left. Columns 2 and 5 are value cells whose field definition comes from
 * panel.columns, using the code two cells to the left. Depending on the field, a click
 * recalculates derived amounts, starts a StationSync lookup and copies the first result from the
 * shared AppContext.queryState into the row, shows a message, or opens an inline Text editor wired
 * to CellEditorListener and CellVerifyListener.
 */
package app.invoice;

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

final class CellClickListener implements Listener {
	/**
	 * Owning panel: its detailTable, shell, shiftCode and totals are read and updated here, and
	 * CellEditorListener reaches the panel through this field.
	 */
	final EditTablePanel panel;
	
	CellClickListener(EditTablePanel panel) {
		this.panel = panel;
	}
	
	public final void handleEvent(Event e) {
        Rectangle rect = panel.detailTable.getClientArea();
        Point pt = new Point(e.x, e.y);

        // Scanning starts at the first visible row, so rows scrolled above the client area are
        // never tested against the click point.
        int index = panel.detailTable.getTopIndex();
        while (index < panel.detailTable.getItemCount()) {
            boolean visible = false;
            final TableItem item = panel.detailTable.getItem(index);
            for (int i = 0; i < panel.detailTable.getColumnCount(); i++) {
                Rectangle rect2 = item.getBounds(i);
                if (rect2.contains(pt)) {
                	// The lock check runs before any column rule, so a locked shift also blocks
                	// clicks on cells that would otherwise only show a message.
                	if(LogUtil.isLocked(panel.shiftCode)) {
	            		MessageBox lockedBox = new MessageBox(panel.shell , SWT.ICON_ERROR | SWT.OK);
	            		lockedBox.setText("");
	            		lockedBox.setMessage("班別 : "+panel.shiftCode+" 已被鎖定"+"\n\n不得編輯!!");
	            		lockedBox.open();
	            		return;           
                	}
                	
                	final int clickcol = i;
                	// Nothing is editable without a report key, and column 3 is never handled;
                	// break only ends this row's column scan, and the outer loop still moves on.
                	if(panel.reportKey.length()==0||clickcol==3) break;                		
					
	            	String fastkeyin = "";
					// For quick-key columns the code in the cell to the left must exactly match
					// one of panel.options, e.g. a cell reading 08 with 08 in options yields
					// fastkeyin 08; an unmatched code ends the handler with no action.
					if(clickcol==1||clickcol==4) {
	            		for(int ii=0;ii<panel.options.length;ii++) {
	            			if(panel.detailTable.getItem(index).getText(clickcol-1).equals(panel.options[ii])) {
	            				fastkeyin = panel.options[ii];
	            				break;
	            			}	            			
	            		}
						if(fastkeyin.length()==0) return;
	                }

					// 操作記錄
					LogUtil.ensureSession(panel.shell);

	            	int hassubdetail = 0;
	            	// For value columns the definition index is 3 plus the number in the cell two
	            	// columns left, e.g. clicking column 5 of a row whose column 3 reads 4 selects
	            	// panel.columns.get(7); any other column keeps index 0. Integer.valueOf throws
	            	// on non-numeric text.
	            	if(clickcol==2||clickcol==5) hassubdetail = 3 + Integer.valueOf(panel.detailTable.getItem(index).getText(clickcol-2));

	            	// Each definition array holds the field key at position 1 and the maximum
	            	// input length at position 4, which is later passed to setTextLimit.
	            	final String xcolumn[] = panel.columns.get(hassubdetail);												
					final String fieldname = xcolumn[1];

					final int inputlimit = Integer.valueOf(xcolumn[4]);
										
					// These summary fields are derived from item lines, so clicking them only
					// shows a message.
					if(fieldname.equals("discount") 
					|| fieldname.equals("discount131") 
					|| fieldname.equals("ticket_amt")
					|| fieldname.equals("notax")
					|| fieldname.equals("real_amt")) {//明細彙總計算所得資料
						MessageBox msg = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
						msg.setText("提示訊息");
						msg.setMessage("本欄位為明細彙總計算所得資料\n\n(不得修改)\n\n");
						msg.open();					
						break;
					}
					
					// Unless row 9 column 2 reads 118, fields starting with invoice stay read-only
					// when the station config disables detail editing.
					String cd5 = panel.detailTable.getItem(9).getText(2);
					if(!cd5.equals("118")&&fieldname.startsWith("invoice")) {
						final StationConfig config = AppContext.stationConfig;
						if(!config.detailEditable) {
							MessageBox msg = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
							msg.setText("提示訊息");
							msg.setMessage("本欄位為發票原始資料\n\n(不得修改)\n\n");
							msg.open();
							break;
						}
					}
					
					// The invoice tax cell opens no editor; row 13 column 5 is recomputed from row
					// 12 column 5 divided by one plus the profit rate, e.g. 105 with a rate of
					// 0.05 passes 100.0 to roundAmount. An empty amount counts as 0.
					if(fieldname.equals("invoice_tax")) {
						final String amt = panel.detailTable.getItem(12).getText(5);
						int total = amt.length() > 0 ? Integer.valueOf(amt) : 0;
					    int vaccount = (int)CommonUtil.roundAmount(total/(1.0+AppContext.stationConfig.getProfitRate()),AppContext.stationConfig.getProfitRate(),0);
						panel.detailTable.getItem(13).setText(5, String.valueOf(vaccount));
						// Refresh, rebuild the summary, then update totals; the same order is
						// repeated after each table change below.
						panel.refreshTable();
						panel.summary = panel.buildSummary();
						panel.updateTotals();
						break;
					}
					if(fieldname.equals("invoice_random_num")) break;//不准改
										
					// paidAmount is only assigned when the total is 0 and an invoice field was
					// clicked.
					int paidAmount = 0;
					// Fixed row positions: row 7 holds tran_mode, row 10 vip_no, row 5 the total
					// and row 9 column 5 the invoice number.
					final String tran_mode = panel.detailTable.getItem(7).getText(2);
					final String vip_no = panel.detailTable.getItem(10).getText(2);
					final String total = panel.detailTable.getItem(5).getText(2);
					final String invoice = panel.detailTable.getItem(9).getText(5);
					// Invoice fields of a zero-total record can be edited only when
					// panel.getPaidTotal() is non-zero.
					if(total.equals("0") && fieldname.startsWith("invoice")) {
						if((paidAmount=panel.getPaidTotal())==0) {
							MessageBox msg = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
							msg.setText("提示訊息");
							msg.setMessage("實收金額為零 發票資料不得更改\n\n");							
							msg.open();
							break;
						}
					}
					if(invoice.length()==0 && fieldname.startsWith("invoice_")) {
						MessageBox msg = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
						msg.setText("提示訊息");
						msg.setMessage("無發票號碼不得更改\n\n");
						msg.open();
						break;
					}
								
					// With a 10-character invoice number, the invoice amount becomes total minus
					// paid total, floored at 0, e.g. total 500 and paid 200 give 300. Row 13 is
					// then derived from it the same way as for invoice_tax.
					if(invoice.length()==10 && fieldname.equals("invoice_amt")) {     
						int paidtotal = panel.getPaidTotal();
						int amount = Integer.valueOf(total) - paidtotal;
						if(amount<0) amount = 0;
						panel.detailTable.getItem(12).setText(5,String.valueOf(amount));
						final String amt = panel.detailTable.getItem(12).getText(5);
						int vaccount = amt.length() > 0 ? Integer.valueOf(amt) : 0;
 						vaccount = (int)CommonUtil.roundAmount(vaccount/(1.0+AppContext.stationConfig.getProfitRate()),AppContext.stationConfig.getProfitRate(),0);
  						panel.detailTable.getItem(13).setText(5,String.valueOf(vaccount));  						    					
						panel.refreshTable();
						panel.summary = panel.buildSummary();
						panel.updateTotals();break;
					}
					
					// 舊班別: 先在背景同步
					if((panel.shiftCode.compareTo(ShiftReport2.lastShift()))<0) {	    
					    new Thread(new BackgroundSyncTask(panel.shell,true)).start();
					    if(AppContext.stationConfig.note.length()==0) break;
					}						

					// Each lookup branch starts a StationSync thread with a lookup key and the
					// current cell text, then reads the first entry of the shared queryState
					// results. Here the string null clears the cell, an empty string leaves it
					// unchanged and skips the refresh, and an empty result list still triggers the
					// refresh.
					if(fastkeyin.equals("07")||fieldname.equals("tran_mode")) {//交易類別
						new Thread(new StationSync(panel.shell,"","tran_mode",item.getText(2))).start();
				        final QueryState querystate = AppContext.queryState;						
	                    boolean pop = true;
						if(querystate.results.size()>0) {
							final String pickedCode = querystate.results.get(0);
							if(pickedCode.equals("null"))
								panel.detailTable.getItem(index).setText(2,"");
					        else if(pickedCode.length()>0) panel.detailTable.getItem(index).setText(2,pickedCode);
	                        else pop = false;
						} 
						if(pop) {
							panel.refreshTable();
							panel.summary = panel.buildSummary();
							panel.updateTotals();
						}
						break;
					} else if(fastkeyin.equals("08")||fieldname.equals("payment")) {//付款方式
						new Thread(new StationSync(panel.shell,"","cd_data@9",item.getText(2))).start();
				        final QueryState querystate = AppContext.queryState;						
	                    boolean pop = true;
						if(querystate.results.size()>0) {
							final String pickedCode = querystate.results.get(0);
					        if(pickedCode.equals("null")||pickedCode.length()==0) pop = false;
					        else panel.detailTable.getItem(index).setText(2,pickedCode);
						}
						if(pop) {
							panel.refreshTable();
							panel.summary = panel.buildSummary();
							panel.updateTotals();
						}
						break;
					} else if(fastkeyin.equals("09")||fieldname.equals("tran_tp")) {//交易種類
						new Thread(new StationSync(panel.shell,"","cd_data@8",item.getText(2))).start();
				        final QueryState querystate = AppContext.queryState;						
	                    boolean pop = true;
						if(querystate.results.size()>0) {
							final String pickedCode = querystate.results.get(0);
					        if(pickedCode.equals("null")||pickedCode.length()==0) pop = false;
					        else panel.detailTable.getItem(index).setText(2,pickedCode);
						}
						if(pop) {
							panel.refreshTable();
							panel.summary = panel.buildSummary();
							panel.updateTotals();
						}
						break;
					} else if(fastkeyin.equals("10")||fieldname.equals("an_mark")) { //客服註記
						new Thread(new StationSync(panel.shell,"","an_mark",item.getText(2))).start();
						final QueryState querystate = AppContext.queryState;
						final StationConfig config = AppContext.stationConfig;
						boolean pop = config.detailEditable;
						if(pop&&querystate.results.size()>0) {
							final String pickedCode = querystate.results.get(0);
							if(pickedCode.equals("null"))
								panel.detailTable.getItem(index).setText(2,"");
					        else if(pickedCode.length()>0) panel.detailTable.getItem(index).setText(2,pickedCode);
	                        else pop = false;
						} 
						if(pop) {
							panel.refreshTable();
							panel.summary = panel.buildSummary();
							panel.updateTotals();
						}
						break;
					} else if(fastkeyin.equals("11")||fieldname.equals("cust_id")) {//持有者
						new Thread(new StationSync(panel.shell,"","customer",item.getText(2))).start();
						final QueryState querystate = AppContext.queryState;						
	                    boolean pop = true;
						if(querystate.results.size()>0) {
							final String pickedCode = querystate.results.get(0);
							if(pickedCode.equals("null"))
								panel.detailTable.getItem(index).setText(2,"");
					        else if(pickedCode.length()>0) panel.detailTable.getItem(index).setText(2,pickedCode);
	                        else pop = false;
						} 
						if(pop) {
							panel.refreshTable();
							panel.summary = panel.buildSummary();
							panel.updateTotals();
						}
						// After a holder is chosen, a reminder is shown unless tran_mode is 903;
						// it does not undo the change.
						if(!tran_mode.equals("903")&&panel.detailTable.getItem(index).getText(2).length()>0) {
							MessageBox msg = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
							msg.setText("提示訊息");
							msg.setMessage("記得請先將付款方式為 903(簽帳)!!\n\n");
							msg.open();
						}
						break;
					} else if(fastkeyin.equals("12")||fieldname.equals("cust_car_no")) {//車號						
					    // A car number lookup needs a customer number, which also becomes part of
					    // the lookup key, e.g. vip_no C01 queries car_data@C01.
					    if(vip_no.length()==0) {
					    	MessageBox msg = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
					    	msg.setText("提示訊息");
					    	msg.setMessage("請先設定簽帳客戶編號!!\n\n");
					    	msg.open();
					    	break;
					    }
						
						new Thread(new StationSync(panel.shell,"","car_data@"+vip_no,item.getText(2))).start();
						final QueryState querystate = AppContext.queryState;						
	                    boolean pop = true;
						if(querystate.results.size()>0) {
							final String pickedCode = querystate.results.get(0);
							if(pickedCode.equals("null"))
								panel.detailTable.getItem(index).setText(2,"");
					        else if(pickedCode.length()>0) panel.detailTable.getItem(index).setText(2,pickedCode);
	                        else pop = false;
						} 
						if(pop) {
							panel.refreshTable();
							panel.summary = panel.buildSummary();
							panel.updateTotals();
						}
						break;
					} else if(fastkeyin.equals("15")||fieldname.equals("card_type")) {//卡別
					    // Card type cannot be changed once a customer number is set.
					    if(vip_no.length()>0) {
						    final MessageBox consoleBox = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
							consoleBox.setText("提示訊息");
							consoleBox.setMessage("已設簽帳客戶 "+vip_no+"\n\n不能更改此選項\n\n");
							consoleBox.open();
							break;
					    }

				        new Thread(new StationSync(panel.shell,"","card_type",item.getText(2))).start();
						final QueryState querystate = AppContext.queryState;						
	                    boolean pop = true;
						if(querystate.results.size()>0) {
							final String pickedCode = querystate.results.get(0);
							if(pickedCode.equals("null"))
								panel.detailTable.getItem(index).setText(2,"");
					        else if(pickedCode.length()>0) panel.detailTable.getItem(index).setText(2,pickedCode);
	                        else pop = false;
						} 
						if(pop) {
							panel.refreshTable();
							panel.summary = panel.buildSummary();
							panel.updateTotals();
						}
						// The reminder appears only when the card type is 車隊卡 and tran_mode is not
						// 905; the choice is kept either way.
						if(!tran_mode.equals("905")&&panel.detailTable.getItem(index).getText(2).equals("車隊卡")) {
							MessageBox msg = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
							msg.setText("提示訊息");
							msg.setMessage("記得請先將付款方式為 905(車隊卡)!!\n\n");
							msg.open();
						}
						break;
					} else if(fieldname.equals("credit_auth")) {//授權碼	
						break;
					} else if(fastkeyin.equals("25")||fieldname.equals("tax_type")) {//課稅別
				        // Tax type and void read and write column 5 instead of column 2.
				        new Thread(new StationSync(panel.shell,"","tax_type",item.getText(5))).start();
						final QueryState querystate = AppContext.queryState;						
	                    boolean pop = true;
						if(querystate.results.size()>0) {
							final String pickedCode = querystate.results.get(0);
							if(pickedCode.equals("null")||pickedCode.length()==0) pop = false;
							else panel.detailTable.getItem(index).setText(5,pickedCode);
						} 
						if(pop) {
							panel.refreshTable();
							panel.summary = panel.buildSummary();
							panel.updateTotals();
						}
						break;
					} else if(fastkeyin.equals("32")||fieldname.equals("void")) {//廢止						
				        new Thread(new StationSync(panel.shell,"","void",item.getText(5))).start();
						final QueryState querystate = AppContext.queryState;						
	                    boolean pop = true;
						if(querystate.results.size()>0) {                    	
							final String pickedCode = querystate.results.get(0);
							if(pickedCode.equals("null")||pickedCode.length()==0) pop = false;
							else panel.detailTable.getItem(index).setText(5,pickedCode);
						} 						
						
						// Voiding changes which rows count, so totals are recomputed into rowList
						// and redisplayed before the summary is rebuilt.
						if(pop) {							
							panel.refreshTable();
							panel.rowList = panel.computeTotals();
							panel.refreshTotals();
							panel.summary = panel.buildSummary();
							panel.updateTotals();
						} 
						break;
					} else if(fieldname.equals("cust_miles")) { //里程可修改--啟用
						// Mileage can be edited only when the row above, read as the car number,
						// is non-empty; otherwise the flow falls through to the editor below.
						final String car_no = panel.detailTable.getItem(index-1).getText(2);
						if(car_no.length()==0) {
							MessageBox msg = new MessageBox(panel.shell, SWT.ICON_ERROR | SWT.OK);
							msg.setText("提示訊息");
							msg.setMessage("請先設定簽帳車號!!\n\n");
							msg.open();
							break;
						}
					} 
					
					// The inline editor is a bordered Text with a yellow background placed over
					// the clicked cell, prefilled with its text and limited to the definition's
					// input length.
					final TableEditor editor = new TableEditor(panel.detailTable);
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;
					final Text text = new Text(panel.detailTable, SWT.BORDER | SWT.LEFT);
					text.setFont(AppContext.fonts.getFont(12));
					text.setText(item.getText(i));
					text.setTextLimit(inputlimit);
					final Color mode = new Color(panel.display, new RGB(255, 255, 0));
					text.setBackground(mode);
	    				    
					// Return commits through CellEditorListener, which also receives the total
					// text read from row 5; CellVerifyListener filters typed characters per field.
					final CellEditorListener editorListener = new CellEditorListener(this, text, fieldname, total, item, clickcol);
					text.addVerifyListener(new CellVerifyListener(this, fieldname));
					text.addListener(SWT.FocusIn, editorListener);
					text.addListener(SWT.FocusOut, editorListener);
					text.addListener(SWT.Traverse, editorListener);

					editor.setEditor(text, item, i);
					// Disposing the Text, as CellEditorListener does on commit or cancel, also
					// disposes the TableEditor.
					text.addListener(SWT.Dispose, disposed -> editor.dispose());
					text.selectAll();
					// Giving focus fires the FocusIn listener registered above, which places the
					// caret after the text.
					text.setFocus();
                } 
                // A row counts as visible once any of its cells overlaps the client area; the
                // first row with none ends the scan, since later rows lie further down.
                if (!visible && rect2.intersects(rect)) {
                    visible = true;
                }
            }
            // 之後的列已不在可視範圍內
            if (!visible) return;
            index++;
        }
    }
		
}
