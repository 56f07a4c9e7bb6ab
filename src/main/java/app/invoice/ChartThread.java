/*
 * Starts the browser command with the URL as its only argument, runs it in the application
 * directory, and lets it share this process's console. The command is the browser setting if
 * present, else the BROWSER variable, else a default. A launch failure is only logged to standard
 * error.
 */
package app.invoice;

// 以系統的網頁瀏覽器開啟網址 (在程式目錄執行): 設定檔 browser, 或環境變數 $BROWSER, 否則 xdg-open
public class ChartThread implements Runnable {

    private final String url;

    public ChartThread(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        String browser = AppContext.stationConfig.getSetting("browser", System.getenv().getOrDefault("BROWSER", "xdg-open"));
        try {
            new ProcessBuilder(browser, url).directory(new java.io.File(AppContext.stationConfig.getAppDir())).inheritIO().start();
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + browser + " " + e);
        }
    }
}
