/*
 * Handles Enter in any of the invoice fields. Empty input keeps focus. A length other than 10, 15
 * or 19 is reported on the top label and the field is cleared. A valid length is checked through
 * the window's lookupInvoice: a found invoice moves focus to the next field, and a missing one
 * clears the field.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

final class InvoiceKeyListener3 implements KeyListener {
  private ShiftChangeWindow window;
  private final Text[] text;
  private final Label labelTop;

  InvoiceKeyListener3(ShiftChangeWindow window, Text[] text, Label labelTop) {
    this.window = window;
    this.text = text;
    this.labelTop = labelTop;
  }

  public final void keyReleased(KeyEvent keyEvent) {

  }

  public final void keyPressed(KeyEvent keyEvent) {
    Text source = (Text) keyEvent.widget;

    if (!(keyEvent.keyCode == SWT.CR || keyEvent.keyCode == SWT.KEYPAD_CR)) {
      return;
    }

    // The loop only locates the source field by identity in the array; once it matches, exactly
    // one branch runs for that index.
    for (int i = 0; i < this.text.length; i++) {
      String invoice = source.getText();

      if (source == this.text[i] && source.getText().length() == 0) {
        this.text[i].setFocus();
        break;
      } else if (source == this.text[i]
          && !(source.getText().length() == 19 || source.getText().length() == 15 || source
              .getText().length() == 10)) {
        labelTop.setText("發票號碼 " + invoice + " 長度不正確");
        this.text[i].setText("");
        this.text[i].setFocus();
        break;

      } else if (source == this.text[i]
          && (source.getText().length() == 19 || source.getText().length() == 15 || source
              .getText().length() == 10)) {
        String[] result = window.lookupInvoice(invoice);

        // result[0] is the string "true" or "false"; dark blue marks a found invoice and dark
        // magenta a missing one.
        if (result[0].equals("true")) {
          labelTop.setForeground(window.display.getSystemColor(SWT.COLOR_DARK_BLUE));
        } else {
          labelTop.setForeground(window.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
        }
        labelTop.setText("發票號碼 " + invoice + " " + result[1]);

        if (result[0].equals("false")) {
          this.text[i].setText("");
          this.text[i].setFocus();
          break;
        } else if (i < this.text.length - 1) {
          this.text[i + 1].setFocus();
          break;
        }

      }
    }

  }
}
