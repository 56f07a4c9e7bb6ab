/*
 * Cancels Escape traversal: an event whose detail is SWT.TRAVERSE_ESCAPE gets detail NONE and doit
 * false, so the default escape action does not run; other details pass unchanged.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class EscapeTraverseFilter implements Listener {
    EscapeTraverseFilter(InvoiceWindow window) {
    }

    public final void handleEvent(Event event) {
        switch (event.detail) {
            case SWT.TRAVERSE_ESCAPE: {
                event.detail = SWT.NONE;
                event.doit = false;
                return;
            }
        }
    }
}
