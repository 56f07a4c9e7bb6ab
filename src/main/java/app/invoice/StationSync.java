/*
 * Code-picker dialog built on CpcStationSync that reads through the POS connection. The type is
 * either a plain table name or a table@key form, which source turns into a derived table filtered
 * by that key. An empty title falls back to the type.
 */
package app.invoice;

import java.sql.Connection;

import org.eclipse.swt.widgets.Shell;

// 交易明細編輯的代碼選取 (EditTablePanel): 列出 pos_data 的代碼表 (型態 表@鍵 取該表對鍵的列), 單擊的列留在 AppContext.queryState.results
public class StationSync extends CpcStationSync {
    public StationSync(Shell parent, String title, String type, String current) {
        super(parent, title.length() > 0 ? title : type, source(type), current);
    }

    protected Connection connection() { return AppContext.getPosConnection(); }

    static String source(String type) {
        // Example: "product@A" becomes "product@A@" and splits into {"product", "A"}. A type with
        // no key gives one element, which only the default branch reads.
        String[] parts = (type + "@").split("@");
        switch (parts[0]) {
            case "cd_data":  return "(select id, name from cd_data where class='" + parts[1] + "') t";
            // Quotes in the customer id are doubled before it is placed in the SQL text.
            case "car_data": return "(select car_no, unit_id, product_id from car_data where cust_id='" + parts[1].replace("'", "''") + "') t";
            case "product":  return "(select product_id, name, price from product where class='" + parts[1] + "') t";
            // Any other type is used as the table name itself, and a key after @ is ignored.
            default:         return parts[0];
        }
    }
}
