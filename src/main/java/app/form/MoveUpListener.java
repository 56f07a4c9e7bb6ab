/*
 * Swaps the current detail row with the one above it. swap also serves the move-down button.
 */
package app.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 上: 目前明細列與上一列對調
final class MoveUpListener extends SelectionAdapter {
    private ReportWindow w;

    MoveUpListener(ReportWindow w) {
        this.w = w;
    }

    public void widgetSelected(SelectionEvent e) {
        swap(w, -1);
    }

    static void swap(ReportWindow w, int step) {
        int r = w.selectedCell[0], c = w.selectedCell[1];
        // Stops outside edit mode, when no cell has focus, or when the target row is off either
        // end of the grid.
        if (w.detailTexts == null || r < 0 || r + step < 0 || r + step >= w.detailTexts.length) return;
        // Starts at column 1, so column 0 stays with its position.
        for (int k = 1; k < w.detailTexts[r].length; k++) {
            String s = w.detailTexts[r][k].getText();
            w.detailTexts[r][k].setText(w.detailTexts[r + step][k].getText());
            w.detailTexts[r + step][k].setText(s);
        }
        // Focus follows the moved row, in the same column.
        w.detailTexts[r + step][c].setFocus();
    }
}
