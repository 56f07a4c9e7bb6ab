package app.invoice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ClearAndCloseListener extends SelectionAdapter {
  
  private QuickLoadDialog dialog;
  
  ClearAndCloseListener(QuickLoadDialog dialog) {
  	
    this.dialog=dialog;
  }
  
  public final void widgetSelected(SelectionEvent se) {
    
    AppSettings.setIsland(""); AppSettings.setGunFrom(""); AppSettings.setGunTo("");
    AppSettings.setInvoiceFrom(""); AppSettings.setInvoiceTo(""); AppSettings.setTargetStart("");
    dialog.window.close();
  }
}
