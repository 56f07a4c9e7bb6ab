/*
 * Handles the confirm button of the invoice range dialog. It takes the highlighted list entry,
 * stores its start and end numbers in InvoiceRangeHolder and closes the window, which ends the
 * dialog's event loop.
 */
package app.invoice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

///////////////////////////////////////////////////////////////
//
//  開立發票號碼區間對話窗的確認鍵事件監聽者 ConfirmSelectListener.java
//
///////////////////////////////////////////////////////////////

/**
 * (Button.SelectionEvent) Listener - ConfirmSelectListener
 */
final class ConfirmSelectListener extends SelectionAdapter {

  private InvoiceSelectDialog dialog;
	
    ConfirmSelectListener(InvoiceSelectDialog s) {
      super();
      dialog=s;
    }

    /**
	   * Called when a widget is selected.
   	 * @param evt the SelectEvent that describes the event.
   	 */
	  public final void widgetSelected(SelectionEvent evt) {
      // Entries read "<row>=<start>-<end> 最後開立 ...", so after splitting on "=" characters 0–9 give
      // the start, character 10 is the dash and characters 11–20 give the end. For example,
      // "1000000001-1000000050 ..." yields 1000000001 and 1000000050.
      String selected=dialog.invoiceList.getSelection()[0];
      String invoice=selected;
      if(selected.indexOf("=")>=0) {
        try {
          String arr[]=selected.split("=");
          invoice=arr[1];
        } catch(Exception ex) { }
      }
      if(invoice.length()>=21) {
        InvoiceRangeHolder.setRangeStart(invoice.substring(0, 10));
        InvoiceRangeHolder.setRangeEnd(invoice.substring(11, 21));
      }
      dialog.window.close();
    }

}
