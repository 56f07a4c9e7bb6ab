/*
 * Builds the SQL used by table windows. loadColumns picks the shown columns and titles,
 * buildFilter turns default ranges into a where clause, and queryRows runs the select with that
 * clause. Every method catches its own errors, prints them and returns what it had collected, so a
 * failure yields an empty or partial result rather than an exception.
 */
package app.ui;

import app.invoice.AppContext;
import app.invoice.SystemSettings;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

// 表格視窗 (ReportTask) 的查詢: 欄位 {欄位名稱, 標題} 依 SystemSettings 的欄位說明與顯示欄位
public class QueryFactory {

    public static Vector loadColumns(Connection conn, String tableName) {
        Vector columns = new Vector();
        String[] specs = SystemSettings.getColumnSpecs(tableName);
        int[] indexes = SystemSettings.getColumnIndexes(tableName);
        try (Statement statement = conn.createStatement()) {
            // The always-false where fetches only the column metadata, no rows.
            ResultSetMetaData meta = statement.executeQuery("select * from " + tableName + " where 1=0").getMetaData();
            for (int i = 0; i < meta.getColumnCount(); i++) {
                // A null index list shows every column. Otherwise a column is shown only if its
                // 0-based position appears in the list, while metadata positions start at 1.
                boolean shown = indexes == null;
                for (int j = 0; indexes != null && j < indexes.length; j++) shown |= indexes[j] == i;
                // The title is the spec text before the first %, so a spec of Name%x shows Name;
                // without a spec for that position the column name is used.
                if (shown) columns.addElement(new String[] { meta.getColumnName(i + 1), specs != null && i < specs.length ? specs[i].split("%")[0] : meta.getColumnName(i + 1) });
            }
        } catch (Exception e) {
            System.err.println("QueryFactory.loadColumns : " + e);
        }
        return columns;
    }

    // 預設查詢範圍 (SystemSettings.getDefaultFilters: {欄位, 起, 迄})
    public static String buildFilter(String tableName) {
        String filter = "";
        Vector filters = SystemSettings.getDefaultFilters(tableName);
        for (int i = 0; i < filters.size(); i++) {
            String[] f = (String[]) filters.get(i);
            // Each filter becomes an inclusive range with single quotes doubled, and later filters
            // join with and. For example, {id, A, C} yields where id>='A' and id<='C'. No filters
            // give an empty string.
            filter += (filter.length() == 0 ? " where " : " and ") + f[0] + ">='" + f[1].replace("'", "''") + "' and " + f[0] + "<='" + f[2].replace("'", "''") + "'";
        }
        return filter;
    }

    public static Vector queryRows(Connection conn, String tableName, Vector columns, String filter) {
        Vector rows = new Vector();
        String names = "";
        String hidden = "";
        for (int i = 0; i < columns.size(); i++) {
            String[] column = (String[]) columns.get(i);
            // Names follow the order of columns, so each row's values line up with the column
            // list.
            names += (i > 0 ? "," : "") + column[0];
            // 停用顯示(是): 不顯示註記為 X 的停用商品
            if (tableName.startsWith("d_prd_1") && column[1].equals("註記") && AppContext.settings.isHideDisabled())
                hidden = (filter.length() > 0 ? " and " : " where ") + "coalesce(" + column[0] + ",'')<>'X'";
        }
        // hidden begins with where only when the filter is empty and with and otherwise; null
        // marks count as empty and stay visible. order by 1 sorts on the first shown column.
        try (Statement statement = conn.createStatement()) {
            ResultSet resultset = statement.executeQuery("select " + names + " from " + tableName + filter + hidden + " order by 1");
            while (resultset.next()) {
                String[] row = new String[columns.size()];
                // Null values become empty strings and other values are trimmed.
                for (int i = 0; i < row.length; i++) row[i] = resultset.getString(i + 1) == null ? "" : resultset.getString(i + 1).trim();
                rows.addElement(row);
            }
        } catch (Exception e) {
            System.err.println("QueryFactory.queryRows : " + e);
        }
        return rows;
    }

    // 資料表總筆數 {"總筆數", n}
    public static Vector querySummary(Connection conn, String tableName, Vector columns, String sortKey) {
        // Counts all rows of the table; an error gives an empty vector.
        Vector rows = new Vector();
        try (Statement statement = conn.createStatement()) {
            ResultSet resultset = statement.executeQuery("select count(*) from " + tableName);
            if (resultset.next()) rows.addElement(new String[] { "總筆數", resultset.getString(1) });
        } catch (Exception e) {
            System.err.println("QueryFactory.querySummary : " + e);
        }
        return rows;
    }

    // 排序欄位名稱
    public static String buildSortKey(Vector columns, Vector rows, int column) {
        // Returns the database name of the column at that index, or an empty string when the index
        // is past the end.
        return columns.size() > column ? ((String[]) columns.get(column))[0] : "";
    }
}
