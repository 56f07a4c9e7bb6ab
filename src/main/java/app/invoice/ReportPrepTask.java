/*
 * Asks for a date range in a small modal form and leaves it in AppContext.settings. askRange
 * builds one label and text pair per entry, blocks in its own event loop until the form closes,
 * and returns the trimmed texts, or null when OK was not pressed. The constructors call askRange
 * and turn null into two empty strings; run is empty.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// 報表日期範圍 (民國 yyy/MM/dd): 起迄留在 AppContext.settings.getStartDate/getEndDate (取消為 "")
public class ReportPrepTask implements Runnable {

    /**
     * The defaults span from the first of the current month to the date at offset 0. In
     * "yyy/MM/dd" form the first 7 characters are "yyy/MM/", and "01" is appended to that.
     */
    public ReportPrepTask() {
        this(null, "請輸入報表日期範圍", new String[] { "起始日期", "截止日期" },
                new String[] { DateUtil.getOffsetDate(0).substring(0, 7) + "01", DateUtil.getOffsetDate(0) });
    }

    protected ReportPrepTask(Shell parent, String title, String[] labels, String[] values) {
        String[] range = askRange(parent, title, labels, values);
        // A cancel sets both ends to "", so callers test for an empty startDate.
        AppContext.settings.startDate = range == null ? "" : range[0];
        AppContext.settings.endDate = range == null ? "" : range[1];
    }

    // 起迄輸入視窗: 傳回各欄輸入值, 取消為 null
    public static String[] askRange(Shell parent, String title, String[] labels, String[] values) {
        // A one-element array lets the OK listener lambda assign the result, which a local
        // variable could not.
        String[][] result = { null };
        int style = SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM;
        // Without a parent the form is a top-level shell on the default display.
        Shell shell = parent == null ? new Shell(Display.getDefault(), style) : new Shell(parent, style);
        shell.setText(title);
        shell.setLayout(new GridLayout(2, false));
        Text[] texts = new Text[labels.length];
        // values must have at least labels.length entries, one default per label.
        for (int i = 0; i < labels.length; i++) {
            new Label(shell, SWT.NONE).setText(labels[i]);
            texts[i] = new Text(shell, SWT.BORDER);
            texts[i].setText(values[i]);
            texts[i].setLayoutData(new GridData(200, SWT.DEFAULT));
        }
        Button okButton = new Button(shell, SWT.PUSH);
        okButton.setText("確定");
        Button cancelButton = new Button(shell, SWT.PUSH);
        cancelButton.setText("取消");
        okButton.addListener(SWT.Selection, e -> {
            result[0] = new String[texts.length];
            // Each text is trimmed before it is returned.
            for (int i = 0; i < texts.length; i++) result[0][i] = texts[i].getText().trim();
            shell.close();
        });
        // Cancel only closes the form, leaving result[0] as null.
        cancelButton.addListener(SWT.Selection, e -> shell.close());
        shell.setDefaultButton(okButton);
        shell.pack();
        shell.open();
        // The loop ends once the shell is disposed, whether by OK, Cancel or the title-bar close.
        // Every path except OK returns null.
        while (!shell.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
        return result[0];
    }

    @Override
    public void run() {
    }
}
