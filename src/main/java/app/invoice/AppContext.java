/*
 * Holds process-wide state in static fields. Many of those fields are aliases for the same
 * StationConfig, SystemSettings, QueryState and ResourceCache instances, so a change made through
 * one name is seen through all of them. The connection fields are filled in by the background
 * workers that run() starts, and most getters return the inv connection. shutdown closes the
 * connections the workers set up.
 */
package app.invoice;

import java.sql.Connection;

// 應用程式共用環境: 設定, 對話結果, 資源與資料庫連線; run() 啟動背景連線執行緒
public class AppContext implements Runnable {
    public static StationConfig  stationConfig  = new StationConfig();            // 油站設定
    /**
     * config and allowedStations refer to the same object as stationConfig, not to copies.
     */
    public static StationConfig  config         = stationConfig;                   // 同一設定
    public static StationConfig  allowedStations = stationConfig;                  // 可顯示徽章的站
    public static SystemSettings systemSettings = new SystemSettings();            // s_system 設定與發票機狀態
    public static SystemSettings deviceStatus   = systemSettings;
    /**
     * Every dialog-result name below refers to this one QueryState, so two dialogs writing the
     * same field overwrite each other.
     */
    public static QueryState     queryState     = new QueryState();                // 對話框結果
    public static QueryState     session        = queryState;
    public static QueryState     settings       = queryState;
    public static QueryState     importState    = queryState;
    public static QueryState     dialog         = queryState;
    public static QueryState     dialogResult   = queryState;
    public static QueryState     employeeFields = queryState;
    public static QueryState     promoInfo      = queryState;
    public static QueryState     loadingState   = queryState;                      // 功能按鈕選到的功能
    /**
     * images, icons, fonts and fontCache all refer to this one cache.
     */
    public static ResourceCache  resources      = new ResourceCache();             // 圖示與字型
    public static ResourceCache  images         = resources;
    public static ResourceCache  icons          = resources;
    public static ResourceCache  fonts          = resources;
    public static ResourceCache  fontCache      = resources;
    /**
     * Static initialisers run in textual order, so stationConfig already exists when these
     * settings are read; each is read once, at class load.
     */
    public static String         password       = stationConfig.getSetting("password", "<db-password>");
    public static String         saPassword     = stationConfig.getSetting("sa_password", "<db-password>");   // sa on pos_data / elin_data

    /**
     * Each connection stays null until a background worker assigns it.
     */
    public static Connection     posConnection;                                    // 3S pos_data
    public static Connection     invConnection;                                    // 輔助主機 inv_data
    public static Connection     igasConnection;                                   // igas_data
    public static Connection     rfidConnection;                                   // rfid_data
    public static Connection     elinConnection;                                   // elin_data
    public static Connection     igasSpare      = null;

    @Override
    public void run() {
        // Each worker gets its own thread and a reference to this context; run returns immediately
        // without waiting for any of them.
        new Thread(new ServerConnector(this)).start();
        new Thread(new StationChecker(this)).start();
        new Thread(new ShiftMarkRefresher(this)).start();
        new Thread(new ElinConnector(this)).start();
        new Thread(new IgasConnector(this)).start();
        new Thread(new RfidConnector(this)).start();
        new Thread(new InvRangeSyncer(this)).start();
        new Thread(new ReportLoader(this)).start();
        new Thread(new XpdfFileCleaner(this)).start();
    }

    /**
     * The getters read the field at call time, so they return null before the connection is set;
     * all of them except getPosConnection and getSecondaryConnection return invConnection.
     */
    public static Connection getConnection()          { return invConnection; }
    public static Connection getLocalConnection()     { return invConnection; }
    public static Connection getDataConnection()      { return invConnection; }
    public static Connection getPosConnection()       { return posConnection; }
    public static Connection getInvoiceConnection()   { return invConnection; }   // 發票 inv<yyyyMM>_x, s_log
    public static Connection getWashConnection()      { return invConnection; }   // 洗車 d_wash_tran
    public static Connection getWriteConnection()     { return invConnection; }

    // 自助加油系統資料庫 (rfid_data, RfidConnector 維持的連線); 無法連接時為 null
    public static Connection openConnection()         { return CommonUtil.isValid(rfidConnection) ? rfidConnection : null; }
    public static Connection getDbConnection()        { return invConnection; }
    public static Connection connection()             { return invConnection; }   // d_cmn
    public static Connection getSecondaryConnection() { return posConnection; }

    /**
     * Ignores a null connection and swallows errors on close.
     */
    public static void closeConnection(Connection connection) {
        try {
            if (connection != null) connection.close();
        } catch (Exception e) {}
    }

    public static void saveConfig() {
        stationConfig.save();
    }

    // 停止背景執行緒並關閉連線
    public static void shutdown() {
        // Sets the shared counter to 1 before closing the five named connections; because
        // closeConnection swallows errors, one failed close does not stop the rest.
        stationConfig.counter = 1;
        closeConnection(posConnection);
        closeConnection(invConnection);
        closeConnection(igasConnection);
        closeConnection(rfidConnection);
        closeConnection(elinConnection);
    }
}
