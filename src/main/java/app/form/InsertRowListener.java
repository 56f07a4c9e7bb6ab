/*
 * Moves the detail rows at and below the current cell down one row to open a blank line.
 */
package app.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 插入一行: 目前明細列起往下移一列
final class InsertRowListener extends SelectionAdapter {
    private ReportWindow w;

    InsertRowListener(ReportWindow w) {
        this.w = w;
    }

    public void widgetSelected(SelectionEvent e) {
        // Runs only in edit mode and after a detail cell has had focus.
        if (w.detailTexts != null && w.selectedCell[0] >= 0) ReportWindow.shiftRowsDown(w.detailTexts, w.selectedCell[0]);
    }
}
