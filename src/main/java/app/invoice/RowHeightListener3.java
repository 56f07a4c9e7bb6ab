/*
 * Forces every detail table row to be 20 px tall whenever SWT measures an item.
 */
package app.invoice;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class RowHeightListener3 implements Listener{
  RowHeightListener3(BlankInvoiceWindow blankInvoiceWindow) {
  }

	public final void handleEvent(Event event) {
		// Make row taller
		event.height = 20;
	}
}
