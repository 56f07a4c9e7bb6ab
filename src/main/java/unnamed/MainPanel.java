/*
 * Builds the main station screen as one composite: a top group with a clock, a row of menu buttons
 * and one info button; a grid of sixteen feature buttons; an info bar; device and port labels; and
 * a lower area with a connection monitor, a shift upload table, an invoice grid and a sales grid.
 * All controls are created once in the constructor, and each listener object receives this panel.
 * A daemon timer schedules ClockTask every second and is cancelled on dispose. refresh copies
 * clockText to the clock, shows the info bar only when the start-up check has passed and an
 * operator is clocked in, and runs StationStatusUpdater under the updating guard.
 */
package unnamed;

import app.invoice.AppContext;
import app.invoice.PromotionTask;

import java.util.Timer;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

// 主畫面: 時鐘, 功能按鈕, 資訊列, 即時發票/銷售/設備面板, 連線監視與各班上傳狀態
public class MainPanel extends Composite {
    static boolean    clockedIn      = false;                                     // 員工已打卡登入
    boolean           busy           = false;                                     // 事件處理中, 暫停刷新
    boolean           menuBusy       = false;
    boolean           ready          = false;                                     // 開機檢查已通過
    boolean           showExtra      = true;
    int               retryCount     = 0;                                         // 輔助主機資料庫未連線次數
    /**
     * refresh copies this text to the clock label on every call, even while an earlier call is
     * still updating status.
     */
    String            clockText      = "";
    Group             ipGroup;
    Label             clockLabel, badgeLabel, invoiceTimeLabel, salesStatusLabel, deviceLabel;
    Composite         extraPanel, toolPanel, infoBar, invoicePanel, salesPanel, statusPanel, mainControl;
    Button            keyButton, queryButton, actionButton, otherButton, gunButton, nonGunButton, refreshButton, updateButton, exitButton;
    Button[]          promoButtons   = new Button[16];                            // 功能按鈕
    Control[]         infoItems      = new Control[9];                            // 資訊列按鈕
    /**
     * Each of the 20 rows has 7 labels, and with its print button it fills exactly one row of the
     * 8-column invoice grid.
     */
    Label[][]         invoiceFields  = new Label[20][7];                          // 泵島電子發票號碼
    Button[]          invoiceButtons = new Button[20];                            // 單列列印按鈕
    /**
     * 42 rows of 6 labels fill the 6-column sales grid, one grid row per array row.
     */
    Label[][]         salesFields    = new Label[42][6];                          // 泵島即時銷售
    Label[]           connectionLabels = new Label[2];                            // 發票機連接埠與狀態
    Composite[]       panels         = new Composite[1];                          // 資料庫連線監視
    /**
     * There is one status label per MONITOR_TITLES entry, and updateMonitor indexes both arrays
     * with the same j.
     */
    private Label[]   monitorLabels  = new Label[5];
    private Table     shiftTable;                                                 // 各班上傳狀態
    /**
     * A daemon timer does not keep the JVM alive, and its tasks run on the timer's own thread, not
     * the UI thread.
     */
    private Timer     timer          = new Timer(true);
    /**
     * Re-entry guard for the status part of refresh.
     */
    private boolean   updating       = false;
    /**
     * Nine titles, one per infoItems slot.
     */
    private static final String[] INFO_TITLES = { "即時資訊", "電子發票平台", "中油VIP會員", "中油車隊卡", "中油VIP卡友",
            "中油網站", "發票明細編輯", "環保署加油站", "本日銷售統計" };
    private static final String[] MONITOR_TITLES = { "3S伺服器", "輔助主機", "自助加油", "會員卡", "Elin" };

    public MainPanel(Composite parent, int style) {
        super(parent, style);
        setLayout(new GridLayout(1, false));
        ipGroup = new Group(this, SWT.NONE);
        ipGroup.setLayout(new GridLayout(4, false));
        ipGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        clockLabel = new Label(ipGroup, SWT.NONE);
        clockLabel.setFont(AppContext.fonts.getFont(14));
        clockLabel.setLayoutData(new GridData(300, SWT.DEFAULT));
        badgeLabel = new Label(ipGroup, SWT.NONE);
        badgeLabel.setText("Elin");
        toolPanel = new Composite(ipGroup, SWT.NONE);
        toolPanel.setLayout(new RowLayout());
        keyButton = button(toolPanel, "3S管理選項");
        queryButton = button(toolPanel, "中油站代號");
        actionButton = button(toolPanel, "3S報表選項");
        otherButton = button(toolPanel, "特定商品兌換");
        gunButton = button(toolPanel, "自助加油機");
        nonGunButton = button(toolPanel, "自助加油機");
        refreshButton = button(toolPanel, "重新整理");
        updateButton = button(toolPanel, "更新程式");
        exitButton = button(toolPanel, "離開");
        exitButton.addSelectionListener(new ExitMenuListener(this));
        keyButton.addSelectionListener(new ManageMenuListener(this));
        queryButton.addSelectionListener(new CpcStationListener(this));
        refreshButton.addSelectionListener(new RefreshListener(this));
        updateButton.addSelectionListener(new UpdateMenuListener(this));
        actionButton.addSelectionListener(new ReportMenuListener(this));
        // Both self-service buttons share one listener type.
        for (Button button : new Button[] { gunButton, nonGunButton }) button.addSelectionListener(new ConfigMenuListener(this));
        otherButton.addSelectionListener(new PromoExchangeMenuListener(this));

        mainControl = new Composite(this, SWT.NONE);
        mainControl.setLayout(new GridLayout(8, true));
        for (int i = 0; i < promoButtons.length; i++) {
            promoButtons[i] = button(mainControl, PromotionTask.buttonLabel(i));
            promoButtons[i].setEnabled(PromotionTask.hasCommands(i));                 // 沒有功能的按鈕停用
            // Each feature button's listener receives its index 0 to 15.
            promoButtons[i].addSelectionListener(new RandomTipListener(this, i));
            promoButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }
        infoBar = new Composite(this, SWT.NONE);
        infoBar.setLayout(new RowLayout());
        for (int i = 0; i < infoItems.length; i++) {
            // Index 6 is parented to the top group, so it stays visible when refresh hides the
            // info bar.
            infoItems[i] = button(i == 6 ? ipGroup : infoBar, INFO_TITLES[i]);      // 發票明細編輯在簡易模式仍可用
        }
        // The cast holds because the loop above filled every slot through button().
        for (int i = 0; i < infoItems.length; i++) ((Button) infoItems[i]).addSelectionListener(new MenuActionListener(this, i));

        statusPanel = new Composite(this, SWT.NONE);
        statusPanel.setLayout(new RowLayout());
        deviceLabel = new Label(statusPanel, SWT.NONE);
        for (int i = 0; i < connectionLabels.length; i++) connectionLabels[i] = new Label(statusPanel, SWT.NONE);
        extraPanel = new Composite(this, SWT.NONE);
        extraPanel.setLayout(new GridLayout(4, false));
        panels[0] = new Composite(extraPanel, SWT.BORDER);
        panels[0].setLayout(new GridLayout(2, false));
        panels[0].setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        for (int i = 0; i < monitorLabels.length; i++) {
            new Label(panels[0], SWT.NONE).setText(MONITOR_TITLES[i]);
            monitorLabels[i] = new Label(panels[0], SWT.NONE);
            // Every monitor shows 斷線 until updateMonitor runs.
            monitorLabels[i].setText("斷線");
        }
        shiftTable = new Table(extraPanel, SWT.BORDER | SWT.FULL_SELECTION);
        shiftTable.setHeaderVisible(true);
        shiftTable.setFont(AppContext.fonts.getFont(7));
        GridData tableData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        tableData.widthHint = 220;
        tableData.heightHint = 150;
        shiftTable.setLayoutData(tableData);
        // The MeasureItem listener sets each row's height in the shift table.
        shiftTable.addListener(SWT.MeasureItem, new RowHeightListener(this));
        new TableColumn(shiftTable, SWT.NONE).setText("班別");
        new TableColumn(shiftTable, SWT.NONE).setText("上傳狀態");
        // Two fixed 100-pixel columns total 200 pixels, inside the 220-pixel width hint.
        for (TableColumn column : shiftTable.getColumns()) column.setWidth(100);

        invoicePanel = new Composite(extraPanel, SWT.BORDER);
        invoicePanel.setLayout(new GridLayout(8, false));
        invoicePanel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        invoiceTimeLabel = new Label(invoicePanel, SWT.NONE);
        // The time label spans all 8 columns, so the label rows below start in column one.
        invoiceTimeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));
        for (int i = 0; i < invoiceFields.length; i++) {
            for (int j = 0; j < invoiceFields[i].length; j++) invoiceFields[i][j] = new Label(invoicePanel, SWT.NONE);
            invoiceButtons[i] = button(invoicePanel, "列印");
            invoiceButtons[i].addSelectionListener(new TableRowListener(this, i));
            // Print buttons start hidden, and each listener receives its row index 0 to 19.
            invoiceButtons[i].setVisible(false);
        }

        salesPanel = new Composite(extraPanel, SWT.BORDER);
        salesPanel.setLayout(new GridLayout(6, false));
        salesPanel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        salesStatusLabel = new Label(salesPanel, SWT.NONE);
        // The status label spans all 6 columns, so each sales row starts a fresh grid row.
        salesStatusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
        for (int i = 0; i < salesFields.length; i++) {
            for (int j = 0; j < salesFields[i].length; j++) salesFields[i][j] = new Label(salesPanel, SWT.NONE);
        }


        // ClockTask runs first at once and then every 1000 ms on the timer thread.
        timer.schedule(new ClockTask(this), 0, 1000);
        // Cancelling on dispose stops further ticks once the widgets are gone.
        addDisposeListener(e -> timer.cancel());
    }

    private static Button button(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        return button;
    }

    // 開機檢查通過後設定
    static void refreshState(MainPanel window, boolean ready) {
        // The flag is only stored here; refresh reads it to decide whether the info bar is
        // visible.
        window.ready = ready;
    }

    // 每秒: 時鐘與狀態刷新 (UI 執行緒)
    void refresh() {
        // A disposed panel returns before any child widget is touched.
        if (isDisposed()) return;
        clockLabel.setText(clockText);
        // The clock is still set while an earlier call holds the guard; only the status work below
        // is skipped.
        if (updating) return;
        updating = true;
        boolean shown = infoBar.getVisible();
        // Both flags must be true: a passed check without a clocked-in operator still hides the
        // bar.
        infoBar.setVisible(ready && clockedIn);
        try {
            new StationStatusUpdater(this).run();
            layout(true, true);                                                         // 面板內容變動後重新排列
        } finally {
            updating = false;
        }
        // A second layout runs only when the bar's visibility flipped, to redistribute the space
        // it takes or frees.
        if (shown != infoBar.getVisible()) layout(true, true);
    }

    // 資料庫連線監視
    void updateMonitor(int i) {
        // Positions match MONITOR_TITLES and monitorLabels, so entry j of each describes the same
        // connection.
        Object[] connections = { AppContext.posConnection, AppContext.invConnection, AppContext.rfidConnection,
                AppContext.igasConnection, AppContext.elinConnection };
        for (int j = 0; j < monitorLabels.length; j++) {
            // Only a non-null reference counts as connected; the connection's state is not
            // checked.
            monitorLabels[j].setText(connections[j] != null ? "連線" : "斷線");
        }
    }

    // 各班上傳狀態
    void reloadPanels() {
        // Clearing first makes each reload show exactly the current rows.
        shiftTable.removeAll();
        Vector rows = AppContext.stationConfig.rowList;
        for (int i = 0; i < rows.size(); i++) {
            // Each element must be a String[] whose first two values fill the shift and
            // upload-status columns.
            new TableItem(shiftTable, SWT.NONE).setText((String[]) rows.get(i));
        }
    }
}
