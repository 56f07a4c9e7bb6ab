/*
 * Handles clicks on a row of menu buttons, choosing the action by the index fixed at construction.
 * Index 0 toggles the invoice and sales panels. Indices 1–5, 7 and 8 start background threads for
 * a sync or report, a web page, or statistics. Index 6 asks for a month and an invoice number,
 * then opens the invoice-detail editor on that month's tables. The window's busy flag is raised
 * while the handler runs.
 */
package unnamed;

import app.invoice.AppContext;
import app.invoice.BackgroundSyncTask;
import app.invoice.ChartThread;
import app.invoice.CommonUtil;
import app.invoice.ImportWorker;
import app.invoice.InvoiceDetailEditTask;
import app.invoice.LogUtil;
import app.invoice.ReportTask2;
import app.invoice.StatisticsTask;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class MenuActionListener extends SelectionAdapter {

    /**
     * buttonIndex picks the branch in widgetSelected; an index above 8 only hides the panels, and
     * a negative one does nothing.
     */
    MenuActionListener(MainPanel window, int buttonIndex) {
        this.window = window;
        this.buttonIndex = buttonIndex;
    }

    @Override
    public final void widgetSelected(SelectionEvent e) {
        window.busy = true;
        // Every tool except button 0 closes both status panels first, so only button 0 can bring
        // them back.
        if (buttonIndex > 0) {
            window.invoicePanel.setVisible(false);
            window.salesPanel.setVisible(false);
        }
        if (buttonIndex == 0) {
            // Each panel flips on its own, so if one was shown and the other hidden they stay out
            // of step.
            window.invoicePanel.setVisible(!window.invoicePanel.getVisible());
            window.salesPanel.setVisible(!window.salesPanel.getVisible());
        } else if (buttonIndex == 1) {
            // One fixed station ID gets a sync, plus a special statistics report when a note is
            // set; every other station opens a web page instead.
            if (AppContext.stationConfig.getStationId().equals("GGA30")) {
                new Thread(new BackgroundSyncTask(MainFrame.shell, true)).start();
                if (AppContext.stationConfig.getNote().length() > 0) {
                    Connection connection = AppContext.getConnection();
                    new Thread(new ReportTask2(MainFrame.shell, "每日油品統計分析異動設定", connection, "s_special", "")).start();
                }
            } else {
                new Thread(new ChartThread("https://www.einvoice.nat.gov.tw/")).start();
            }
        } else if (buttonIndex == 2) {
            // A server address in the 10. range picks one of two variants of the same page.
            if (AppContext.stationConfig.getServerIp().startsWith("10.")) {
                new Thread(new ChartThread("https://vipmbr.cpc.com.tw/CSM/")).start();
            } else {
                new Thread(new ChartThread("https://vipmbr.cpc.com.tw/MCSM/")).start();
            }
        } else if (buttonIndex == 3) {
            new Thread(new ChartThread("https://cpcbcs.cpc.com.tw/CPC_FLT/CPCLogin.aspx")).start();
        } else if (buttonIndex == 4) {
            new Thread(new ChartThread("http://vipmember.tmtd.cpc.com.tw/CPCVIP/Members.htm")).start();
        } else if (buttonIndex == 5) {
            new Thread(new ChartThread("https://www.cpc.com.tw/")).start();
        } else if (buttonIndex == 6) {
            String dataDate;
            // Clearing the import state first means hasImport and getImportParams reflect only
            // this prompt.
            AppContext.importState.reset();
            Vector<String[]> rules = new Vector<>();
            // Each rule row gives a field label, a maximum length, the allowed characters and a
            // key: the month takes up to 6 digits and the invoice number 10 characters.
            rules.addElement(new String[]{"發票月份(作帳月)", "6", "0123456789", "month"});
            rules.addElement(new String[]{"發票號碼", "10", "u", "invoice"});
            new Thread(new ImportWorker(MainFrame.shell, "", rules)).start();
            if (AppContext.importState.hasImport()) {
                Vector<String> params = AppContext.importState.getImportParams();
                String month = "";
                String invoiceNo = "";
                // Anything other than exactly two values leaves both strings empty, which fails
                // the length check below, so nothing opens.
                if (params.size() == 2) {
                    month = params.get(0);
                    invoiceNo = params.get(1);
                }
                if (month.length() == 6 && invoiceNo.length() == 10) {
                    // The formatted period names both tables. For a period P the tables are invP_x
                    // and invP_detl, and both must exist or an error box names the missing month.
                    dataDate = CommonUtil.formatPeriod(month);
                    String tableName = "inv" + dataDate + "_x";
                    String detailTableName = "inv" + dataDate + "_detl";
                    if (LogUtil.tableExists(AppContext.getConnection(), tableName) && LogUtil.tableExists(AppContext.getConnection(), detailTableName)) {
                        String mode = "E";
                        if (mode.length() == 1) {
                            // marks and keyBounds are handed to the editor unchanged, with mode E
                            // and the entered invoice number as the key.
                            int[] marks = new int[]{0, 1};
                            int[] keyBounds = new int[]{10, 19};
                            new Thread(new InvoiceDetailEditTask(MainFrame.shell, "發票明細編輯作業", dataDate, mode, "", marks, keyBounds, invoiceNo, false)).start();
                        }
                    } else {
                        MessageBox messageBox = new MessageBox(MainFrame.shell, SWT.OK | SWT.ICON_ERROR);
                        messageBox.setText("");
                        messageBox.setMessage("無 " + dataDate + " 月份資料!!");
                        messageBox.open();
                    }
                }
            }
        } else if (buttonIndex == 7) {
            new Thread(new ChartThread("https://stge.epa.gov.tw/gasstation/website/newinfo.asp")).start();
        } else if (buttonIndex == 8) {
            new Thread(new StatisticsTask(CommonUtil.getDate(), "時間", new String[]{"金額(元)", "數量(公升)"})).start();
        }
        window.busy = false;
    }

    private MainPanel window;
    private final int buttonIndex;

}
