/*
 * Asks the user to confirm closing the program. On yes it logs the session out, shuts down
 * AppContext and exits the process with status 1; otherwise it only clears the owner's busy flag.
 */
package unnamed;

import app.invoice.AppContext;

import app.dialog.ConfirmDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * ExitMenuListener — 離開選單事件處理器。
 */
final class ExitMenuListener extends SelectionAdapter {

    private MainPanel owner;

    ExitMenuListener(MainPanel owner) {
        this.owner = owner;
    }

    public final void widgetSelected(SelectionEvent e) {
        owner.busy = true;
        if (ConfirmDialog.confirm(MainFrame.shell, "是否確認要關閉程式嗎 ?")) {
            AppContext.session.logout("");
            AppContext.shutdown();
            System.exit(1);
        }
        owner.busy = false;
    }
}
