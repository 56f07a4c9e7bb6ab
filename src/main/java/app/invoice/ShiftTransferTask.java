/*
 * Copies products chosen by id from the yearly table d_prd_<year> into the POS product table and
 * counts the inserts. For each id, one source row is read and its six values are bound to both the
 * update and the insert statement. The flag then decides whether existing products are updated or
 * left alone. Any exception ends the whole run with -1.
 */
package app.invoice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

// 年度商品檔 d_prd_<年> 勾選的商品轉至 3S 商品檔 product: 新編號新增, 已存在的 flag "1" 只更新名稱, 類別, 單位, 售價, 條碼, 其它 flag 略過; 傳回新增筆數, 錯誤為 -1
public class ShiftTransferTask {

    public static int transfer(String year, Vector ids, String flag) {
        int count = 0;
        Connection pos = AppContext.getPosConnection();
        try (PreparedStatement select = AppContext.getConnection().prepareStatement("select id, name, class, unit, price, barcode from d_prd_" + year + " where id=?");
             PreparedStatement update = pos.prepareStatement("update product set name=?, class=?, unit=?, price=?, barcode=? where product_id=?");
             PreparedStatement insert = pos.prepareStatement("insert into product (name, class, unit, price, barcode, product_id) values (?,?,?,?,?,?)");
             PreparedStatement exists = pos.prepareStatement("select 1 from product where product_id=?")) {
            for (int i = 0; i < ids.size(); i++) {
                select.setString(1, (String) ids.get(i));
                ResultSet rs = select.executeQuery();
                // Ids missing from the yearly table are skipped and not counted.
                if (!rs.next()) continue;
                // Both statements take the same six parameters in the same order, with product_id
                // last, so one loop binds them.
                for (PreparedStatement statement : new PreparedStatement[] { update, insert }) {
                    statement.setString(1, rs.getString("name"));
                    statement.setString(2, rs.getString("class"));
                    statement.setString(3, rs.getString("unit"));
                    statement.setDouble(4, rs.getDouble("price"));
                    statement.setString(5, rs.getString("barcode"));
                    statement.setString(6, rs.getString("id"));
                }
                exists.setString(1, rs.getString("id"));
                // With flag "1", existing products are updated and only ids that updated no row
                // are inserted. With any other flag, existing products stay unchanged and only
                // missing ids are inserted. Example: ids A (existing) and B (new) with flag "1"
                // update A, insert B and return 1.
                if (flag.equals("1") ? update.executeUpdate() == 0 : !exists.executeQuery().next()) count += insert.executeUpdate();
            }
            return count;
        } catch (Exception e) {
            System.err.println(LogUtil.getClassName() + " : " + e);
            // -1 replaces the partial count, so the caller cannot tell how many ids were processed
            // before the failure.
            return -1;
        }
    }
}
