/*
 * Runs a modal editor for one month's invoices. buildRows loads the inv<yearMonth>_x rows filtered
 * by whereClause, and the left check table lists them. Selecting a row sets invoiceNo, tranTime
 * and islandCode, which form the key that buildSummary, details, checkReprint and printInvoice
 * query by. buildSummary refills summary, which updateHeader shows and field reads, so the checks
 * see the header as last loaded. Tool items hand off to ToolbarListener, which works through the
 * package-visible fields and methods. The constructor blocks in the event loop until the shell
 * closes, and run() does nothing.
 */
package app.invoice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

// 發票明細編輯作業: 左為 inv<月份>_x 發票列表 (可勾選刪除), 右為目前發票的表頭各欄, 下為 inv<月份>_detl 明細
// 工具列動作在 ToolbarListener; 新增發票的存檔結果 saved 由 confirmSave() 讀取
public class InvoiceDetailEditTask implements Runnable {

    /**
     * Static, so it is shared by every instance; InvoiceCreateTask writes it and confirmSave reads
     * it.
     */
    static boolean saved = false;
    /**
     * This order is the select order in buildRows and the list's column order. The first three
     * columns, invoice, tran_time and island, form the key used by reload, the selection listener
     * and deleteRows.
     */
    private static final String[][] COLUMNS = { { "invoice", "發票號碼" }, { "tran_time", "日期時間" }, { "island", "島" },
            { "invoice_type", "型式" }, { "uid", "統一編號" }, { "car_no", "車號" }, { "inv_amt", "金額" }, { "inv_tax", "稅額" },
            { "tax_type", "稅別" }, { "print_mark", "列印" }, { "donate_mark", "捐贈" }, { "npoban", "捐贈碼" } };

    Shell shell;
    Table table, infoTable, detailTable;
    Label countLabel;
    Connection conn = AppContext.getConnection();
    String tableName, detailTableName, yearMonth, invoiceNo, tranTime = "", islandCode = "", whereClause = "";
    /**
     * Stays 20 until a tool item click measures the table.
     */
    int pageSize = 20, recordCount = 0;
    /**
     * columnDefs holds one nine-element descriptor per column, with the column name at 1, the
     * title at 2 and the index at 8. filterDefs pairs each index with its column name. These two
     * lists and the local columns list are handed to ToolbarListener.
     */
    Vector rowData = new Vector(), summary = new Vector(), columnDefs = new Vector(), filterDefs = new Vector();

    public InvoiceDetailEditTask(Shell parent, String title, String yearMonth, String type, String island, int[] marks, int[] keyBounds,
            String invoiceNo, boolean flag) {
        this.yearMonth = yearMonth;
        this.invoiceNo = invoiceNo;
        tableName = "inv" + yearMonth + "_x";
        detailTableName = "inv" + yearMonth + "_detl";
        Vector columns = new Vector();
        for (int i = 0; i < COLUMNS.length; i++) {
            columnDefs.addElement(new String[] { "", COLUMNS[i][0], COLUMNS[i][1], "", "", "", "", "", String.valueOf(i) });
            filterDefs.addElement(new String[] { String.valueOf(i), COLUMNS[i][0] });
            columns.addElement(new String[] { String.valueOf(i) });
        }
        // Loaded before the shell exists, so the current invoice's time and island are known when
        // the list is filled.
        rowData = buildRows();
        for (int i = 0; i < rowData.size(); i++) {                    // 找到的第一張為目前發票
            String[] row = (String[]) rowData.get(i);
            if (row[0].equals(invoiceNo)) {
                tranTime = row[1];
                islandCode = row[2];
                break;
            }
        }
        Display display = Display.getDefault();
        shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX);
        shell.setText(title + " " + yearMonth);
        shell.setLayout(new GridLayout(2, false));
        ToolBar toolBar = new ToolBar(shell, SWT.FLAT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        String issueIsland = island.length() > 0 ? island : CommonUtil.padNumber(AppContext.systemSettings.getServiceIsland(), 2);   // 未指定時為站務島
        for (String text : new String[] { "整理", "上頁", "下頁", "最前端", "最末端", "新增", "刪除", "補印", "切換月份", "轉檔", "離開" }) {
            ToolItem item = new ToolItem(toolBar, SWT.PUSH);
            item.setText(text);
            // Added before ToolbarListener, so the page size is updated first on the same click.
            // For example, a 440-pixel client area with 22-pixel rows gives 20.
            item.addListener(SWT.Selection, e -> pageSize = Math.max(1, table.getClientArea().height / table.getItemHeight()));   // 列數: 排版後才準
            item.addSelectionListener(new ToolbarListener(this, item, type, issueIsland, title, columns));
        }
        // The list spans one grid row and infoTable spans two, so detailTable sits below the list,
        // beside infoTable.
        table = newTable(SWT.CHECK, COLUMNS.length, 1);
        for (int i = 0; i < COLUMNS.length; i++) table.getColumn(i).setText(COLUMNS[i][1]);
        table.addListener(SWT.Selection, e -> {
            // With nothing selected, the current invoice is kept.
            if (table.getSelectionIndex() < 0) return;
            TableItem item = table.getItem(table.getSelectionIndex());
            this.invoiceNo = item.getText(0);
            tranTime = item.getText(1);
            islandCode = item.getText(2);
            // Rebuilt before updateHeader displays it.
            summary = buildSummary();
            updateHeader();
            // Counted before refreshView, because refreshView prints recordCount in the status
            // line.
            recordCount = countRecords();
            refreshView();
        });
        infoTable = newTable(SWT.NONE, 2, 2);
        infoTable.getColumn(0).setText("欄位");
        infoTable.getColumn(1).setText("內容");
        detailTable = newTable(SWT.NONE, 6, 1);
        String[] detailTitles = { "編號", "名稱", "單價", "數量", "金額", "註記" };
        for (int i = 0; i < detailTitles.length; i++) detailTable.getColumn(i).setText(detailTitles[i]);
        countLabel = new Label(shell, SWT.NONE);
        countLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        shell.setSize(1100, 760);
        shell.open();
        // Fills the list and selects the row that matches all three key fields.
        reload();
        summary = buildSummary();
        updateHeader();
        recordCount = countRecords();
        refreshView();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
    }

    private Table newTable(int style, int columns, int rows) {
        // Single selection with full-row highlight; SWT.CHECK in the style adds check boxes for
        // marking rows.
        Table t = new Table(shell, style | SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        t.setHeaderVisible(true);
        t.setLinesVisible(true);
        t.setFont(AppContext.fonts.getFont(10));
        t.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, rows));
        // Column 1 is 150 pixels wide and every other column 80.
        for (int i = 0; i < columns; i++) new TableColumn(t, SWT.NONE).setWidth(i == 1 ? 150 : 80);
        return t;
    }

    // 發票列表 (依 whereClause 篩選)
    Vector buildRows() {
        Vector rows = new Vector();
        String fields = "";
        for (int i = 0; i < COLUMNS.length; i++) fields += (i > 0 ? "," : "") + COLUMNS[i][0];
        try (PreparedStatement statement = conn.prepareStatement("select " + fields + " from " + tableName
                + (whereClause.length() > 0 ? " where " + whereClause : "") + " order by invoice, tran_time")) {
            ResultSet resultset = statement.executeQuery();
            while (resultset.next()) {
                String[] row = new String[COLUMNS.length];
                // SQL nulls become empty strings, so table cells and key comparisons never see
                // null.
                for (int i = 0; i < row.length; i++) row[i] = resultset.getString(i + 1) == null ? "" : resultset.getString(i + 1);
                rows.addElement(row);
            }
        } catch (Exception e) {
            // On error, the rows read so far are returned.
            System.err.println(LogUtil.getClassName() + ".buildRows : " + e);
        }
        return rows;
    }

    // 列表重填, 選到目前發票
    void reload() {
        table.removeAll();
        for (int i = 0; i < rowData.size(); i++) {
            String[] row = (String[]) rowData.get(i);
            new TableItem(table, SWT.NONE).setText(row);
            // Each matching row is selected in turn under SWT.SINGLE, so the last match stays
            // selected.
            if (row[0].equals(invoiceNo) && row[1].equals(tranTime) && row[2].equals(islandCode)) table.setSelection(i);
        }
        // Strips a trailing space plus six digits before appending yearMonth, so switching months
        // replaces the suffix instead of stacking it.
        shell.setText(shell.getText().replaceAll(" \\d{6}$", "") + " " + yearMonth);
    }

    // 目前發票的表頭各欄 {欄名, 內容}; 查無時內容為空
    Vector buildSummary() {
        Vector rows = new Vector();
        try (PreparedStatement statement = conn.prepareStatement("select * from " + tableName + " where invoice=? and tran_time=? and island=?")) {
            statement.setString(1, invoiceNo);
            statement.setString(2, tranTime);
            statement.setString(3, islandCode);
            ResultSet resultset = statement.executeQuery();
            // Column names are listed even when no row is found, with empty contents, so field
            // then returns an empty string for every name.
            boolean found = resultset.next();
            ResultSetMetaData meta = resultset.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++)
                rows.addElement(new String[] { meta.getColumnName(i), found && resultset.getString(i) != null ? resultset.getString(i) : "" });
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + ".buildSummary : " + e);
        }
        return rows;
    }

    void updateHeader() {
        infoTable.removeAll();
        for (int i = 0; i < summary.size(); i++) new TableItem(infoTable, SWT.NONE).setText((String[]) summary.get(i));
    }

    private String field(String name) {
        // Returns the first matching column's content, or an empty string when the column is
        // absent.
        for (int i = 0; i < summary.size(); i++) if (((String[]) summary.get(i))[0].equals(name)) return ((String[]) summary.get(i))[1];
        return "";
    }

    // 目前發票的明細列
    private Vector details() {
        Vector rows = new Vector();
        try (PreparedStatement statement = conn.prepareStatement("select pid, name, price, qty, amt, mark from " + detailTableName
                + " where invoice=? and tran_time=? and island=? order by seq")) {
            statement.setString(1, invoiceNo);
            statement.setString(2, tranTime);
            statement.setString(3, islandCode);
            ResultSet resultset = statement.executeQuery();
            while (resultset.next()) {
                String[] row = new String[6];
                for (int i = 0; i < row.length; i++) row[i] = resultset.getString(i + 1) == null ? "" : resultset.getString(i + 1);
                rows.addElement(row);
            }
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + ".details : " + e);
        }
        return rows;
    }

    int countRecords() {
        // Runs the detail query again instead of reading detailTable.
        return details().size();
    }

    void refreshView() {
        detailTable.removeAll();
        Vector rows = details();
        for (int i = 0; i < rows.size(); i++) new TableItem(detailTable, SWT.NONE).setText((String[]) rows.get(i));
        // The invoice count is the list's current item count, which follows whereClause.
        countLabel.setText("發票 " + invoiceNo + " " + tranTime + " 島別 " + islandCode + "  明細 " + recordCount + " 筆  共 " + table.getItemCount() + " 張");
    }

    // 可補開發票的月數 (0 = 預設)
    int getDeadlineMonths() {
        return 0;
    }

    // 刪除勾選的發票 (各列依 columnDefs: 發票號碼, 日期時間, 島別 ...) 及其明細
    boolean deleteRows(Vector rows) {
        try {
            // Details are deleted for all rows first, then the headers; each statement is reused
            // for every row.
            for (String table : new String[] { detailTableName, tableName }) {
                PreparedStatement statement = conn.prepareStatement("delete from " + table + " where invoice=? and tran_time=? and island=?");
                for (int i = 0; i < rows.size(); i++) {
                    String[] row = (String[]) rows.get(i);
                    statement.setString(1, row[0]);
                    statement.setString(2, row[1]);
                    statement.setString(3, row[2]);
                    statement.executeUpdate();
                }
                statement.close();
            }
            return true;
        } catch (Exception e) {
            // Any SQL failure is logged and makes the method return false.
            System.err.println(LogUtil.getClassName() + ".deleteRows : " + e);
            return false;
        }
    }

    // -2 非電子發票, 否則已補印次數
    int checkPrintStatus() {
        summary = buildSummary();
        // Rereads the header. The leading 0 lets a blank rep parse as 0, and a rep of 2 parses as
        // 02, which is 2.
        return field("invoice_type").equals("E") ? Integer.parseInt("0" + field("rep").trim()) : -2;
    }

    // 0 可補印; -1 無此發票, 1 已捐贈, 2 用載具, 3 已補印, 4 已作廢, 5 已註銷
    int checkReprint() {
        summary = buildSummary();
        // The checks run in this order and the first hit wins, so a donated invoice reports 1 even
        // if it was also reprinted.
        if (field("invoice").length() == 0) return -1;
        if (field("donate_mark").equals("1")) return 1;
        if (field("carrier_type").trim().length() > 0) return 2;
        if (Integer.parseInt("0" + field("rep").trim()) >= 1) return 3;
        // Only a void_time of exactly 19 characters counts as voided.
        if (field("void_time").length() == 19) return 4;
        if (field("cancel_time").length() > 0) return 5;
        return 0;
    }

    // 以電子發票印表機 (網路 IP 或序列埠) 印出發票及/或明細表
    boolean printInvoice(String randomCode, boolean invoice, boolean detail) {
        SystemSettings settings = AppContext.systemSettings;
        String text = "";
        if (invoice) {
            // invoiceNo needs at least two characters; for example, AB12345678 prints as
            // AB-12345678.
            text += settings.companyShortName + "\n電子發票證明聯 補印\n" + yearMonth + "\n" + invoiceNo.substring(0, 2) + "-" + invoiceNo.substring(2) + "\n"
                    + tranTime + "\n隨機碼 " + randomCode + "    總計 " + field("inv_amt") + "\n賣方 " + settings.taxId
                    + (field("uid").length() > 0 ? "    買方 " + field("uid") : "") + "\n\n";
        }
        if (detail) {
            text += "交易明細 " + InvoiceRangeHolder.getHeaderName() + "\n" + invoiceNo + " " + tranTime + "\n";
            Vector rows = details();
            for (int i = 0; i < rows.size(); i++) {
                String[] row = (String[]) rows.get(i);
                // Each detail line shows name, price, quantity and amount, taken from the latest
                // detail query.
                text += row[1] + " " + row[2] + " x " + row[3] + " = " + row[4] + "\n";
            }
            text += "總計 " + field("inv_amt") + "  稅額 " + field("inv_tax") + "\n" + settings.companyPhone + "\n" + settings.companyAddress1 + "\n";
        }
        try {
            // The text is encoded as MS950 and sent between fixed init, feed and cut parts; the
            // two empty arrays fill the remaining part slots.
            byte[] init = { 0x1b, 0x40 }, body = text.getBytes("MS950"), feed = "\n\n\n".getBytes(), cut = { 0x1d, 0x56, 0x01 }, none = {};
            synchronized (settings) {                                       // 不與發票機狀態查詢 (checkPrinter) 同時使用連線
                // A port with a dot after its first character is treated as a network address on
                // port 9100; any other port goes to the serial connection.
                if (settings.invoicePort.indexOf('.') > 0) {
                    NetworkPrinterConnection.sendByteParts(settings.invoicePort, 9100, init, body, feed, cut, none, none);
                } else {
                    SerialPortConnection.sendCommandParts(init, body, feed, cut, none, none);
                }
                // Success is read from the printer state in settings after sending, not from the
                // send call.
                return settings.printerConnected && !settings.pendingText.equals("fail");
            }
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + ".printInvoice : " + e);
            return false;
        }
    }

    static boolean confirmSave() { return saved; }
    /**
     * Both ends of the range come from InvoiceRangeHolder.
     */
    static String getFromDate()  { return InvoiceRangeHolder.getRangeStart(); }
    static String getToDate()    { return InvoiceRangeHolder.getRangeEnd(); }

    @Override
    public void run() {
    }
}
