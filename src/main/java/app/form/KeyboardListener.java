/*
 * Starts the external onboard program as an on-screen keyboard and shows an error box if it cannot
 * be started.
 */
package app.form;

import dialog.ChoiceDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

// 螢幕鍵盤 (onboard)
final class KeyboardListener extends SelectionAdapter {
    private ReportWindow w;

    KeyboardListener(ReportWindow w, Shell parent) {
        this.w = w;
    }

    public void widgetSelected(SelectionEvent e) {
        try {
            // Fire and forget: the process is not waited on.
            Runtime.getRuntime().exec(new String[] { "onboard" });
        } catch (Exception ex) {
            ChoiceDialog.show(w.window, "無法啟動螢幕鍵盤", true);
        }
    }
}
