/*
 * Ticks every row of the detail table.
 */
package app.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

// 全選明細各列
final class RowSelectAllListener extends SelectionAdapter {
    private ReportWindow w;

    RowSelectAllListener(ReportWindow w) {
        this.w = w;
    }

    public void widgetSelected(SelectionEvent e) {
        for (TableItem item : w.detailTable.getItems()) item.setChecked(true);
    }
}
