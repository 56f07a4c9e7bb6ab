/*
 * Sets the height field of every event it handles to 12, overriding whatever height the event
 * carried.
 */
package unnamed;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * RowHeightListener — 將資料列行高固定為 12。
 */
final class RowHeightListener implements Listener {

    RowHeightListener(MainPanel owner) {
    }

    public final void handleEvent(Event event) {
        event.height = 12;
    }
}
