/*
 * JDBC editor for a single table. loadColumns reads column names, types, titles and primary-key
 * positions from DatabaseMetaData. refresh lists the rows ordered by key and attaches each row's
 * raw values to its TableItem. editRow, save and deleteRow build insert, update and delete
 * statements whose where clause matches every key column with "is not distinct from". The
 * seven-argument constructor runs the whole window modally; the three-argument one only loads
 * columns so another window can use findRow, editRow and deleteRow. Errors go to stderr, except
 * save failures, which appear in the edit dialog.
 */
package app.invoice;

import app.dialog.ConfirmDialog;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

// 單一資料表編輯視窗: 列出資料表各列, 新增/修改/刪除直接存回資料庫 (模式視窗, 在建構子內執行)
// mask "@n@..." 為修改時固定不變的欄位 (0 起算); 欄位標題取自 SystemSettings.getColumnSpecs, 其次為欄位註解, 再次為欄位名稱
public class ReportTask2 implements Runnable {
    /**
     * This is either a window built here or the caller's shell from the three-argument
     * constructor. It is the parent of edit dialogs and the source of their title.
     */
    Shell      shell;
    Table      table;
    Connection conn;
    String     tableName, mask, filter;                                           // filter: 只列出第 1 欄為此值的列 (空白 = 全部)
    /**
     * names, titles and types are parallel, indexed by column position in the order the metadata
     * reports.
     */
    Vector<String> names = new Vector<String>(), titles = new Vector<String>(), types = new Vector<String>();
    Vector<Integer> keys = new Vector<Integer>();                                  // 主鍵欄位, 無主鍵時為全部欄位

    public ReportTask2(Shell parent, String title, Connection conn, String tableName, String mask) {
        // The public form has no filter and allows editing.
        this(parent, title, conn, tableName, mask, "", true);
    }

    // editable 為 false 時只能瀏覽
    protected ReportTask2(Shell parent, String title, Connection conn, String tableName, String mask, String filter, boolean editable) {
        this.conn = conn;
        this.tableName = tableName;
        this.mask = mask;
        this.filter = filter;
        shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX);
        shell.setText(title);
        shell.setLayout(new GridLayout(1, false));
        table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setFont(AppContext.fonts.getFont(11));
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // loadColumns must run before the columns are created and before refresh, because both
        // depend on names and titles.
        loadColumns();
        for (int i = 0; i < names.size(); i++) new TableColumn(table, SWT.NONE).setText(titles.get(i));
        refresh();
        Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new RowLayout());
        if (editable) {
            // Each action refreshes after the modal dialog returns, so the table shows what the
            // database now holds, even after a failed or cancelled edit.
            button(buttons, "新增").addListener(SWT.Selection, e -> { editRow(null); refresh(); });
            button(buttons, "修改").addListener(SWT.Selection, e -> { if (table.getSelectionCount() > 0) editRow((String[]) table.getSelection()[0].getData()); refresh(); });
            button(buttons, "刪除").addListener(SWT.Selection, e -> { if (table.getSelectionCount() > 0) deleteRow((String[]) table.getSelection()[0].getData()); refresh(); });
            // A double-click or Enter on a row opens it for editing.
            table.addListener(SWT.DefaultSelection, e -> { editRow((String[]) table.getSelection()[0].getData()); refresh(); });
        }
        button(buttons, "離開").addListener(SWT.Selection, e -> shell.close());
        // Width is 100 plus 110 per column, capped at 1000. For example, 5 columns give 650, and 9
        // columns (1090) give 1000.
        shell.setSize(Math.min(1000, 100 + 110 * names.size()), 600);
        shell.open();
        // The constructor blocks here until the window is closed.
        while (!shell.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
    }

    // 表格視窗 (app.ui.ReportTask) 的列編輯: 只載入欄位, 編輯視窗開在 shell 上
    public ReportTask2(Shell shell, Connection conn, String tableName) {
        // table stays null in this form, so only findRow, editRow and deleteRow may be used, not
        // refresh.
        this.shell = shell;
        this.conn = conn;
        this.tableName = tableName;
        mask = filter = "";
        loadColumns();
    }

    private static Button button(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        return button;
    }

    // 欄位名稱, 型別, 標題與主鍵
    private void loadColumns() {
        // A spec used for a column must contain '%'; the title is the text before the first '%'.
        String[] specs = SystemSettings.getColumnSpecs(tableName);
        try {
            DatabaseMetaData meta = conn.getMetaData();
            ResultSet resultset = meta.getColumns(null, null, tableName, null);
            while (resultset.next()) {
                String remarks = resultset.getString("REMARKS");
                // i is the position of the column being added, so specs are matched to columns by
                // position.
                int i = names.size();
                names.addElement(resultset.getString("COLUMN_NAME"));
                types.addElement(resultset.getString("TYPE_NAME"));
                // Titles come first from a spec, then from a non-empty column remark, and
                // otherwise from the column name.
                titles.addElement(specs != null && i < specs.length ? specs[i].substring(0, specs[i].indexOf('%'))
                        : remarks != null && remarks.length() > 0 ? remarks : names.get(i));
            }
            // Each primary-key column is stored as its position in names.
            resultset = meta.getPrimaryKeys(null, null, tableName);
            while (resultset.next()) keys.addElement(names.indexOf(resultset.getString("COLUMN_NAME")));
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
        // With no primary key, or when metadata fails, every column acts as a key, so a row is
        // identified by its full contents.
        if (keys.isEmpty()) for (int i = 0; i < names.size(); i++) keys.addElement(i);
    }

    // 重新讀取各列; 每列的原始值存在 TableItem.getData()
    void refresh() {
        table.removeAll();
        // A filter compares the first column only. The order by clause uses 1-based column
        // positions; for example, keys {0, 2} give "order by 1,3".
        String sql = "select * from " + tableName + (filter.length() > 0 ? " where " + names.get(0) + "=?" : "") + " order by ";
        for (int i = 0; i < keys.size(); i++) sql += (i > 0 ? "," : "") + (keys.get(i) + 1);
        try (PreparedStatement statement = conn.prepareStatement(sql)) {
            // Types.OTHER passes the string for the server to convert to the column's type.
            if (filter.length() > 0) statement.setObject(1, filter, Types.OTHER);
            ResultSet resultset = statement.executeQuery();
            while (resultset.next()) {
                String[] values = new String[names.size()];
                TableItem item = new TableItem(table, SWT.NONE);
                for (int i = 0; i < values.length; i++) {
                    // The raw values, nulls included, are kept in the item data, while the cells
                    // show "" for null.
                    values[i] = resultset.getString(i + 1);
                    item.setText(i, values[i] == null ? "" : values[i]);
                }
                item.setData(values);
            }
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
        // Columns are packed after loading so their widths fit the fetched text.
        for (TableColumn column : table.getColumns()) column.pack();
    }

    // 文字欄位的空白存成 '', 其他型別存成 null
    private void bind(PreparedStatement statement, int n, int column, String value) throws Exception {
        // Any type name containing "char" or "text", in any case, counts as text. An empty entry
        // in a numeric or date column becomes NULL, since "" would not convert.
        if (value == null || (value.length() == 0 && !types.get(column).matches("(?i).*(char|text).*"))) statement.setNull(n, Types.OTHER);
        else statement.setObject(n, value, Types.OTHER);
    }

    private String whereKeys() {
        String sql = " where ";
        // "is not distinct from" treats two nulls as equal, so rows with null key values can still
        // be matched. For example, keys a and c give " where a is not distinct from ? and c is not
        // distinct from ?".
        for (int i = 0; i < keys.size(); i++) sql += (i > 0 ? " and " : "") + names.get(keys.get(i)) + " is not distinct from ?";
        return sql;
    }

    // 主鍵欄位的值 (value: 欄位名稱 → 值) 所指的整列, 沒有時為 null
    public String[] findRow(java.util.function.Function<String, String> value) {
        try (PreparedStatement statement = conn.prepareStatement("select * from " + tableName + whereKeys())) {
            // The value function supplies each key's value by column name, in key order.
            for (int i = 0; i < keys.size(); i++) bind(statement, i + 1, keys.get(i), value.apply(names.get(keys.get(i))));
            ResultSet resultset = statement.executeQuery();
            // Only the first matching row is returned.
            if (!resultset.next()) return null;
            String[] row = new String[names.size()];
            for (int i = 0; i < row.length; i++) row[i] = resultset.getString(i + 1);
            return row;
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
            return null;
        }
    }

    // 新增 (old 為 null) 或修改一列的輸入視窗
    public void editRow(String[] old) {
        Shell dialog = new Shell(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
        dialog.setText(shell.getText() + (old == null ? " 新增" : " 修改"));
        // Above 16 columns the grid holds two label/text pairs per row.
        dialog.setLayout(new GridLayout(names.size() > 16 ? 4 : 2, false));   // 欄位多時每列兩組, 整個視窗在螢幕內
        Text[] texts = new Text[names.size()];
        for (int i = 0; i < texts.length; i++) {
            new Label(dialog, SWT.NONE).setText(titles.get(i));
            texts[i] = new Text(dialog, SWT.BORDER);
            texts[i].setLayoutData(new GridData(240, SWT.DEFAULT));
            if (old != null) {
                texts[i].setText(old[i] == null ? "" : old[i]);
                // Masked columns are read-only only when editing an existing row; a new row has
                // every field editable.
                texts[i].setEditable(!mask.contains("@" + i + "@"));
            } else if (i == 0) {
                // A new row's first field is prefilled with the filter, so the saved row shows
                // under the current filter.
                texts[i].setText(filter);
            }
        }
        Label message = new Label(dialog, SWT.WRAP);
        // The message label spans the full grid width.
        message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, ((GridLayout) dialog.getLayout()).numColumns, 1));
        Button okButton = button(dialog, "確定");
        Button cancelButton = button(dialog, "取消");
        okButton.addListener(SWT.Selection, e -> {
            try {
                // On failure the dialog stays open, shows the exception message and repacks to fit
                // it.
                save(old, texts);
                dialog.close();
            } catch (Exception ex) {
                message.setText(ex.getMessage());
                dialog.pack();
            }
        });
        cancelButton.addListener(SWT.Selection, e -> dialog.close());
        dialog.pack();
        dialog.open();
        while (!dialog.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
    }

    // old 為 null 時 insert, 否則 update 非固定欄位
    private void save(String[] old, Text[] texts) throws Exception {
        Vector<Integer> columns = new Vector<Integer>();
        // Insert uses every column, while update skips masked columns, which keep their stored
        // values.
        for (int i = 0; i < texts.length; i++) if (old == null || !mask.contains("@" + i + "@")) columns.addElement(i);
        String sql = old == null ? "insert into " + tableName + " (" : "update " + tableName + " set ";
        for (int i = 0; i < columns.size(); i++) sql += (i > 0 ? "," : "") + names.get(columns.get(i)) + (old == null ? "" : "=?");
        // For three columns a, b, c this gives "insert into t (a,b,c) values (?,?,?)".
        if (old == null) sql += ") values (" + "?,".repeat(columns.size() - 1) + "?)";
        else sql += whereKeys();
        try (PreparedStatement statement = conn.prepareStatement(sql)) {
            for (int i = 0; i < columns.size(); i++) bind(statement, i + 1, columns.get(i), texts[columns.get(i)].getText().trim());
            // Key parameters come after the set parameters and are bound from the old row's
            // original values, so editing a key field still finds the row it came from.
            for (int i = 0; old != null && i < keys.size(); i++) bind(statement, columns.size() + i + 1, keys.get(i), old[keys.get(i)]);
            statement.executeUpdate();
        }
    }

    public void deleteRow(String[] old) {
        // The confirm prompt comes first; declining leaves the row untouched.
        if (!ConfirmDialog.confirm(shell, "是否確認要刪除此筆資料 ?")) return;
        try (PreparedStatement statement = conn.prepareStatement("delete from " + tableName + whereKeys())) {
            // A failed delete is only logged; the refresh that follows shows the actual state.
            for (int i = 0; i < keys.size(); i++) bind(statement, i + 1, keys.get(i), old[keys.get(i)]);
            statement.executeUpdate();
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
    }

    /**
     * The interface method is empty; all work happens in the constructors and listeners.
     */
    @Override
    public void run() {
    }
}
