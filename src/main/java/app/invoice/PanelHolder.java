/*
 * Runs a ReportLoader2 on the UI thread through syncExec, passing it this holder with the bar and
 * shell, so this thread only waits while the loader works.
 */
package app.invoice;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// 明細編輯視窗 (EditTablePanel) 的交易讀取執行緒
final class PanelHolder extends Thread {
    final EditTablePanel panel;
    private final Display display;
    private final ProgressBar bar;
    private final Shell shell;

    PanelHolder(EditTablePanel panel, Display display, ProgressBar bar, Shell shell) {
        this.panel = panel;
        this.display = display;
        this.bar = bar;
        this.shell = shell;
    }

    @Override
    public final void run() {
        display.syncExec(new ReportLoader2(this, bar, shell));
    }
}
