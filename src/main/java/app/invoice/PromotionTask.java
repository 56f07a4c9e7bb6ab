/*
 * Builds a drop-down menu under a function button from the static COMMANDS table and records the
 * pick for the caller. Each Command ties a code and label to a button index and to a Shell
 * consumer that opens its window; entries with index -1 match no position of BUTTONS. The
 * constructor clears AppContext.promoInfo at slot, lists only the commands of buttonIndex plus
 * Cancel, and runs its own event loop. It therefore returns only after a choice is stored or the
 * menu is closed. pickPeriod, buttonLabel and hasCommands are static helpers.
 */
package app.invoice;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

// 功能按鈕的下拉選單: 選到的功能代碼與名稱留在 AppContext.promoInfo 的 [slot] (取消為 ""), 再由 DataHelper.runCommand 開啟其視窗
public class PromotionTask implements Runnable {

    // 功能: 代碼 (3 碼), 名稱 (視窗標題), 所在功能按鈕 (0 起算), 開啟視窗
    public record Command(String code, String label, int button, Consumer<Shell> open) {}

    // 功能按鈕名稱 (索引 = 按鈕); 沒有功能的按鈕停用
    static final String[] BUTTONS = { "發票記錄", "班報作業", "進銷存作業", "洗車作業", "簽帳作業" };

    // 功能代碼表: 各視窗加入時在此加一列
    public static final Command[] COMMANDS = {
        new Command("A01", "匯總發票記錄瀏覽", 0, s -> new InvoiceBrowser(s)),
        new Command("A02", "上傳空白發票記錄", 0, s -> new BlankInvoiceWindow(s)),
        new Command("A05", "電子發票查詢", 0, s -> new SearchDialog(s)),
        new Command("D01", "洗車交易資料", 3, s -> new InvoiceWindow(s)),
        new Command("C05", "輔助系統商品檔", 2, s -> new app.ui.ReportTask(s, "輔助系統商品檔", AppContext.getConnection(), "d_prd_" + DateUtil.getPeriodCode(), 1.0, 0.9, 0.4, false, false, false, false)),
        new Command("C06", "特定商品名稱售價", 2, s -> new app.ui.ReportTask(s, "特定商品名稱售價", AppContext.getConnection(), "d_special_prd", 1.0, 0.9, 0.4, false, false, false, false)),
        new Command("D02", "洗車島交易", 3, s -> new app.ui.ReportTask(s, "洗車島交易", AppContext.getConnection(), "d_wash_island", 1.0, 0.9, 0.4, false, false, false, false)),
        new Command("D03", "在職員工", 3, s -> new app.ui.ReportTask(s, "在職員工", AppContext.getConnection(), "m_employee_l", 1.0, 0.9, 0.4, false, false, false, false)),
        new Command("D04", "離職員工", 3, s -> new app.ui.ReportTask(s, "離職員工", AppContext.getConnection(), "m_employee_q", 1.0, 0.9, 0.4, false, false, false, false)),
        new Command("D05", "會員卡", 3, s -> { if (AppContext.openConnection() != null) new app.ui.ReportTask(s, "會員卡", AppContext.openConnection(), "rfid", 1.0, 0.9, 0.4, false, false, false, false); }),
        new Command("E01", "商品編號", -1, s -> new app.ui.ReportTask(s, "商品編號", AppContext.getConnection(), "d_prd_" + DateUtil.getPeriodCode(), 1.0, 0.9, 0.4, false, false, false, false)),
        new Command("E02", "贈品兌換類別", -1, s -> new app.ui.ReportTask(s, "贈品兌換類別", AppContext.getConnection(), "d_exg", 1.0, 0.9, 0.4, false, false, false, false)),
        new Command("E03", "簽帳客戶", 4, s -> new app.ui.ReportTask(s, "簽帳客戶", AppContext.getPosConnection(), "customer", 1.0, 0.9, 0.4, false, false, false, false)),
        new Command("E04", "簽帳部門", -1, s -> new app.ui.ReportTask(s, "簽帳部門", AppContext.getPosConnection(), "cust_unit", 1.0, 0.9, 0.4, false, false, false, false)),
        new Command("E05", "簽帳車號", -1, s -> new app.ui.ReportTask(s, "簽帳車號", AppContext.getPosConnection(), "car_data", 1.0, 0.9, 0.4, false, false, false, false)),
        new Command("E06", "泵島折讓設定", -1, s -> new app.ui.ReportTask(s, "泵島折讓設定", AppContext.getPosConnection(), "credit_disc", 1.0, 0.9, 0.4, false, false, false, false)),
        new Command("E07", "收款折讓設定", -1, s -> new app.ui.ReportTask(s, "收款折讓設定", AppContext.getPosConnection(), "s_cust_disc", 1.0, 0.9, 0.4, false, false, false, false)),
        new Command("E08", "收款模式設定", -1, s -> new app.ui.ReportTask(s, "收款模式設定", AppContext.getPosConnection(), "s_cust_mode", 1.0, 0.9, 0.4, false, false, false, false)),
        new Command("E09", "里程點數設定", -1, s -> new app.ui.ReportTask(s, "里程點數設定", AppContext.getPosConnection(), "cust", 1.0, 0.9, 0.4, false, false, false, false)),
        new Command("E10", "廠商編號", -1, s -> new app.ui.ReportTask(s, "廠商編號", AppContext.getConnection(), "d_prd_supply", 1.0, 0.9, 0.4, false, false, false, false)),
        new Command("B01", "對帳逐日資料處理", 1, s -> { AppContext.stationConfig.loadShiftSettings(); new ShiftReport2(s, "對帳逐日資料處理", new int[] {0}, new int[] {9}, ""); }),
        new Command("B02", "油槽庫存資料處理", 1, s -> new TankShiftWindow(s, "油槽庫存資料處理", AppContext.getDbConnection(), "d_tank_st", "")),
        new Command("A03", "註銷還原電子發票", 0, s -> { String p = pickPeriod(s); if (p.length() > 0) new InvoiceRestoreWindow(s, p); }),
        new Command("A04", "快速載入發票號碼", 0, s -> {
            // An empty period means the month dialog was cancelled, so neither the dialog nor the
            // load below runs.
            String p = pickPeriod(s);
            // InvoiceRangeHolder is read only after this dialog returns, because the dialog runs
            // its own event loop in the constructor.
            if (p.length() > 0) new QuickLoadDialog(s);
            // The quick load runs only when the period is set and the stored start invoice number
            // is exactly 10 characters long; any other length skips it silently.
            if (p.length() > 0 && InvoiceRangeHolder.getInvoiceFrom().length() == 10)
                QuickLoadDialog.quickLoad(s, p, "E", InvoiceRangeHolder.getIsland(), InvoiceRangeHolder.getGunFrom(), InvoiceRangeHolder.getGunTo(),
                        InvoiceRangeHolder.getInvoiceFrom(), InvoiceRangeHolder.getInvoiceTo(), InvoiceRangeHolder.getTargetStart());
        }),
        new Command("B11", "班別結帳", 1, s -> new app.form.ReportWindow(s, "班別結帳", AppContext.getConnection(), "s_shift_lock", "s_shift_lock_detl", 1.0, 0.9, 0.55, false, true, true)),
        new Command("B12", "油槍結帳", 1, s -> new app.form.ReportWindow(s, "油槍結帳", AppContext.getConnection(), "s_gun_lock", "s_gun_lock_detl", 1.0, 0.9, 0.55, false, true, true)),
        new Command("C01", "進貨單", 2, s -> new app.form.ReportWindow(s, "進貨單", AppContext.getConnection(), "d_prd_inx", "d_prd_inx_detl", 1.0, 0.9, 0.55, true, true, true)),
        new Command("C02", "商品調整單", 2, s -> new app.form.ReportWindow(s, "商品調整單", AppContext.getConnection(), "d_prd_iox", "d_prd_iox_detl", 1.0, 0.9, 0.55, true, true, true)),
        new Command("C03", "總盤點單", 2, s -> new app.form.ReportWindow(s, "總盤點單", AppContext.getConnection(), "d_prd_ivtx", "d_prd_ivtx_detl", 1.0, 0.9, 0.55, true, true, true)),
        new Command("C04", "點券收支", 2, s -> new app.form.ReportWindow(s, "點券收支", AppContext.getConnection(), "d_exg_tran", "d_exg_prd", 1.0, 0.9, 0.55, true, true, true)),
    };

    // 月份選取 (MonthReportTask) 所屬的發票期別 yyyyMM (雙月), 取消為 ""
    static String pickPeriod(Shell shell) {
        // The MonthReportTask constructor returns only after its dialog closes, so the month it
        // chose can be read from AppContext.dialogResult on the next line.
        new MonthReportTask(shell);
        // Removing the dash turns the "yyyy-MM" form into six digits "yyyyMM".
        String month = AppContext.dialogResult.getSelectedMonth().replace("-", "");
        // Only a six-character month goes to CommonUtil.formatMonth; the empty value left by a
        // cancel, or any other length, yields "".
        return month.length() == 6 ? CommonUtil.formatMonth(month) : "";
    }

    public static String buttonLabel(int i) {
        // Indexes past BUTTONS get a generic label numbered from 1. For example, index 5 gives "功能
        // 6".
        return i < BUTTONS.length ? BUTTONS[i] : "功能 " + (i + 1);
    }

    public static boolean hasCommands(int i) {
        // This is a linear scan that stops at the first COMMANDS entry bound to button i. A -1
        // entry never matches a non-negative index.
        for (Command c : COMMANDS) if (c.button() == i) return true;
        return false;
    }

    /**
     * slot must be a valid index of both promo arrays; otherwise the reset below throws before any
     * window is shown.
     */
    public PromotionTask(Group group, Button button, int buttonIndex, int slot) {
        // The slot is cleared first, so Cancel, or closing the menu any other way, leaves "" for
        // the caller.
        AppContext.promoInfo.getPromoCodes()[slot] = "";
        AppContext.promoInfo.getPromoTexts()[slot] = "";
        // The shell has no title bar and is application-modal, so other windows of the application
        // wait until the menu closes.
        Shell shell = new Shell(group.getShell(), SWT.NO_TRIM | SWT.APPLICATION_MODAL | SWT.BORDER);
        shell.setText(button.getText());
        // A vertical FillLayout stacks the items in one column at equal height.
        shell.setLayout(new FillLayout(SWT.VERTICAL));
        for (Command c : COMMANDS) {
            if (c.button() != buttonIndex) continue;
            Button item = new Button(shell, SWT.PUSH);
            item.setText(c.label());
            item.setFont(AppContext.fonts.getFont(12));
            // Each listener captures its own Command and the slot. It stores the code and the
            // marked label, then closes the shell, which ends the loop below.
            item.addListener(SWT.Selection, e -> {
                AppContext.promoInfo.getPromoCodes()[slot] = c.code();
                AppContext.promoInfo.getPromoTexts()[slot] = "▸" + c.label();   // 第一字元為選單標記
                shell.close();
            });
        }
        // Cancel is always appended, so a button with no commands still shows a menu holding only
        // Cancel.
        Button cancel = new Button(shell, SWT.PUSH);
        cancel.setText("取消");
        cancel.addListener(SWT.Selection, e -> shell.close());
        // pack sizes the menu to its items before it is placed and widened.
        shell.pack();
        Point size = button.getSize();
        // Converting the button's point (0, height) to display coordinates puts the menu's
        // top-left corner right under the button's bottom-left corner.
        shell.setLocation(button.toDisplay(0, size.y));
        // The menu is widened to at least the button's width but keeps its packed height.
        if (shell.getSize().x < size.x) shell.setSize(size.x, shell.getSize().y);
        shell.open();
        // This local event loop keeps the constructor running until a choice or Cancel disposes
        // the shell.
        while (!shell.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
    }

    /**
     * The interface method is empty; all work happens in the constructor.
     */
    @Override
    public void run() {
    }
}
