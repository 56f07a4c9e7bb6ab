/*
 * Edits one shift's per-nozzle meter readings one island at a time and keeps d_gun_shift in step
 * with them. loadMeters merges the nozzles configured in the POS database with the saved readings
 * into meterRows, compute derives the issued and final columns, and refresh shows the rows of the
 * static island plus a total row. updateCell saves edited rows, rewrites the island's d_gun_shift
 * amounts, reloads and redraws. The transfer methods fill current or previous readings from the
 * original meters or from received transactions, and they save nothing unless every lookup
 * succeeds.
 */
package app.invoice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.TreeMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

// 油槍錶 (各島油槍累計值): 一個班別一島各槍的前班/本班金額及數量累計值 (inv_data d_gun_acc) 與補正值;
// 金額 (本班-前班+補正) 即該槍的 d_gun_shift.amt_real. 轉入累計值: 由原始槍號累計錶 (pos_data gun_total 金額, shift_01_gun 公升) 載入;
// 轉入油槍: 以本班油槍接收值 (d_tran_detl_<yyyMM> 主油 class 101) 推算
public class FetchAllTask implements Runnable {
    /**
     * Column order is the layout of every row array: 0 key, 1 product, 2/3 previous/current
     * amount, 4 issued amount, 5/6 previous/current quantity, 7 issued quantity, 8/9 adjustments,
     * 10/11 final amount and quantity.
     */
    static final String[] TITLES = { "II-GG", "油品", "前班金額累計值", "本班金額累計值", "發出金額", "前班數量累計值", "本班數量累計值", "發出數量",
            "金額補正值", "數量補正值", "金額", "數量" };
    /**
     * Columns summed in the total row: issued, adjustments and final values.
     */
    static final int[] SUMS = { 4, 7, 8, 9, 10, 11 };
    /**
     * Static, so the island chosen here is shared with every other instance and with code that
     * reads FetchAllTask.island.
     */
    static String island = "01";
    static Shell activeShell;
    Shell shell;
    Display display;
    Table table;
    int pageSize = 20;
    Vector meterRows = new Vector();

    public FetchAllTask(Shell parent, String shift, int islandCount, String island) {
        FetchAllTask.island = island;
        display = Display.getDefault();
        shell = new Shell(parent, SWT.BORDER | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.APPLICATION_MODAL);
        shell.setText("班別 " + shift + " 各島油槍累計值");
        shell.setLayout(new GridLayout(1, false));
        shell.setSize(1200, 640);
        shell.setBackground(new Color(display, new RGB(255, 128, 64)));
        // The listener classes in this constructor receive this instance so that they can reach
        // its table, rows and island.
        shell.addListener(SWT.Traverse, new SelectionDetailFilter(this));

        Composite top = new Composite(shell, SWT.NONE);
        top.setLayout(new GridLayout(2, false));
        new Label(top, SWT.NONE).setText("島別");
        Combo islands = new Combo(top, SWT.READ_ONLY);
        // The range runs to the larger of islandCount and the given island, so the current island
        // is always listed; a non-numeric island makes parseInt throw.
        for (int i = 1; i <= Math.max(islandCount, Integer.parseInt(island)); i++) islands.add(CommonUtil.padNumber(i, 2));
        islands.setText(island);
        // Switching islands only redraws from meterRows; no reload is needed because loadMeters
        // holds every island.
        islands.addListener(SWT.Selection, e -> {
            FetchAllTask.island = islands.getText();
            refresh();
        });

        table = meterTable(shell, SWT.CHECK);
        table.getColumn(0).addListener(SWT.Selection, new ToggleAllItemsListener(this));
        table.addListener(SWT.MouseDown, new TableCellClickHandler(this, shift));

        String[] items = { "整理", "上頁", "下頁", "最前端", "最末端", "累計值表", "轉入累計值", "轉入油槍", "說明", "離開" };
        String[] images = { "Reflush", "Page_up", "Page_down", "Page_top", "Page_bott", "Meter24X24", "Recal", "Oil_change", "Help", "Quit" };
        Composite bar = new Composite(shell, SWT.NONE);
        bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        bar.setLayout(new GridLayout(items.length, true));
        for (int i = 0; i < items.length; i++) {
            ToolBar toolBar = new ToolBar(bar, SWT.FLAT);
            toolBar.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true));
            toolBar.setFont(AppContext.fonts.getFont(12));
            ToolItem item = new ToolItem(toolBar, SWT.PUSH);
            item.setText(items[i]);
            item.setImage(AppContext.images.getImage(images[i]));
            item.addSelectionListener(new ToolActionHandler(this, item, shift));
        }

        // Rows are loaded after the toolbar is built and before the window opens; the loop below
        // blocks until the window is disposed.
        meterRows = loadMeters(shift);
        refresh();
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
    }

    // 油槍錶欄位的表格 (油槍錶與累計值表)
    static Table meterTable(Shell shell, int style) {
        Table table = new Table(shell, style | SWT.BORDER | SWT.FULL_SELECTION);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setFont(AppContext.fonts.getFont(11));
        for (int i = 0; i < TITLES.length; i++) {
            // The key and product columns are left-aligned and the numeric columns right-aligned.
            TableColumn column = new TableColumn(table, i < 2 ? SWT.LEFT : SWT.RIGHT);
            column.setText(TITLES[i]);
            column.setWidth(i == 0 ? 90 : i == 1 ? 110 : 95);
        }
        return table;
    }

    static BigDecimal num(String s) {
        // Blank text counts as zero; any other non-numeric text makes BigDecimal throw
        // NumberFormatException.
        return new BigDecimal(s.trim().length() == 0 ? "0" : s.trim());
    }

    // 發出 = 本班 - 前班, 金額/數量 = 發出 + 補正
    static String[] compute(String[] r) {
        // Works in place and returns the same array, e.g. previous 1000, current 1500, adjustment
        // 20 gives issued 500 and amount 520.
        r[4] = num(r[3]).subtract(num(r[2])).toPlainString();
        r[7] = num(r[6]).subtract(num(r[5])).toPlainString();
        r[10] = num(r[4]).add(num(r[8])).toPlainString();
        r[11] = num(r[7]).add(num(r[9])).toPlainString();
        return r;
    }

    // 列首為 prefix 的各列合計 (發出, 補正, 金額, 數量)
    static String[] total(String label, Vector rows, String prefix) {
        String[] t = new String[TITLES.length];
        java.util.Arrays.fill(t, "");
        t[0] = label;
        // Every column outside SUMS stays blank, apart from the label in column 0.
        for (int c : SUMS) {
            BigDecimal sum = BigDecimal.ZERO;
            for (int i = 0; i < rows.size(); i++)
                if (((String[]) rows.get(i))[0].startsWith(prefix)) sum = sum.add(num(((String[]) rows.get(i))[c]));
            t[c] = sum.toPlainString();
        }
        return t;
    }

    // 班別各島各槍: pos_data set_island 的槍 (油品名稱) 與 d_gun_acc 的累計值
    static Vector loadMeters(String shift) {
        // Keys are "island-gun", so the TreeMap orders rows by island and then by gun.
        TreeMap<String, String[]> rows = new TreeMap<String, String[]>();
        try (PreparedStatement ps = AppContext.getPosConnection().prepareStatement("select s.island,s.gun_no,coalesce(p.name,'') from set_island s left join product p on p.product_id=s.productno");
             PreparedStatement ps2 = AppContext.getConnection().prepareStatement("select island,gun_no,amt_before,amt_now,qty_before,qty_now,amt_adj,qty_adj from d_gun_acc where shift=?")) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String key = rs.getString(1).trim() + "-" + rs.getString(2).trim();
                // Each configured nozzle starts with zero readings, so it still appears when the
                // shift has no saved values.
                rows.put(key, compute(new String[] { key, rs.getString(3).trim(), "0", "0", "", "0", "0", "", "0", "0", "", "" }));
            }
            ps2.setString(1, shift);
            rs = ps2.executeQuery();
            while (rs.next()) {
                String key = rs.getString(1).trim() + "-" + rs.getString(2).trim();
                // A saved row keeps the product name from the configuration, or is blank when the
                // nozzle is not configured, and replaces the seeded row.
                String[] r = { key, rows.containsKey(key) ? rows.get(key)[1] : "", rs.getString(3), rs.getString(4), "", rs.getString(5), rs.getString(6), "",
                        rs.getString(7), rs.getString(8), "", "" };
                rows.put(key, compute(r));
            }
        } catch (Exception e) {
            // A failure is only logged, and the rows gathered up to that point are returned.
            System.err.println(LogUtil.getClassName() + ".loadMeters : " + e);
        }
        return new Vector(rows.values());
    }

    // 本島各槍與合計列
    void refresh() {
        // The top index is restored after rebuilding so that the scroll position survives a
        // refresh.
        int top = table.getTopIndex();
        table.removeAll();
        for (int i = 0; i < meterRows.size(); i++) {
            String[] r = (String[]) meterRows.get(i);
            // The trailing dash keeps, e.g., island "01" from matching keys that begin "010".
            if (r[0].startsWith(island + "-")) new TableItem(table, SWT.NONE).setText(r);
        }
        TableItem sum = new TableItem(table, SWT.NONE);
        sum.setText(total("合計", meterRows, island + "-"));
        sum.setBackground(new Color(display, new RGB(255, 255, 208)));
        table.setTopIndex(top);
    }

    // 編輯後的槍號列存入 d_gun_acc 與 d_gun_shift, 重新載入
    void updateCell(Table table, String shift, String nozzle) {
        for (TableItem item : table.getItems()) {
            // Column 0 must equal the full key, e.g. "01-03" for island 01 and nozzle 03.
            if (!item.getText(0).equals(island + "-" + nozzle)) continue;
            String[] r = new String[TITLES.length];
            for (int i = 0; i < r.length; i++) r[i] = item.getText(i);
            try {
                // A bad value shows an error box, but the island is still rewritten and reloaded,
                // so the table falls back to the stored values.
                save(shift, compute(r));
            } catch (Exception e) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText("");
                box.setMessage("輸入錯誤 : " + e.getMessage());
                box.open();
            }
        }
        // The whole island is rewritten in d_gun_shift, not just the edited nozzle.
        resetAccumulated(shift, island);
        meterRows = loadMeters(shift);
        refresh();
    }

    static void save(String shift, String[] r) throws Exception {
        try (PreparedStatement ps = AppContext.getConnection().prepareStatement("insert into d_gun_acc values (?,?,?,?,?,?,?,?,?) on conflict (shift,island,gun_no) do update set "
                + "amt_before=excluded.amt_before,amt_now=excluded.amt_now,qty_before=excluded.qty_before,qty_now=excluded.qty_now,amt_adj=excluded.amt_adj,qty_adj=excluded.qty_adj")) {
            ps.setString(1, shift);
            // Island and gun are cut from fixed positions of the key, so each is taken as two
            // characters around the dash.
            ps.setString(2, r[0].substring(0, 2));
            ps.setString(3, r[0].substring(3, 5));
            // Only the six entered columns are stored; the issued and final columns are recomputed
            // on every load.
            int[] columns = { 2, 3, 5, 6, 8, 9 };
            for (int i = 0; i < columns.length; i++) ps.setBigDecimal(4 + i, num(r[columns[i]]));
            ps.executeUpdate();
        }
    }

    // 本島各槍金額寫入 d_gun_shift; 班報對帳回來時重算摘要
    static void resetAccumulated(String shift, String island) {
        // amt_real is computed in SQL by the same rule compute uses for the amount column.
        try (PreparedStatement ps = AppContext.getConnection().prepareStatement("insert into d_gun_shift select shift,island,gun_no,amt_now-amt_before+amt_adj from d_gun_acc "
                + "where shift=? and island=? on conflict (shift,island,gun_no) do update set amt_real=excluded.amt_real")) {
            ps.setString(1, shift);
            ps.setString(2, island);
            ps.executeUpdate();
            // The flag is set only after the update succeeds.
            ShiftReport2.setHelpOpen(true);
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + ".resetAccumulated : " + e);
        }
    }

    static boolean transferAccumulated(String shift, Vector guns, boolean idleOnly) { return transfer(shift, guns, idleOnly, 0); }
    static boolean transferAccumulatedAdjust(String shift, Vector guns, boolean idleOnly) { return transfer(shift, guns, idleOnly, 1); }
    static boolean transferNozzle(String shift, Vector guns, boolean idleOnly) { return transfer(shift, guns, idleOnly, 2); }
    static boolean transferNozzleAdjust(String shift, Vector guns, boolean idleOnly) { return transfer(shift, guns, idleOnly, 3); }

    // mode 0 本班=原始累計錶, 1 前班=前一班原始累計錶, 2 本班=前班+本班油槍接收值, 3 前班=本班-本班油槍接收值;
    // 只轉補正值皆=0 的槍; idleOnly 時只轉發出金額及數量皆≦0 的槍. 缺原始錶或接收值為失敗 (不寫入)
    private static boolean transfer(String shift, Vector guns, boolean idleOnly, int mode) {
        // Works from freshly loaded rows, not from what the table shows.
        Vector rows = loadMeters(shift);
        Vector<String[]> changed = new Vector<String[]>();
        try {
            for (int i = 0; i < guns.size(); i++) {
                String[] gun = (String[]) guns.get(i);
                for (int j = 0; j < rows.size(); j++) {
                    String[] r = (String[]) rows.get(j);
                    // Each gun is an {island, gun} pair; rows with any non-zero adjustment are
                    // left alone.
                    if (!r[0].equals(gun[0] + "-" + gun[1]) || num(r[8]).signum() != 0 || num(r[9]).signum() != 0) continue;
                    if (idleOnly && (num(r[4]).signum() > 0 || num(r[7]).signum() > 0)) continue;
                    BigDecimal[] v = mode < 2 ? original(shift, gun, mode == 0) : received(shift, gun);
                    // Returning here, before the save loop, means one failed lookup writes
                    // nothing.
                    if (v == null) return false;
                    // Even modes write current readings (a = 3, q = 6) from the previous ones
                    // (base = 2); odd modes write previous readings (a = 2, q = 5) from the
                    // current ones (base = 3).
                    int a = mode % 2 == 0 ? 3 : 2, q = a + 3, base = mode % 2 == 0 ? 2 : 3;
                    // E.g. mode 3 with a current amount of 1500 and 480 received gives a previous
                    // amount of 1020; mode 2 with a previous amount of 1000 gives 1480.
                    r[a] = (mode < 2 ? v[0] : mode == 2 ? num(r[base]).add(v[0]) : num(r[base]).subtract(v[0])).toPlainString();
                    r[q] = (mode < 2 ? v[1] : mode == 2 ? num(r[base + 3]).add(v[1]) : num(r[base + 3]).subtract(v[1])).toPlainString();
                    changed.add(r);
                }
            }
            // If a save fails partway, the rows saved before it stay written and false is
            // returned.
            for (String[] r : changed) save(shift, r);
            return true;
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + ".transfer : " + e);
            return false;
        }
    }

    // 原始槍號累計錶 {金額, 公升}: 本班 (thisShift) 或前一班的 gun_total.total 與 shift_01_gun.end_total
    static BigDecimal[] original(String shift, String[] gun, boolean thisShift) throws Exception {
        try (PreparedStatement ps = AppContext.getPosConnection().prepareStatement("select g.total,coalesce(s.end_total,0) from gun_total g left join shift_01_gun s "
                + "on s.shift=g.shift and s.island=g.island and s.gun_no=g.gun_no where g.island=? and g.gun_no=? and g.shift" + (thisShift ? "=" : "<") + "? order by g.shift desc limit 1")) {
            ps.setString(1, gun[0]);
            ps.setString(2, gun[1]);
            ps.setString(3, shift);
            ResultSet rs = ps.executeQuery();
            // The amount is rounded to a whole number, e.g. 1234.5 becomes 1235; a missing
            // shift_01_gun row gives quantity 0, while a missing gun_total row gives null.
            return rs.next() ? new BigDecimal[] { rs.getBigDecimal(1).setScale(0, RoundingMode.HALF_UP), rs.getBigDecimal(2) } : null;
        }
    }

    // 本班油槍接收值 {金額, 數量}: 該月交易明細的主油 (class 101)
    static BigDecimal[] received(String shift, String[] gun) throws Exception {
        Connection conn = AppContext.getConnection();
        // The detail table is named from the first five characters of the shift.
        String detl = "d_tran_detl_" + shift.substring(0, 5);
        // A missing table returns null, which makes the transfer fail.
        if (!LogUtil.tableExists(conn, detl)) return null;
        try (PreparedStatement ps = conn.prepareStatement("select coalesce(sum(amt),0),coalesce(sum(qty),0) from " + detl + " where shift=? and island=? and gun_no=? and class='101'")) {
            ps.setString(1, shift);
            ps.setString(2, gun[0]);
            ps.setString(3, gun[1]);
            ResultSet rs = ps.executeQuery();
            // The aggregate always returns one row, so a nozzle with no transactions gets zeros,
            // not a failure.
            rs.next();
            return new BigDecimal[] { rs.getBigDecimal(1), rs.getBigDecimal(2) };
        }
    }

    // 說明視窗 (藍框, 離開)
    void showHelp(Shell parent) {
        // The help shell is kept in the static activeShell, and its own event loop blocks until it
        // closes.
        activeShell = new Shell(parent, SWT.BORDER | SWT.APPLICATION_MODAL);
        activeShell.setLayout(new GridLayout(1, false));
        activeShell.setText("油槍錶說明");
        activeShell.addPaintListener(new BorderPaintListener2(this, activeShell, display));
        Label text = new Label(activeShell, SWT.NONE);
        text.setFont(AppContext.fonts.getFont(11));
        text.setText("各島油槍累計值 (選島別)\n\n"
                + "點選 前班/本班 金額及數量累計值, 金額及數量補正值 可修改 (主管授權), 按 Enter 存入, Esc 取消\n"
                + "發出 = 本班 - 前班, 金額及數量 = 發出 + 補正, 金額計入班報主油金額\n"
                + "點選 II-GG 欄名: 全部反向勾選\n\n"
                + "轉入累計值: 勾選的槍號由原始槍號累計錶 (3S 電子錶) 載入本班或前班累計值\n"
                + "轉入油槍: 勾選的槍號以本班油槍接收值 (交易明細主油) 推算本班或前班累計值\n"
                + "   補正金額數量皆 = 0 的槍號方可轉入; 發出金額及數量皆需≦0 的方式只轉未發出的槍號\n"
                + "累計值表: 各島電子錶累計值\n"
                + "班別或油槍已結帳者不得編輯");
        String[] texts = { "離開" };
        ToolBar[] toolBars = new ToolBar[texts.length];
        for (int i = 0; i < texts.length; i++) {
            toolBars[i] = new ToolBar(activeShell, SWT.FLAT);
            toolBars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
            ToolItem item = new ToolItem(toolBars[i], SWT.PUSH);
            item.setText(texts[i]);
            item.setImage(AppContext.images.getImage("Quit"));
            item.addSelectionListener(new ToolBarEnabler(this, toolBars, texts, item));
        }
        activeShell.pack();
        // Placed 100 pixels right of and below the main window.
        activeShell.setLocation(shell.getLocation().x + 100, shell.getLocation().y + 100);
        activeShell.open();
        while (!activeShell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
    }

    /**
     * All the work happens in the constructor; run has an empty body.
     */
    @Override
    public void run() {
    }
}
