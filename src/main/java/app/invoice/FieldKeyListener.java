/*
 * Moves keyboard focus through the quick load dialog's text fields. Down arrow, Enter or key code
 * 1024 step forward through island, gun from, gun to, invoice from, invoice to and target start,
 * and from there to the confirm button. Up arrow or key code 128 step back along the same chain,
 * and Escape jumps to the cancel button.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Text;

////////////////////////////////////////////////////////////////////////////////
//
//  查詢條件群組元件的按鍵事件監聽者 FieldKeyListener.java
//
////////////////////////////////////////////////////////////////////////////////

/**
 * Key Event FieldKeyListener
 */
final class FieldKeyListener implements KeyListener {

  private QuickLoadDialog dialog;

  FieldKeyListener(QuickLoadDialog dialog) { this.dialog=dialog; }

  /**
   * Called when a key is pressed.
   * @param e the key event that is intercepted.
   */
  public final void keyPressed(KeyEvent e) {
    // The cast holds because QuickLoadDialog registers this listener only on its Text fields.
    Text o=(Text)(e.widget);
    if(e.keyCode==SWT.ARROW_DOWN || e.keyCode==1024 || e.keyCode==SWT.CR || e.keyCode=='\r') {
      if(o==dialog.islandText)          dialog.gunFromText.setFocus();
      else if(o==dialog.gunFromText)    dialog.gunToText.setFocus();
      else if(o==dialog.gunToText)      dialog.invoiceFromText.setFocus();
      else if(o==dialog.invoiceFromText) dialog.invoiceToText.setFocus();
      else if(o==dialog.invoiceToText)   dialog.targetStartText.setFocus();
      else                              dialog.confirmButton.setFocus();
    } else if(e.keyCode==SWT.ARROW_UP || e.keyCode==128) {
      // islandText has no earlier field, so Up from it falls to the final else and focuses the
      // confirm button, as does any field not named here.
      if(o==dialog.gunFromText)         dialog.islandText.setFocus();
      else if(o==dialog.gunToText)      dialog.gunFromText.setFocus();
      else if(o==dialog.invoiceFromText)dialog.gunToText.setFocus();
      else if(o==dialog.invoiceToText)  dialog.invoiceFromText.setFocus();
      else if(o==dialog.targetStartText) dialog.invoiceToText.setFocus();
      else                              dialog.confirmButton.setFocus();
    } else if(e.keyCode==SWT.ESC) {
      dialog.cancelButton.setFocus();
    }
  }

  /**
   * Called when a key is released.
   * @param e the key event that is propagated to the listener.
   */
  public final void keyReleased(KeyEvent e) { }

}
