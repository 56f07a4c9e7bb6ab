/*
 * After confirmation, drops unsaved edits and redisplays the selected record from the database.
 */
package app.form;

import app.dialog.ConfirmDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 不存檔: 放棄修改, 重新顯示原資料
final class DiscardListener extends SelectionAdapter {
    private ReportWindow w;

    DiscardListener(ReportWindow w) {
        this.w = w;
    }

    public void widgetSelected(SelectionEvent e) {
        if (!ConfirmDialog.confirm(w.window, "是否放棄修改?")) return;
        // Ends edit mode first so the detail editors are disposed before show reloads the rows.
        EditListener.endEdit(w);
        MainSelectionListener.show(w, w.selectedRow);
    }
}
