/*
 * Shows a modal list of every row of a named table from the application connection, ordered by its
 * first column, with the row whose first column equals the current value preselected. The
 * constructor clears the shared results list, builds columns from the result metadata and one item
 * per row, then blocks in an event loop until the shell closes. Picking is left to the mouse
 * listener attached to the table.
 */
package ui;

import app.invoice.AppContext;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

// 代碼選取視窗: 列出資料表的各列, 單擊一列後其各欄文字留在 AppContext.queryState.results
public class TableHost implements Runnable {
    Shell shell;
    Table table;

    public TableHost(Shell parent, String title, String tableName, String current) {
        AppContext.queryState.results.clear();
        shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText(title.length() > 0 ? title : tableName);
        shell.setLayout(new FillLayout());
        table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setFont(AppContext.fonts.getFont(11));
        try (Statement statement = connection().createStatement()) {
            // "order by 1" sorts on the first column, the same column compared with current below.
            ResultSet resultset = statement.executeQuery("select * from " + tableName + " order by 1");
            ResultSetMetaData meta = resultset.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) new TableColumn(table, SWT.NONE).setText(meta.getColumnName(i));
            while (resultset.next()) {
                TableItem item = new TableItem(table, SWT.NONE);
                // String.valueOf turns an SQL NULL into the text "null" rather than an empty cell.
                for (int i = 1; i <= meta.getColumnCount(); i++) item.setText(i - 1, String.valueOf(resultset.getString(i)));
                // An empty current value selects nothing, and when first-column values repeat, the
                // last match stays selected.
                if (current.length() > 0 && current.equals(resultset.getString(1))) table.setSelection(item);
            }
        } catch (Exception e) {
            // After any failure the dialog still opens, showing whatever columns and rows were
            // added before it.
            System.err.println("TableHost : " + e);
        }
        for (TableColumn column : table.getColumns()) column.pack();
        table.addListener(SWT.MouseDown, new TableClickListener(this));
        shell.setSize(600, 400);
        shell.open();
        while (!shell.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
    }

    /**
     * Protected so that a subclass can supply another connection; it is called once per dialog.
     */
    protected java.sql.Connection connection() { return AppContext.getConnection(); }

    @Override
    public void run() {
    }
}
