/*
 * Polls every five seconds while the station config counter stays zero, checking the printer and
 * reloading pumps on each pass, and exposes the config and query state as static fields.
 */
package worker;

import app.invoice.AppContext;
import app.invoice.CommonUtil;
import app.invoice.QueryState;
import app.invoice.StationConfig;

// 背景工作: 設定檔與選取結果的共用入口
public class BackgroundWorker implements Runnable {
    /**
     * Both fields are read once at class initialisation, so a later reassignment of the AppContext
     * fields is not seen here.
     */
    public static StationConfig settings  = AppContext.config;        // 設定檔
    public static QueryState    selection = AppContext.queryState;    // 代碼選取視窗選到的列

    // 每 5 秒: 發票機狀態與即時銷售
    @Override
    public void run() {
        // The counter is checked before each pass, and any non-zero value ends the loop and
        // returns from run.
        while (AppContext.stationConfig.counter == 0) {
            AppContext.systemSettings.checkPrinter();
            AppContext.stationConfig.loadPumps();
            CommonUtil.sleep(5);
        }
    }
}
