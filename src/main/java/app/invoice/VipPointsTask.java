/*
 * Opens a modal, resizable table of one shift's transactions that carry a VIP card number, read
 * from the local monthly table d_tran_ named by month. When that table does not exist the window
 * shows only column headers. The constructor fills the table, packs the columns and then waits in
 * its event loop until the window is closed; run does nothing.
 */
package app.invoice;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

// 中油VIP點數瀏覽: 班別在 d_tran_<yyyMM> 有 VIP 卡號的交易與其加點/兌點
public class VipPointsTask implements Runnable {

    public VipPointsTask(Shell parent, String title, String month, String shift) {
        Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText(title + " " + shift);
        shell.setLayout(new FillLayout());
        shell.setSize(800, 500);
        Table table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        String[] titles = { "島別", "槍號", "交易時間", "VIP卡號", "加點", "兌點", "交易金額" };
        for (String t : titles) new TableColumn(table, SWT.NONE).setText(t);
        // The table name is built from month, so checking it first turns a month without a table
        // into an empty list instead of a query error.
        if (LogUtil.tableExists(AppContext.getLocalConnection(), "d_tran_" + month)) {
            try (PreparedStatement ps = AppContext.getLocalConnection().prepareStatement("select island,gun_no,tran_time,vip_no,addpoints,exgpoints,tran_amt from d_tran_"
                    + month + " where shift=? and length(vip_no)>0 and void<=1 order by island,gun_no,tran_time")) {
                ps.setString(1, shift);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    String[] row = new String[titles.length];
                    // Columns are read by position, so the select list must keep the order of
                    // titles.
                    for (int i = 0; i < row.length; i++) row[i] = rs.getString(i + 1).trim();
                    new TableItem(table, SWT.NONE).setText(row);
                }
            } catch (Exception e) {
                System.err.println(LogUtil.getClassName() + " : " + e);
            }
        }
        // Packing after the rows are added sizes each column to its widest header or cell.
        for (TableColumn c : table.getColumns()) c.pack();
        shell.open();
        while (!shell.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
    }

    @Override
    public void run() {
    }
}
