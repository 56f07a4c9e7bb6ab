/*
 * Uppercases inserted text only when exactly one character is inserted; longer inserts pass
 * unchanged.
 */
package app.invoice;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

final class UpperCaseVerifier implements VerifyListener {
	UpperCaseVerifier(InvoiceRestoreWindow instance) {
	}

	public final void verifyText(VerifyEvent event) {
		if (event.text.length() == 1)
			event.text = event.text.toUpperCase();
	}
}
