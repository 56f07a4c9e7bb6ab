/*
 * Applies the column filters chosen for the panel. Each entry of rows pairs a column index into
 * panel.dataRows with a filter state. From these it builds triples and hands them to
 * FetchClassesTask on a new thread. When the shared query state is ready and holds one condition
 * per row, the enabled conditions are turned into a where-clause stored in panel.filter. The panel
 * is then requeried and redrawn, its first row becomes current, and its detail and summary are
 * rebuilt.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class FilterQueryListener extends SelectionAdapter {
    private EditTablePanel panel;
    private final Vector rows;

    FilterQueryListener(EditTablePanel panel, Vector rows) {
        this.panel = panel;
        this.rows = rows;
    }

    public final void widgetSelected(SelectionEvent event) {
        Vector selectedTables = new Vector();

        for (int i = 0; i < rows.size(); i++) {
            // Entry [0] is a numeric string indexing panel.dataRows; a non-numeric value throws
            // NumberFormatException.
            int colIndex = Integer.valueOf(((String[])rows.get(i))[0]).intValue();
            String filterState = ((String[])rows.get(i))[1];
            String[] colInfo = (String[])panel.dataRows.get(colIndex);
            // Each triple carries fields 2 and 4 of the column's dataRows entry plus this row's
            // filter state.
            String[] newRow = new String[]{colInfo[2], colInfo[4], filterState};
            selectedTables.addElement(newRow);
        }

        Thread thread = new Thread(new FetchClassesTask(panel.shell, panel.tableName, selectedTables));
        thread.start();

        Vector filters = AppContext.queryState.conditions;
        // Conditions and rows are matched by position, so a size mismatch skips the whole rebuild
        // and leaves panel.filter unchanged.
        if (AppContext.queryState.ready && filters.size() == rows.size()) {
            String oldFilter = panel.filter;
            String newFilter = "";

            // Build the where-clause from the enabled filter rows (range, "like" match or empty value)
            for (int i = 0; i < filters.size(); i++) {
                // A condition is used only when its field 0 is "Y"; field 1 is the lower or match
                // value and field 2 the upper or match value.
                if (((String[])filters.get(i))[0].equals("Y")) {
                    int col = Integer.valueOf(((String[])rows.get(i))[0]).intValue();
                    String fieldName = ((String[])panel.dataRows.get(col))[1];
                    String fieldType = ((String[])panel.dataRows.get(col))[3];

                    if (((String[])filters.get(i))[1].length() > 0 && ((String[])filters.get(i))[2].length() > 0) {
                        // With both bounds set the range is inclusive, and single quotes are
                        // doubled, so O'Neil is written as 'O''Neil'.
                        newFilter = newFilter + "(" + panel.tableName + "." + fieldName + ">='" + ((String[])filters.get(i))[1].replace("'", "''") + "' and " + panel.tableName + "." + fieldName + "<='" + ((String[])filters.get(i))[2].replace("'", "''") + "') and ";
                    } else if (((String[])filters.get(i))[1].length() > 0 && ((String[])filters.get(i))[2].length() == 0) {
                        newFilter = newFilter + "(" + panel.tableName + "." + fieldName + " like '%" + ((String[])filters.get(i))[1].replace("'", "''") + "%') and ";
                    } else if (((String[])filters.get(i))[1].length() == 0 && ((String[])filters.get(i))[2].length() > 0) {
                        newFilter = newFilter + "(" + panel.tableName + "." + fieldName + " like '%" + ((String[])filters.get(i))[2].replace("'", "''") + "%') and ";
                    } else if (((String[])filters.get(i))[1].length() == 0 && ((String[])filters.get(i))[2].length() == 0) {
                        // With both values empty the clause tests for a blank value: a field amt
                        // of type int4 gives "T.amt=0 and ", while other types test for zero
                        // length.
                        if (fieldType.startsWith("int") || fieldType.startsWith("smallint") || fieldType.startsWith("double") || fieldType.startsWith("numeric")) {
                            newFilter = newFilter + panel.tableName + "." + fieldName + "=0 and ";
                        } else {
                            newFilter = newFilter + "length(" + panel.tableName + "." + fieldName + ")=0 and ";
                        }
                    }
                }
            }

            // Drops the last four characters, the trailing "and ", so "(a) and " becomes "(a) ".
            // With no enabled condition the text is empty and the filter becomes "".
            panel.filter = newFilter.length() >= 4 ? newFilter.substring(0, newFilter.length() - 4) : "";
            // A changed filter clears the current island, pump and time, because the previously
            // current row may not be in the new result.
            if (!oldFilter.equals(panel.filter)) {
                panel.island = "";
                panel.pumpNo = "";
                panel.timeSlot = "";
            }

            panel.rowList = panel.queryRows();
            panel.reload();
            // The first result row becomes current; with an empty result the previous or cleared
            // values stay as they are.
            if (panel.table.getItemCount() > 0) {
                panel.table.setTopIndex(0);
                panel.table.setSelection(0);
                panel.island = panel.table.getItems()[0].getText(0);
                panel.pumpNo = panel.table.getItems()[0].getText(1);
                panel.timeSlot = panel.table.getItems()[0].getText(2);
            }
            panel.detailText = panel.buildDetail();
            panel.refreshDetail();
            panel.summary = panel.buildSummary();
            panel.refreshSummary();
        }
    }
}
