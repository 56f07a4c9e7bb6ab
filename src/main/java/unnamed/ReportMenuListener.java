/*
 * Shows a report options dialog and opens the chosen report on its own thread. Most choices run
 * ShiftReport with the POS connection, a table name and a flag string that is either @ or empty.
 * Choice 1 opens a single-report dialog without a connection, and choice 11 uses ReportTask. The
 * daily report first asks for a month and runs only when the answer has the expected length.
 */
package unnamed;

import app.invoice.AppContext;
import app.invoice.ChoiceDialog;
import app.invoice.MonthReportTask;
import app.invoice.ShiftReport;
import app.invoice.SingleReportDialog;
import app.ui.ReportTask;

import java.sql.Connection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 報表選單的監聽器

final class ReportMenuListener extends SelectionAdapter {
    private MainPanel mainPanel;                                                    // MainPanel 對象

    // 構造報表選單的監聽器對象
    ReportMenuListener(MainPanel mainPanel) {
        this.mainPanel = mainPanel;
    }

    // 某選單被選中後, 將啟動新線程執行內容
    public final void widgetSelected(SelectionEvent e) {
        Connection con;
        mainPanel.menuBusy = true; // 選單處理中
        final String options[] = { "交易資料瀏覽表★", "油槍指數表★", "油品銷售統計表★", "油槽庫存表★", "商品進銷貨統計表★", "各島盈虧表★", "非現金交易表★",
                "其它收支明細★", "班報油票明細★", "日報統計表★", "各班上傳狀態表★" }; //選單內容

        // Resetting to 0 first means 0, which matches no branch, is read unless the dialog stores
        // a selection.
        AppContext.dialogResult.setChoice(0);
        new Thread(new ChoiceDialog(MainFrame.shell, "3S報表選項", options)).start();
        // 報表選項
        int choice = AppContext.dialogResult.getChoice();
        // The choice counts from 1 while options counts from 0, so options[choice - 1] is the
        // chosen title; for example, choice 3 gives the oil sales statistics title.
        if (choice == 1) {
            new Thread(new SingleReportDialog(MainFrame.shell, options[choice - 1], "")).start();
        } else if (choice == 2) {
            con = AppContext.getPosConnection();
            new Thread(new ShiftReport(MainFrame.shell, options[choice - 1], con, "shift_01_gun", "@", "")).start();
        } else if (choice == 3) {
            con = AppContext.getPosConnection();
            new Thread(new ShiftReport(MainFrame.shell, options[choice - 1], con, "shift_02_oil", "@", "")).start();
        } else if (choice == 4) {
            con = AppContext.getPosConnection();
            new Thread(new ShiftReport(MainFrame.shell, options[choice - 1], con, "shift_03_tank", "", "")).start();
        } else if (choice == 5) {
            con = AppContext.getPosConnection();
            new Thread(new ShiftReport(MainFrame.shell, options[choice - 1], con, "shift_04_stock", "", "")).start();
        } else if (choice == 6) {
            con = AppContext.getPosConnection();
            new Thread(new ShiftReport(MainFrame.shell, options[choice - 1], con, "shift_05", "@", "")).start();
        } else if (choice == 7) {
            con = AppContext.getPosConnection();
            new Thread(new ShiftReport(MainFrame.shell, options[choice - 1], con, "shift_06", "@", "")).start();
        } else if (choice == 8) {
            con = AppContext.getPosConnection();
            new Thread(new ShiftReport(MainFrame.shell, options[choice - 1], con, "shift_other", "@", "")).start();
        } else if (choice == 9) {
            con = AppContext.getPosConnection();
            new Thread(new ShiftReport(MainFrame.shell, options[choice - 1], con, "shift_ticket_detail", "@", "")).start();
        } else if (choice == 10) {
            // The month picker stores its answer in the shared dialog result. Only a
            // seven-character yyyy-MM value runs the daily report; anything else skips it.
            new Thread(new MonthReportTask(MainFrame.shell)).start();
            String month = AppContext.dialogResult.getSelectedMonth(); // 回傳 "yyyy-MM"
            if (month.length() == 7) {
                con = AppContext.getPosConnection();
                new Thread(new ShiftReport(MainFrame.shell, options[choice - 1], con, "daily_rpt", "@", month)).start();
            }
        } else if (choice == 11) {
            // With no connection available, the method returns without opening the upload status
            // report.
            if ((con = AppContext.getPosConnection()) == null) return;
            new Thread(new ReportTask(MainFrame.shell, options[choice - 1], con, "shift_mark", 0.8, 0.9, 0.6, true, true, true, true)).start();
        }
        mainPanel.menuBusy = false; // 選單處理結束
    }
}
