/*
 * Filters typed or pasted text in the cell editor by column: columns 2 and 3 accept digits only, 5
 * and 6 digits and dots, 8 digits and minus, and 9 digits, dots and minus. Other columns are
 * unchecked, and empty text always passes.
 */
package app.invoice;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

final class NumericInputVerifier implements VerifyListener {
	private final int column;

	NumericInputVerifier(TableCellClickHandler celleditor, int column) {

		this.column = column;
	}

	public final void verifyText(VerifyEvent event) {
		if (column == 2 || column == 3) {
			if (!event.text.matches("[0-9]*"))
				event.doit = false;
		} else if (column == 5 || column == 6) {
			if (!event.text.matches("[0-9.]*"))
				event.doit = false;
		} else if (column == 8) {
			if (!event.text.matches("[0-9-]*"))
				event.doit = false;
		} else if (column == 9 && !event.text.matches("[0-9.-]*"))
			event.doit = false;
	}
}
