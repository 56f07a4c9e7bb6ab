/*
 * Grows a table row's height to fit the cell text's extent, never shrinking it below the height
 * already in the event.
 */
package app.invoice;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RowHeightListener implements Listener {
	RowHeightListener(EditTablePanel parent) {}
	
	public final void handleEvent(final Event ev) {
		   TableItem item = (TableItem)ev.item;
           String text = item.getText(ev.index);
           Point size = ev.gc.textExtent(text);
           ev.height = Math.max(ev.height, size.y);
	}
}
