package app.invoice;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

// DetailEventFilter — cancels events whose detail is 2 (escape traversal)
final class DetailEventFilter implements Listener {
    DetailEventFilter(PrintDialog dialog) {}
    public final void handleEvent(Event e) {
        switch (e.detail) {
            case 2: // SWT.TRAVERSE_ESCAPE
                e.detail = 0;
                e.doit = false;
                break;
        }
    }
}
