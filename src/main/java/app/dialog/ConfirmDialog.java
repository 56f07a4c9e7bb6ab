/*
 * Shows a modal yes/no prompt over the parent shell and blocks until it closes, returning true
 * only when the yes button was pressed.
 */
package app.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

// 是/否確認對話框
public class ConfirmDialog {

    public static boolean confirm(Shell parent, String message) {
        // A one-element array lets the yes-button lambda set the result; it stays false when the
        // no button or the window trim closes the dialog.
        final boolean[] answer = { false };
        Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
        shell.setText("提示訊息");
        shell.setLayout(new GridLayout(2, true));
        Label label = new Label(shell, SWT.NONE);
        label.setText(message);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        Button yesButton = new Button(shell, SWT.PUSH);
        yesButton.setText("是");
        Button noButton = new Button(shell, SWT.PUSH);
        noButton.setText("否");
        yesButton.addListener(SWT.Selection, e -> {
            answer[0] = true;
            shell.close();
        });
        noButton.addListener(SWT.Selection, e -> shell.close());
        shell.pack();
        shell.open();
        // Runs a local event loop until close disposes the shell, so confirm returns only after
        // the user has answered.
        while (!shell.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
        return answer[0];
    }
}
