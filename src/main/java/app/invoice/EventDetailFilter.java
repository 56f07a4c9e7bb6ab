/*
 * Listens for traversal events on the shell and cancels only the Escape kind; any other traversal
 * detail passes through untouched, and the window argument is ignored.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class EventDetailFilter implements Listener {

  EventDetailFilter(ShiftChangeWindow shiftChangeWindow) {

  }

  public final void handleEvent(Event event) {

    // Keep the Escape key from closing the window
    switch (event.detail) {
    case SWT.TRAVERSE_ESCAPE: {
      event.detail = SWT.TRAVERSE_NONE;
      event.doit = false;
    }
      break;

    default:
      break;
    }
  }
}
