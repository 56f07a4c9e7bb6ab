/*
 * Upper-cases inserted text only when it is exactly one character, as in typing; longer pasted
 * text and deletions with empty text pass through unchanged.
 */
package app.invoice;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

final class UpperCaseVerifyListener2 implements VerifyListener {

  UpperCaseVerifyListener2(ShiftChangeWindow window) {

  }

  public final void verifyText(VerifyEvent e) {
    if (e.text.length() == 1) {
      e.text = e.text.toUpperCase();
    }
  }
}
