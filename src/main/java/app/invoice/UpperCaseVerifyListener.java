/*
 * Upper-cases single-character insertions into the text boxes. Pastes of more than one character,
 * and deletions, pass through unchanged.
 */
package app.invoice;

import org.eclipse.swt.events.VerifyListener;

final class UpperCaseVerifyListener implements VerifyListener {

    UpperCaseVerifyListener(WashVoidDialog owner) {
    }

    public final void verifyText(org.eclipse.swt.events.VerifyEvent e) {
        if (e.text.length()==1)
            e.text = e.text.toUpperCase();
    }
}
