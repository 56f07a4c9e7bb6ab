/*
 * Mutable holder of public fields with thin accessors, shared through AppContext. Several accessor
 * pairs read or write the same field: results, choice, month, startDate/endDate and values. The
 * getters hand out the live Vector and array objects, not copies. A few accessors read or write
 * AppContext.stationConfig rather than fields of this class.
 */
package app.invoice;

import java.util.Vector;

// 對話框結果: 各對話框在建構子內以模式迴圈執行, 結果留在此處由呼叫者讀取
public class QueryState {
    public Vector<String> results = new Vector<String>();   // 代碼選取視窗選到的列
    public int            choice  = 0;                      // ChoiceDialog 的選項 (1 起算, 0 = 取消)
    public int            exitCode = 0;                     // 結束程式的狀態碼
    public String         className = "";                  // 商品類別篩選
    public String         month   = "";                     // MonthReportTask 選到的月份 "yyyy-MM" (取消為 "")
    public String[]       promoCodes = new String[100];     // 功能按鈕下拉選單選到的代碼與名稱 (PromotionTask)
    public String[]       promoTexts = new String[100];
    public String         targetShift = "";                 // ShiftCheckTask 選到的目的班別 (9 碼, 取消為 "")
    public boolean        ready   = false;                  // ImportWorker 按確定
    public Vector<String> values  = new Vector<String>();   // ImportWorker 各欄輸入值
    public Vector         conditions = new Vector();        // 顯示範圍設定 (FetchClassesTask) 各欄 {Y/N, 起, 迄}
    public boolean        loading = false;                  // 讀取資料中
    public Vector         filters = new Vector();           // 發票明細編輯的顯示範圍 {Y/N, 起, 迄}
    public Vector<String[]> queries = new Vector<String[]>(); // 查詢範圍條件 {"Y", 起, 迄}
    public Vector<String[]> params  = new Vector<String[]>(); // 班報對帳的班別範圍 {"Y", 起, 迄}
    public String         newShift = "";                    // 建班報的新班別 (9 碼)
    public String         startDate = "", endDate = "";    // 報表日期/月份範圍 (ReportPrepTask, WeeklyReportTask)

    public final void addValue(String s)               { results.addElement(s); }
    /**
     * getStationParams and getStationRow both return the same results vector that addValue fills.
     */
    public final Vector<String> getStationParams()     { return results; }
    public final Vector<String> getStationRow()        { return results; }
    public final void setChoice(int i)                 { choice = i; }
    /**
     * Like setChoice, this stores the argument as given; it does not zero choice.
     */
    public final void resetChoice(int i)               { choice = i; }
    public final int getChoice()                       { return choice; }
    public final int exitCode()                        { return exitCode; }
    public final String getSelectedMonth()             { return month; }
    /**
     * getCurrentPeriod returns the same month field as getSelectedMonth, in the "yyyy-MM" form.
     */
    public final String getCurrentPeriod()             { return month; }
    /**
     * The array itself is returned, so PromotionTask's writes through it change this state
     * directly. Its size is fixed at 100 slots, which start as null until written.
     */
    public final String[] getPromoCodes()              { return promoCodes; }
    public final String[] getPromoTexts()              { return promoTexts; }
    public final String getStartDate()                 { return startDate; }
    public final String getEndDate()                   { return endDate; }
    /**
     * The month getters share startDate and endDate with the date getters, so one dialog's range
     * overwrites the other's.
     */
    public final String getStartMonth()                { return startDate; }
    public final String getEndMonth()                  { return endDate; }
    /**
     * This reads through to the station configuration on every call; nothing is cached here.
     */
    public final String getReportDir()                 { return AppContext.stationConfig.pdfDir; }
    public final String getUserName()                  { return AppContext.stationConfig.userName; }
    public final String getStoreCode()                 { return AppContext.stationConfig.stationId; }

    /**
     * Only sets the loading flag; end clears it.
     */
    public final void begin()                          { loading = true; }
    public final void end()                            { loading = false; }
    /**
     * values is replaced by a new vector rather than cleared, so a vector fetched earlier through
     * getDialogResults keeps its old contents.
     */
    public final void clearDialog()                    { ready = false; values = new Vector<String>(); }
    /**
     * reset also empties filters in place; conditions, queries, params and results are left as
     * they are.
     */
    public final void reset()                          { clearDialog(); filters.clear(); }
    public final void clear()                          { clearDialog(); }
    public final void resetInput()                     { clearDialog(); }
    public final boolean isDialogConfirmed()           { return ready; }
    public final boolean hasImport()                   { return ready; }
    public final Vector<String> getDialogResults()     { return values; }
    public final Vector<String> getImportParams()      { return values; }

    public String         fieldName = "";                   // EmployeeListTask 選到的員工名單
    public final String getNewFieldName()              { return fieldName; }
    public final String getReportFolder()              { return AppContext.stationConfig.pdfDir; }
    /**
     * Writes the same choice field as setChoice and resetChoice.
     */
    public final void setDialogMode(int i)             { choice = i; }
    public final int getDialogChoice()                 { return choice; }
    /**
     * The flag lives in stationConfig.offlineMode, so setting it here changes it for every reader
     * of the configuration.
     */
    public final boolean isHideDisabled()              { return AppContext.stationConfig.offlineMode; }
    public final void setHideDisabled(boolean b)       { AppContext.stationConfig.offlineMode = b; }
    public final void addFilter(String[] filter)       { filters.addElement(filter); }

    // 自助加油機選單: 東嶺雲端配號的站 (設定 cloud_stations), 自助加油站 (rfid_data 的站), 本站代號
    public final boolean isCloudNumbering()          { return getStationId().length() > 0 && AppContext.stationConfig.getSetting("cloud_stations", "").contains(getStationId()); }
    /**
     * Returned as one string straight from the station configuration.
     */
    public final String getSelfServiceStationIds()   { return AppContext.stationConfig.rfidStations; }
    public final String getStationId()               { return AppContext.stationConfig.stationId; }
    /**
     * Empties the queries vector only; params is left unchanged.
     */
    public final void clearQueries()                   { queries.clear(); }
    /**
     * add appends to params, not to queries; addQuery is the queries counterpart.
     */
    public final void add(String[] s)                  { params.addElement(s); }
    /**
     * Empties results in place, so a reference fetched earlier sees the change.
     */
    public final void clearResults()                   { results.clear(); }
    public final void addQuery(String[] s)             { queries.addElement(s); }

    // 員工登出
    public final void logout(String s) {
        // Stores the given name as the current user name, so the caller decides the value left
        // after logout.
        AppContext.stationConfig.userName = s;
    }
}
