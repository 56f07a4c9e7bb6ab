/*
 * Reacts to a filter selection by sending FetchClassesTask one shift-condition row per entry in
 * rows. It then reads the conditions it finds in AppContext.queryState. If those are ready and
 * match rows in count, the checked ones become a where fragment on the shift column, stored in
 * view.whereClause. After that the selected shift is cleared, and the shift list and summary are
 * reloaded.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ClassFilterListener extends SelectionAdapter {

    private ShiftReport2 view;

    /**
     * Each element is a String[]; element 1 becomes the label of one condition row.
     */
    private final Vector rows;

    ClassFilterListener(ShiftReport2 view, Vector vector) {
        this.view = view;
        this.rows = vector;
    }

    // doubles single quotes so the value stays inside its SQL literal
    private static String quote(String value) {
        return value.replace("'", "''");
    }

    public final void widgetSelected(final SelectionEvent event) {
        Vector vector = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            String column = ((String[]) rows.get(i))[1];
            vector.addElement(new String[]{"班別", "9", column});
        }
        new Thread(new FetchClassesTask(view.shell, "", vector)).start();
        vector = AppContext.queryState.conditions;
        // Nothing changes unless the query state is ready and holds exactly one condition per row.
        if (!AppContext.queryState.ready || vector.size() != rows.size()) {
            return;
        }
        String where = "";
        for (int i = 0; i < vector.size(); i++) {
            // Each condition is [flag, from, to], and only rows flagged "Y" count. Example:
            // ["Y","A","B"] gives (shift>='A' and shift<='B') and; ["Y","",""] gives
            // length(shift)=0 and.
            if (((String[]) vector.get(i))[0].equals("Y")) {
                String fld = "shift";
                if (((String[]) vector.get(i))[1].length() > 0 && ((String[]) vector.get(i))[2].length() > 0) {
                    where = where + "(" + fld + ">='" + quote(((String[]) vector.get(i))[1])
                            + "' and " + fld + "<='" + quote(((String[]) vector.get(i))[2]) + "') and ";
                } else if (((String[]) vector.get(i))[1].length() > 0 && ((String[]) vector.get(i))[2].length() == 0) {
                    where = where + "(" + fld + ">='" + quote(((String[]) vector.get(i))[1]) + "') and ";
                } else if (((String[]) vector.get(i))[1].length() == 0 && ((String[]) vector.get(i))[2].length() > 0) {
                    where = where + "(" + fld + "<='" + quote(((String[]) vector.get(i))[2]) + "') and ";
                } else if (((String[]) vector.get(i))[1].length() == 0 && ((String[]) vector.get(i))[2].length() == 0) {
                    where = where + "length(" + fld + ")=0 and ";
                }
            }
        }
        // Drops the trailing "and " (four characters); when no condition is checked the clause is
        // empty.
        view.whereClause = where.length() >= 4 ? where.substring(0, where.length() - 4) : "";

        // The previous shift is cleared because it may not pass the new filter.
        view.selectedShift = "";
        view.shifts = view.loadShifts();
        view.refreshShifts();
        view.summaryRows = view.loadSummary(false);
        view.refreshSummary();
    }
}
