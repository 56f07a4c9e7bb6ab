/*
 * Shows a hand cursor on the view's main table while the pointer is over a cell of a visible row,
 * scanning rows from the top visible index.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableCursorListener implements Listener {

    private ShiftReport2 view;

    TableCursorListener(ShiftReport2 view) {
        this.view = view;
    }

    public final void handleEvent(Event event) {
        Rectangle clientArea = view.table.getClientArea();
        Point pt = new Point(event.x, event.y);
        int topTableIndex = view.table.getTopIndex();
        while (topTableIndex < view.table.getItemCount()) {
            boolean visible = false;
            // A row is only checked if the table takes focus; otherwise visible stays false and
            // the scan ends.
            if (view.table.setFocus()) {
                final TableItem item = view.table.getItem(topTableIndex);
                for (int i = 0; i < view.table.getColumnCount(); i++) {
                    Rectangle rect = item.getBounds(i);
                    if (rect.contains(pt)) {
                        final Cursor cursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
                        view.table.setCursor(cursor);
                        // Resetting visible after a hit makes the check below return, so only the
                        // first matching cell is handled.
                        visible = false;
                        break;
                    }
                    if (!visible && rect.intersects(clientArea)) {
                        visible = true;
                    }
                }
            }
            if (!visible) {
                return;
            }
            topTableIndex++;
        }
    }
}
