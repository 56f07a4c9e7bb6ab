/*
 * Swallows Escape traversal on the control it is attached to by resetting detail to TRAVERSE_NONE
 * and clearing doit, so that key causes no traversal. Other traversal kinds pass through
 * untouched.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;

final class EventDetailListener implements Listener {

    EventDetailListener(WashVoidDialog owner) {
    }

    @Override
    public final void handleEvent(org.eclipse.swt.widgets.Event e) {

        switch (e.detail) {
            case SWT.TRAVERSE_ESCAPE: {
                e.detail = SWT.TRAVERSE_NONE;
                e.doit = false;
                break;
            }
            default: {
                break;
            }
        }
    }

}
