/*
 * Keeps a Text to digits and the minus sign by vetoing any other inserted text.
 */
package app.invoice;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

final class DigitVerifyListener implements VerifyListener {

    DigitVerifyListener(TableClickListener tableclicklistener) {
    }

    public final void verifyText(VerifyEvent verifyevent) {
        // The inserted string must appear as a whole inside the allowed set. A single digit
        // passes, a paste like "123" passes, "19" fails, and an empty string from a deletion
        // passes.
        if ("0123456789-".indexOf(verifyevent.text) < 0) {
            verifyevent.doit = false;
            return;
        }
    }
}
