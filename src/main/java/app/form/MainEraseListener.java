/*
 * Paints a grey background behind unselected main rows whose void-time cell is not empty.
 */
package app.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

// 已作廢 (作廢時間不空白) 的列以灰底顯示
final class MainEraseListener implements Listener {
    private ReportWindow w;
    private int column = -1;

    MainEraseListener(ReportWindow w) {
        this.w = w;
        // Reads the column's display position from slot [9]; column stays -1 when there is no
        // void-time column, and no row is painted.
        for (Object o : w.mainHeaders) if (((String[]) o)[1].equals("作廢時間")) column = Integer.parseInt(((String[]) o)[9]);
    }

    public void handleEvent(Event e) {
        // Selected rows keep the normal selection colour.
        if (column >= 0 && (e.detail & SWT.SELECTED) == 0 && ((TableItem) e.item).getText(column).length() > 0) {
            e.gc.setBackground(w.display.getSystemColor(SWT.COLOR_GRAY));
            e.gc.fillRectangle(e.x, e.y, e.width, e.height);
            // Clearing the background bit stops the table from painting over the grey.
            e.detail &= ~SWT.BACKGROUND;
        }
    }
}
