/*
 * Runs on the UI thread while the main window is not ready. When there is a connection but no
 * clock-in and no user name, it starts a close check. Afterwards it refreshes the window if a
 * report is ready, and otherwise closes the shell.
 */
package unnamed;

import app.invoice.AppContext;
import app.invoice.CloseCheckTask;

final class ShutdownCheckTask implements Runnable {

    ShutdownCheckTask(MainPanel window) {
        this.window = window;
    }

    @Override
    public final void run() {
        if (AppContext.getConnection() != null && !MainPanel.clockedIn && AppContext.stationConfig.getUserName().length() == 0) {
            new Thread(new CloseCheckTask(MainFrame.shell)).start();
            if (AppContext.stationConfig.isReportReady()) {
                MainPanel.refreshState(window, true);
            } else {
                MainFrame.shell.close();
            }
        }
    }

    private MainPanel window;

}
