/*
 * Shows a modal single-select list with OK and Cancel buttons and blocks inside the constructor,
 * running the event loop until the shell is disposed. The caller therefore finds the result in
 * AppContext.queryState.choice as soon as construction returns; run does nothing.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

// 選項清單對話框: 選到的項次 (1 起算, 取消為 0) 留在 AppContext.queryState.choice
public class ChoiceDialog implements Runnable {

    public ChoiceDialog(Shell parent, String title, String[] options) {
        // Resetting first means closing by the title bar or by Cancel leaves 0.
        AppContext.queryState.choice = 0;
        Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
        shell.setText(title);
        shell.setLayout(new GridLayout(2, true));
        List list = new List(shell, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        list.setFont(AppContext.fonts.getFont(12));
        list.setItems(options);
        list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        Button okButton = new Button(shell, SWT.PUSH);
        okButton.setText("確定");
        okButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button cancelButton = new Button(shell, SWT.PUSH);
        cancelButton.setText("取消");
        cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Runnable choose = () -> {
            // getSelectionIndex is -1 when nothing is selected, so OK without a selection stores 0
            // just like Cancel. Picking the third item stores 3.
            AppContext.queryState.choice = list.getSelectionIndex() + 1;
            shell.close();
        };
        // A double-click or Enter on an item chooses it directly, without pressing OK.
        list.addListener(SWT.DefaultSelection, e -> choose.run());
        okButton.addListener(SWT.Selection, e -> choose.run());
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
