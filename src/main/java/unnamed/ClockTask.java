/*
 * Runs on a timer. It builds the clock text from the current date-time plus the weekday label,
 * stores it on the main panel, then refreshes the screen.
 */
package unnamed;

import app.invoice.DateUtil;

import java.util.TimerTask;

// 時鐘類, 由定時器來啟動
final class ClockTask extends TimerTask {
    private MainPanel mainPanel;                                                    // MainPanel 對象

    // 構造一個時鐘對象
    ClockTask(MainPanel mainPanel) {
        this.mainPanel = mainPanel;
    }

    // 循環執行的代碼
    @Override
    public final void run() {
        String curDate = DateUtil.getDateTime();
        mainPanel.clockText = curDate + " 星期" + DateUtil.getWeekday(DateUtil.getDate());
        // 刷新畫面
        MainFrame.display.syncExec(new RefreshTask(mainPanel));
    }

}
