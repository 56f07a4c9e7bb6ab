/*
 * Shared helpers for the invoice screens: caller names for error messages, sorted copies of
 * String[] rows, host lookups, output-file preparation, table metadata and the SQL text built from
 * it, lock checks, logging, a gun-meter backup, and a server job request tracked through a
 * progress table. The lookup, lock, logging and metadata helpers catch exceptions and fall back to
 * "", false or the rows read so far instead of throwing.
 */
package app.invoice;

import java.io.File;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ProgressBar;

// 記錄與資料工具
public class LogUtil {

    // 呼叫者類別名稱, 作為錯誤訊息前置
    public static String getClassName() {
        // Index 0 is getStackTrace and index 1 is this method, so index 2 is normally the method
        // that called getClassName.
        return Thread.currentThread().getStackTrace()[2].getClassName();
    }

    // 依欄位排序並只留前 max 筆
    public static Vector limitRows(Vector rows, int column, int max, ProgressBar bar) {
        // Sorts a copy, so the caller's Vector keeps its order; cells compare as plain strings,
        // ascending. With 5 rows and max 3 the first 3 sorted rows come back; with max 10 all 5
        // do.
        Vector<String[]> sorted = new Vector<String[]>(rows);
        Collections.sort(sorted, (a, b) -> a[column].compareTo(b[column]));
        return new Vector<String[]>(sorted.subList(0, Math.min(max, sorted.size())));
    }

    // 依欄位排序 (dir 為 SWT.UP 遞增, 否則遞減; 數字欄依數值)
    public static Vector sortRows(Vector rows, int column, int dir, ProgressBar bar) {
        Vector<String[]> sorted = new Vector<String[]>(rows);
        Collections.sort(sorted, (a, b) -> {
            int c;
            try {
                // Compares numerically when both cells parse, so "9" sorts before "10"; otherwise
                // it falls back to string order, where "10" sorts before "9".
                c = Double.compare(Double.parseDouble(a[column]), Double.parseDouble(b[column]));
            } catch (Exception e) {
                c = a[column].compareTo(b[column]);
            }
            // Any dir other than SWT.UP reverses the order.
            return dir == SWT.UP ? c : -c;
        });
        return sorted;
    }

    // 單站加油站的輔助主機 IP (以站代號查主機名稱)
    public static String lookupServerIp(String stationCode) {
        try {
            return InetAddress.getByName(stationCode).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "";
        }
    }

    // 報表輸出檔: 建立目錄並刪除舊檔, 無法刪除 (檔案使用中) 為 ""
    public static String resolveOutputPath(String path) {
        File file = new File(path).getAbsoluteFile();
        file.getParentFile().mkdirs();
        // Returns the absolute path when the file is absent or was deleted; "" means an existing
        // file could not be removed, and callers must not write to that path.
        return !file.exists() || file.delete() ? file.getPath() : "";
    }

    // 資料表是否存在
    public static boolean tableExists(Connection conn, String table) {
        try (ResultSet rs = conn.getMetaData().getTables(null, null, table, null)) {
            // The name is passed as a metadata pattern, and any returned row counts as a match; an
            // error counts as absent.
            return rs.next();
        } catch (Exception e) {
            return false;
        }
    }

    // 主機作業: 寫入 d_report (code = 參數 + 進度表名), 由主機的作業程式建立進度表 d_tmp<時間> 並寫入 seq=0 "end";
    // 10 秒內未見進度表為主機無法連線 (false)
    public static boolean queueServerJob(String id, String args) {
        Connection conn = AppContext.getLocalConnection();
        // The millisecond timestamp gives each call its own progress table name, which is appended
        // to args so the server job knows where to report.
        String table = "d_tmp" + System.currentTimeMillis();
        boolean done = false;
        try (PreparedStatement statement = conn.prepareStatement("insert into d_report (tran_time,id,code) values (?,?,?)")) {
            statement.setString(1, DateUtil.getDateTime());
            statement.setString(2, id);
            statement.setString(3, args + table);
            statement.executeUpdate();
            // Polls about once a second for up to 200 tries. If the progress table has still not
            // appeared at the eleventh try (about 10 seconds), the loop gives up; otherwise it
            // waits until the seq=0 row reads "end". The table is dropped after the loop whatever
            // the outcome.
            for (int i = 0; i < 200 && !done; i++) {
                if (i >= 10 && !tableExists(conn, table)) break;
                if (tableExists(conn, table)) {
                    ResultSet rs = conn.createStatement().executeQuery("select gvalue from " + table + " where seq=0");
                    done = rs.next() && "end".equals(rs.getString(1));
                }
                if (!done) Thread.sleep(1000L);
            }
            conn.createStatement().execute("drop table IF EXISTS " + table);
        } catch (Exception e) {
            System.err.println(getClassName() + " : " + e);
        }
        return done;
    }

    // 主機校正商品庫存 (年度商品檔 d_prd_<年>, 商品編號或 all0000000000)
    public static boolean runServerCommand(String year, String item) {
        // Example: year Y and item P send code "Y@@P@@d_tmp<millis>" under id d_prd_calc.
        return queueServerJob("d_prd_calc", year + "@@" + item + "@@");
    }

    // 作業記錄寫入 s_log (時間, 登入員工, 訊息)
    public static void log(String message) {
        try (PreparedStatement statement = AppContext.getConnection().prepareStatement("insert into s_log (tran_time,name,message) values (?,?,?)")) {
            statement.setString(1, DateUtil.getDateTime());
            statement.setString(2, AppContext.stationConfig.userName);
            statement.setString(3, message);
            statement.executeUpdate();
        } catch (Exception e) {
            System.err.println(getClassName() + ".log : " + e);
        }
    }

    // 資料表欄位: {序號, 欄名, 標題, 型別, 長度, 小數位, 可空白, 主鍵註記 "Y"}; 標題取 headers (「標題#欄名」取 # 前)
    public static Vector loadColumns(Connection conn, String table, String[] headers) {
        Vector<String[]> v = new Vector<String[]>();
        try {
            DatabaseMetaData md = conn.getMetaData();
            Vector<String> keys = new Vector<String>();
            try (ResultSet rs = md.getPrimaryKeys(null, null, table)) {
                while (rs.next()) keys.addElement(rs.getString("COLUMN_NAME"));
            }
            try (ResultSet rs = md.getColumns(null, null, table, null)) {
                while (rs.next()) {
                    int i = v.size();
                    String name = rs.getString("COLUMN_NAME");
                    // i is the column's position, matched to headers by index; a header
                    // "Code#code" gives the title "Code", and an empty or missing header falls
                    // back to the column name. Element 7 is "Y" for primary key columns, which
                    // buildUpdateSql uses to split its set and where parts.
                    String title = (i < headers.length && headers[i].length() > 0) ? headers[i].split("#")[0] : name;
                    v.addElement(new String[] { String.valueOf(i), name, title, rs.getString("TYPE_NAME"), rs.getString("COLUMN_SIZE"),
                            String.valueOf(rs.getInt("DECIMAL_DIGITS")), rs.getString("IS_NULLABLE"), keys.contains(name) ? "Y" : "" });
                }
            }
        } catch (Exception e) {
            System.err.println(getClassName() + " : " + e);
        }
        return v;
    }

    // update <table> set 全部欄位=? where 主鍵=?
    public static String buildUpdateSql(Connection conn, String table) { return buildUpdateSql(conn, table, true); }

    // keys 為 false 時 set 不含主鍵欄位
    static String buildUpdateSql(Connection conn, String table, boolean keys) {
        String set = "", where = "";
        Vector columns = loadColumns(conn, table, new String[0]);
        for (int i = 0; i < columns.size(); i++) {
            String[] c = (String[]) columns.get(i);
            // Example with columns id (key), name and qty: keys=true gives "update t set
            // id=?,name=?,qty=? where id=?"; keys=false gives "update t set name=?,qty=? where
            // id=?".
            if (keys || c[7].length() == 0) set += (set.length() > 0 ? "," : "") + c[1] + "=?";
            if (c[7].length() > 0) where += (where.length() > 0 ? " and " : "") + c[1] + "=?";
        }
        return "update " + table + " set " + set + " where " + where;
    }

    // update <table> set 非主鍵欄位=? where 主鍵=? (CellEditListener 依此順序填值)
    public static String buildSql(Connection conn, String table) { return buildUpdateSql(conn, table, false); }

    // insert into <table> values (全部欄位)
    public static String buildInsertSql(Connection conn, String table) {
        String q = "";
        // One placeholder per column, so three columns give "(?,?,?)"; values bind in metadata
        // column order.
        for (int i = loadColumns(conn, table, new String[0]).size(); i > 0; i--) q += (q.length() > 0 ? ",?" : "?");
        return "insert into " + table + " values (" + q + ")";
    }

    // 資料庫文字編碼與讀取
    public static String getEncoding(Connection conn) { return AppContext.config.charset; }
    public static String readString(ResultSet rs, int i, String encoding) throws Exception {
        // encoding is not used; the cell is only trimmed, and SQL NULL is read as "".
        String s = rs.getString(i);
        return (s == null) ? "" : s.trim();
    }
    public static String getStringByCharset(ResultSet rs, int i, String charset) throws Exception { return readString(rs, i, charset); }

    // 報表輸出路徑 (同 resolveOutputPath)
    public static String resolvePath(String path) { return resolveOutputPath(path); }

    // 班別已上傳 (pos_data shift_mark status=1) 不得編輯
    public static boolean isLocked(String shift) {
        try (PreparedStatement ps = AppContext.getPosConnection().prepareStatement("select status from shift_mark where shift=?")) {
            ps.setString(1, shift);
            ResultSet rs = ps.executeQuery();
            // Only status 1 locks; a missing shift_mark row or a query error both count as
            // unlocked.
            return rs.next() && rs.getInt(1) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isClassLocked(String shift) { return isLocked(shift); }

    // 編輯前: 尚無登入員工時先登入
    public static void ensureSession(org.eclipse.swt.widgets.Shell shell) {
        if (AppContext.stationConfig.userName.length() == 0) new BackgroundSyncTask(shell, false);
    }

    // 油槍已結帳 (inv_data s_gun_lock status 1) 不得編輯累計值
    public static boolean isOilLocked(String shift) {
        try (PreparedStatement ps = AppContext.getConnection().prepareStatement("select status from s_gun_lock where shift=?")) {
            ps.setString(1, shift);
            ResultSet rs = ps.executeQuery();
            // Compared as the string "1", unlike isLocked, which uses getInt; no row or an error
            // means unlocked.
            return rs.next() && "1".equals(rs.getString(1));
        } catch (Exception e) {
            return false;
        }
    }

    // 油槍錶異動前備份: d_gun_acc 全部複製到 d_gun_acc_bak
    public static void backup(org.eclipse.swt.widgets.Shell shell) {
        try (java.sql.Statement statement = AppContext.getConnection().createStatement()) {
            // Clearing first leaves d_gun_acc_bak holding a single copy of d_gun_acc.
            statement.executeUpdate("delete from d_gun_acc_bak");
            statement.executeUpdate("insert into d_gun_acc_bak select * from d_gun_acc");
        } catch (Exception e) {
            System.err.println(getClassName() + ".backup : " + e);
        }
    }
}
