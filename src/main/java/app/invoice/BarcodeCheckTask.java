/*
 * Passes its shell, path, report number and parameters straight to StatisticsReportTask and adds
 * no behaviour of its own.
 */
package app.invoice;

import org.eclipse.swt.widgets.Shell;

// 商品碼重複分析 PDF (報表 8)
public class BarcodeCheckTask extends StatisticsReportTask {
    public BarcodeCheckTask(Shell shell, String path, int reportNo, String[] params) { super(shell, path, reportNo, params); }
}
