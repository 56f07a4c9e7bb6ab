/*
 * Sorts the main rows by a clicked column, alternating direction on each click, and redraws. sort
 * is shared with the detail table.
 */
package app.form;

import java.util.Collections;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

// 點選主表欄名: 依該欄順向/逆向排序
final class MainColumnSortListener implements Listener {
    private ReportWindow w;
    private int column;
    private boolean numeric;

    MainColumnSortListener(ReportWindow w, int column, boolean numeric) {
        this.w = w;
        this.column = column;
        this.numeric = numeric;
    }

    public void handleEvent(Event e) {
        sort(w, w.mainTable, w.mainRows, column, numeric);
        w.sortColumnIndex = column;
        w.refreshMainTable();
    }

    static void sort(ReportWindow w, Table table, Vector rows, int column, boolean numeric) {
        // The direction is a single field on the window, so each click on any column of either
        // table reverses it.
        w.dir = w.dir == SWT.UP ? SWT.DOWN : SWT.UP;
        int sign = w.dir == SWT.UP ? 1 : -1;
        Collections.sort(rows, (a, b) -> {
            String x = ((String[]) a)[column], y = ((String[]) b)[column];
            // Numeric columns compare as doubles, and text columns compare as strings. For
            // example, as text "10" sorts before "9", but as numbers 9 comes before 10.
            return sign * (numeric ? Double.compare(number(x), number(y)) : x.compareTo(y));
        });
        // Shows the sort arrow and a tooltip naming the direction.
        table.setSortColumn(table.getColumn(column));
        table.setSortDirection(w.dir);
        table.getColumn(column).setToolTipText((w.dir == SWT.UP ? "順向" : "逆向") + "排序");
    }

    /**
     * Text that cannot be parsed, including empty cells, sorts as 0.
     */
    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
