/*
 * Sets a field to the no or yes value from a pair of buttons and keeps only the pressed one
 * selected.
 */
package app.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 否/是 按鈕: 欄值設為 0/1 (或 N/Y), 兩鈕互斥
final class ChoiceButtonListener extends SelectionAdapter {
    private ReportWindow w;
    private int choice, field;
    private String options;

    ChoiceButtonListener(ReportWindow w, int choice, int field, String options) {
        this.w = w;
        this.choice = choice;
        this.field = field;
        this.options = options;
    }

    public void widgetSelected(SelectionEvent e) {
        // An options string containing 0=否,1=是 stores 0 or 1; any other stores N or Y. For
        // example, choice 1 stores 1 or Y.
        w.valueTexts[field].setText(options.contains("0=否,1=是") ? String.valueOf(choice) : choice == 0 ? "N" : "Y");
        // choice is 0 or 1, so 1 - choice is the index of the other button.
        w.choiceButtons[field][1 - choice].setSelection(false);
        w.choiceButtons[field][choice].setSelection(true);
    }
}
