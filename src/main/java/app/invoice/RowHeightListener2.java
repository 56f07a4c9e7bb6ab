/*
 * Sets a row's height to the larger of its current height and the measured cell text's extent in
 * the event's GC, so rows grow but never shrink.
 */
package app.invoice;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RowHeightListener2 implements Listener {
    RowHeightListener2(EditTablePanel panel) {
    }
    
    public final void handleEvent(Event event) {
        final TableItem item = (TableItem) event.item;
        final String text = item.getText(event.index);
        final Point size = event.gc.textExtent(text);
        event.height = Math.max(event.height, size.y);
    }
}
