/*
 * Handles MeasureItem for the invoice table. Each row grows to fit the text height of the measured
 * cell and never falls below the height SWT proposes.
 */
package app.invoice;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RowHeightMeasurer implements Listener {
	RowHeightMeasurer(InvoiceRestoreWindow instance) {
	}

	public final void handleEvent(Event event) {
		TableItem item = (TableItem) event.item;
		String text = item.getText(event.index);
		Point size = event.gc.textExtent(text);
		event.height = Math.max(event.height, size.y);
	}
}
