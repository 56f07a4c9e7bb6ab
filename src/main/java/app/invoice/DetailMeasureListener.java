/*
 * Fixes the height of every measured row at 24 pixels, whatever the row contains.
 */
package app.invoice;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

// 班報對帳明細表的列高
final class DetailMeasureListener implements Listener {
  DetailMeasureListener(ShiftReport2 owner) {
  }

  public final void handleEvent(Event event) {
    event.height = 24;
  }
}
