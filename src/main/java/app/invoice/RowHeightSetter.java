/*
 * Sets the height of each handled event to 20, giving table rows a fixed height.
 */
package app.invoice;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class RowHeightSetter implements Listener {

	RowHeightSetter(InvoiceBrowser browser) {
	}

	public final void handleEvent(Event event) {
		event.height = 20;
	}

}
