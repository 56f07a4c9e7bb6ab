/*
 * Asks for a report month in a modal dialog and leaves the answer in
 * AppContext.dialogResult.month. The constructor runs its own event loop and returns only after
 * the dialog closes, so the caller can read the result right after construction.
 */
package app.invoice;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

// 月份選取對話框: 選到的月份 "yyyy-MM" 留在 AppContext.dialogResult.month (取消為 "")
public class MonthReportTask implements Runnable {

    public MonthReportTask(Shell parent) {
        // Cleared before the dialog opens, so Cancel, or closing the window, leaves "" rather than
        // an earlier choice.
        AppContext.dialogResult.month = "";
        Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
        shell.setText("選擇月份");
        shell.setLayout(new GridLayout(2, true));
        Label label = new Label(shell, SWT.NONE);
        label.setText("報表月份");
        label.setFont(AppContext.fonts.getFont(12));
        Combo combo = new Combo(shell, SWT.READ_ONLY);
        combo.setFont(AppContext.fonts.getFont(12));
        Calendar calendar = Calendar.getInstance();
        // calendar moves back one month after each add, so entry 0 is the current month and entry
        // 23 is 23 months earlier; select(0) then preselects the current month.
        for (int i = 0; i < 24; i++, calendar.add(Calendar.MONTH, -1))   // 本月起往前 24 個月
            combo.add(new SimpleDateFormat("yyyy-MM").format(calendar.getTime()));
        combo.select(0);
        Button okButton = new Button(shell, SWT.PUSH);
        okButton.setText("確定");
        okButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button cancelButton = new Button(shell, SWT.PUSH);
        cancelButton.setText("取消");
        cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        okButton.addListener(SWT.Selection, e -> {
            AppContext.dialogResult.month = combo.getText();
            shell.close();
        });
        cancelButton.addListener(SWT.Selection, e -> shell.close());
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
