package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ClickSuppressFilter implements Listener {
    ClickSuppressFilter(InvoiceWindow s) {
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
