/*
 * Unticks every row of the main table, leaving the selected row and the detail view as they are.
 */
package app.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

// 主表各列全不選
final class DeselectAllListener extends SelectionAdapter {
    private ReportWindow w;

    DeselectAllListener(ReportWindow w) {
        this.w = w;
    }

    public void widgetSelected(SelectionEvent e) {
        for (TableItem item : w.mainTable.getItems()) item.setChecked(false);
    }
}
