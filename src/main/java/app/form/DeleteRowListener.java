/*
 * Clears the detail rows ticked in the table, or the row holding the current cell when none is
 * ticked, and then recalculates the totals.
 */
package app.form;

import app.invoice.PosFormUtil;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 刪除行: 清除勾選的明細列 (沒有勾選時為目前列), 重算合計
final class DeleteRowListener extends SelectionAdapter {
    private ReportWindow w;

    DeleteRowListener(ReportWindow w) {
        this.w = w;
    }

    public void widgetSelected(SelectionEvent e) {
        // Does nothing outside edit mode, where detailTexts is null.
        if (w.detailTexts == null) return;
        boolean checked = false;
        for (int r = 0; r < w.detailTexts.length; r++) {
            if (w.detailTable.getItem(r).getChecked()) {
                ReportWindow.clearRow(w.detailTexts, r);
                checked = true;
            }
        }
        // selectedCell[0] is -1 when no cell has had focus, and then nothing is cleared.
        if (!checked && w.selectedCell[0] >= 0) ReportWindow.clearRow(w.detailTexts, w.selectedCell[0]);
        // Recalculates through PosFormUtil.calculateRows after the rows are cleared.
        PosFormUtil.calculateRows(w.window, w.tableName, w.detailTableName, w.valueTexts, w.detailTexts, w.detailTable, w.extraTexts, true, -1);
    }
}
