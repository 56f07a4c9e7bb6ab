/*
 * Runs on the UI thread to clock in a station that has a database connection but no clocked-in
 * user yet. A five-character fast-station ID is clocked in at once. Otherwise a background sync
 * runs, and the shell closes if the user name is still empty.
 */
package unnamed;

import app.invoice.AppContext;
import app.invoice.BackgroundSyncTask;

final class ClockInTask implements Runnable {

    ClockInTask(MainPanel window) {
    }

    @Override
    public final void run() {
        if (AppContext.getConnection() != null && !MainPanel.clockedIn && AppContext.stationConfig.getUserName().length() == 0) {
            if (AppContext.stationConfig.getFastStationId().length() == 5) {
                AppContext.stationConfig.setNote("打卡");
                AppContext.stationConfig.setUserLevel("C");
                MainPanel.clockedIn = true;
                // Pump index 1 makes StationStatusUpdater start one SyncTask and then advance the
                // index to 2.
                AppContext.stationConfig.setPumpIndex(1);
                return;
            }
            new Thread(new BackgroundSyncTask(MainFrame.shell, false)).start();
            if (AppContext.stationConfig.getUserName().length() == 0) {
                MainFrame.shell.close();
            } else {
                MainPanel.clockedIn = true;
            }
        }
    }

}
