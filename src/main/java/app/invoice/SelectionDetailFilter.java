/*
 * When an event carries the Escape traversal detail, this clears the detail and sets doit to false
 * so the escape does not take effect.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class SelectionDetailFilter implements Listener {
	SelectionDetailFilter(FetchAllTask fetchalltask) {

	}

	public final void handleEvent(Event event) {
		switch (event.detail) {
		case SWT.TRAVERSE_ESCAPE:
			event.detail = 0;
			event.doit = false;
			break;
		}
	}
}
