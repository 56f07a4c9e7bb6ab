package app.invoice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
import org.eclipse.swt.widgets.Text;

// 班報明細編輯: 一個班別某類別 (商品金額…走字, 全部) 的交易 (d_tran_<yyyMM>), 勾選後可異動班別, 重新載入交易明細
public class EditTablePanel implements Runnable {
    Shell shell;
    Display display;
    Table table;
    Label infoLabel;
    Text detailBox, summaryBox;
    AppInit painter = new AppInit();
    String shiftCode, tableName, category, island, pumpNo, timeSlot;
    String filter = "", detailText = "", summaryText = "";
    Vector rowList = new Vector();
    int pageSize = 30;
    // 欄位定義 {序, 欄名, 標題, 型態, 長度} (顯示範圍用)
    Vector dataRows = new Vector();
    static final String[][] COLUMNS = { { "0", "island", "島別", "varchar", "2" }, { "1", "gun_no", "槍號", "varchar", "2" },
            { "2", "tran_time", "交易時間", "varchar", "19" }, { "3", "payment", "付款", "varchar", "3" }, { "4", "tran_amt", "交易金額", "int", "8" },
            { "5", "real_amt", "實收", "int", "8" }, { "6", "invoice", "發票號碼", "varchar", "10" } };

    public EditTablePanel(Shell parent, String shift, String category, String island) {
        this(parent, shift, category, island, "", "");
    }

    public EditTablePanel(Shell parent, String shift, String category, String island, String pump, String time) {
        this.shiftCode = shift;
        this.category = category;
        this.island = island;
        this.pumpNo = pump;
        this.timeSlot = time;
        this.tableName = "d_tran_" + (shift.length() >= 5 ? shift.substring(0, 5) : "");
        for (String[] c : COLUMNS) dataRows.addElement(c);
        display = Display.getDefault();
        shell = new Shell(parent, SWT.BORDER | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.APPLICATION_MODAL);
        shell.setText("班別 " + shift + " " + category + " 明細編輯");
        shell.setLayout(new GridLayout(2, false));
        shell.setSize(1000, 640);
        shell.setBackground(new Color(display, new RGB(255, 128, 64)));

        Composite bar = new Composite(shell, SWT.NONE);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        bar.setLayout(new GridLayout(7, false));
        bar.addPaintListener(new GradientPaintListener2(this));
        button(bar, "全選").addSelectionListener(new SelectAllListener(this));
        button(bar, "全不選").addSelectionListener(new ClearAllListener(this));
        button(bar, "反向選").addSelectionListener(new InvertSelectionListener(this));
        Vector keys = new Vector();
        for (int i = 0; i < 3; i++) keys.addElement(new String[] { COLUMNS[i][0], "" });
        button(bar, "顯示範圍").addSelectionListener(new FilterQueryListener(this, keys));
        button(bar, "重新載入交易明細").addSelectionListener(new ReloadListener(this));
        button(bar, "異動班別").addSelectionListener(new ShiftMoveListener(this));
        button(bar, "離開").addListener(SWT.Selection, e -> shell.close());

        infoLabel = new Label(shell, SWT.NONE);
        infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        table = new Table(shell, SWT.CHECK | SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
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
        detailBox = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
        detailBox.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        summaryBox = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY);
        summaryBox.setLayoutData(new GridData(320, 80));

        load();
        reload();
        detailText = buildDetail();
        refreshDetail();
        summaryText = buildSummary();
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

    // 讀取進度視窗, 由 PanelHolder/ReportLoader2 依類別讀入 rowList
    private void load() {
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
        String where = condition(category).replace("%d", tableName.replace("d_tran_", "d_tran_detl_")).replace("%t", tableName);
        String sql = "select island,gun_no,tran_time,payment,tran_amt,real_amt,invoice from " + tableName + " where shift=? and void<=1 and " + where
                + (filter.length() > 0 ? " and " + filter : "") + " order by island,gun_no,tran_time";
        try (PreparedStatement ps = AppContext.getLocalConnection().prepareStatement(sql)) {
            ps.setString(1, shiftCode);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String[] row = new String[7];
                for (int i = 0; i < 7; i++) row[i] = rs.getString(i + 1).trim();
                v.addElement(row);
            }
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
        if (pb != null && !pb.isDisposed()) pb.setSelection(90);
        return v;
    }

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
    Vector queryRows()                         { return query(category, null); }

    void reload() {
        table.clearAll();
        table.setItemCount(rowList.size());
    }

    // 選取交易 (島別, 槍號, 時間) 的內容與商品明細
    String buildDetail() {
        StringBuilder sb = new StringBuilder();
        Connection con = AppContext.getLocalConnection();
        String detl = tableName.replace("d_tran_", "d_tran_detl_");
        try (PreparedStatement ps = con.prepareStatement("select * from " + tableName + " where shift=? and island=? and gun_no=? and tran_time=?");
             PreparedStatement ps2 = con.prepareStatement("select class,product_name,qty,price,amt from " + detl + " where island=? and gun_no=? and tran_time=? order by seq")) {
            ps.setString(1, shiftCode);
            ps.setString(2, island);
            ps.setString(3, pumpNo);
            ps.setString(4, timeSlot);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                for (String f : new String[] { "tran_amt", "real_amt", "discount131", "discount", "ticket_amt", "notax", "payment", "tran_tp", "cust_id", "card_no", "invoice" })
                    sb.append(f).append(" : ").append(rs.getString(f).trim()).append("\n");
            }
            ps2.setString(1, island);
            ps2.setString(2, pumpNo);
            ps2.setString(3, timeSlot);
            ResultSet rs2 = ps2.executeQuery();
            while (rs2.next())
                sb.append(rs2.getString(1)).append(" ").append(rs2.getString(2).trim()).append(" ").append(rs2.getString(3)).append(" x ").append(rs2.getString(4)).append(" = ").append(rs2.getInt(5)).append("\n");
        } catch (Exception e) {
            if (tableName.length() > 7) System.err.println(LogUtil.getClassName() + " : " + e);
        }
        return sb.toString();
    }

    void refreshDetail() {
        detailBox.setText(detailText);
    }

    // 清單合計: 筆數, 交易金額, 實收
    String buildSummary() {
        long amt = 0, real = 0;
        for (int i = 0; i < rowList.size(); i++) {
            amt += Long.parseLong(((String[]) rowList.get(i))[4]);
            real += Long.parseLong(((String[]) rowList.get(i))[5]);
        }
        return "筆數 " + rowList.size() + "\n交易金額 " + amt + "\n實收 " + real;
    }

    void refreshSummary() {
        summaryBox.setText(summaryText);
    }

    // 勾選的交易 {島別, 槍號, 時間} 改到同月份的 target 班別; 傳回筆數, 錯誤 -1
    int moveDetails(String target, Vector rows) {
        Connection con = AppContext.getLocalConnection();
        String detl = tableName.replace("d_tran_", "d_tran_detl_");
        int n = 0;
        try (PreparedStatement ps = con.prepareStatement("update " + tableName + " set shift=? where shift=? and island=? and gun_no=? and tran_time=?");
             PreparedStatement ps2 = con.prepareStatement("update " + detl + " set shift=? where island=? and gun_no=? and tran_time=?")) {
            for (int i = 0; i < rows.size(); i++) {
                String[] r = (String[]) rows.get(i);
                ps.setString(1, target);
                ps.setString(2, shiftCode);
                for (int j = 0; j < 3; j++) {
                    ps.setString(3 + j, r[j]);
                    ps2.setString(2 + j, r[j]);
                }
                ps2.setString(1, target);
                n += ps.executeUpdate();
                ps2.executeUpdate();
            }
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
            return -1;
        }
        return n;
    }

    @Override
    public void run() {
    }
}
