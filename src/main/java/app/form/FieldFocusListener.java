/*
 * Selects a main field's text on entering it. On leaving, it fills the field's name label from its
 * target lookup.
 */
package app.form;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

// 編輯欄: 進入時全選, 離開時以目標欄位查名稱
final class FieldFocusListener extends FocusAdapter {
    private ReportWindow w;
    private int field;

    FieldFocusListener(ReportWindow w, int field) {
        this.w = w;
        this.field = field;
    }

    public void focusGained(FocusEvent e) {
        w.valueTexts[field].selectAll();
    }

    public void focusLost(FocusEvent e) {
        String target = ((String[]) w.mainHeaders.get(field))[13];
        // Only fields with a target spec (slot [13]) and a name label are looked up. A value that
        // is not found clears the label.
        if (target.length() > 0 && w.extraTexts[field] != null) {
            String name = TableData.lookupName(w.conn, target, w.valueTexts[field].getText());
            w.extraTexts[field].setText(name == null ? "" : name);
        }
    }
}
