/*
 * Shows a modal checklist of employee names and leaves the checked names in
 * AppContext.employeeFields.fieldName. All the work happens in the constructor: it builds the
 * dialog, fills it from ReportRegistry.getEmployeeNames and runs its own event loop, so it returns
 * only after the dialog closes.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

// 員工名單選取 (在職員工 m_employee_l): 勾選的姓名以逗號相連留在 AppContext.employeeFields.fieldName, 取消為 ""
public class EmployeeListTask implements Runnable {

    public EmployeeListTask(Shell parentView, Shell parent) {
        // Cleared first so that cancelling, or closing the window from its title bar, leaves an
        // empty string instead of an earlier selection.
        AppContext.employeeFields.fieldName = "";
        Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
        shell.setText("員工名單");
        shell.setLayout(new GridLayout(2, true));
        Table table = new Table(shell, SWT.BORDER | SWT.CHECK);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        table.setFont(AppContext.fonts.getFont(12));
        // The names arrive as one comma-separated string; empty pieces, such as those from ",," or
        // a trailing comma, are skipped.
        for (String name : app.ui.ReportRegistry.getEmployeeNames().split(",")) if (name.length() > 0) new TableItem(table, SWT.NONE).setText(name);
        Button okButton = new Button(shell, SWT.PUSH);
        okButton.setText("確定");
        okButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button cancelButton = new Button(shell, SWT.PUSH);
        cancelButton.setText("取消");
        cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        okButton.addListener(SWT.Selection, e -> {
            String names = "";
            // Joins checked names in table order with no leading comma, e.g. checking the first
            // and third of A, B, C gives "A,C".
            for (TableItem item : table.getItems()) if (item.getChecked()) names += (names.length() > 0 ? "," : "") + item.getText();
            AppContext.employeeFields.fieldName = names;
            shell.close();
        });
        cancelButton.addListener(SWT.Selection, e -> shell.close());
        shell.setSize(300, 360);
        shell.open();
        while (!shell.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
    }

    @Override
    public void run() {
    }
}
