/*
 * Handles Enter in the invoice entry boxes. It finds which box fired, checks the typed length,
 * asks the owner dialog to validate the number, and shows the result in the message label. A
 * rejected entry is cleared and keeps the focus. An accepted one passes the focus to the next box,
 * so numbers can be typed one after another.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

final class InvoiceKeyListener2 implements org.eclipse.swt.events.KeyListener {

    private WashVoidDialog owner;

    private final Text[] texts;
    private final Label messageLabel;

    InvoiceKeyListener2(WashVoidDialog owner, Text[] texts, Label messageLabel) {
        this.owner = owner;

        this.texts = texts;
        this.messageLabel = messageLabel;
    }

    public final void keyPressed(org.eclipse.swt.events.KeyEvent e) {

        final Text theTxt = (Text)e.widget;

        if (e.keyCode==SWT.CR || e.keyCode==SWT.KEYPAD_CR) {

            // The loop only locates the box that fired, by identity. A widget that is not in texts
            // matches no branch, and nothing happens.
            for (int i=0; i<this.texts.length; i++) {

                final String currTxt = theTxt.getText();

                // An empty box on Enter just keeps the focus and leaves the message as it is.
                if (theTxt==this.texts[i] && theTxt.getText().length()==0) {
                    this.texts[i].setFocus();
                    break;
                }
                else if (theTxt==this.texts[i] && theTxt.getText().length()!=19 && theTxt.getText().length()!=15 && theTxt.getText().length()!=10) {
                    this.messageLabel.setText("發票號碼 "+currTxt+" 長度不正確");
                    this.texts[i].setText("");
                    this.texts[i].setFocus();
                    break;
                }
                else if (theTxt==this.texts[i] && (theTxt.getText().length()==19 || theTxt.getText().length()==15 || theTxt.getText().length()==10)) {

                    // The first element, "true" or "false", decides both the colour and whether
                    // the box is cleared. The second is the text that is shown.
                    String[] invValid = this.owner.validateInvoice(currTxt, this.owner.expiryDate);
                    if (invValid[0].equals("true")) {
                        this.messageLabel.setForeground( this.owner.display.getSystemColor(SWT.COLOR_DARK_BLUE));
                    }
                    else {
                        this.messageLabel.setForeground( this.owner.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
                    }
                    this.messageLabel.setText("發票號碼 "+currTxt+" "+invValid[1]);

                    if (invValid[0].equals("false")) {
                        this.texts[i].setText("");
                        this.texts[i].setFocus();
                        break;
                    }

                    // After a valid entry in the last box, the focus stays where it is.
                    if (i<this.texts.length-1 ) {
                        this.texts[i+1].setFocus();
                    }
                    break;
                }
            }

        }
    }

    public final void keyReleased(org.eclipse.swt.events.KeyEvent e) {
    }
}
