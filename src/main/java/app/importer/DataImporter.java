/*
 * Loads a UTF-8 text file chosen by the user into a database table, one comma-separated record per
 * line, inside a single transaction. The column-list form deletes any row whose first column
 * equals the line's first cell and then inserts all the cells in column order. The table-only form
 * reads the table's metadata and builds an update of columns 6 and 7, keyed on column 1. Both
 * forms share run(), which commits only if every line succeeds, rolls back otherwise, and reports
 * either the row count or the error in a message box.
 */
package app.importer;

import app.invoice.AppContext;
import app.invoice.LogUtil;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

// 匯入檔 (UTF-8 文字檔, 每行一筆, 欄位以逗號分隔)
// importData(..., columns): 各欄依表格視窗的顯示欄位, 以第一欄為鍵, 已存在的編號先刪除再新增
// importData(shell, conn, table): 匯入售價成本檔, 每行 {商品編號, 售價, 期初成本}, 更新年度商品檔
public class DataImporter {

    public static void importData(Shell shell, Connection conn, String tableName, Vector columns) {
        String names = "";
        String marks = "";
        for (int i = 0; i < columns.size(); i++) {
            // Builds matching column and placeholder lists; for columns {id, name, price} this
            // gives "id,name,price" and "?,?,?".
            names += (i > 0 ? "," : "") + ((String[]) columns.get(i))[0];
            marks += (i > 0 ? "," : "") + "?";
        }
        String key = ((String[]) columns.get(0))[0];
        run(shell, tableName, new String[] { "delete from " + tableName + " where " + key + "=?", "insert into " + tableName + " (" + names + ") values (" + marks + ")" }, conn);
    }

    public static void importData(Shell shell, Connection conn, String tableName) {
        try {
            // The where 1=0 query returns no rows and is used only for its column metadata;
            // getColumnName is 1-based.
            ResultSetMetaData meta = conn.createStatement().executeQuery("select * from " + tableName + " where 1=0").getMetaData();
            // A null delete statement tells run to skip the delete step and use the update
            // parameter order.
            run(shell, tableName, new String[] { null, "update " + tableName + " set " + meta.getColumnName(6) + "=?," + meta.getColumnName(7) + "=? where " + meta.getColumnName(1) + "=?" }, conn);
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
        }
    }

    // 選檔後逐行執行 (刪除 sql 只用第一欄; 更新 sql 的鍵在最後); 結果以訊息顯示
    private static void run(Shell shell, String tableName, String[] sql, Connection conn) {
        FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        dialog.setText("匯入檔");
        dialog.setFilterPath(new File(AppContext.stationConfig.pdfDir).getAbsolutePath());
        dialog.setFileName(tableName + ".csv");
        String path = dialog.open();
        if (path == null) return;
        int count = 0;
        String error = "";
        // Java skips closing a null resource in try-with-resources, so a missing delete statement
        // is allowed.
        try (PreparedStatement delete = sql[0] == null ? null : conn.prepareStatement(sql[0]); PreparedStatement write = conn.prepareStatement(sql[1])) {
            List<String> lines = Files.readAllLines(new File(path).toPath());
            conn.setAutoCommit(false);
            for (String line : lines) {
                if (line.trim().length() == 0) continue;
                // A limit of -1 keeps trailing empty cells, so "A,," gives three cells instead of
                // one.
                String[] cells = line.split(",", -1);
                if (delete != null) {
                    delete.setString(1, cells[0].trim());
                    delete.executeUpdate();
                }
                int n = write.getParameterMetaData().getParameterCount();
                // With a delete statement, cell i fills parameter i+1. Without one, parameter i+1
                // takes cell (i+1)%n: for n = 3, parameters 1 and 2 get cells 1 and 2 (price and
                // cost) and parameter 3 gets cell 0 (the key). Missing cells become empty strings,
                // and Types.OTHER lets the driver infer each type.
                for (int i = 0; i < n; i++) write.setObject(i + 1, i < cells.length ? cells[delete != null ? i : (i + 1) % n].trim() : "", Types.OTHER);
                // The count adds up the rows reported by executeUpdate, so it can differ from the
                // number of lines.
                count += write.executeUpdate();
            }
            // A single commit covers the whole file; any exception before it rolls back every
            // line.
            conn.commit();
        } catch (Exception e) {
            error = e.getMessage();
            try { conn.rollback(); } catch (Exception e2) {}
        } finally {
            // Auto-commit is switched back on whether the import succeeded or failed.
            try { conn.setAutoCommit(true); } catch (Exception e) {}
        }
        MessageBox box = new MessageBox(shell, error.length() == 0 ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR);
        box.setText("提示訊息");
        box.setMessage(error.length() == 0 ? "匯入完成 共 " + count + " 筆" : "匯入失敗\n\n" + error);
        box.open();
    }
}
