/*
 * Opens a modal dialog for a new invoice. It shows the given number, time, island, type and buyer
 * id, and takes one item. On save it inserts a header row into inv<yearMonth>_x and one detail row
 * with seq 1 into inv<yearMonth>_detl, both in a single transaction. The constructor blocks in its
 * event loop until the shell closes. The static InvoiceDetailEditTask.saved flag tells the caller
 * whether the save committed. run() does nothing.
 */
package app.invoice;

import java.sql.PreparedStatement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// 新增發票: 顯示配到的號碼與時間, 輸入一筆品項 (品號, 品名, 單價, 數量) 後存入 inv<月份>_x 與 _detl
// 存檔成功時 InvoiceDetailEditTask.saved = true
public class InvoiceCreateTask implements Runnable {

    public InvoiceCreateTask(Shell parent, String title, String yearMonth, String invoiceNo, String tranTime, String island, String type, String uid) {
        // Reset so that cancelling or closing the dialog reports no save.
        InvoiceDetailEditTask.saved = false;
        Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
        shell.setText(title);
        shell.setLayout(new GridLayout(2, false));
        String[] info = { "發票號碼", invoiceNo, "日期時間", tranTime, "島別", island, "型式", type, "統一編號", uid };
        // Labels and values alternate, so each pair fills one row of the two-column grid.
        for (String s : info) new Label(shell, SWT.NONE).setText(s);
        String[] labels = { "品號", "品名", "單價", "數量" };
        Text[] texts = new Text[labels.length];
        for (int i = 0; i < labels.length; i++) {
            new Label(shell, SWT.NONE).setText(labels[i]);
            texts[i] = new Text(shell, SWT.BORDER);
            texts[i].setLayoutData(new GridData(200, SWT.DEFAULT));
        }
        Button saveButton = new Button(shell, SWT.PUSH);
        saveButton.setText("存檔");
        Button cancelButton = new Button(shell, SWT.PUSH);
        cancelButton.setText("取消");
        Label messageLabel = new Label(shell, SWT.NONE);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        saveButton.addListener(SWT.Selection, e -> {
            // The item number may be blank. The name must not be, and price and quantity must pass
            // CommonUtil.isNumeric.
            if (texts[1].getText().trim().length() == 0 || !CommonUtil.isNumeric(texts[2].getText()) || !CommonUtil.isNumeric(texts[3].getText())) {
                messageLabel.setText("品名, 單價, 數量 輸入不正確");
                return;
            }
            double price = Double.parseDouble(texts[2].getText()), qty = Double.parseDouble(texts[3].getText());
            // Rounded to whole units: price 12.5 times quantity 3 is 37.5, which is stored as 38.
            int amt = (int) Math.round(price * qty);
            try (PreparedStatement header = AppContext.getConnection().prepareStatement("insert into inv" + yearMonth
                    + "_x (invoice,tran_time,island,invoice_type,uid,inv_amt,inv_tax,tax_type,random) values (?,?,?,?,?,?,?,'1',?)");
                 PreparedStatement detail = AppContext.getConnection().prepareStatement("insert into inv" + yearMonth
                    + "_detl (invoice,tran_time,island,seq,pid,name,price,qty,amt) values (?,?,?,1,?,?,?,?,?)")) {
                AppContext.getConnection().setAutoCommit(false);   // 發票與其品項一起存, 品項被拒則發票也不存
                header.setString(1, invoiceNo);
                header.setString(2, tranTime);
                header.setString(3, island);
                header.setString(4, type);
                header.setString(5, uid);
                header.setInt(6, amt);
                // Tax is the amount minus the amount divided by 1.05 and rounded. For 38, 38 /
                // 1.05 is 36.19, rounded to 36, so the tax is 2; an amount of 105 gives a tax of
                // 5.
                header.setInt(7, amt - (int) Math.round(amt / 1.05));
                // The random code is 0 to 9999, padded to width 4 by CommonUtil.padNumber.
                header.setString(8, CommonUtil.padNumber((int) (Math.random() * 10000), 4));
                header.executeUpdate();
                detail.setString(1, invoiceNo);
                detail.setString(2, tranTime);
                detail.setString(3, island);
                detail.setString(4, texts[0].getText().trim());
                detail.setString(5, texts[1].getText().trim());
                detail.setDouble(6, price);
                detail.setDouble(7, qty);
                detail.setInt(8, amt);
                detail.executeUpdate();
                AppContext.getConnection().commit();
                LogUtil.log(title + " " + invoiceNo + " " + tranTime);
                // Set only after the commit; InvoiceDetailEditTask.confirmSave returns this flag.
                InvoiceDetailEditTask.saved = true;
                shell.close();
            } catch (Exception ex) {
                // Undoes the header insert when a later step failed; errors from the rollback
                // itself are ignored.
                try { AppContext.getConnection().rollback(); } catch (Exception x) {}
                messageLabel.setText("存檔失敗 " + ex.getMessage());
            } finally {
                // Restores autocommit on the shared connection whether or not the save committed.
                try { AppContext.getConnection().setAutoCommit(true); } catch (Exception x) {}
            }
        });
        cancelButton.addListener(SWT.Selection, e -> shell.close());
        shell.pack();
        shell.open();
        while (!shell.isDisposed()) {
            if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
        }
    }

    @Override
    public void run() {
    }
}
