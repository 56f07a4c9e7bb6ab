/*
 * Ticks every row of the main table.
 */
package app.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

// 全選主表各列
final class SelectAllListener extends SelectionAdapter {
    private ReportWindow w;

    SelectAllListener(ReportWindow w) {
        this.w = w;
    }

    public void widgetSelected(SelectionEvent e) {
        for (TableItem item : w.mainTable.getItems()) item.setChecked(true);
    }
}
