/*
 * Raises each main row's height to at least the font height plus 6 pixels.
 */
package app.form;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

// 列高
final class MainMeasureListener implements Listener {
    MainMeasureListener(ReportWindow w) {
    }

    public void handleEvent(Event e) {
        e.height = Math.max(e.height, e.gc.getFontMetrics().getHeight() + 6);
    }
}
