/*
 * Sets every measured row of the help table to 22 pixels high.
 */
package app.invoice;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

// 說明及設定表的列高
final class HelpMeasureListener implements Listener {
  public final void handleEvent(Event event) {
    event.height = 22;
  }
}
