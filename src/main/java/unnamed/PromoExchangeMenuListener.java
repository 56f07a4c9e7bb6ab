/*
 * Shows an eight-option choice dialog for special-product exchange and coffee-cup features and
 * starts the matching task on a new thread, using the choice read from AppContext.settings.
 * Options 1–3 and 6–8 open table-driven editing or browsing windows on the shared connection.
 * Options 4 and 5 first start a preparation task, read a date or month range from settings, then
 * start a PDF report and open the resulting file. The owner's busy flag is held for the whole
 * handler, so the periodic refresh is skipped meanwhile.
 */
package unnamed;

import app.invoice.AppContext;
import app.invoice.ChoiceDialog;
import app.invoice.PdfOpener;
import app.invoice.LogUtil;
import app.invoice.PdfReportTask;
import app.invoice.ReportPrepTask;
import app.invoice.WeeklyReportTask;
import app.report.SetReportTask;
import app.ui.ReportTask;
import app.form.ReportWindow;

import java.io.File;
import java.sql.Connection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

/**
 * PromoExchangeMenuListener — 促銷兌換選單事件處理器。
 */
final class PromoExchangeMenuListener extends SelectionAdapter {

    private MainPanel owner;

    PromoExchangeMenuListener(MainPanel owner) {
        this.owner = owner;
    }

    public final void widgetSelected(SelectionEvent e) {
        owner.busy = true;

        String[] options = { "特定商品銷售兌換管理參數作業", "特定商品銷售兌換編號設定作業", "特定商品銷售兌換交易瀏覽作業", "特定商品銷售兌換交易分析表", "特定商品銷售兌換每日統計表", 
                "特定商品量多特價設定作業", "咖啡寄杯商品設定作業", "咖啡寄杯交易瀏覽作業" };
        // Resetting to 0 means an unset choice matches none of the eight branches, so nothing is
        // started.
        AppContext.settings.resetChoice(0);
        new Thread(new ChoiceDialog(MainFrame.shell, "特定銷售兌換商品選項", options)).start();
        int choice;
        // Each branch indexes options directly with choice - 1, so the window title always matches
        // the chosen entry; for example, choice 2 uses options[1].
        if ((choice = AppContext.settings.getChoice()) == 1) {
            Connection conn = AppContext.getConnection();
            new Thread(new SetReportTask(MainFrame.shell, options[0], conn, "d_other_set", true, false, true, 0.8D, 0.9D)).start();
        } else if (choice == 2) {
            Connection conn = AppContext.getConnection();
            new Thread(new ReportTask(MainFrame.shell, options[1], conn, "d_other_prd", 1.0D, 0.9D, 0.4D, true, true, true, false)).start();
        } else if (choice == 3) {
            Connection conn = AppContext.getConnection();
            new Thread(new ReportWindow(MainFrame.shell, options[2], conn, "d_other_tran", "d_other_tran_detl", 1.0D, 0.9D, 0.55D, false, true, true)).start();
        } else if (choice == 4) {
            new Thread(new ReportPrepTask()).start();
            String startDate = AppContext.settings.getStartDate();
            String endDate = AppContext.settings.getEndDate();
            String path;
            // The report runs only when both strings are exactly 9 characters, the end is not
            // before the start in string order, and resolvePath returns a nonempty path. For
            // equal-length strings compareTo compares character by character, so a start equal to
            // the end still passes.
            if (startDate.length() == 9 && endDate.length() == 9 && endDate.compareTo(startDate) >= 0 && 
                    (path = LogUtil.resolvePath(AppContext.session.getReportDir() + "other_detail_1.pdf")).length() > 0) {
                String[] dateRange = { startDate, endDate };
                // Choice 4 passes mode 1 with the date pair; choice 5 passes mode 2 with the month
                // pair, each writing to its own file name.
                new Thread(new PdfReportTask(MainFrame.shell, path, 1, dateRange)).start();
                // Whether the file exists decides the outcome: if it is there it is opened,
                // otherwise the no-data error is shown.
                if ((new File(path)).getAbsoluteFile().exists()) {
                    PdfOpener.openFile(path);
                } else {
                    MessageBox msg = new MessageBox(MainFrame.shell, SWT.ICON_ERROR | SWT.OK);
                    msg.setText("提示訊息");
                    msg.setMessage("無法產生報表\n\n查無資料");
                    msg.open();
                }
            }
        } else if (choice == 5) {
            new Thread(new WeeklyReportTask(MainFrame.shell, "")).start();
            String startMonth = AppContext.settings.getStartMonth();
            String endMonth = AppContext.settings.getEndMonth();
            String path;
            // Applies the same checks as choice 4, except that each bound must be 7 characters
            // long and the output file is other_detail_2.pdf.
            if (startMonth.length() == 7 && endMonth.length() == 7 && endMonth.compareTo(startMonth) >= 0 && 
                    (path = LogUtil.resolvePath(AppContext.session.getReportDir() + "other_detail_2.pdf")).length() > 0) {
                String[] dateRange = { startMonth, endMonth };
                new Thread(new PdfReportTask(MainFrame.shell, path, 2, dateRange)).start();
                if ((new File(path)).getAbsoluteFile().exists()) {
                    PdfOpener.openFile(path);
                } else {
                    MessageBox msg = new MessageBox(MainFrame.shell, SWT.ICON_ERROR | SWT.OK);
                    msg.setText("提示訊息");
                    msg.setMessage("無法產生報表\n\n查無資料");
                    msg.open();
                }
            }
        } else if (choice == 6) {
            Connection conn = AppContext.getConnection();
            new Thread(new ReportTask(MainFrame.shell, options[5], conn, "d_other_discount_prd", 1.0D, 0.9D, 0.4D, true, true, true, false)).start();
        } else if (choice == 7) {
            Connection conn = AppContext.getConnection();
            new Thread(new ReportTask(MainFrame.shell, options[6], conn, "d_other_order_prd", 1.0D, 0.9D, 0.4D, true, true, true, false)).start();
        } else if (choice == 8) {
            Connection conn = AppContext.getConnection();
            new Thread(new ReportWindow(MainFrame.shell, options[7], conn, "d_other_order_tran", "d_other_order_tran_detl", 1.0D, 0.9D, 0.55D, false, true, true)).start();
        }

        owner.busy = false;
    }
}
