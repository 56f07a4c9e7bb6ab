/*
 * Lists the e-invoice rolls of one island and panel for the period containing date, and lets
 * toolbar actions change each roll's status. loadRecords turns the inv_range_e_detl rows into
 * display rows, refresh redraws them, and applyRecords writes a new status for the given start and
 * end numbers. Both derive the period from date through period. The constructor loads the records
 * before building the window, then blocks in its own event loop until the window closes.
 */
package app.invoice;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

// 泵島電子發票捲號放行: 一島一面當期 (inv_data inv_range_e_detl) 各捲的狀態 (放行 4 / 不放行 0 / 取號(1) 1 / 取號(人工) 3)
public class PrintDialog implements Runnable {
    /**
     * Indexed by status code: codes 1, 3 and 4 have labels, while 0 and 2 show blank; loadRecords
     * shows any other code as its number.
     */
    static final String[] STATUS = { "", "取號(1)", "", "取號(人工)", "放行" };  // 狀態碼的顯示文字
    AppInit paintHelper = new AppInit();
    Shell   shell;
    Table   table;
    Vector<String[]> records;

    public PrintDialog(Shell parent, String date, String island, String panel) {
        records = loadRecords(date, island, panel);
        shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText("電子發票捲號放行 " + island + "島" + panel + "面");
        shell.setLayout(new GridLayout(1, false));
        Composite top = new Composite(shell, SWT.NONE);
        top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        top.setLayout(new GridLayout(1, false));
        top.addPaintListener(new CyanGradientPainter(this));
        Label title = new Label(top, SWT.NONE);
        title.setText(period(date) + " 期 " + island + "島 " + panel + "面 發票捲號");
        title.setFont(AppContext.fonts.getFont(14));
        table = new Table(shell, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setFont(AppContext.fonts.getFont(12));
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        for (String s : new String[] { "項次", "發票號碼起迄", "島別", "面別", "期別", "狀態" }) new TableColumn(table, SWT.NONE).setText(s);
        table.addListener(SWT.Selection, new ItemListRefresher(this));
        String[] labels = { "重新整理", "勾選", "取消勾選", "放行", "不放行", "取號(1)", "取號(人工)", "離開" };
        Composite composite = new Composite(shell, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        composite.setLayout(new GridLayout(labels.length, true));
        composite.addPaintListener(new BlueGradientPainter(this));
        ToolBar[] toolBars = new ToolBar[labels.length];
        for (int i = 0; i < labels.length; i++) {
            toolBars[i] = new ToolBar(composite, SWT.FLAT);
            toolBars[i].setFont(AppContext.fonts.getFont(12));
            ToolItem item = new ToolItem(toolBars[i], SWT.PUSH);
            item.setText(labels[i]);
            item.addSelectionListener(new ToolBarActionListener(this, toolBars, labels, i, date, island, panel, item));
        }
        shell.addListener(SWT.Traverse, new DetailEventFilter(this));
        refresh();
        shell.setSize(700, 450);
        shell.open();
        while (!shell.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
    }

    // 日期 yyyy/MM/dd 所屬的發票期別: 民國年 + 雙月
    static String period(String date) {
        int month = Integer.parseInt(date.substring(5, 7));
        // Years count from 1911, and odd months round up to the even month that ends the two-month
        // period: year 2012, month 3 gives 101 and 04, so "10104"; month 4 gives "10104" too.
        return String.format("%03d%02d", Integer.parseInt(date.substring(0, 4)) - 1911, month + month % 2);
    }

    // 重填表格
    void refresh() {
        table.removeAll();
        // Redraws from records only; records must be replaced from loadRecords before changed
        // statuses appear.
        for (String[] row : records) new TableItem(table, SWT.NONE).setText(row);
        for (TableColumn column : table.getColumns()) column.pack();
    }

    // 各捲: {項次, 起號-迄號末三碼 (14 字), 島別, 面別, 期別, 狀態}
    static Vector<String[]> loadRecords(String date, String island, String panel) {
        Vector<String[]> rows = new Vector<String[]>();
        try (PreparedStatement statement = AppContext.getConnection().prepareStatement(
                "select * from inv_range_e_detl where inv_date=? and island=? and panel=? order by inv_start")) {
            statement.setString(1, period(date));
            statement.setString(2, island);
            statement.setString(3, panel);
            ResultSet resultset = statement.executeQuery();
            while (resultset.next()) {
                int status = resultset.getInt("status");
                // Item numbers start at 1, taken from the row count. inv_end.substring(7) keeps
                // the characters after the seventh, so a 10-character end number contributes its
                // last 3 and the range text is 14 characters. A NULL status reads as 0 through
                // getInt and shows blank.
                rows.add(new String[] { String.valueOf(rows.size() + 1), resultset.getString("inv_start") + "-" + resultset.getString("inv_end").substring(7),
                        island, panel, resultset.getString("inv_date"), status >= 0 && status < STATUS.length ? STATUS[status] : String.valueOf(status) });
            }
        } catch (Exception e) {
            // On error, the rolls read so far are returned.
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
        return rows;
    }

    // 將勾選的各捲 (起號 starts[i], 迄號 ends[i]) 狀態改為 status
    static void applyRecords(String date, String island, String panel, String[] starts, String[] ends, int status) {
        // Rows are matched on the full start and end numbers, not on the shortened range text
        // shown in the table.
        try (PreparedStatement statement = AppContext.getConnection().prepareStatement(
                "update inv_range_e_detl set status=? where inv_date=? and island=? and panel=? and inv_start=? and inv_end=?")) {
            for (int i = 0; i < starts.length; i++) {
                // Null entries are skipped, so callers can leave positions null for rolls that
                // should not change.
                if (starts[i] == null || ends[i] == null) continue;
                statement.setInt(1, status);
                statement.setString(2, period(date));
                statement.setString(3, island);
                statement.setString(4, panel);
                statement.setString(5, starts[i]);
                statement.setString(6, ends[i]);
                statement.executeUpdate();
            }
        } catch (Exception e) {
            // An exception ends the loop, so entries after the failing one are not updated.
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
    }

    @Override
    public void run() {
    }
}
