/*
 * Shows every row of a POS report table for one key in a modal, resizable grid whose columns come
 * from the result set's column names. A seven-character month selects rows whose rpt_date starts
 * with a year-and-month prefix in the ROC calendar. Otherwise the user picks one of the table's
 * distinct shift values through ChoiceDialog. The constructor runs its own event loop, so it
 * returns only after the window closes, or earlier on cancel, no data or error.
 */
package app.invoice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

// 3S 班報表瀏覽: 選一班 (日報統計表則依傳入的月份 "yyyy-MM") 後列出該報表 (pos_data 資料表 table) 的各列
public class ShiftReport implements Runnable {

    public ShiftReport(Shell parent, String title, Connection con, String table, String mark, String month) {
        String key, where;
        Shell shell;
        try {
            // Only exactly seven characters take the daily path; anything else, "" included, goes
            // to shift selection. A null month throws, and the catch below only logs it.
            if (month.length() == 7) { // 日報: rpt_date 為民國 yyyMMdd
                // Subtracts 1911 from the four-digit year, zero-pads the result to three digits,
                // then appends the two month digits and % for the LIKE match.
                key = String.format("%03d", Integer.parseInt(month.substring(0, 4)) - 1911) + month.substring(5, 7) + "%";
                where = " where rpt_date like ?";
            } else { // 選班別
                Vector<String> shifts = new Vector<String>();
                try (Statement statement = con.createStatement();
                     ResultSet resultset = statement.executeQuery("select distinct shift from " + table + " order by 1 desc")) {
                    while (resultset.next()) shifts.add(resultset.getString(1));
                }
                // An empty table gets an information box instead of an empty list, and no window
                // is built.
                if (shifts.isEmpty()) {
                    MessageBox box = new MessageBox(parent, SWT.OK | SWT.ICON_INFORMATION);
                    box.setText("提示訊息");
                    box.setMessage(title + "\n\n查無資料");
                    box.open();
                    return;
                }
                new ChoiceDialog(parent, title + " 選擇班別", shifts.toArray(new String[0]));
                // choice is 1-based with 0 for cancel. Choice 1 picks the newest shift because the
                // list is sorted descending.
                if (AppContext.queryState.choice == 0) return; // 取消
                key = shifts.get(AppContext.queryState.choice - 1);
                where = " where shift = ?";
            }
            shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX);
            // Removing % leaves the bare month prefix or shift in the title.
            shell.setText(title + " " + key.replace("%", ""));
            shell.setLayout(new FillLayout());
            Table grid = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
            grid.setHeaderVisible(true);
            grid.setLinesVisible(true);
            grid.setFont(AppContext.fonts.getFont(11));
            // The table name is joined into the SQL text, while key binds to the one parameter of
            // either where clause.
            try (PreparedStatement statement = con.prepareStatement("select * from " + table + where + " order by 1")) {
                statement.setString(1, key);
                ResultSet resultset = statement.executeQuery();
                ResultSetMetaData meta = resultset.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) new TableColumn(grid, SWT.NONE).setText(meta.getColumnName(i));
                while (resultset.next()) {
                    TableItem item = new TableItem(grid, SWT.NONE);
                    // String.valueOf turns a null column into the text "null".
                    for (int i = 1; i <= meta.getColumnCount(); i++) item.setText(i - 1, String.valueOf(resultset.getString(i)));
                }
            }
            for (TableColumn column : grid.getColumns()) column.pack();
            shell.setSize(800, 500);
            shell.open();
        } catch (Exception e) {
            // Any failure, including one in the nested shift query, is only logged with the table
            // name.
            System.err.println("ShiftReport " + table + " : " + e);
            return;
        }
        // shell is assigned only on the successful path, which is why the loop sits after the try.
        // Every early return skips it.
        while (!shell.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
    }

    @Override
    public void run() {
    }
}
