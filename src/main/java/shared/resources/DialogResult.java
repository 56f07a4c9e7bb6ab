/*
 * Static accessors over the shared query-state results list: getPickedValue gives the first entry,
 * or "" when the list is empty, and getLookupResult gives the list itself.
 */
package shared.resources;

import app.invoice.AppContext;

import java.util.Vector;

// 對話框結果 (AppContext.queryState.results): 日期時間選取值與代碼選取列
public class DialogResult {
    public static String getPickedValue() { return AppContext.queryState.results.size() > 0 ? AppContext.queryState.results.get(0) : ""; }
    public static Vector getLookupResult() { return AppContext.queryState.results; }
}
