/*
 * Moves between main fields by keyboard and opens a field's lookup with F1.
 */
package app.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

// 編輯欄按鍵: Enter/下 至下一欄, 上 至上一欄, F1 查詢
final class FieldKeyListener extends KeyAdapter {
    private ReportWindow w;
    private int field;

    FieldKeyListener(ReportWindow w, int field) {
        this.w = w;
        this.field = field;
    }

    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.ARROW_DOWN) {
            // The fields are wrapped as a one-row grid so the row-and-column navigation helpers
            // can be reused for them.
            ReportWindow.focusNext(new Text[][] { w.valueTexts }, 0, field);
        } else if (e.keyCode == SWT.ARROW_UP) {
            w.focusPrevious(new Text[][] { w.valueTexts }, 0, field);
        } else if (e.keyCode == SWT.F1 && w.lookupButtons[field].getVisible()) {
            w.lookupButtons[field].notifyListeners(SWT.Selection, new Event());
        }
    }
}
