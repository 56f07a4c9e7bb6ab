/*
 * Chooses the invoice number range to issue from. The constructor clears the range in
 * InvoiceRangeHolder and loads candidates with queryInvoiceRanges. A single range is stored
 * directly, no range shows an error box, and several open a modal list window whose event loop
 * runs inside the constructor. The call returns only after ConfirmSelectListener,
 * InvoiceSelectListener or CancelSelectListener closes the window; the first two write the chosen
 * range into InvoiceRangeHolder, while cancel leaves it empty. window and invoiceList are
 * package-visible for those listeners.
 */
package app.invoice;

import java.awt.Toolkit;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

///////////////////////////////////////////////////////////////
//
//  開立發票號碼區間選擇對話窗 InvoiceSelectDialog.java
//
///////////////////////////////////////////////////////////////

/**
 * Shell - InvoiceSelectDialog
 */
public final class InvoiceSelectDialog extends Thread implements Runnable {

  /**
   * Shared with the listeners, which close it to end the loop in the constructor.
   */
  Shell window;
  private Display display;
  private Cursor cursor;
  List invoiceList;

  //////////////////////////////////////////////////////////////////////////////////////////////
  //  選擇開立發票號碼區間
  //////////////////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////////////////////
  //
  //  parent  : 父親Shell
  //  month   : 發票月份 (YYYYMM)
  //  type    : 發票類型, E 為電子發票
  //  island  : 島別
  //  panel   : 面板
  //
  //  只有一個號碼區間時直接設定，沒有區間時顯示錯誤訊息，多個區間時開窗讓使用者選擇
  //
  //////////////////////////////////////////////////////////////////////////////////////////////
	public InvoiceSelectDialog(Shell parent, String month, String type, String island, String panel) {
	  // Reset first so that a cancelled or failed choice leaves empty start and end values for
	  // callers.
	  InvoiceRangeHolder.setRangeStart("");
  	InvoiceRangeHolder.setRangeEnd("");
		Vector ranges;
    // Each element is a String[4] of start, end, highest issued invoice in that range and its
    // tran_time.
    if((ranges=queryInvoiceRanges(month, type, island, panel)).size()==1) {
      String start=((String []) ranges.get(0))[0];
      String end  =((String []) ranges.get(0))[1];
  	  InvoiceRangeHolder.setRangeStart(start);
    	InvoiceRangeHolder.setRangeEnd(end);
      return;
    }
    if(ranges.size()==0) {
      MessageBox msgb=new MessageBox(parent,SWT.ICON_ERROR|SWT.OK);
      msgb.setText("");
      msgb.setMessage("系統自動判讀結果有誤\n\n發票月份"+month+"\n\n類型 "+type+"\n\n島別 "+island+"\n\n無設定發票號碼區間\n");
      msgb.open();
      return;
    }
    // Disabling the parent makes the window modal; the parent is re-enabled after the loop even if
    // building the window threw, because the catch swallows the exception.
    parent.setEnabled(false);
    try {
      display=Display.getDefault();
      window=new Shell(parent,SWT.BORDER|SWT.CLOSE);
      cursor=new Cursor(display,SWT.CURSOR_HAND);
  		Monitor []monitors=display.getMonitors();
      int w=666, h=399;
      window.setSize(w, h);
      // Centres on the first monitor, and Math.max keeps the offset at zero on a smaller screen; a
      // width of 1920 gives an x offset of (1920-666)/2 = 627.
      window.setBounds((monitors[0].getBounds().x+Math.max(0, (monitors[0].getBounds().width-w)/2)),
                       (monitors[0].getBounds().y+Math.max(0, (monitors[0].getBounds().height-h)/2)), w, h);
	    window.setBackground(new Color(display, new RGB(255,128,64)));
      window.setText("開立發票選選擇視窗 "+type);
      invoiceList=new List(window, SWT.SINGLE|SWT.V_SCROLL|SWT.BORDER);
      invoiceList.setBounds(0, 0, w,h-200);
      invoiceList.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
						                                        true, false, 2, 1));
      invoiceList.setFont(AppContext.fonts.font(13));
      invoiceList.setSelection(0);
      invoiceList.setCursor(cursor);
      for(int i=0;i<ranges.size();i++) {
        // With no issued invoice both parts are empty and the joined text is " ", so "無" is shown;
        // only a joined text of exactly 30 characters is displayed.
        String lastOpened2=((String []) ranges.get(i))[2]+" "+((String []) ranges.get(i))[3];
        String lastOpened=((lastOpened2.length()==30)?lastOpened2:"無");
        // The listeners split on "=" to strip this row-number prefix again before cutting out
        // start and end.
        invoiceList.add(CommonUtil.padNumber(i+1,3)+"="+((String [])ranges.get(i))[0]+"-"+((String [])ranges.get(i))[1]+" 最後開立 "+lastOpened);
      }
      invoiceList.setSelection(0);
      invoiceList.addSelectionListener(new InvoiceSelectListener(this));
    
      Button cancelButton=new Button(window,SWT.PUSH);
      cancelButton.setBounds(70,220,60,30);
      cancelButton.setFont(AppContext.fonts.font(12));
      cancelButton.setText("取消");
      cancelButton.setCursor(cursor);
      cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					                            	      true, false));
	    cancelButton.addSelectionListener(new CancelSelectListener(this));
    
      Button confirmButton=new Button(window,SWT.PUSH);
      confirmButton.setBounds(300,220,60,30);
      confirmButton.setFont(AppContext.fonts.font(12));
      confirmButton.setText("確認");
      confirmButton.setCursor(cursor);
      confirmButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					                            	      true, false));
	    confirmButton.addSelectionListener(new ConfirmSelectListener(this));
    
  	  window.setActive();
      window.open();  
      Toolkit.getDefaultToolkit().beep();
      // Blocks here, dispatching events until a listener or the close box disposes the window.
      while (!window.isDisposed()) {
        if (!display.readAndDispatch()) display.sleep();
      }
      cursor.dispose();
    } catch(Exception ex) { }
    parent.setEnabled(true);
  }
  

  // 查詢指定月份、類型、島別、面板的開立發票號碼區間
  @SuppressWarnings("unchecked")
  private static Vector queryInvoiceRanges(String month, String type, String island, String panel) {
    // v collects the raw start/end pairs, and ranges holds the same pairs plus last-issued data.
    // On any exception the error is printed and whatever ranges holds so far is returned, which
    // may be empty.
    Vector v=new Vector(), ranges=new Vector();
    PreparedStatement stmt=null,stmtX=null;
    try {
      if(type.equals("E")) {
        // Builds the date key for the electronic table by subtracting 1911 from the year, so
        // "202405" becomes "113"+"05" = "11305".
        String invDate=(Integer.valueOf(month.substring(0,4)).intValue()-1911)+month.substring(4);
        stmt=AppContext.getConnection().prepareStatement("select * from inv_range_e_detl where inv_date=?"+
                                       " and island=? and panel=? and (status=1 or status=4)"+
                                       " order by inv_start");  // 電子發票
        stmt.setString(1,invDate);
        stmt.setString(2,island);
        stmt.setString(3,panel);
        ResultSet rs=stmt.executeQuery();
        while(rs.next()) {
          String start=rs.getString("inv_start");
          String end  =rs.getString("inv_end");
          // Rows whose start or end is not exactly 10 characters are skipped; the listeners rely
          // on this when cutting 10-character substrings.
          if(start.length()==10&&end.length()==10) v.addElement(new String[]{start,end});
        }
        rs.close();
      } else {
        stmt=AppContext.getConnection().prepareStatement("select * from s_invrange where month=?"+
                                       " and type=? and void_fg=0"+
                                       " order by inv_start");
        stmt.setString(1,month);
        stmt.setString(2,type);
        ResultSet rs=stmt.executeQuery();
        while(rs.next()) {
          String start=rs.getString("inv_start");
          String end  =rs.getString("inv_end");
          if(start.length()==10&&end.length()==10) v.addElement(new String[]{start,end});
        }
        rs.close();
      }
    
      // The per-month table name comes from month, for example "inv202405_x", and one prepared
      // statement is reused for every range.
      String inv=("inv"+month+"_x");
      stmtX=AppContext.getConnection().prepareStatement("select * from "+inv+" where invoice>=? and invoice<=? order by invoice desc");
      for(int i=0;i<v.size();i++) {
        String start=((String []) v.get(i))[0];
        String end  =((String []) v.get(i))[1];
        String last="", time="";
        stmtX.setString(1,start);
        stmtX.setString(2,end);
        ResultSet rs=stmtX.executeQuery();
        // Because rows are sorted descending, the first row is the highest invoice inside the
        // range; with no rows, last and time stay empty.
        if(rs.next()) {
          last=rs.getString("invoice");
          time=rs.getString("tran_time");
        }
        rs.close();
        ranges.addElement(new String[]{start,end,last,time});
      }
    } catch(Exception ex) {
      System.err.println(LogUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+
                         "  : "+ex);
    } finally {
      try { stmt.close(); stmtX.close(); } catch(Exception ex) { }
	  }
    return ranges;
  }

}
