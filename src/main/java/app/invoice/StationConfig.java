/*
 * Holds station settings and runtime state, shared across the program mostly as public fields. The
 * constructor first loads assistWeb.properties from the working directory into props and copies
 * selected keys into fields. It then checks licence key files: the fixed elin and ns files, and
 * files named assistWeb_ plus three capitals and two digits. The host and station setters change
 * only props, so save is needed to persist them and load to refresh the copied fields.
 * loadShiftSettings and loadPumps read through AppContext connections and need those connections
 * to exist first.
 */
package app.invoice;

import app.state.AppState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

// 油站設定: 設定檔 assistWeb.properties (程式目錄), 授權 key 檔, 執行狀態
public class StationConfig {
    /**
     * Working directory with a trailing separator, so file names can be appended directly. It must
     * stay declared before pdfDir because field initializers run in order.
     */
    private final String appDir     = new File(System.getProperty("user.dir")).getAbsolutePath() + File.separator;
    private final Properties props  = new Properties();

    public String  serverIp          = "";           // 輔助主機 IP
    public String  stationId         = "";           // 中油站代號
    public String  stationName       = "";           // 加油站名稱
    public String  uid               = "";           // 統一編號
    public String  userName          = "";           // 登入員工姓名
    public String  note              = "";           // 授權結果
    public String  promoCode         = "";           // 功能按鈕選到的功能代碼 (執行後清除)
    public String  userLevel         = "";           // 員工等級
    public String  pdfDir            = appDir + "report" + File.separator;
    public String  charset           = "UTF-8";
    public String  rfidStations      = "";           // rfid_data 站
    public String  igasStations      = "";           // igas_data 站
    public String  elinStations      = "";           // elin_data 站
    public int     counter           = 0;            // 不為 0 時背景執行緒結束
    public boolean remoteStation     = false;
    public boolean legacyMode        = false;
    public boolean offlineMode       = false;        // 停用顯示
    public boolean invoicePrint      = false;
    public boolean autoFuelCalc      = false;
    public boolean reportReady       = false;
    // 班報對帳設定 (inv_data s_cmn_shift): 島數, 依明細計算的島, 可修改的日期範圍, 自動計算, 各項是否依明細
    public int     islandCount       = 2;
    public String  islandList        = "01,02";
    /**
     * Defaults used when s_cmn_shift has no 可修改起日 or 可修改迄日 row.
     */
    public String  settingStartMonth = "0000000";
    public String  settingEndMonth   = "9999999";
    /**
     * All start false and become true only for a Y value in loadShiftSettings.
     */
    public boolean autoCalcReport, includeMainOil, includeGoods, includeOtherIncome, includeSalesDiscount, includeOtherDeduction,
                   includeOilCoupon, includeCreditCard, includeOtherCard, includeCheckbook, includeMainOilExempt, includeTrial, includeWalk;
    public boolean accountingFlag    = false;        // 簽帳 (903) 含已開發票者
    public boolean autoStockCount    = true;         // 自動計算庫存 (設定 auto_stock_count=N 時不可微調油槽庫存)
    public Vector  rowList           = new Vector();
    /**
     * Replaced as a whole on each successful loadPumps. Each row is {island, gun_no, amount, qty,
     * status, link}.
     */
    public Vector<String[]> pumps    = new Vector<String[]>();
    /**
     * Set by loadPumps to the date and time of the last successful read of gun_status.
     */
    public String  lastReceipt       = "";
    private int    pumpIndex         = 0;
    private boolean loggedIn         = false;        // 即時銷售面板顯示中
    /**
     * Licence flags set in the constructor. isLicensed is true when any one of them holds.
     */
    private boolean elinStation, nsStation, stationKeyValid;
    /**
     * The five characters after "assistWeb_" in the station key file name last examined.
     */
    private String stationPrefix     = "";

    public StationConfig() {
        // Settings are loaded before the key checks, which do not use them.
        load();
        elinStation = isKeyValid(new File(appDir + "assistWeb_elin.key"), "elin");
        nsStation = isKeyValid(new File(appDir + "assistWeb_ns.key"), "ns");
        File[] files = new File(appDir).listFiles();
        // Scanning stops at the first station key that validates. Which file comes first depends
        // on listFiles, whose order is unspecified. A matching name that fails still overwrites
        // stationPrefix, so after a failed scan the prefix is from the last matching name.
        for (int i = 0; files != null && i < files.length && !stationKeyValid; i++) {
            String name = files[i].getName();
            if (name.matches("assistWeb_[A-Z]{3}[0-9]{2}\\.key")) {
                // Example: assistWeb_ABC12.key gives characters 10 to 14, "ABC12".
                stationPrefix = name.substring(10, 15);
                stationKeyValid = isKeyValid(files[i], stationPrefix);
            }
        }
    }

    // key 檔解出 "<scope>_station@<年份>", 年份未過期才有效
    private static boolean isKeyValid(File file, String scope) {
        try {
            if (!file.exists()) return false;
            // The whole file is read as UTF-8 and trimmed, so surrounding whitespace is not part
            // of the key.
            String key = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").trim();
            String text = DataHelper.decryptText("wangdaming", key, false);
            // Example: for scope "ns", text starting "ns_station@" is valid while the number after
            // @ is the current year or later. A missing or non-numeric year throws and counts as
            // invalid.
            return text.startsWith(scope + "_station@")
                    && Integer.parseInt(text.substring(text.indexOf('@') + 1)) >= Calendar.getInstance().get(Calendar.YEAR);
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean isLicensed() { return elinStation || nsStation || stationKeyValid; }

    // 讀取設定檔
    public final void load() {
        // A missing or unreadable file is ignored and props stays as it was, so getSetting falls
        // back to its defaults.
        try (FileInputStream in = new FileInputStream(appDir + "assistWeb.properties")) {
            // Read through a UTF-8 reader, matching the writer used in save.
            props.load(new java.io.InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {}
        // A non-empty AppState value takes precedence over host_int.
        serverIp = AppState.getValue().length() > 0 ? AppState.getValue() : getSetting("host_int", "");
        stationId = getSetting("cpc_station", "");
        stationName = getSetting("gas_station", "");
        rfidStations = getSetting("rfid_stations", "");
        igasStations = getSetting("igas_stations", "");
        elinStations = getSetting("elin_stations", "");
        // Only an explicit N turns automatic stock counting off. Any other value, or no key, keeps
        // it on.
        autoStockCount = !getSetting("auto_stock_count", "Y").equals("N");
        // The opposite default: only an explicit Y enables editing.
        detailEditable = getSetting("detail_editable", "N").equals("Y");
        // Creates the PDF folder, with any parents, on every load. An existing folder is left as
        // is.
        new File(pdfDir).mkdirs();
    }

    // 寫回設定檔
    public final void save() {
        try (FileOutputStream out = new FileOutputStream(appDir + "assistWeb.properties")) {
            // Writes all of props, including values changed through the set methods. Fields such
            // as serverIp are not written back.
            props.store(new java.io.OutputStreamWriter(out, "UTF-8"), "AssistWeb");
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
    }

    /**
     * Returns def when the key is absent, including when the file failed to load.
     */
    public final String getSetting(String key, String def) { return props.getProperty(key, def); }

    public final String getVersion()            { return "2026.12"; }
    public final String getAppDir()             { return appDir; }
    public final String getUpdateHost()         { return getSetting("update_host", "127.0.0.1"); }
    public final String getHostIp()             { return getSetting("host_int", ""); }
    /**
     * Changes props only. serverIp keeps its old value until load runs again, and save is needed
     * to keep the change on disk.
     */
    public final void setHostIp(String s)       { props.setProperty("host_int", s); }
    public final void setCpcStation(String s)   { props.setProperty("cpc_station", s); }
    public final void setGasStation(String s)   { props.setProperty("gas_station", s); }
    public final void setCpcCount(String s)     { props.setProperty("cpc_count", s); }
    public final String getNote()               { return note; }
    public final void setNote(String s)         { note = s; }
    public final void setPromoCode(String s)    { promoCode = s; }
    public final String getUserName()           { return userName; }
    public final String getUserLevel()          { return userLevel; }
    public final void setUserLevel(String s)    { userLevel = s; }
    public final String getServerIp()           { return serverIp; }
    public final void setServerIp(String s)     { serverIp = s; }
    public final String getStationId()          { return stationId; }
    public final String getElinStations()       { return elinStations; }
    public final String getFastStationId()      { return ""; }
    public final String getIgasStations()       { return igasStations; }
    public final void setCounter(int i)         { counter = i; }
    public final boolean isReportReady()        { return reportReady; }
    public final boolean isClassicStation()     { return elinStation; }
    public final boolean isElinStation()        { return elinStation; }
    public final void setElinStation(boolean b) { elinStation = b; }
    public final boolean isNsStation()          { return nsStation; }
    public final void setNsStation(boolean b)   { nsStation = b; }
    public final boolean isStationKeyValid()    { return stationKeyValid; }
    public final void setStationKeyValid(boolean b) { stationKeyValid = b; }
    public final String getStationPrefix()      { return stationPrefix; }
    public final boolean isAutoFuelCalc()       { return autoFuelCalc; }
    public final void setAutoFuelCalc(boolean b) { autoFuelCalc = b; }
    public final boolean isLegacy()             { return legacyMode; }
    public final boolean isRemoteStation()      { return remoteStation; }
    public final Vector<String[]> getPumps()    { return pumps; }
    public final String getLastReceipt()        { return lastReceipt; }
    public final String getPumpCode()           { return ""; }
    public final int getPumpIndex()             { return pumpIndex; }
    public final void setPumpIndex(int i)       { pumpIndex = i; }
    public final void setLoggedIn(boolean b)    { loggedIn = b; }

    // 本機 IP
    public final String getLocalIp() {
        try {
            // Returns the address the local host name resolves to, which may be a loopback
            // address. Any lookup failure yields "".
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    // 即時銷售: 面板顯示中時讀 3S 的各油槍本班即時狀態 (gun_status)
    public final void loadPumps() {
        // Does nothing unless setLoggedIn(true) was called and the POS connection exists, so pumps
        // keeps its previous rows.
        if (!loggedIn || AppContext.posConnection == null) return;
        Vector<String[]> rows = new Vector<String[]>();
        try (java.sql.Statement statement = AppContext.posConnection.createStatement();
             java.sql.ResultSet rs = statement.executeQuery("select * from gun_status order by island, gun_no")) {
            while (rs.next()) rows.add(new String[] { rs.getString("island"), rs.getString("gun_no"), rs.getString("amount"),
                    rs.getString("qty"), rs.getString("status"), rs.getString("link") });
            // The new list is swapped in only after every row is read, so a failed query leaves
            // the previous pumps in place.
            pumps = rows;
            lastReceipt = CommonUtil.getDate() + " " + CommonUtil.getTime();
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + ".loadPumps : " + e);
        }
    }

    // 3S 伺服器連線後載入的設定
    public final void loadSystemSettings() { }

    // 讀取班報對帳設定 s_cmn_shift (set_name, set_value; 項目設定值 Y = 依明細)
    public final void loadShiftSettings() {
        // Uses AppContext.getConnection rather than the POS connection.
        try (java.sql.ResultSet rs = AppContext.getConnection().createStatement().executeQuery("SELECT set_name,set_value FROM s_cmn_shift order by id")) {
            java.util.HashMap<String, String> m = new java.util.HashMap<String, String>();
            while (rs.next()) m.put(rs.getString(1).trim(), rs.getString(2).trim());
            // A non-numeric 島數 throws here and skips every assignment below. Unlike the next three
            // fields, a missing row resets this one to 2.
            islandCount = Integer.parseInt(m.getOrDefault("島數", "2"));
            // A missing row keeps the current value, so repeated loads do not reset these fields.
            islandList = m.getOrDefault("依明細計算島別", islandList);
            settingStartMonth = m.getOrDefault("可修改起日", settingStartMonth);
            settingEndMonth = m.getOrDefault("可修改迄日", settingEndMonth);
            // Each item flag is true only for an exact Y. A missing row or any other value sets it
            // false, even if it was true before.
            autoCalcReport = "Y".equals(m.get("自動計算"));
            includeMainOil = "Y".equals(m.get("油槍錶"));
            includeGoods = "Y".equals(m.get("商品金額"));
            includeOtherIncome = "Y".equals(m.get("其它收入"));
            includeSalesDiscount = "Y".equals(m.get("銷售折讓"));
            includeOtherDeduction = "Y".equals(m.get("其它折抵"));
            includeOilCoupon = "Y".equals(m.get("油票"));
            includeCreditCard = "Y".equals(m.get("信用卡"));
            includeOtherCard = "Y".equals(m.get("其它卡片"));
            includeCheckbook = "Y".equals(m.get("簽帳"));
            includeMainOilExempt = "Y".equals(m.get("主油品免稅額"));
            includeTrial = "Y".equals(m.get("試桶"));
            includeWalk = "Y".equals(m.get("走字"));
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
    }
    public boolean detailEditable;                  // 發票原始資料與交易明細可修改 (設定 detail_editable=Y)
    public final double getProfitRate()         { return 0.05; }   // 營業稅率
}
