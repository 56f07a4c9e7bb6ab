/*
 * Filters typed or pasted text by the field's input type; other types pass unchanged.
 */
package app.form;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

// 依輸入型別過濾字元: 整數, 數字, 大寫
final class FieldVerifyListener implements VerifyListener {
    private String type;

    FieldVerifyListener(ReportWindow w, String type) {
        this.type = type;
    }

    public void verifyText(VerifyEvent e) {
        if (type.equals("int")) {
            // Rejects any insertion containing a character other than digits or minus; num also
            // allows a dot.
            e.doit = e.text.matches("[0-9-]*");
        } else if (type.equals("num")) {
            e.doit = e.text.matches("[0-9.-]*");
        } else if (type.equals("upper")) {
            // upper converts the text as it is inserted instead of rejecting it.
            e.text = e.text.toUpperCase();
        }
    }
}
