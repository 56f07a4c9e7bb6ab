/*
 * Checks the QuickLoadDialog fields when the user confirms. If they pass, it stores them in
 * InvoiceRangeHolder and closes the window. Otherwise it shows an error box and leaves the window
 * open for correction.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class DateRangeConfirmListener extends SelectionAdapter {
  
  private QuickLoadDialog dialog;
  
  DateRangeConfirmListener(QuickLoadDialog dialog) {
  	
    this.dialog=dialog;
  }
  
  public final void widgetSelected(SelectionEvent se) {
    
	  String island=dialog.islandText.getText();
	  String gunNo=dialog.gunFromText.getText();
	  String gunToNo=dialog.gunToText.getText();
	  String invoiceFrom=dialog.invoiceFromText.getText();
	  String invoiceTo=dialog.invoiceToText.getText();
	  String targetStart=dialog.targetStartText.getText();
	  
  	// Single-digit island and gun numbers are zero-padded to two characters, e.g. "7" becomes
  	// "07". Longer values pass unchanged.
  	if(island.length()==1) island="0"+island;
  	if(gunNo.length()==1) gunNo="0"+gunNo;
  	if(gunToNo.length()==1) gunToNo="0"+gunToNo;
  	
    	// Both invoice numbers must be 10 characters and pass CommonUtil.isValidInvoiceNo. The
    	// target start may be empty or 10 characters. The range must not run backwards in string
    	// order, e.g. AB00000010 to AB00000009 fails.
    	if(invoiceFrom.length()!=10 ||
        	invoiceTo.length()!=10 ||
        	(targetStart.length()!=0 && targetStart.length()!=10) ||
        	!CommonUtil.isValidInvoiceNo(invoiceFrom) || 
        	!CommonUtil.isValidInvoiceNo(invoiceTo) ||
			invoiceTo.compareTo(invoiceFrom)<0) {
    
			MessageBox mb=
				new MessageBox(dialog.window,
          			SWT.ICON_ERROR|SWT.OK);
    
			mb.setText("提示訊息");
			mb.setMessage("發票號碼有誤\n\n"+invoiceFrom+"\n\n"+ 
			invoiceTo+"\n\n"+targetStart);

			mb.open();
		}
    else {
    
      // The two-character prefixes must match, so one range cannot span two prefixes.
      if(!invoiceFrom.substring(0,2).equals(
        invoiceTo.substring(0,2))) {
      
          MessageBox mb=
            new MessageBox(dialog.window, 
              SWT.ICON_ERROR|SWT.OK);

          mb.setText("");
          mb.setMessage("來源發票字軌不相同 : "+invoiceFrom+" 與 "+invoiceTo);
          mb.open();
      }
      else {

      	// Values are stored only after every check above has passed.
      	InvoiceRangeHolder.setIsland(island); InvoiceRangeHolder.setGunFrom(gunNo);
        InvoiceRangeHolder.setGunTo(gunToNo); InvoiceRangeHolder.setInvoiceFrom(invoiceFrom);
        InvoiceRangeHolder.setInvoiceTo(invoiceTo); InvoiceRangeHolder.setTargetStart(targetStart);
      	dialog.window.close();
      }
    }
  }
}
