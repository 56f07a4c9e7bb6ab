/*
 * Cancel handler for HeaderNameDialog: it empties the stored header name and closes the dialog's
 * shell.
 */
package app.invoice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelSelectionListener extends SelectionAdapter {
  
	private HeaderNameDialog dialog;
	
	CancelSelectionListener(HeaderNameDialog dialog) {
		
	  this.dialog=dialog;
	}
  
	public final void widgetSelected(SelectionEvent se) {
	 
		// Resetting to empty means a name left by an earlier confirm does not survive a cancel.
		InvoiceRangeHolder.setHeaderName("");
	    dialog.shell.close();
  	}
}
