/*
 * Reads and writes the tables behind ReportWindow, describing each column as a 14-slot String[]
 * built from JDBC metadata and optional spec strings. Callers index into these, mainly slot [5]
 * for key columns, [9] for the display position, and [2] and [6] for the typed casts. Key values
 * travel as Vectors of strings in the order of the key columns in the headers, and are bound to
 * the placeholders keyWhere makes in that same order. Errors are logged to standard error and come
 * back as partial or empty results, null or -1 instead of being thrown.
 */
package app.form;

import app.invoice.DataHelper;
import app.invoice.PosFormUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

import org.eclipse.swt.widgets.Table;

// ReportWindow 的資料存取: 欄位規格 (PosFormUtil "名稱%(旗標)#查詢#*目標*|選項|") 對應資料表的第 i 欄.
// 欄位資訊 String[14]: [0]欄名 [1]名稱 [2]資料型別 [3]旗標 [4]長度 [5]主鍵 "1" [6]輸入型別 [7]選項
// [8]查詢代碼 [9]主表顯示位置 (-1 不顯示) [10]唯讀 "1" [11](r) "1" [12]保留 [13]目標欄位
final class TableData {

    /**
     * Builds one descriptor per table column in table order. A query with where false yields the
     * column metadata without rows, and the JDBC primary-key list marks key columns.
     */
    static Vector loadHeaders(Connection conn, String table, String[] specs) {
        Vector headers = new Vector();
        // Tables ending in _detl show every column in place; other tables show only the columns
        // listed by PosFormUtil.getColumnIndexes.
        int[] shown = table.endsWith("_detl") ? null : PosFormUtil.getColumnIndexes(table);
        try (PreparedStatement statement = conn.prepareStatement("select * from " + table + " where false")) {
            ResultSetMetaData meta = statement.executeQuery().getMetaData();
            Vector keys = new Vector();
            ResultSet set = conn.getMetaData().getPrimaryKeys(null, null, table);
            while (set.next()) keys.add(set.getString("COLUMN_NAME"));
            set.close();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                // Columns without a spec get their database name followed by % as the spec, which
                // gives the column name as the label and no flags.
                String spec = specs != null && i <= specs.length ? specs[i - 1] : meta.getColumnName(i) + "%";
                String flags = spec.substring(spec.indexOf('%') + 1);
                String type = meta.getColumnTypeName(i);
                String lookup = part(flags, '#');
                // The first match wins: int flag or type, then num flag or type, then a date-like
                // lookup code, then (u), then text. So an int column with lookup date still
                // filters as int.
                String input = flags.contains("(i)") || flags.contains("(I)") || type.startsWith("int") ? "int"
                        : flags.contains("(d)") || flags.contains("(D)") || type.startsWith("num") ? "num"
                        : lookup.matches("date|date_time|time|shift|month|month_tw") ? lookup : flags.contains("(u)") ? "upper" : "text";
                // The display position is the column's place in the shown list, or -1 if it is not
                // listed. With shown {0,2}, the third column gets 1 and the second gets -1.
                int index = shown == null ? i - 1 : -1;
                for (int k = 0; shown != null && k < shown.length; k++) if (shown[k] == i - 1) index = k;
                // The length is the display size capped at 99.
                headers.add(new String[] { meta.getColumnName(i), spec.substring(0, spec.indexOf('%')), type, flags,
                        String.valueOf(Math.min(meta.getColumnDisplaySize(i), 99)), keys.contains(meta.getColumnName(i)) ? "1" : "",
                        input, part(flags, '|'), lookup, String.valueOf(index), flags.contains("(x)") ? "1" : "",
                        flags.contains("(r)") ? "1" : "", "", part(flags, '*') });
            }
        } catch (Exception e) {
            System.err.println(DataHelper.getClassName() + ".loadHeaders " + table + " : " + e);
        }
        return headers;
    }

    // 旗標中以 c 前後包夾的部分
    private static String part(String flags, char c) {
        // Returns the text between the first two occurrences of c, or "" when there are fewer than
        // two. For example, part("#date#|a,b|", '#') gives date.
        int start = flags.indexOf(c), end = flags.indexOf(c, start + 1);
        return start >= 0 && end > start ? flags.substring(start + 1, end) : "";
    }

    // 查詢範圍欄位 {欄名, 名稱, 起, 迄}: 預設日期範圍的欄位, 沒有時為主鍵
    static Vector getKeyColumns(Vector headers, Vector dateRanges) {
        // A header gets one key column for each date range naming it. When there are no date
        // ranges at all, every primary-key column is used, with empty bounds.
        Vector keys = new Vector();
        for (Object o : headers) {
            String[] h = (String[]) o;
            for (Object r : dateRanges) if (((String[]) r)[0].equals(h[0])) keys.add(new String[] { h[0], h[1], ((String[]) r)[1], ((String[]) r)[2] });
        }
        for (Object o : headers) if (dateRanges.size() == 0 && ((String[]) o)[5].length() > 0) keys.add(new String[] { ((String[]) o)[0], ((String[]) o)[1], "", "" });
        return keys;
    }

    /**
     * Sorts by the first key column, or by "1", which SQL reads as the first selected column.
     */
    static String getSortKey(String table, Vector keys) {
        return keys.size() > 0 ? ((String[]) keys.get(0))[0] : "1";
    }

    // 主表顯示欄的各列
    static Vector loadRows(Connection conn, String table, Vector headers, String sortKey, String filter) {
        Vector rows = new Vector();
        // filter is either empty or a series of " and ..." conditions, which is why the query
        // starts from where true.
        try (PreparedStatement statement = conn.prepareStatement("select * from " + table + " where true" + filter + " order by " + sortKey)) {
            ResultSet set = statement.executeQuery();
            // The row width is the number of shown columns, and each value is stored at its
            // column's display position.
            int count = getColumnInfo(table, headers).size();
            while (set.next()) {
                String[] row = new String[count];
                for (int i = 0; i < headers.size(); i++) {
                    int index = Integer.parseInt(((String[]) headers.get(i))[9]);
                    if (index >= 0) row[index] = text(set.getString(i + 1));
                }
                rows.add(row);
            }
        } catch (Exception e) {
            System.err.println(DataHelper.getClassName() + ".loadRows " + table + " : " + e);
        }
        return rows;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /**
     * Collects key values from loaded rows, using the key columns' display positions; a row past
     * the end gives an empty key.
     */
    static Vector getRowKey(Vector headers, Vector rows, int row) {
        Vector key = new Vector();
        for (Object o : headers) if (row < rows.size() && ((String[]) o)[5].length() > 0) key.add(((String[]) rows.get(row))[Integer.parseInt(((String[]) o)[9])]);
        return key;
    }

    /**
     * Same as getRowKey, but reads the key from the visible table cells, so it follows the table's
     * current order.
     */
    static Vector getTableRowKey(Vector headers, Table table, int row) {
        Vector key = new Vector();
        for (Object o : headers) if (row >= 0 && row < table.getItemCount() && ((String[]) o)[5].length() > 0) key.add(table.getItem(row).getText(Integer.parseInt(((String[]) o)[9])));
        return key;
    }

    static boolean matchesKey(Vector headers, Vector key, Table table, int row) {
        return getTableRowKey(headers, table, row).equals(key);
    }

    // 主鍵條件 " where k1=? and k2=?" (明細以同名欄位連結)
    static String keyWhere(Vector headers) {
        String where = "";
        // Each key column adds a typed comparison: key columns a and b give " where a=cast(...)
        // and b=cast(...)". No key column gives "", which matches every row.
        for (Object o : headers) if (((String[]) o)[5].length() > 0) where += (where.length() == 0 ? " where " : " and ") + ((String[]) o)[0] + "=" + cast((String[]) o);
        return where;
    }

    // 編輯欄 {名稱, 欄名, 值, 目標名稱, 查詢代碼, 選項}
    static Vector loadEditValues(Connection conn, String table, Vector headers, Vector key) {
        Vector values = new Vector();
        String[] row = new String[headers.size()];
        // An empty key skips the query, so every value is "" for a new record.
        if (key.size() > 0) {
            try (PreparedStatement statement = conn.prepareStatement("select * from " + table + keyWhere(headers))) {
                for (int i = 0; i < key.size(); i++) statement.setString(i + 1, (String) key.get(i));
                ResultSet set = statement.executeQuery();
                // select * returns columns in table order, the same order loadHeaders used, so
                // position i matches header i.
                if (set.next()) for (int i = 0; i < row.length; i++) row[i] = set.getString(i + 1);
            } catch (Exception e) {
                System.err.println(DataHelper.getClassName() + ".loadEditValues " + table + " : " + e);
            }
        }
        for (int i = 0; i < headers.size(); i++) {
            String[] h = (String[]) headers.get(i);
            String value = text(row[i]);
            String name = h[13].length() > 0 && value.length() > 0 ? lookupName(conn, h[13], value) : "";
            // Read-only fields get no lookup. Otherwise the lookup code is used, else choice when
            // the field has options.
            String lookup = h[10].length() > 0 ? "" : h[8].length() > 0 ? h[8] : h[7].length() > 0 ? "choice" : "";
            values.add(new String[] { h[1], "", value, text(name), lookup, h[7] });
        }
        return values;
    }

    // 明細欄位: 與主表主鍵同名的欄 (連結該筆) 以外的欄
    static Vector loadDetailHeaders(Connection conn, String detailTable, String[] specs, Vector mainHeaders) {
        Vector headers = loadHeaders(conn, detailTable, specs);
        // Removes detail columns named like a main key column; saveDetailRows fills them from the
        // key instead.
        headers.removeIf(h -> java.util.Arrays.asList(linkColumns(mainHeaders)).contains(((String[]) h)[0]));
        return headers;
    }

    // 明細: 與主表主鍵同名的欄位等於主鍵值的各列 (連結欄除外)
    static Vector loadDetailRows(Connection conn, String detailTable, Vector detailHeaders, Vector mainHeaders, Vector key) {
        Vector rows = new Vector();
        // An empty key returns no rows without a query.
        if (key.size() == 0) return rows;
        String columns = "";
        for (Object o : detailHeaders) columns += (columns.length() > 0 ? "," : "") + ((String[]) o)[0];
        // The where-clause uses the main table's key column names, which the detail table is
        // expected to share.
        try (PreparedStatement statement = conn.prepareStatement("select " + columns + " from " + detailTable + keyWhere(mainHeaders) + " order by 1,2,3")) {
            for (int i = 0; i < key.size(); i++) statement.setString(i + 1, (String) key.get(i));
            ResultSet set = statement.executeQuery();
            while (set.next()) {
                String[] row = new String[detailHeaders.size()];
                for (int i = 0; i < row.length; i++) row[i] = text(set.getString(i + 1));
                rows.add(row);
            }
        } catch (Exception e) {
            System.err.println(DataHelper.getClassName() + ".loadDetailRows " + detailTable + " : " + e);
        }
        return rows;
    }

    /**
     * Names of the main key columns, in header order.
     */
    static String[] linkColumns(Vector mainHeaders) {
        Vector names = new Vector();
        for (Object o : mainHeaders) if (((String[]) o)[5].length() > 0) names.add(((String[]) o)[0]);
        return (String[]) names.toArray(new String[0]);
    }

    // 主表顯示欄 {名稱, 資料型別}
    static Vector getColumnInfo(String table, Vector headers) {
        Vector info = new Vector();
        for (Object o : headers) if (Integer.parseInt(((String[]) o)[9]) >= 0) info.add(new String[] { ((String[]) o)[1], ((String[]) o)[2] });
        return info;
    }

    static Vector getDetailColumnInfo(Vector headers) {
        Vector info = new Vector();
        for (Object o : headers) info.add(new String[] { ((String[]) o)[1], ((String[]) o)[2] });
        return info;
    }

    // 目標欄位 "資料表,代碼欄,名稱欄,..." 查名稱, 查無時為 null
    static String lookupName(Connection conn, String target, String value) {
        String[] parts = target.split(",");
        // A target with fewer than three parts returns "" instead of null.
        if (parts.length < 3) return "";
        try (PreparedStatement statement = conn.prepareStatement("select " + parts[2] + " from " + parts[0] + " where " + parts[1] + "=?")) {
            statement.setString(1, value);
            ResultSet set = statement.executeQuery();
            // Only the first match is used; no match returns null.
            return set.next() ? text(set.getString(1)) : null;
        } catch (Exception e) {
            System.err.println(DataHelper.getClassName() + ".lookupName " + target + " : " + e);
            return null;
        }
    }

    // 執行 SQL, 參數為字串, 以欄位型別轉換 (cast); 傳回筆數, 錯誤時 -1
    static int execute(Connection conn, String sql, Vector params) {
        // Every parameter is bound as a string, and the SQL's own casts convert it.
        try (PreparedStatement statement = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) statement.setString(i + 1, (String) params.get(i));
            return statement.executeUpdate();
        } catch (Exception e) {
            System.err.println(DataHelper.getClassName() + ".execute " + sql + " : " + e);
            return -1;
        }
    }

    // 值 ? 轉為欄位型別; 數字欄空白為 0
    static String cast(String[] h) {
        // Empty input becomes NULL, then a default, then the column type. An int column gives
        // cast(coalesce(nullif(?, ''), '0') as int4), so "" stores 0; a text column stores "".
        return "cast(coalesce(nullif(?, ''), '" + (h[6].equals("int") || h[6].equals("num") ? "0" : "") + "') as " + h[2] + ")";
    }

    // 存主表一列: insert 時新增, 否則依主鍵 key 更新
    static int saveRow(Connection conn, String table, Vector headers, Vector key, String[] values, boolean insert) {
        String columns = "", marks = "", sets = "";
        Vector params = new Vector();
        for (int i = 0; i < headers.size(); i++) {
            String[] h = (String[]) headers.get(i);
            // Updates leave key columns out of the set list; their old values come from key.
            if (!insert && h[5].length() > 0) continue;
            columns += (columns.length() > 0 ? "," : "") + h[0];
            marks += (marks.length() > 0 ? "," : "") + cast(h);
            sets += (sets.length() > 0 ? "," : "") + h[0] + "=" + cast(h);
            params.add(values[i]);
        }
        // Inserts every column, key columns included, in header order.
        if (insert) return execute(conn, "insert into " + table + " (" + columns + ") values (" + marks + ")", params);
        // Key values are appended after the set values to fill the keyWhere placeholders.
        params.addAll(key);
        return execute(conn, "update " + table + " set " + sets + keyWhere(headers), params);
    }

    // 重寫明細: 刪除主鍵 key 的明細, 再新增各非空白列 (連結欄取主鍵值, 序號依序 1, 2, ...)
    static int saveDetailRows(Connection conn, String detailTable, Vector detailHeaders, Vector mainHeaders, Vector key, Vector rows) {
        // Deletes all details under the key first; a failed delete stops the rewrite with -1.
        if (execute(conn, "delete from " + detailTable + keyWhere(mainHeaders), key) < 0) return -1;
        String columns = "", marks = "";
        Vector all = new Vector();
        // Inserted columns are the main key columns first, then the detail columns, matching the
        // params order built below.
        for (Object o : mainHeaders) if (((String[]) o)[5].length() > 0) all.add(o);
        all.addAll(detailHeaders);
        for (Object o : all) {
            columns += (columns.length() > 0 ? "," : "") + ((String[]) o)[0];
            marks += (marks.length() > 0 ? "," : "") + cast((String[]) o);
        }
        int seq = 0;
        for (Object o : rows) {
            String[] row = (String[]) o;
            Vector params = new Vector(key);
            boolean blank = true;
            for (int i = 0; i < row.length; i++) {
                // The 序號 column always gets the running number, whatever was typed in it.
                boolean number = ((String[]) detailHeaders.get(i))[1].equals("序號");
                params.add(number ? String.valueOf(seq + 1) : row[i]);
                // A row counts as blank when every cell other than 序號 is empty; blank rows are
                // skipped.
                blank &= number || row[i].length() == 0;
            }
            if (!blank && execute(conn, "insert into " + detailTable + " (" + columns + ") values (" + marks + ")", params) < 0) return -1;
            // seq only advances on inserted rows, so the numbers have no gaps. With rows filled,
            // blank and filled, the inserted rows get 1 and 2.
            if (!blank) seq++;
        }
        // Returns the number of rows given, including skipped blank ones, and not the number
        // inserted.
        return rows.size();
    }
}
