/*
 * Looks up products in the current period's product table and supplier names in d_prd_supply on
 * the application's shared connection.
 */
package app.form;

import app.invoice.AppContext;
import app.invoice.DataHelper;
import app.invoice.DateUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

// 商品與廠商查詢 (inv_data 年度商品檔 d_prd_<民國年>, d_prd_supply)
public class SupplierLookup {

    // 以商品編號或商品碼查 {商品編號, 名稱, 進價}; 查無時名稱為 ""
    public static String[] findProduct(String barcode) {
        String[] product = { barcode, "", "" };
        // The table name takes its suffix from DateUtil.getPeriodCode, and one value is matched
        // against both the id and the barcode columns.
        try (PreparedStatement statement = AppContext.getConnection().prepareStatement("select id, name, cost from d_prd_" + DateUtil.getPeriodCode() + " where id=? or barcode=?")) {
            statement.setString(1, barcode);
            statement.setString(2, barcode);
            ResultSet set = statement.executeQuery();
            // Only the first match is used. On no match, or on an error, the result stays as the
            // input, an empty name and an empty cost.
            if (set.next()) product = new String[] { set.getString(1), set.getString(2), String.valueOf(set.getString(3)) };
        } catch (Exception e) {
            System.err.println(DataHelper.getClassName() + ".findProduct : " + e);
        }
        return product;
    }

    // 廠商名稱, 查無時為 ""
    public static String lookupName(String supplierId) {
        // Delegates to TableData.lookupName with a table,code column,name column target, and turns
        // its null for no match into "".
        String name = TableData.lookupName(AppContext.getConnection(), "d_prd_supply,supply_id,supply_name", supplierId);
        return name == null ? "" : name;
    }
}
