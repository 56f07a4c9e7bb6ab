/*
 * Selection handler for QuickLoadDialog that empties all six range values in InvoiceRangeHolder,
 * then closes the dialog window.
 */
package app.invoice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ClearAndCloseListener extends SelectionAdapter {
  
  private QuickLoadDialog dialog;
  
  ClearAndCloseListener(QuickLoadDialog dialog) {
  	
    this.dialog=dialog;
  }
  
  public final void widgetSelected(SelectionEvent se) {
    
    // These are the same six fields that DateRangeConfirmListener stores, so nothing from an
    // earlier confirm is left behind.
    InvoiceRangeHolder.setIsland(""); InvoiceRangeHolder.setGunFrom(""); InvoiceRangeHolder.setGunTo("");
    InvoiceRangeHolder.setInvoiceFrom(""); InvoiceRangeHolder.setInvoiceTo(""); InvoiceRangeHolder.setTargetStart("");
    dialog.window.close();
  }
}
