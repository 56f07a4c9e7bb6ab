/*
 * A modal editor for one shift's transactions in the monthly d_tran_<yyyMM> table, narrowed by a
 * category condition and an optional filter, with row checkboxes for moving transactions to
 * another shift. The constructor builds the window, reads the invoice ranges, and fills rowList on
 * a progress-window thread. It then shows the transaction picked by island, pump and time in a
 * two-column field grid, with its item rows in a second grid, and blocks in the event loop. Edits
 * go back through refreshTable and refreshRow, which write the database, requery rowList and
 * refresh the virtual table. Listener objects are handed this instance.
 */
package app.invoice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

// 班報明細編輯: 一個班別某類別 (商品金額…走字, 全部) 的交易 (d_tran_<yyyMM>), 勾選後可異動班別, 重新載入交易明細
public class EditTablePanel implements Runnable {
    Shell shell;
    Display display;
    Table table, detailTable, itemTable;   // 交易清單, 選取交易的欄位 (序,欄位,內容 ×2), 其商品明細
    Label infoLabel;
    Text summaryBox;
    AppInit painter = new AppInit();
    String shiftCode, tableName, category, island, pumpNo, timeSlot;
    String filter = "", summary = "", reportKey = "";   // reportKey: 選取的交易 (空白 = 未選取)
    Vector detailText = new Vector(), invoiceRange = new Vector();   // {交易欄位值, 商品明細各行}; 購買發票區間 {起, 迄}
    /**
     * Rows of the transaction list, each seven strings in COLUMNS order. reload sizes the virtual
     * table from it, and buildSummary adds up its columns 4 and 5.
     */
    Vector rowList = new Vector();
    int pageSize = 30;
    // 欄位定義 {序, 欄名, 標題, 型態, 長度} (顯示範圍用)
    Vector dataRows = new Vector();
    /**
     * The seven entries match the select list in query, so position i of a rowList row corresponds
     * to COLUMNS[i]. Width is 170 for tran_time and 80 for the others.
     */
    static final String[][] COLUMNS = { { "0", "island", "島別", "varchar", "2" }, { "1", "gun_no", "槍號", "varchar", "2" },
            { "2", "tran_time", "交易時間", "varchar", "19" }, { "3", "payment", "付款", "varchar", "3" }, { "4", "tran_amt", "交易金額", "int", "8" },
            { "5", "real_amt", "實收", "int", "8" }, { "6", "invoice", "發票號碼", "varchar", "10" } };
    // 交易 (d_tran) 與商品明細 (d_tran_detl) 的欄位 {序, 欄名, 標題, 型態, 長度}; 交易欄位表第 i 列 = 序 i+1 (左) 與 i+17 (右) = columns[3+序]
    Vector<String[]> columns = defs("shift:班別:varchar:9,island:島別:varchar:2,gun_no:槍號:varchar:2,tran_time:交易時間:varchar:19,tran_amt:交易金額:int:8,"
            + "discount131:銷售折讓:int:8,discount:其它折抵:int:8,ticket_amt:油票:numeric:10,notax:主油品免稅額:numeric:10,real_amt:實收:int:8,tran_mode:交易類別:varchar:2,"
            + "payment:付款方式:varchar:3,tran_tp:交易種類:varchar:3,an_mark:客服註記:varchar:10,cust_id:簽帳客戶:varchar:10,cust_car_no:簽帳車號:varchar:20,"
            + "cust_miles:里程:varchar:20,card_no:卡號:varchar:20,card_type:卡別:varchar:10,card_authorize:卡片授權:varchar:40,vip_no:會員卡號:varchar:20,"
            + "addpoints:加點:int:8,exgpoints:兌點:int:8,credit_no:信用卡號:varchar:20,credit_auth:授權碼:varchar:20,self_cash:自助收現:int:8,self_change:自助找零:numeric:10,"
            + "person_id:員工:varchar:20,tax_type:課稅別:varchar:2,invoice:發票號碼:varchar:10,invoice_car_no:載具:varchar:20,invoice_uid:買方統編:varchar:8,"
            + "invoice_amt:發票金額:int:8,invoice_tax:未稅金額:int:8,invoice_random_num:隨機碼:varchar:4,void:廢止:int:1");
    /**
     * Twelve item columns. itemTable shows positions 4 to 11, so its column c is columnDefs[c+4]:
     * 0 is seq, 3 product_id, 5 qty, 6 price and 7 amt.
     */
    Vector<String[]> columnDefs = defs("shift:班別:varchar:9,island:島別:varchar:2,gun_no:槍號:varchar:2,tran_time:交易時間:varchar:19,seq:行:int:3,"
            + "tax_type:稅別:varchar:2,class:類別:varchar:3,product_id:商品編號:varchar:20,product_name:商品名稱:varchar:40,qty:數量:numeric:10,price:單價:numeric:10,amt:金額:int:8");
    String[] options = { "07", "08", "09", "10", "11", "12", "15", "25", "32" };   // 點欄名即開代碼選取的序

    public EditTablePanel(Shell parent, String shift, String category, String island) {
        this(parent, shift, category, island, "", "");
    }

    public EditTablePanel(Shell parent, String shift, String category, String island, String pump, String time) {
        this.shiftCode = shift;
        this.category = category;
        this.island = island;
        this.pumpNo = pump;
        this.timeSlot = time;
        // The monthly table comes from the five-character ROC year-month prefix, so 1130315_1
        // gives d_tran_11303. A shorter shift leaves only d_tran_.
        this.tableName = "d_tran_" + (shift.length() >= 5 ? shift.substring(0, 5) : "");
        for (String[] c : COLUMNS) dataRows.addElement(c);
        display = Display.getDefault();
        shell = new Shell(parent, SWT.BORDER | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.APPLICATION_MODAL);
        shell.setText("班別 " + shift + " " + category + " 明細編輯");
        shell.setLayout(new GridLayout(2, false));
        shell.setSize(1270, 800);
        shell.setBackground(new Color(display, new RGB(255, 128, 64)));

        Composite bar = new Composite(shell, SWT.NONE);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        bar.setLayout(new GridLayout(7, false));
        bar.addPaintListener(new GradientPaintListener2(this));
        button(bar, "全選").addSelectionListener(new SelectAllListener(this));
        button(bar, "全不選").addSelectionListener(new ClearAllListener(this));
        button(bar, "反向選").addSelectionListener(new InvertSelectionListener(this));
        Vector keys = new Vector();
        // The filter keys are island, gun_no and tran_time, the first three COLUMNS positions,
        // each with an empty value.
        for (int i = 0; i < 3; i++) keys.addElement(new String[] { COLUMNS[i][0], "" });
        button(bar, "顯示範圍").addSelectionListener(new FilterQueryListener(this, keys));
        button(bar, "重新載入交易明細").addSelectionListener(new ReloadListener(this));
        button(bar, "異動班別").addSelectionListener(new ShiftMoveListener(this));
        button(bar, "離開").addListener(SWT.Selection, e -> shell.close());

        infoLabel = new Label(shell, SWT.NONE);
        infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // CHECK adds the checkboxes used for shift moves. VIRTUAL means items are filled on
        // SetData by the listener rather than created here.
        table = new Table(shell, SWT.CHECK | SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION);
        // Spanning three rows of the two-column grid stacks the field grid, item grid and summary
        // box in the right-hand column.
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        for (String[] c : COLUMNS) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(c[2]);
            column.setWidth(c[1].equals("tran_time") ? 170 : 80);
        }
        table.addListener(SWT.SetData, new VirtualDataListener(this));
        table.addListener(SWT.MeasureItem, new RowHeightListener(this));
        table.addListener(SWT.Selection, new TableSelectionHandler2(this));
        detailTable = grid(new String[] { "序", "欄位", "內容", "序", "欄位", "內容" }, 420);
        detailTable.addListener(SWT.MouseDown, new CellClickListener(this));
        String[] titles = new String[8];
        for (int i = 0; i < 8; i++) titles[i] = columnDefs.get(i + 4)[2];
        itemTable = grid(titles, 130);
        itemTable.addListener(SWT.MouseDown, new CellEditListener2(this));
        itemTable.addListener(SWT.MouseHover, new CellTooltipListener(this));
        itemTable.addListener(SWT.MeasureItem, new RowHeightListener2(this));
        summaryBox = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY);
        summaryBox.setLayoutData(new GridData(320, 80));

        // Order matters: rowList must be loaded before reload sets the item count, detailText must
        // exist before refreshDetail, and the summary is built from the loaded rows.
        invoiceRange = loadInvoiceRange();
        load();
        reload();
        detailText = buildDetail();
        refreshDetail();
        summary = buildSummary();
        refreshSummary();
        infoLabel.setText("島別 " + island + " 槍號 " + pumpNo + " 時間 " + timeSlot);
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
    }

    private Button button(Composite parent, String text) {
        Button b = new Button(parent, SWT.PUSH | SWT.BORDER);
        b.setText(text);
        return b;
    }

    private Table grid(String[] titles, int height) {
        Table t = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
        t.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        ((GridData) t.getLayoutData()).heightHint = height;
        ((GridData) t.getLayoutData()).widthHint = 560;
        t.setHeaderVisible(true);
        t.setLinesVisible(true);
        for (String title : titles) new TableColumn(t, SWT.NONE).setText(title);
        return t;
    }

    static Vector<String[]> defs(String spec) {
        Vector<String[]> v = new Vector<String[]>();
        for (String d : spec.split(",")) v.addElement((v.size() + ":" + d).split(":"));
        return v;
    }

    // 讀取進度視窗, 由 PanelHolder/ReportLoader2 依類別讀入 rowList
    private void load() {
        // A borderless child window with a progress bar sits over the editor while PanelHolder
        // fills rowList on its own thread. This method blocks in a nested event loop until that
        // window is disposed.
        Shell loadShell = new Shell(shell, SWT.BORDER);
        loadShell.setBounds(shell.getBounds().x + 250, shell.getBounds().y + 280, 500, 60);
        loadShell.addPaintListener(new BorderPainter3(loadShell, display));
        ProgressBar pb = new ProgressBar(loadShell, SWT.HORIZONTAL);
        pb.setBounds(6, 6, 488, 48);
        pb.addPaintListener(new ProgressPaintListener(pb, display));
        loadShell.open();
        new PanelHolder(this, display, pb, loadShell).start();
        while (!loadShell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
    }

    // 各類別的交易條件 (同 ReportHelper 的各島統計)
    static String condition(String category) {
        // query replaces %d with the item table and %t with the transaction table, so the item
        // categories become correlated EXISTS tests on island, gun_no and tran_time. Any unlisted
        // category, such as 全部, matches every row.
        String detl = "exists (select 1 from %d where %d.island=%t.island and %d.gun_no=%t.gun_no and %d.tran_time=%t.tran_time and ";
        switch (category) {
            case "商品金額": return detl + "%d.class>='102' and %d.class<='104')";
            case "其它收入": return detl + "%d.class>='105' and %d.class<='109' and %d.amt>0)";
            case "銷售折讓": return "discount131<>0";
            case "其它折抵": return "discount<>0";
            case "油票": return "ticket_amt<>0";
            case "信用卡": return "payment='931'";
            case "其它卡片": return "substr(payment,1,2)='93' and payment>'931'";
            case "簽帳": return "payment='903' and length(cust_id)>0";
            case "主油品免稅額": return "notax<>0";
            case "試桶": return "payment='900' and tran_tp='801'";
            case "走字": return "payment='900' and tran_tp='802'";
            default: return "true";
        }
    }

    private Vector query(String category, ProgressBar pb) {
        Vector v = new Vector();
        if (!LogUtil.tableExists(AppContext.getLocalConnection(), tableName)) return v;
        // For d_tran_11303, the item table substituted for %d is d_tran_detl_11303.
        String where = condition(category).replace("%d", tableName.replace("d_tran_", "d_tran_detl_")).replace("%t", tableName);
        // Only rows with void at most 1 are listed, ordered by island, gun and time. A non-empty
        // filter is appended as one more AND condition.
        String sql = "select island,gun_no,tran_time,payment,tran_amt,real_amt,invoice from " + tableName + " where shift=? and void<=1 and " + where
                + (filter.length() > 0 ? " and " + filter : "") + " order by island,gun_no,tran_time";
        try (PreparedStatement ps = AppContext.getLocalConnection().prepareStatement(sql)) {
            ps.setString(1, shiftCode);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String[] row = new String[7];
                // Each value is trimmed; a null value raises an exception that stops reading, and
                // the rows already added are still returned.
                for (int i = 0; i < 7; i++) row[i] = rs.getString(i + 1).trim();
                v.addElement(row);
            }
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
        // Progress jumps to 90 once the query ends. The null check lets queryRows run without a
        // bar.
        if (pb != null && !pb.isDisposed()) pb.setSelection(90);
        return v;
    }

    /**
     * One loader per category, each running the same query with that category's condition.
     */
    Vector loadGoodsAmount(ProgressBar pb)     { return query("商品金額", pb); }
    Vector loadOtherIncome(ProgressBar pb)     { return query("其它收入", pb); }
    Vector loadSalesAllowance(ProgressBar pb)  { return query("銷售折讓", pb); }
    Vector loadOtherDeduction(ProgressBar pb)  { return query("其它折抵", pb); }
    Vector loadOilTickets(ProgressBar pb)      { return query("油票", pb); }
    Vector loadCreditCards(ProgressBar pb)     { return query("信用卡", pb); }
    Vector loadOtherCards(ProgressBar pb)      { return query("其它卡片", pb); }
    Vector loadCharges(ProgressBar pb)         { return query("簽帳", pb); }
    Vector loadTaxFreeOil(ProgressBar pb)      { return query("主油品免稅額", pb); }
    Vector loadTestTank(ProgressBar pb)        { return query("試桶", pb); }
    Vector loadMeterMoves(ProgressBar pb)      { return query("走字", pb); }
    Vector loadAll(ProgressBar pb)             { return query("全部", pb); }
    /**
     * Reruns the editor's own category without a progress bar; computeTotals uses this after each
     * save.
     */
    Vector queryRows()                         { return query(category, null); }

    void reload() {
        // clearAll drops the cached virtual items, so SetData refills them from the new rowList.
        table.clearAll();
        table.setItemCount(rowList.size());
    }

    // 選取交易 (島別, 槍號, 時間) 的欄位值與商品明細各行
    Vector buildDetail() {
        Vector v = new Vector();
        // reportKey is set only when the transaction row is found, so a failed lookup leaves it
        // blank.
        reportKey = "";
        Connection con = AppContext.getLocalConnection();
        String detl = tableName.replace("d_tran_", "d_tran_detl_");
        try (PreparedStatement ps = con.prepareStatement("select * from " + tableName + " where shift=? and island=? and gun_no=? and tran_time=?");
             PreparedStatement ps2 = con.prepareStatement("select * from " + detl + " where island=? and gun_no=? and tran_time=? order by seq")) {
            ps.setString(1, shiftCode);
            // The transaction is found by shift plus island, gun and time, but item rows are
            // matched on island, gun and time without the shift.
            key(ps, 2);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // Element 0 holds the transaction's 36 values in columns order, and each later
                // element is one item row, ordered by seq.
                v.addElement(values(rs, columns));
                reportKey = island + pumpNo + timeSlot;
            }
            key(ps2, 1);
            ResultSet rs2 = ps2.executeQuery();
            while (rs2.next()) v.addElement(values(rs2, columnDefs));
        } catch (Exception e) {
            // With a bare d_tran_ name, which is seven characters, the failure is not logged.
            if (tableName.length() > 7) System.err.println(LogUtil.getClassName() + " : " + e);
        }
        return v;
    }

    /**
     * Binds island, pump and time to three consecutive parameters starting at n, the order every
     * lookup here uses.
     */
    private void key(PreparedStatement ps, int n) throws Exception {
        ps.setString(n, island);
        ps.setString(n + 1, pumpNo);
        ps.setString(n + 2, timeSlot);
    }

    private static String[] values(ResultSet rs, Vector<String[]> defs) throws Exception {
        String[] r = new String[defs.size()];
        for (int i = 0; i < r.length; i++)
            r[i] = defs.get(i)[3].equals("numeric") ? rs.getBigDecimal(defs.get(i)[1]).stripTrailingZeros().toPlainString() : rs.getString(defs.get(i)[1]).trim();
        return r;
    }

    void refreshDetail() {
        detailTable.removeAll();
        itemTable.removeAll();
        if (detailText.size() == 0) return;
        String[] r = (String[]) detailText.get(0);
        // The left half shows positions 4 to 19, labeled 01 to 16, and the right half shows
        // positions 20 to 35, labeled 17 to 32.
        for (int i = 0; i < 16; i++)
            new TableItem(detailTable, SWT.NONE).setText(new String[] { String.format("%02d", i + 1), columns.get(i + 4)[2], r[i + 4],
                    String.valueOf(i + 17), columns.get(i + 20)[2], r[i + 20] });
        int seq = 0;
        for (int i = 1; i < detailText.size(); i++) {
            // Keeps positions 4 to 11 of an item row, seq through amt, to fill the item grid's
            // eight columns.
            String[] line = Arrays.copyOfRange((String[]) detailText.get(i), 4, 12);
            new TableItem(itemTable, SWT.NONE).setText(line);
            seq = Math.max(seq, Integer.parseInt(line[0]));
        }
        // The blank row's seq is one more than the highest existing seq, or 1 when there are no
        // item rows.
        new TableItem(itemTable, SWT.NONE).setText(0, String.valueOf(seq + 1));   // 新增一行
        for (TableColumn c : detailTable.getColumns()) c.pack();
        for (TableColumn c : itemTable.getColumns()) c.pack();
    }

    // 交易欄位表寫回 d_tran, 清單跟著重讀
    void refreshTable() {
        StringBuilder sql = new StringBuilder("update " + tableName + " set ");
        // Builds SET clauses for positions 4 to 35, each with a cast to its declared type, such as
        // tran_amt=cast(? as int), so the database converts the grid text.
        for (int i = 4; i < 36; i++) sql.append(i > 4 ? "," : "").append(columns.get(i)[1]).append("=cast(? as ").append(columns.get(i)[3]).append(")");
        try (PreparedStatement ps = AppContext.getLocalConnection().prepareStatement(sql + " where shift=? and island=? and gun_no=? and tran_time=?")) {
            for (int i = 0; i < 32; i++) {
                // For i from 0 to 15 this reads content column 2 of row i; for 16 to 31 it reads
                // column 5 of row i-16.
                String s = detailTable.getItem(i % 16).getText(i < 16 ? 2 : 5);
                // Empty cells of non-varchar columns are sent as 0, so the int or numeric cast
                // succeeds.
                ps.setString(i + 1, s.length() == 0 && !columns.get(i + 4)[3].equals("varchar") ? "0" : s);
            }
            // Parameters 33 to 36 hold shift, island, gun and time, after the 32 field values.
            ps.setString(33, shiftCode);
            key(ps, 34);
            ps.executeUpdate();
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
            saveFailed(e);
        }
        // Runs whether or not the update succeeded, so the list shows what the database holds.
        rowList = computeTotals();
        refreshTotals();
    }

    // 商品明細一行寫回 d_tran_detl (無商品編號則刪除), 金額 = 數量 x 單價, 交易金額 = 各行合計
    void refreshRow(int row) {
        TableItem item = itemTable.getItem(row);
        String detl = tableName.replace("d_tran_", "d_tran_detl_");
        Connection con = AppContext.getLocalConnection();
        try (PreparedStatement del = con.prepareStatement("delete from " + detl + " where island=? and gun_no=? and tran_time=? and seq=cast(? as int)");
             PreparedStatement ins = con.prepareStatement("insert into " + detl + " (island,gun_no,tran_time,seq,tax_type,class,product_id,product_name,qty,price,amt,shift)"
                     + " values (?,?,?,cast(? as int),?,?,?,?,cast(? as numeric),cast(? as numeric),cast(? as int),?)")) {
            // An empty qty or price counts as 0. amt is their rounded product, so 3 times 12.5
            // gives 38, and amt is blanked when there is no product ID.
            double qty = item.getText(5).length() > 0 ? Double.parseDouble(item.getText(5)) : 0, price = item.getText(6).length() > 0 ? Double.parseDouble(item.getText(6)) : 0;
            item.setText(7, item.getText(3).length() > 0 ? String.valueOf(Math.round(qty * price)) : "");
            con.setAutoCommit(false);   // 舊行刪除與新行寫入一起, 寫入被拒則舊行保留
            // The old row at this seq is deleted first, so an edit replaces it and clearing the
            // product ID removes it.
            key(del, 1);
            del.setString(4, item.getText(0));
            del.executeUpdate();
            if (item.getText(3).length() > 0) {
                key(ins, 1);
                // Grid columns 0 to 7 bind to parameters 4 to 11. qty, price and amt (columns 5 to
                // 7) become 0 when empty, so their casts succeed.
                for (int c = 0; c < 8; c++) ins.setString(4 + c, c >= 5 && item.getText(c).length() == 0 ? "0" : item.getText(c));
                ins.setString(12, shiftCode);
                ins.executeUpdate();
            }
            con.commit();
        } catch (Exception e) {
            try { con.rollback(); } catch (Exception x) {}
            System.err.println(LogUtil.getClassName() + " : " + e);
            saveFailed(e);
            return;
        } finally {
            try { con.setAutoCommit(true); } catch (Exception x) {}
        }
        // When the edited row is the last one and its column 1 (tax_type) is filled, a new blank
        // row with the next seq is appended.
        if (row == itemTable.getItemCount() - 1 && item.getText(1).length() > 0)
            new TableItem(itemTable, SWT.NONE).setText(0, String.valueOf(Integer.parseInt(item.getText(0)) + 1));
        long sum = -1;
        // sum starts at -1, so with no amounts at all tran_amt is left alone; the first amount
        // resets it to 0 before adding. Item amounts 120 and 35 give 155.
        for (TableItem i : itemTable.getItems()) if (i.getText(7).length() > 0) sum = Math.max(sum, 0) + Long.parseLong(i.getText(7));
        // Row 0, column 2 of the field grid is position 4, tran_amt.
        if (sum >= 0) detailTable.getItem(0).setText(2, String.valueOf(sum));
        // refreshTable then writes the whole field grid, including the new tran_amt, and requeries
        // the list.
        refreshTable();
        summary = buildSummary();
        updateTotals();
    }

    // 寫入被拒: 提示, 欄位與商品明細重讀為資料庫所存
    private void saveFailed(Exception e) {
        SystemUtil.messageBox("存檔失敗\n\n" + e.getMessage());
        detailText = buildDetail();
        refreshDetail();
    }

    // 清單合計: 筆數, 交易金額, 實收
    String buildSummary() {
        long amt = 0, real = 0;
        for (int i = 0; i < rowList.size(); i++) {
            // Columns 4 and 5 are tran_amt and real_amt, parsed as whole numbers.
            amt += Long.parseLong(((String[]) rowList.get(i))[4]);
            real += Long.parseLong(((String[]) rowList.get(i))[5]);
        }
        return "筆數 " + rowList.size() + "\n交易金額 " + amt + "\n實收 " + real;
    }

    void refreshSummary() {
        summaryBox.setText(summary);
    }

    void updateTotals()      { refreshSummary(); }
    Vector computeTotals()   { return queryRows(); }
    void refreshTotals()     { reload(); }
    /**
     * Row 3 of the left half is position 7, ticket_amt. Parsing as double and casting truncates,
     * so 150.5 gives 150.
     */
    int getPaidTotal()       { return (int) Double.parseDouble(detailTable.getItem(3).getText(2)); }   // 已付: 油票

    // 購買發票區間 (inv_data s_invrange, 未作廢)
    private static Vector loadInvoiceRange() {
        Vector v = new Vector();
        // Read once when the editor opens; isInvoiceInRange tests against this snapshot.
        try (ResultSet rs = AppContext.getConnection().createStatement().executeQuery("select inv_start,inv_end from s_invrange where void_fg=0")) {
            while (rs.next()) v.addElement(new String[] { rs.getString(1), rs.getString(2) });
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
        return v;
    }

    static boolean isInvoiceInRange(String invoice, Vector range) {
        for (int i = 0; i < range.size(); i++) {
            String[] r = (String[]) range.get(i);
            // Plain string comparison works because invoice numbers share one fixed form:
            // AB00000020 lies between AB00000001 and AB00000050.
            if (invoice.compareTo(r[0]) >= 0 && invoice.compareTo(r[1]) <= 0) return true;
        }
        return false;
    }

    // 稅別: 應稅 (1 或 TX) 為 "TX"
    static String normalizeTaxType(String type) {
        // Trims first; "1" maps to TX and anything else is upper-cased, so tx also becomes TX.
        return type.trim().equals("1") ? "TX" : type.trim().toUpperCase();
    }

    // 商品編號的類別 (pos_data product)
    static String classOf(String productId) {
        try (PreparedStatement ps = AppContext.getPosConnection().prepareStatement("select class from product where product_id=?")) {
            ps.setString(1, productId);
            ResultSet rs = ps.executeQuery();
            // An unknown product or a failed query gives an empty string.
            return rs.next() ? rs.getString(1).trim() : "";
        } catch (Exception e) {
            return "";
        }
    }

    // 勾選的交易 {島別, 槍號, 時間} 改到同月份的 target 班別; 傳回筆數, 錯誤 -1
    int moveDetails(String target, Vector rows) {
        Connection con = AppContext.getLocalConnection();
        String detl = tableName.replace("d_tran_", "d_tran_detl_");
        int n = 0;
        try (PreparedStatement ps = con.prepareStatement("update " + tableName + " set shift=? where shift=? and island=? and gun_no=? and tran_time=?");
             PreparedStatement ps2 = con.prepareStatement("update " + detl + " set shift=? where island=? and gun_no=? and tran_time=?")) {
            con.setAutoCommit(false);   // 勾選的交易一起異動, 有一筆失敗則都不動
            for (int i = 0; i < rows.size(); i++) {
                String[] r = (String[]) rows.get(i);
                ps.setString(1, target);
                ps.setString(2, shiftCode);
                // The three key values fill parameters 3 to 5 of the transaction update and 2 to 4
                // of the item update. Item rows match without a shift, so every item row with that
                // island, gun and time moves.
                for (int j = 0; j < 3; j++) {
                    ps.setString(3 + j, r[j]);
                    ps2.setString(2 + j, r[j]);
                }
                ps2.setString(1, target);
                // Only transaction rows are counted in n.
                n += ps.executeUpdate();
                ps2.executeUpdate();
            }
            con.commit();
        } catch (Exception e) {
            try { con.rollback(); } catch (Exception x) {}
            System.err.println(LogUtil.getClassName() + " : " + e);
            // After the rollback, no row has moved.
            return -1;
        } finally {
            // Restores auto-commit whatever the outcome, so later statements on this connection
            // commit individually again.
            try { con.setAutoCommit(true); } catch (Exception x) {}
        }
        return n;
    }

    @Override
    public void run() {
    }
}
