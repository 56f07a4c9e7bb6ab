/*
 * Stops Escape traversal on the control so Escape does not trigger its default action, while other
 * traversal kinds pass through untouched.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class DetailCancelListener implements Listener {
  DetailCancelListener(ShiftReport2 sr) {
  }

  // cancels the ESC traversal
  public final void handleEvent(Event event) {
      switch (event.detail) {
        case SWT.TRAVERSE_ESCAPE:
          event.detail = SWT.TRAVERSE_NONE;
          // With doit false SWT does not perform the traversal, and detail is also set to none.
          event.doit = false;
          break;
      }
    }
}
