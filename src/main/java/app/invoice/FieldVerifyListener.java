/*
 * Filters single-character edits in QuickLoadDialog. The island and gun fields accept only digits,
 * and the three invoice fields turn typed letters to upper case.
 */
package app.invoice;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

final class FieldVerifyListener implements VerifyListener {
	
	private QuickLoadDialog dialog;
	
	FieldVerifyListener(QuickLoadDialog dialog) {
		
		this.dialog=dialog;
	}
	
	public final void verifyText(VerifyEvent ve) {
	
		Text text=(Text)ve.widget;
		
		// Only one-character inserts are checked. Deletions (empty text) and longer pasted text go
		// through untouched.
		if(ve.text.length()==1) {
			
			if(text==dialog.islandText ||
			   text==dialog.gunFromText ||
			   text==dialog.gunToText) {
				
				if("0123456789".indexOf(ve.text)<0) {
				  ve.doit=false;
				  return;
				}			
			}
			else 
			if(text==dialog.invoiceFromText ||
				text==dialog.invoiceToText || 
				text==dialog.targetStartText) {
							
					ve.text=ve.text.toUpperCase();
			}
		}
	}
  }
