/*
 * Shows the wash transactions in d_wash_tran that are not voided in a modal SWT table, with
 * toolbar actions to add and void them. The rows definitions drive the flow: their column names
 * choose what reloadData reads, their titles become the headers, and every array in data follows
 * the same order, so refresh can pass it straight to a TableItem. Reads use the wash connection,
 * while addRecord and deleteRecords use the write connection. The constructor blocks in its own
 * event loop until the window is closed.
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

// 洗車交易資料: inv_data d_wash_tran 未作廢的各筆; 工具列 (ToolbarActionListener2) 整理, 翻頁, 新增, 快速作廢, 作廢, 異動班別
public class InvoiceWindow implements Runnable {
    // 欄位定義: [0] 種類, [1] 資料欄, [2] 標題, [4] 長度, [6] 可輸入字元, [8] 表格欄
    Vector<String[]> rows = new Vector<String[]>();
    Vector<String[]> data;
    Shell  shell;
    Table  table;
    int    currentIndex = 0, pageSize = 20;
    String printer = "新增洗車交易";

    public InvoiceWindow(Shell parent) {
        // These must be added before reloadData runs, because it sizes each row and picks column
        // names from this list; entry 3 (amt) is the one addRecord binds as an integer.
        rows.add(new String[] { "", "invoice", "發票號碼", "", "10", "", "upper", "", "0" });
        rows.add(new String[] { "shift", "shift", "班別", "", "9", "", "0123456789_B", "", "1" });
        rows.add(new String[] { "", "tran_time", "交易時間", "", "19", "", "0123456789/: ", "", "2" });
        rows.add(new String[] { "", "amt", "金額", "", "6", "", "0123456789", "", "3" });
        rows.add(new String[] { "", "mark", "備註", "", "20", "", "", "", "4" });
        data = reloadData();
        shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX);
        shell.setText("洗車交易資料");
        shell.setLayout(new GridLayout(1, false));
        table = new Table(shell, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION | SWT.MULTI);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setFont(AppContext.fonts.getFont(12));
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        for (String[] row : rows) new TableColumn(table, SWT.NONE).setText(row[2]);
        String[] labels = { "整理", "上頁", "下頁", "最前端", "最末端", "新增", "快速作廢", "作廢", "異動班別", "離開" };
        Composite composite = new Composite(shell, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        composite.setLayout(new GridLayout(labels.length, true));
        ToolBar[] toolBars = new ToolBar[labels.length];
        for (int i = 0; i < labels.length; i++) {
            toolBars[i] = new ToolBar(composite, SWT.FLAT);
            toolBars[i].setFont(AppContext.fonts.getFont(12));
            ToolItem item = new ToolItem(toolBars[i], SWT.PUSH);
            item.setText(labels[i]);
            item.addSelectionListener(new ToolbarActionListener2(this, toolBars, labels, item, "洗車交易資料"));
        }
        shell.addListener(SWT.Traverse, new EscapeTraverseFilter(this));
        refresh();
        shell.setSize(800, 500);
        shell.open();
        while (!shell.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
    }

    // 未作廢的各筆, 依班別與交易時間
    Vector<String[]> reloadData() {
        Vector<String[]> list = new Vector<String[]>();
        // Rows come back ordered by shift, then transaction time; on any error the rows read so
        // far, possibly none, are returned and the message goes to stderr.
        try (PreparedStatement statement = AppContext.getWashConnection().prepareStatement("select * from d_wash_tran where void=0 order by shift, tran_time")) {
            ResultSet resultset = statement.executeQuery();
            while (resultset.next()) {
                String[] row = new String[rows.size()];
                for (int i = 0; i < row.length; i++) row[i] = resultset.getString(rows.get(i)[1]);
                list.add(row);
            }
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
        return list;
    }

    void refresh() {
        table.removeAll();
        // Redraws only from data, so changes made in the database appear only after data is
        // reassigned from reloadData.
        for (String[] row : data) new TableItem(table, SWT.NONE).setText(row);
        arrange(table);
    }

    // 整理: 欄寬依內容
    void arrange(Table t) {
        for (TableColumn column : t.getColumns()) column.pack();
    }

    boolean addRecord(Vector<String> values) {
        try (PreparedStatement statement = AppContext.getWriteConnection().prepareStatement(
                "insert into d_wash_tran (invoice,shift,tran_time,amt,mark) values (?,?,?,?,?)")) {
            // values must be ordered invoice, shift, tran_time, amt, mark; index 3 goes through
            // Integer.parseInt, so a blank or non-numeric amount throws, is caught below, and the
            // method returns false with nothing inserted.
            for (int i = 0; i < 5; i++) {
                if (i == 3) statement.setInt(4, Integer.parseInt(values.get(3)));
                else statement.setString(i + 1, values.get(i));
            }
            // True only when exactly one row was inserted.
            return statement.executeUpdate() == 1;
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
            return false;
        }
    }

    // 作廢勾選的各筆 (發票號碼, 班別)
    boolean deleteRecords(Vector<String[]> records) {
        // Matching void=0 leaves rows that are already voided untouched, so the mark suffix is not
        // appended a second time; record[0] is the invoice number and record[1] the shift.
        try (PreparedStatement statement = AppContext.getWriteConnection().prepareStatement(
                "update d_wash_tran set void=1, mark=mark||' 站務作廢' where invoice=? and shift=? and void=0")) {
            for (String[] record : records) {
                statement.setString(1, record[0]);
                statement.setString(2, record[1]);
                statement.executeUpdate();
            }
            // True once every record has been sent, whether or not any row matched; an exception
            // stops at the failing record and gives false.
            return true;
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
            return false;
        }
    }

    @Override
    public void run() {
    }
}
