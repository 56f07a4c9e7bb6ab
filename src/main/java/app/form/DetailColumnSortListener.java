/*
 * Sorts the detail rows by the clicked column and redraws the detail table.
 */
package app.form;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

// 點選明細欄名: 依該欄排序
final class DetailColumnSortListener implements Listener {
    private ReportWindow w;
    private int column;
    private boolean numeric;

    DetailColumnSortListener(ReportWindow w, int column, boolean numeric) {
        this.w = w;
        this.column = column;
        this.numeric = numeric;
    }

    public void handleEvent(Event e) {
        // Uses the same sort as the main table, which also flips w.dir, a direction shared with
        // main-table sorts.
        MainColumnSortListener.sort(w, w.detailTable, w.detailRows, column, numeric);
        w.refreshDetailTable();
    }
}
