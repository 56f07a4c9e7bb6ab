/*
 * Confirm handler for HeaderNameDialog: it copies the typed name into InvoiceRangeHolder and
 * closes the shell.
 */
package app.invoice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ConfirmSelectionListener extends SelectionAdapter {
  
	private HeaderNameDialog dialog;
	
	ConfirmSelectionListener(HeaderNameDialog dialog) {
		
	  this.dialog=dialog;
	}
  
	public final void widgetSelected(SelectionEvent se) {
	 
		// The text is read before close(), because closing disposes the shell's widgets.
		String name=dialog.nameText.getText();
		InvoiceRangeHolder.setHeaderName(name);	    
	    dialog.shell.close();
  	}
}
