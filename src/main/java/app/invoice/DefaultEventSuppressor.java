package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Traverse listener. The constructor argument is ignored.
 */
final class DefaultEventSuppressor implements Listener {

	DefaultEventSuppressor(Object owner) {
	}

	public final void handleEvent(Event e) {
		// Swallow the Escape traversal so the window is not closed by it
		switch (e.detail) {
		case SWT.TRAVERSE_ESCAPE:
			e.detail = SWT.TRAVERSE_NONE;
			e.doit = false;
			break;
		// Every other traversal kind passes through unchanged.
		default:
			break;
		}
	}

}
