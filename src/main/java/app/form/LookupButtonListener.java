/*
 * Fills a main field from its lookup button, either by picking from the field's option list or
 * through the window's general lookup for its lookup code.
 */
package app.form;

import app.invoice.AppContext;
import app.invoice.ChoiceDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// 欄位查詢鈕: 選項清單, 日期時間選取或代碼查詢, 結果填入該欄
final class LookupButtonListener extends SelectionAdapter {
    private ReportWindow w;
    private String lookupKey, options;
    private int field;

    LookupButtonListener(ReportWindow w, String lookupKey, String options, Shell parent, int field) {
        this.w = w;
        this.lookupKey = lookupKey;
        this.options = options;
        this.field = field;
    }

    public void widgetSelected(SelectionEvent e) {
        if (lookupKey.equals("choice")) {
            // Options are comma-separated entries such as 0=否,1=是.
            String[] items = options.split(",");
            new ChoiceDialog(w.window, w.fieldLabels[field].getText(), items);
            int choice = AppContext.queryState.getChoice();
            // Choice is 1-based, and 0 means no pick. Only the code before the equals sign is
            // stored, so 1=是 stores 1.
            if (choice > 0) w.valueTexts[field].setText(items[choice - 1].replaceAll("=.*", ""));
        } else {
            // Other lookup codes go to ReportWindow.lookupField, using the fields as a one-row
            // grid.
            w.lookupField(new Text[][] { w.valueTexts }, lookupKey, 0, field);
        }
    }
}
