/*
 * Raises each detail row's height to at least the font height plus 6 pixels.
 */
package app.form;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

// 列高
final class DetailMeasureListener implements Listener {
    DetailMeasureListener(ReportWindow w) {
    }

    public void handleEvent(Event e) {
        e.height = Math.max(e.height, e.gc.getFontMetrics().getHeight() + 6);
    }
}
