/*
 * Does the same as the confirm button, but is triggered by the list's default selection, such as a
 * double-click or Enter on an entry. It parses the entry's start and end into InvoiceRangeHolder
 * and closes the dialog.
 */
package app.invoice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

///////////////////////////////////////////////////////////////
//
//  開立發票號碼區間選擇對話窗的選單事件監聽者 InvoiceSelectListener.java
//
///////////////////////////////////////////////////////////////

/**
 * (List.SelectionEvent) Listener - InvoiceSelectListener
 */
final class InvoiceSelectListener extends SelectionAdapter {

  private InvoiceSelectDialog dialog;
	
    InvoiceSelectListener(InvoiceSelectDialog s) {
      super();
      dialog=s;
    }

    /**
	   * Called when a widget is selected.
   	 * @param evt the SelectEvent that describes the event.
   	 */
	  public final void widgetDefaultSelected(SelectionEvent evt) {
      String selected=dialog.invoiceList.getSelection()[0];
      String invoice=selected;
      if(selected.indexOf("=")>=0) {
        try {
          String arr[]=selected.split("=");
          invoice=arr[1];
        } catch(Exception ex) { }
      }
      // After the "=" split the text is "start-end ...", so 0–10 and 11–21 cut the two
      // 10-character numbers on either side of the dash. Shorter text leaves the holder at the
      // empty values the dialog set.
      if(invoice.length()>=21) {
        InvoiceRangeHolder.setRangeStart(invoice.substring(0, 10));
        InvoiceRangeHolder.setRangeEnd(invoice.substring(11, 21));
      }
      dialog.window.close();
    }

}
