/*
 * Flips the tick on every main-table row.
 */
package app.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

// 主表各列反向選
final class InvertSelectionListener extends SelectionAdapter {
    private ReportWindow w;

    InvertSelectionListener(ReportWindow w) {
        this.w = w;
    }

    public void widgetSelected(SelectionEvent e) {
        for (TableItem item : w.mainTable.getItems()) item.setChecked(!item.getChecked());
    }
}
