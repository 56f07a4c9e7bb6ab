/*
 * A ShiftReport over the POS tran table, with an empty mark and the given month passed through.
 */
package app.invoice;

import org.eclipse.swt.widgets.Shell;

// 交易資料瀏覽表: 選一班後列出 pos_data tran 的該班交易
public class SingleReportDialog extends ShiftReport {
    public SingleReportDialog(Shell parent, String title, String month) {
        super(parent, title, AppContext.getPosConnection(), "tran", "", month);
    }
}
