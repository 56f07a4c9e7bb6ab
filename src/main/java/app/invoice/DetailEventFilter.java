/*
 * Listens for traverse events and swallows the Escape traversal, so pressing Escape does nothing;
 * other traversal details pass through unchanged.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

// DetailEventFilter — cancels the escape traversal
final class DetailEventFilter implements Listener {
    DetailEventFilter(PrintDialog dialog) {}
    public final void handleEvent(Event e) {
        switch (e.detail) {
            case SWT.TRAVERSE_ESCAPE:
                e.detail = SWT.TRAVERSE_NONE;
                e.doit = false;
                break;
        }
    }
}
