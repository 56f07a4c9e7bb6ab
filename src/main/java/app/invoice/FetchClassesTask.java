/*
 * Shows a modal dialog with one row per column entry: a check box titled with the entry's first
 * element and two text fields limited to its length. The constructor builds the shell and then
 * runs the event loop until the shell is disposed, so it returns only after OK or cancel. OK
 * stores one {Y/N, from, to} triple per row, in input order, in AppContext.queryState.conditions
 * and sets ready. Cancel or closing the window leaves ready false. run() does nothing.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// 顯示範圍設定: 每欄 {標題, 長度, 欄位} 一列 (勾選, 起, 迄); 按確定時 AppContext.queryState.conditions 為各欄 {Y/N, 起, 迄}, ready = true
public class FetchClassesTask implements Runnable {

    public FetchClassesTask(Shell parent, String table, Vector columns) {
        // Cleared first so that any exit other than OK reports not ready.
        AppContext.queryState.ready = false;
        Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
        shell.setText("顯示範圍設定");
        shell.setLayout(new GridLayout(3, false));
        Button[] checks = new Button[columns.size()];
        Text[][] texts = new Text[columns.size()][2];
        for (int i = 0; i < columns.size(); i++) {
            String[] column = (String[]) columns.get(i);
            checks[i] = new Button(shell, SWT.CHECK);
            checks[i].setText(column[0]);
            checks[i].setFont(AppContext.fonts.getFont(11));
            for (int j = 0; j < 2; j++) {
                texts[i][j] = new Text(shell, SWT.BORDER);
                // A length of 0 or less still gives a limit of 1 character; a non-numeric length
                // throws NumberFormatException before the shell opens.
                texts[i][j].setTextLimit(Math.max(1, Integer.parseInt(column[1])));
                texts[i][j].setLayoutData(new GridData(160, SWT.DEFAULT));
            }
        }
        Button okButton = new Button(shell, SWT.PUSH);
        okButton.setText("確定");
        Button cancelButton = new Button(shell, SWT.PUSH);
        cancelButton.setText("取消");
        okButton.addListener(SWT.Selection, e -> {
            Vector conditions = new Vector();
            for (int i = 0; i < checks.length; i++)
                conditions.addElement(new String[] { checks[i].getSelection() ? "Y" : "N", texts[i][0].getText(), texts[i][1].getText() });
            AppContext.queryState.conditions = conditions;
            AppContext.queryState.ready = true;
            shell.close();
        });
        cancelButton.addListener(SWT.Selection, e -> shell.close());
        shell.pack();
        shell.open();
        // Blocks the constructor until OK or cancel closes the shell.
        while (!shell.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
    }

    @Override
    public void run() {
    }
}
