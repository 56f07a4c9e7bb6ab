/*
 * Collects source criteria (island, gun number range, invoice number range) and a target start
 * number, then loads the matching invoices. The constructor resets InvoiceRangeHolder's fields,
 * builds a modal form and runs its own event loop until the window is disposed. FieldKeyListener
 * moves focus between fields, and the buttons hand off to ClearAndCloseListener and
 * DateRangeConfirmListener. quickLoad turns the criteria into a SQL condition, counts matches in
 * d_tran_get and asks for confirmation. If confirmed with at least one match, it shows a progress
 * window while ImportThread runs, then reports the static success flag.
 */
package app.invoice;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

///////////////////////////////////////////////////////////////
//
//  快速載入發票號碼 QuickLoadDialog.java
//
///////////////////////////////////////////////////////////////

/**
 * Shell - QuickLoadDialog
 */
public final class QuickLoadDialog extends Thread implements Runnable {

  private Display display;
  /**
   * Package-visible so the listeners can reach the window and the fields below.
   */
  Shell window;

  private Group invoiceGroup;
	private Group buttonGroup;
	/**
	 * Package-visible so FieldKeyListener can compare the event widget against each field and move
	 * focus to the next one.
	 */
	Text   islandText, gunFromText, gunToText, invoiceFromText, invoiceToText, targetStartText;
	Button cancelButton, confirmButton;

  /**
   * Static, so this state belongs to the class rather than to one dialog; quickLoad resets all
   * three at its start and reads success for its final message.
   */
  static boolean success=false;
  static Statement countStatement=null, updateStatement=null;
  

	//////////////////////////////////////////////////////////////////////////////////////////////
	//  主要視窗畫面
	//////////////////////////////////////////////////////////////////////////////////////////////
	public QuickLoadDialog(Shell parent) {
    new AppInit();
		// Clears the holder's criteria so that closing without confirming leaves empty values.
		InvoiceRangeHolder.setIsland("");
		InvoiceRangeHolder.setGunFrom("");
    InvoiceRangeHolder.setGunTo("");
		InvoiceRangeHolder.setInvoiceFrom("");
    InvoiceRangeHolder.setInvoiceTo("");
		InvoiceRangeHolder.setTargetStart("");
    // The parent stays disabled until the loop below ends. If building fails, the catch closes the
    // window and the parent is still re-enabled.
    parent.setEnabled(false);
    try {
      display=Display.getDefault();
      window=new Shell(parent,SWT.ON_TOP|SWT.BORDER|SWT.CLOSE);
  		Monitor []monitors=display.getMonitors();
	    window.setSize(500,550);
      window.setLayout(new GridLayout(1,false));
      int w=500, h=550;
      window.setSize(w, h);
      // Uses the same first-monitor centring as the range dialog; a 1080-pixel-high screen gives a
      // y offset of (1080-550)/2 = 265.
      window.setBounds((monitors[0].getBounds().x+Math.max(0, (monitors[0].getBounds().width-w)/2)),
                       (monitors[0].getBounds().y+Math.max(0, (monitors[0].getBounds().height-h)/2)), w, h);
	    window.setBackground(new Color(display, new RGB(255,128,64)));
	    window.setText("快速載入發票號碼");

			// 上方查詢條件資料輸入區
			Composite composite=new Composite(window,SWT.NONE);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));

			// 發票號碼來源選單-總佈局
			composite.setLayout(new GridLayout(1,true));
			GridLayout gl=new GridLayout();
      gl.numColumns=1;
      composite.setLayout(gl);


			// 發票號碼來源 群組輸入區
      invoiceGroup=new Group(composite,SWT.NONE);
      // Three columns: each label takes one, and the row's inputs fill the other two, either as
      // one field spanning both or as a from/to pair.
      invoiceGroup.setLayout(new GridLayout(3,false));
      invoiceGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      invoiceGroup.setText("");
	    invoiceGroup.setBackground(new Color(display, new RGB(0,255,128)));

      // 島別
      Label islandLabel=new Label(invoiceGroup,SWT.RIGHT);
      islandLabel.setText("來源 島別");
      islandLabel.setFont(AppContext.fonts.font(12));
  	  islandLabel.setForeground(new Color(display, new RGB(0,0,255))); // 藍色
      islandLabel.setBackground(invoiceGroup.getBackground());
	    islandLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

      islandText=new Text(invoiceGroup,SWT.BORDER|SWT.SINGLE);
      // Island and gun fields allow 2 characters and invoice fields 10, matching the length(...)=2
      // and length(invoice)=10 tests in quickLoad.
      islandText.setTextLimit(2);
      islandText.setFont(AppContext.fonts.font(12));
      islandText.setText("");
	    islandText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
                                            true, true, 2, 1));

      // 槍號區間
      Label gunRangeLabel=new Label(invoiceGroup,SWT.RIGHT);
      gunRangeLabel.setText("來源 槍號區間");
      gunRangeLabel.setFont(AppContext.fonts.font(12));
  	  gunRangeLabel.setForeground(new Color(display, new RGB(0,0,255))); // 藍色
      gunRangeLabel.setBackground(invoiceGroup.getBackground());
	    gunRangeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

      gunFromText=new Text(invoiceGroup,SWT.BORDER|SWT.SINGLE);
      gunFromText.setTextLimit(2);
      gunFromText.setFont(AppContext.fonts.font(12));
      gunFromText.setText("");
	    gunFromText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
                                             true, true, 1, 1));

      gunToText=new Text(invoiceGroup,SWT.BORDER|SWT.SINGLE);
      gunToText.setTextLimit(2);
      gunToText.setFont(AppContext.fonts.font(12));
      gunToText.setText("");
	    gunToText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
                                           true, true, 1, 1));

      // 發票號碼起迄
      Label invoiceRangeLabel=new Label(invoiceGroup,SWT.RIGHT);
      invoiceRangeLabel.setText("來源 號碼區間");
      invoiceRangeLabel.setFont(AppContext.fonts.font(12));
  	  invoiceRangeLabel.setForeground(new Color(display, new RGB(0,0,255))); // 藍色
      invoiceRangeLabel.setBackground(invoiceGroup.getBackground());
	    invoiceRangeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

      invoiceFromText=new Text(invoiceGroup,SWT.BORDER|SWT.SINGLE);
      invoiceFromText.setTextLimit(10);
      invoiceFromText.setFont(AppContext.fonts.font(12));
      invoiceFromText.setText("");
	    invoiceFromText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
                                                 true, true, 1, 1));

      invoiceToText=new Text(invoiceGroup,SWT.BORDER|SWT.SINGLE);
      invoiceToText.setTextLimit(10);
      invoiceToText.setFont(AppContext.fonts.font(12));
      invoiceToText.setText("");
	    invoiceToText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
                                               true, true, 1, 1));

      // 目地起始號碼
      Label targetStartLabel=new Label(invoiceGroup,SWT.RIGHT);
      targetStartLabel.setText("目地 起始號碼");
      targetStartLabel.setFont(AppContext.fonts.font(12));
  	  targetStartLabel.setForeground(new Color(display, new RGB(0,0,255))); // 藍色
      targetStartLabel.setBackground(invoiceGroup.getBackground());
	    targetStartLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

      targetStartText=new Text(invoiceGroup,SWT.BORDER|SWT.SINGLE);
      targetStartText.setTextLimit(10);
      targetStartText.setFont(AppContext.fonts.font(12));
      targetStartText.setText("");
	    targetStartText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
		                                           true, true, 2, 1));


			// One instance of each listener is shared by all six fields; FieldKeyListener picks
			// the next field from the event widget.
			FieldKeyListener fieldKeyListener=new FieldKeyListener(this);
			FieldVerifyListener fieldVerifyListener=new FieldVerifyListener(this);
			islandText.addVerifyListener(fieldVerifyListener);
			islandText.addKeyListener(fieldKeyListener);
			gunFromText.addVerifyListener(fieldVerifyListener);
			gunFromText.addKeyListener(fieldKeyListener);
			gunToText.addVerifyListener(fieldVerifyListener);
			gunToText.addKeyListener(fieldKeyListener);
			invoiceFromText.addVerifyListener(fieldVerifyListener);
			invoiceToText.addVerifyListener(fieldVerifyListener);
			targetStartText.addVerifyListener(fieldVerifyListener);
			invoiceFromText.addKeyListener(fieldKeyListener);
			invoiceToText.addKeyListener(fieldKeyListener);
			targetStartText.addKeyListener(fieldKeyListener);


			// 取消及確認鍵
      buttonGroup=new Group(window,SWT.NONE);
      buttonGroup.setLayout(new GridLayout(2,false));
      buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
	    buttonGroup.setBackground(new Color(display, new RGB(0,116,168)));

      cancelButton=new Button(buttonGroup,SWT.PUSH);
      cancelButton.setFont(AppContext.fonts.font(11));
      cancelButton.setText("取消");
      cancelButton.setCursor(null);
	    cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					                                          true, false));
	    cancelButton.addSelectionListener(new ClearAndCloseListener(this));

      confirmButton=new Button(buttonGroup,SWT.PUSH);
      confirmButton.setFont(AppContext.fonts.font(11));
      confirmButton.setText("確認");
      confirmButton.setCursor(null);
	    confirmButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
		                                             true, false));
	    confirmButton.addSelectionListener(new DateRangeConfirmListener(this));
    
  	  window.setActive();
      window.open();  
      // Returns only once the window is disposed, either by a listener or by the close box.
      while (!window.isDisposed()) {
        if (!display.readAndDispatch()) { display.sleep(); }
      }
    } catch(Exception ex) { try { window.close(); } catch(Exception ex2) { } }
    parent.setEnabled(true);
  }


  //////////////////////////////////////////////////////////////////////////////////////////////
  //  快速載入發票號碼
  //////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean quickLoad(Shell parent, String period, String invoiceType, String island, String gunno, String gunno2, String invoice, String invoice2, String targetStart) {
    // Reset at the start of each call. This method itself never sets success to true; it reports
    // the value found after the progress window closes.
    success=false;
    countStatement=null;
    updateStatement=null;
    try {
      Connection c=AppContext.getConnection();
      countStatement=AppContext.getConnection().createStatement();
      updateStatement=c.createStatement();
      // An empty island matches any two-character island; otherwise the match is exact.
      String islandCondi=(island.length()==0)?(" length(island)=2"):(" island='"+island+"'");
      String gunCondi=" length(gun_no)=2";
      // With both gun numbers given, the range is inclusive: "01" and "04" give gun_no>='01' and
      // gun_no<='04'. With only one given, the match is equality with that value, and with
      // neither, any two-character gun number matches.
      if(gunno.length()>0&&gunno2.length()>0) {
        gunCondi=" gun_no>='"+gunno+"' and gun_no<='"+gunno2+"'";
      } else if(gunno.length()>0&&gunno2.length()==0) {
        gunCondi=" gun_no='"+gunno+"'";
      } else if(gunno.length()==0&&gunno2.length()>0) {
        gunCondi=" gun_no='"+gunno2+"'";
      }
      // Both invoice bounds are always applied inclusively, as given, together with a 10-character
      // length check.
      String invoiceCondi=" length(invoice)=10 and (invoice>='"+invoice+"' and invoice<='"+invoice2+"')";
      String condi=islandCondi+" and "+gunCondi+" and "+invoiceCondi;
      int count=0;
      // The count drives the confirmation prompt and is passed to ImportThread along with condi.
      ResultSet rs=countStatement.executeQuery("SELECT count(*) from d_tran_get  where "+condi);
      if(rs.next()) count=rs.getInt(1);
      rs.close();

      MessageBox mgbConfirm=new MessageBox(parent,SWT.ICON_QUESTION|SWT.YES|SWT.NO);
      mgbConfirm.setText("提示訊息");
      mgbConfirm.setMessage("符合條件發票張數 : "+count+"\n\n確認是否執行載入 ?");
      // Nothing is loaded when the user answers No or the count is zero; the result message still
      // follows and shows failure, since success stays false.
      if(mgbConfirm.open()==SWT.YES&&count>0) {
        try {
          Display display=Display.getDefault();
          // The progress window has no parent and is 500x60, centred on the first monitor; the bar
          // fills it with a 6-pixel margin.
          Shell window=new Shell(SWT.BORDER);
          Monitor []monitors=display.getMonitors();
          int w=500, h=60;
          window.setSize(w, h);
          window.setBounds((monitors[0].getBounds().x+Math.max(0, (monitors[0].getBounds().width-w)/2)),
                           (monitors[0].getBounds().y+Math.max(0, (monitors[0].getBounds().height-h)/2)), w, h);
          window.setBackground(new Color(Display.getDefault(), new RGB(64,128,128)));
          window.addPaintListener(new BorderPaintListener(window,display));
          final ProgressBar progressBar=new ProgressBar(window,SWT.HORIZONTAL);
          progressBar.setMinimum(0);
          progressBar.setMaximum(100);
          progressBar.setSelection(0);
          progressBar.setBounds(6,6,w-12,h-12);
          progressBar.addPaintListener(new ProgressPaintListener(progressBar,display));
          // The import runs on its own thread, given the shared connection, the progress bar and
          // the window. Meanwhile this thread keeps dispatching events below until the window is
          // disposed.
          new ImportThread(display,progressBar,window,period,targetStart,condi,count,invoiceType,c).start();
          window.setActive();
          window.open();
          while(window.isDisposed()==false) {if(display.readAndDispatch()==false) display.sleep();}
        } catch(Exception ex) { }
      }
    } catch(Exception ex) {
      System.err.println(DbUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+
                         "  : "+ex);
  	} finally {
    	// The statements are closed only after the progress window has been disposed.
    	try { countStatement.close(); updateStatement.close(); } catch(Exception ex) { }
	  }
    {
      // Runs after the try/finally on every path, so each call ends with a completion or failure
      // message.
      MessageBox msgb=new MessageBox(parent,(success?SWT.ICON_INFORMATION:SWT.ICON_ERROR|SWT.OK));
      msgb.setText("");
      msgb.setMessage("快速載入發票號碼執行 "+(success?"完成":"失敗"));
      msgb.open();
    }
    return success;
  }


  /**
   * Maps six fixed cid values to five account codes, two of the values sharing one code; any other
   * cid gets the default code. A null cid throws from equals.
   */
  public static String getAccountCode(String cid) {
    if(cid.equals("113F 12092005"))       return "9030192001";
    else if(cid.equals("113F 12095001"))  return "9030195001";
    else if(cid.equals("113F 12098008"))  return "9030198001";
    else if(cid.equals("113F 12295009"))  return "9030195003";
    else if(cid.equals("113F 51101001")||
            cid.equals("113F 51001007"))  return "9030151001";
    return "903190000";
  }


  /**
   * Checks the same cid values as getAccountCode and returns the matching discount label text, or
   * the generic label for any other cid.
   */
  public static String getDiscountLabel(String cid) {
    if(cid.equals("113F 12092005"))       return "92無鉛汽油折抵額";
    else if(cid.equals("113F 12095001"))  return "95無鉛汽油折抵額";
    else if(cid.equals("113F 12098008"))  return "98無鉛汽油折抵額";
    else if(cid.equals("113F 12295009"))  return "酒精汽油折抵額";
    else if(cid.equals("113F 51101001")||
            cid.equals("113F 51001007"))  return "超級柴油折抵額";
    return "折抵金額";
  }

}
