package app.invoice;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// 輸入對話框: 每條規則 {標題, 長度, 可輸入字元 ("upper"/"u" = 轉大寫, "" = 不限), 種類 (date/shift/month/island), 預設值}
// 按確定: AppContext.queryState.ready = true, 各欄值在 values; 有種類的欄位未填滿長度時不接受 (e_company 可空白)
public class ImportWorker implements Runnable {

    /**
     * Builds a modal two-column dialog with one label and text field per rule, then blocks in its
     * event loop until the shell closes. Each field's width and limit come from the rule's length,
     * and a verify listener filters or uppercases typed text. OK validates all fields in order
     * before storing the trimmed values in AppContext.queryState. run() does nothing.
     */
    public ImportWorker(Shell parent, String title, Vector rules) {
        // Reset first; the OK handler is the only code below that sets values and ready.
        AppContext.queryState.clearDialog();
        Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
        shell.setText(title == null || title.length() == 0 ? "輸入資料" : title);
        shell.setLayout(new GridLayout(2, false));
        Text[] texts = new Text[rules.size()];
        for (int i = 0; i < rules.size(); i++) {
            String[] rule = (String[]) rules.get(i);
            new Label(shell, SWT.NONE).setText(rule[0]);
            Text text = texts[i] = new Text(shell, SWT.BORDER);
            text.setFont(AppContext.fonts.getFont(12));
            // The width is 14 pixels per allowed character with a 60-pixel floor: length 8 gives
            // 112, and length 3 gives 42, which is raised to 60.
            text.setLayoutData(new GridData(Math.max(60, Integer.valueOf(rule[1]) * 14), SWT.DEFAULT));
            text.setTextLimit(Integer.valueOf(rule[1]));
            String allowed = rule[2];
            text.addVerifyListener(e -> {
                if (allowed.equals("upper") || allowed.equals("u")) {
                    e.text = e.text.toUpperCase();
                } else if (allowed.length() > 0) {
                    // Any disallowed character rejects the whole inserted text. For example,
                    // pasting 1a when only digits are allowed inserts nothing.
                    for (char c : e.text.toCharArray()) if (allowed.indexOf(c) < 0) e.doit = false;
                }
            });
            // Set after the verify listener is added, so the default value also passes through the
            // filter or the uppercasing.
            if (rule.length > 4 && rule[4] != null) text.setText(rule[4]);
        }
        Button okButton = new Button(shell, SWT.PUSH);
        okButton.setText("確定");
        Button cancelButton = new Button(shell, SWT.PUSH);
        cancelButton.setText("取消");
        Label messageLabel = new Label(shell, SWT.NONE);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        okButton.addListener(SWT.Selection, e -> {
            Vector<String> values = new Vector<String>();
            for (int i = 0; i < texts.length; i++) {
                String[] rule = (String[]) rules.get(i);
                String value = texts[i].getText().trim();
                // A rule with a kind must be filled to exactly its length after trimming, so 7
                // characters for length 8 are refused. Only e_company may also be left blank.
                if (rule.length > 3 && rule[3].length() > 0 && value.length() != Integer.valueOf(rule[1]) && !(rule[3].equals("e_company") && value.isEmpty())) {
                    messageLabel.setText(rule[0] + " 輸入不正確");
                    texts[i].setFocus();
                    // Stops at the first bad field, so nothing is stored and the dialog stays
                    // open.
                    return;
                }
                values.addElement(value);
            }
            AppContext.queryState.values = values;
            AppContext.queryState.ready = true;
            shell.close();
        });
        cancelButton.addListener(SWT.Selection, e -> shell.close());
        // Pressing Enter in a text field triggers OK.
        shell.setDefaultButton(okButton);
        shell.pack();
        shell.open();
        while (!shell.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
    }

    @Override
    public void run() {
    }
}
