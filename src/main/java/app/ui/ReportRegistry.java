/*
 * Groups the database writes and lookups used by the report and table windows, over the main, POS
 * and membership card connections. Writes go through update, which binds each parameter as
 * Types.OTHER, and atomically, which runs work as one transaction per connection. atomically
 * commits only connections it took out of auto-commit itself, so update calls nested inside
 * another atomically join the outer transaction. Any false result or exception in the outer work
 * rolls all of it back. Failures print to standard error and show up as false, -1 or an empty
 * result.
 */
package app.ui;

import app.invoice.AppContext;

import app.invoice.DateUtil;
import app.invoice.StatisticsReportTask;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

// 報表與表格視窗的資料庫作業
public class ReportRegistry {

    // 在職員工姓名清單 (逗號分隔), 作為員工欄位的選項
    public static String getEmployeeNames() {
        // Names are joined with commas in id order; an error returns the names read so far.
        String names = "";
        try (Statement statement = AppContext.getConnection().createStatement()) {
            ResultSet resultset = statement.executeQuery("select name from m_employee_l order by id");
            while (resultset.next()) {
                names += (names.length() > 0 ? "," : "") + resultset.getString(1);
            }
        } catch (Exception e) {
            System.err.println("ReportRegistry.getEmployeeNames : " + e);
        }
        return names;
    }

    // 執行 sql, 每列參數一組 (字串, 由資料庫轉型); 傳回更新筆數, 錯誤為 -1 (全部還原)
    static int update(Connection conn, String sql, Vector<Object[]> rows) {
        // The count lives in an array so the lambda can add to it. Three rows each updating one
        // row give 3, and an empty list gives 0.
        int[] count = { 0 };
        return atomically(() -> {
            try (PreparedStatement statement = conn.prepareStatement(sql)) {
                for (Object[] row : rows) {
                    // Types.OTHER leaves conversion of each value to the database.
                    for (int i = 0; i < row.length; i++) statement.setObject(i + 1, row[i], java.sql.Types.OTHER);
                    count[0] += statement.executeUpdate();
                }
            }
            return true;
        }, conn) ? count[0] : -1;
    }

    // 全部成功才存檔: 各連線 (已在交易中的由外層處理) 同一交易, work 失敗或例外則全部還原
    static boolean atomically(java.util.concurrent.Callable<Boolean> work, Connection... conns) {
        // own collects only connections that were in auto-commit mode. Connections already in a
        // transaction are neither committed nor rolled back here; that is left to the enclosing
        // atomically.
        Vector<Connection> own = new Vector<Connection>();
        boolean done = false;
        try {
            for (Connection conn : conns) {
                if (conn.getAutoCommit()) own.addElement(conn);
                conn.setAutoCommit(false);
            }
            // An exception from work leaves done false, so the owned connections roll back.
            done = work.call();
        } catch (Exception e) {
            System.err.println("ReportRegistry : " + e);
        }
        for (Connection conn : own) {
            try {
                // Auto-commit is restored after each commit or rollback; a failure in this step
                // turns the result false.
                if (done) conn.commit();
                else conn.rollback();
                conn.setAutoCommit(true);
            } catch (Exception e) {
                System.err.println("ReportRegistry : " + e);
                done = false;
            }
        }
        return done;
    }

    /**
     * Wraps one parameter set as a single-row list, so the result is that statement's update count
     * or -1.
     */
    static int update(Connection conn, String sql, Object... row) {
        Vector<Object[]> rows = new Vector<Object[]>();
        rows.addElement(row);
        return update(conn, sql, rows);
    }

    // 每個編號一組參數 {前置參數..., 編號}
    static Vector<Object[]> each(Vector ids, Object... head) {
        Vector<Object[]> rows = new Vector<Object[]>();
        for (Object id : ids) {
            // Copies head with one free slot at the end for the id; ids A and B with head X give
            // {X, A} and {X, B}. A String[] id contributes its first element.
            Object[] row = java.util.Arrays.copyOf(head, head.length + 1);
            row[head.length] = id instanceof String[] ? ((String[]) id)[0] : id;
            rows.addElement(row);
        }
        return rows;
    }

    // 會員卡 (rfid_data rfid, 卡號 rfid_id): 剩餘點數, 或 -99 無卡號, -1 作廢, -2 停用, -3 已移轉過點數
    public static int cardStatus(String card) {
        // An unknown card and any lookup error both give -99.
        try (PreparedStatement statement = AppContext.rfidConnection.prepareStatement("select point, mark from rfid where rfid_id=?")) {
            statement.setString(1, card);
            ResultSet rs = statement.executeQuery();
            if (!rs.next()) return -99;
            // A mark of exactly two characters found in -1-2-3, such as -2, is returned as that
            // number; any other mark returns the stored points.
            return "-1-2-3".contains(rs.getString(2)) && rs.getString(2).length() == 2 ? Integer.valueOf(rs.getString(2)) : rs.getInt(1);
        } catch (Exception e) {
            System.err.println("ReportRegistry.cardStatus : " + e);
            return -99;
        }
    }

    // 原始卡點數移至目的卡, 原始卡標註 -3 (已移轉) 或 -1 (作廢); 1 完成, -1 無原始卡, 0 錯誤
    public static int transferPoints(String source, String target, boolean voidSource) {
        // moved starts at -1, so an exception before the first update finishes gives 0, not -1.
        Connection conn = AppContext.rfidConnection;
        int[] moved = { -1 };
        // The first update adds the source points to the target only when the source exists, and
        // its count lands in moved. The && skips marking when that count is 0; the result is then
        // -1, so a missing target also gives -1. Both updates run in this one transaction, which
        // commits only if the mark update hits exactly one row.
        return atomically(() -> (moved[0] = update(conn, "update rfid set point=point+(select point from rfid where rfid_id=?) where rfid_id=? and exists (select 1 from rfid where rfid_id=?)", source, target, source)) > 0
                && update(conn, "update rfid set point=0, mark=?, mark_station=?, mark_time=?, mark_employee=? where rfid_id=?", voidSource ? "-1" : "-3",
                AppContext.stationConfig.stationId, DateUtil.getDate(), AppContext.stationConfig.note, source) == 1, conn) ? 1 : moved[0] == 0 ? -1 : 0;
    }

    // 手動異動點數, 並記一筆交易 (異動點數, 註記 = 原因)
    public static boolean adjustPoints(String card, String points, String reason) {
        Connection conn = AppContext.rfidConnection;
        // points is text converted by the database. The balance update and the transaction row
        // must each affect exactly one row, or both roll back.
        return atomically(() -> update(conn, "update rfid set point=point+? where rfid_id=?", points, card) == 1
                && update(conn, "insert into tran (station_id, card_id, tran_time, chg_point, note, machine_id) values (?,?,?,?,?,'00')", AppContext.stationConfig.stationId, card, DateUtil.getDateTime(), points, reason) == 1, conn);
    }

    // 月份 (yyyy-MM) 是否已有日報 (3S shift_mark 有該月的班別)
    public static boolean reportExists(String period) {
        // The four-digit year minus 1911 is padded to three digits and followed by the two month
        // digits; the result is the prefix searched for in shift.
        String month = DateUtil.padToWidth(Integer.valueOf(period.substring(0, 4)) - 1911, 3) + period.substring(5, 7);
        try (PreparedStatement statement = AppContext.getPosConnection().prepareStatement("select 1 from shift_mark where shift like ?")) {
            statement.setString(1, month + "%");
            // True if any shift starts with that prefix; errors give false.
            return statement.executeQuery().next();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets status on the inclusive shift range. The result is true unless the update failed, so a
     * range matching no rows still returns true.
     */
    public static boolean updateShiftStatus(String startShift, String endShift, String status) {
        return update(AppContext.getPosConnection(), "update shift_mark set status=? where shift>=? and shift<=?", status, startShift, endShift) >= 0;
    }

    // 3S 油槽 {油槽代碼, 油品代碼, 庫存量, 新庫存量}
    public static Vector<String[]> getTankSlots() {
        // The new quantity starts equal to the current stock, read as an integer, so unchanged
        // slots write back their present value.
        Vector<String[]> slots = new Vector<String[]>();
        try (Statement statement = AppContext.getPosConnection().createStatement()) {
            ResultSet rs = statement.executeQuery("select tankno, productno, stock_qty from tank_data order by tankno");
            while (rs.next()) slots.addElement(new String[] { rs.getString(1), rs.getString(2), String.valueOf(rs.getInt(3)), String.valueOf(rs.getInt(3)) });
        } catch (Exception e) {
            System.err.println("ReportRegistry.getTankSlots : " + e);
        }
        return slots;
    }

    /**
     * Writes each slot's new quantity by tank code. The change commits only if the updated count
     * equals the number of slots, so one unmatched tank rolls everything back.
     */
    public static boolean calibrateTankStock(Vector<String[]> slots) {
        Vector<Object[]> rows = new Vector<Object[]>();
        for (String[] slot : slots) rows.addElement(new Object[] { slot[3], slot[0] });
        Connection conn = AppContext.getPosConnection();
        return atomically(() -> update(conn, "update tank_data set stock_qty=? where tankno=?", rows) == slots.size(), conn);
    }

    // 特定商品 d_special_prd 的名稱售價取自 3S 商品檔
    public static boolean importSalePrices(Vector rows) {
        Vector<Object[]> prices = new Vector<Object[]>();
        // Ids missing from the POS product table are skipped; a lookup error returns false before
        // anything is written.
        try (PreparedStatement statement = AppContext.getPosConnection().prepareStatement("select name, price from product where product_id=?")) {
            for (Object row : rows) {
                statement.setString(1, ((String[]) row)[0]);
                ResultSet rs = statement.executeQuery();
                // Parameters follow the update's order: name, price, then id.
                if (rs.next()) prices.addElement(new Object[] { rs.getString(1), rs.getString(2), ((String[]) row)[0] });
            }
        } catch (Exception e) {
            return false;
        }
        return update(AppContext.getConnection(), "update d_special_prd set name=?, price=? where id=?", prices) >= 0;
    }

    public static boolean updateSalePrices(Vector rows) {
        Vector<Object[]> prices = new Vector<Object[]>();
        // Rows are {id, name, price} and are reordered to name, price, id.
        for (Object row : rows) prices.addElement(new Object[] { ((String[]) row)[1], ((String[]) row)[2], ((String[]) row)[0] });
        return update(AppContext.getPosConnection(), "update product set name=?, price=? where product_id=?", prices) >= 0;
    }

    // 停用 ("X") / 啟用 ("") 記在註記
    public static boolean setItemsEnabled(String year, Vector ids, String flag) {
        // Each id gets its own update with flag as the mark.
        return update(AppContext.getConnection(), "update d_prd_" + year + " set mark=? where id=?", each(ids, flag)) >= 0;
    }

    // 期初庫存 = 上年度的總倉庫量
    public static boolean resetOpeningStock(String year, String previousYear, Vector ids) {
        // Each id takes total_qty from the same id in the previous year's table, or 0 when that
        // row does not exist.
        return update(AppContext.getConnection(), "update d_prd_" + year + " d set init_qty=coalesce((select p.total_qty from d_prd_" + previousYear + " p where p.id=d.id),0) where id=?", each(ids)) >= 0;
    }

    public static boolean resetInitialStock(String year, Vector ids) {
        return update(AppContext.getConnection(), "update d_prd_" + year + " set init_qty=0 where id=?", each(ids)) >= 0;
    }

    // 3S 商品檔 product 轉至本年度商品檔, 已存在的編號略過; 傳回新增筆數
    public static int transferToAuxSystem(Vector ids) {
        Vector<Object[]> rows = new Vector<Object[]>();
        // Ids not found in product are skipped; a lookup error returns -1 before any insert.
        try (PreparedStatement statement = AppContext.getPosConnection().prepareStatement("select product_id, name, unit, class, barcode, price from product where product_id=?")) {
            for (Object id : ids) {
                statement.setString(1, (String) id);
                ResultSet rs = statement.executeQuery();
                if (rs.next()) rows.addElement(new Object[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), DateUtil.getDate() });
            }
        } catch (Exception e) {
            return -1;
        }
        // With on conflict do nothing, ids already present add 0 to the count. The result is
        // therefore the number of new rows, or -1 if the insert failed.
        return update(AppContext.getConnection(), "insert into d_prd_" + DateUtil.getPeriodCode() + " (id, name, unit, class, barcode, price, add_date)"
                + " values (?,?,?,?,?,?,?) on conflict do nothing", rows);
    }

    // 類別 (年度商品檔與 3S 商品檔的欄位 class)
    public static boolean setProductClass(Connection conn, String tableName, Vector ids, String category) {
        // The POS table keys on product_id; other tables key on id.
        return update(conn, "update " + tableName + " set class=? where " + (tableName.equals("product") ? "product_id" : "id") + "=?", each(ids, category)) >= 0;
    }

    public static boolean setGiftClass(Connection conn, String tableName, Vector ids, String category) {
        // Works like setProductClass but sets exg_class, keyed on id for every table.
        return update(conn, "update " + tableName + " set exg_class=? where id=?", each(ids, category)) >= 0;
    }

    // 商品標籤 PDF: 每頁 col 欄 x row 列, 名稱超過 name1line 字換行, 售價與兌換點數
    public static void printLabelReport(String path, String tableName, int nameSize, int priceSize, int pointSize, int col, int row, int name1line, Vector<String> ids) {
        try (PreparedStatement statement = AppContext.getConnection().prepareStatement("select name, price, exg_points from " + tableName + " where id=?")) {
            // A4 page with 10-point margins on every side.
            Document document = new Document(PageSize.A4, 10, 10, 10, 10);
            PdfWriter.getInstance(document, new FileOutputStream(path));
            document.open();
            BaseFont font = BaseFont.createFont(StatisticsReportTask.FONT, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            PdfPTable table = new PdfPTable(col);
            table.setWidthPercentage(100);
            for (String id : ids) {
                statement.setString(1, id);
                ResultSet rs = statement.executeQuery();
                if (!rs.next()) continue;
                String name = rs.getString(1);
                PdfPCell cell = new PdfPCell();
                // Each cell is the page height less the top and bottom margins divided by row, so
                // row labels fill one page vertically.
                cell.setFixedHeight((PageSize.A4.getHeight() - 20) / row);
                // Names longer than name1line are split once; with name1line 8, a 12-character
                // name prints 8 characters and then the remaining 4 on the next line.
                cell.addElement(new Paragraph(name.length() > name1line ? name.substring(0, name1line) + "\n" + name.substring(name1line) : name, new Font(font, nameSize)));
                cell.addElement(new Paragraph("售價 " + rs.getString(2) + " 元", new Font(font, priceSize)));
                // The points line is added only when exg_points is above 0; ids not found are
                // skipped.
                if (rs.getInt(3) > 0) cell.addElement(new Paragraph("兌換 " + rs.getInt(3) + " 點", new Font(font, pointSize)));
                table.addCell(cell);
            }
            // Fills a partial last row with default cells so that PdfPTable renders it.
            table.completeRow();
            document.add(table);
            document.close();
        } catch (Exception e) {
            System.err.println("ReportRegistry.printLabelReport : " + e);
        }
    }

    // 在職 (m_employee_l) 與離職 (m_employee_q) 員工互轉 {公司代碼, 身份證號}
    public static boolean setStaffStatus(String tableName, Vector rows) {
        // The target is the other employee table, so calling with either table moves the rows the
        // opposite way.
        String target = tableName.equals("m_employee_l") ? "m_employee_q" : "m_employee_l";
        Vector<Object[]> keys = new Vector<Object[]>();
        for (Object row : rows) keys.addElement(new Object[] { ((String[]) row)[0], ((String[]) row)[1] });
        Connection conn = AppContext.getConnection();
        // Copy and delete share one transaction, keyed by station and id. The select * relies on
        // both tables having the same column order.
        return atomically(() -> update(conn, "insert into " + target + " select * from " + tableName + " where station=? and id=?", keys) >= 0
                && update(conn, "delete from " + tableName + " where station=? and id=?", keys) >= 0, conn);
    }

    // 員工登錄為 3S 泵島操作員 d_operator {公司, 身份證號, 姓名}, 已存在的略過
    public static boolean transferOperators(Vector rows) {
        Vector<Object[]> operators = new Vector<Object[]>();
        // Only elements 1 and 2, id and name, are used; on conflict do nothing skips operators
        // already present.
        for (Object row : rows) operators.addElement(new Object[] { ((String[]) row)[1], ((String[]) row)[2] });
        return update(AppContext.getPosConnection(), "insert into d_operator (id, name) values (?,?) on conflict do nothing", operators) >= 0;
    }

    // 洗車交易作廢 (-1, 補回點數) / 還原 (2, 扣回點數) {島別, 日期時間, 班別, 會員卡號, 點數}
    public static boolean voidWashTransactions(Vector rows, int status) {
        boolean card = false;                                                   // 有會員卡號才用 rfid_data
        for (Object o : rows) card |= ((String[]) o)[3].length() > 0;
        return atomically(() -> {
            for (Object o : rows) {
                String[] row = (String[]) o;
                // Each row's wash record must match exactly one row, or the whole batch rolls back
                // on every connection joined.
                if (update(AppContext.getConnection(), "update d_wash_island set print=? where island=? and tran_time=? and shift=?", status, row[0], row[1], row[2]) != 1) return false;
                // A negative status adds the points back and any other status subtracts them;
                // status -1 with points 5 runs point=point+5. Rows without a card skip this step.
                if (row[3].length() > 0 && update(AppContext.rfidConnection, "update rfid set point=point" + (status < 0 ? "+" : "-") + "? where rfid_id=?", row[4], row[3]) < 0) return false;
            }
            return true;
        }, card ? new Connection[] { AppContext.getConnection(), AppContext.rfidConnection } : new Connection[] { AppContext.getConnection() });
    }

    // 洗車交易的員工欄位 {島別, 日期時間, 班別}
    public static boolean registerEmployees(Vector rows, String names) {
        Vector<Object[]> keys = new Vector<Object[]>();
        // Every row gets the same names value.
        for (Object row : rows) keys.addElement(new Object[] { names, ((String[]) row)[0], ((String[]) row)[1], ((String[]) row)[2] });
        return update(AppContext.getConnection(), "update d_wash_island set employee=? where island=? and tran_time=? and shift=?", keys) >= 0;
    }
}
