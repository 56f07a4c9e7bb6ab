package app.invoice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

///////////////////////////////////////////////////////////////
//
//  開立發票號碼區間對話窗的取消鍵事件監聽者 CancelSelectListener.java
//
///////////////////////////////////////////////////////////////

/**
 * (Button.SelectionEvent) Listener - CancelSelectListener
 */
final class CancelSelectListener extends SelectionAdapter {

  private InvoiceSelectDialog dialog;
	
    CancelSelectListener(InvoiceSelectDialog s) {
      super();
      dialog=s;
    }

    /**
	   * Called when a widget is selected.
   	 * @param evt the SelectEvent that describes the event.
   	 */
	  public final void widgetSelected(SelectionEvent evt) {
      // Closing disposes the shell and ends the dialog's event loop; the range holder keeps the
      // empty start and end it was given when the dialog was built.
      dialog.window.close();
    }

}
