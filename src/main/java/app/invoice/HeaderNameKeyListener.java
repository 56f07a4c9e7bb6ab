/*
 * Keyboard navigation for HeaderNameDialog. Down or Enter in the name field moves focus to the
 * confirm button, and Up returns focus to the name field. Escape moves focus to the cancel button
 * without pressing it.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Text;

final class HeaderNameKeyListener implements KeyListener {
	 
	  private HeaderNameDialog dialog;
	 
	  HeaderNameKeyListener(HeaderNameDialog dialog) {
	    
		  this.dialog=dialog;
	  }
	 
	  public final void keyPressed(KeyEvent ke) {
	 
	    Text text=(Text)ke.widget;
	 
	    if(ke.keyCode==SWT.ARROW_DOWN || ke.keyCode==SWT.DOWN ||
	       ke.keyCode==SWT.CR || ke.keyCode==SWT.CR) {
	 
	      // The Down/Enter case acts only when the event came from the name field.
	      if(text==dialog.nameText) {
	          dialog.confirmButton.setFocus();
	      }
	    }
	    else
	    if(ke.keyCode==SWT.ARROW_UP || ke.keyCode==SWT.UP) {
	 
	        dialog.nameText.setFocus();
	    } else 
	    if(ke.keyCode==SWT.ESC) {
	 
	       dialog.cancelButton.setFocus();		
	    }
	  }
	 
	  public final void keyReleased(KeyEvent ke) {

	  }
	}
