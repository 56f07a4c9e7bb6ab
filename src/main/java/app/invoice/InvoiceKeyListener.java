/*
 * Handles Enter in the invoice field. It checks the code's length and month prefix and shows an
 * error box on failure; otherwise the window looks the invoice up and rebuilds the table. On every
 * Enter the field is then cleared and refocused.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

final class InvoiceKeyListener implements KeyListener {
	private InvoiceRestoreWindow owner;

	InvoiceKeyListener(InvoiceRestoreWindow instance) {
		owner = instance;
	}

	public final void keyPressed(KeyEvent event) {
		Text text = (Text) event.widget;
		// React only to Enter and keypad Enter
		if ((event.keyCode != SWT.CR) && (event.keyCode != SWT.KEYPAD_CR)) {
			return;
		}
		String invoiceNo = text.getText();
		MessageBox msg;
		// Accepted lengths are 10, 15 and 19. Empty input passes this test and every branch below,
		// so it only clears the field.
		if (((invoiceNo.length() != 0) && (invoiceNo.length() != 19) && (invoiceNo.length() != 15))
				&& (invoiceNo.length() != 10)) {
			msg = new MessageBox(owner.shell, SWT.ICON_ERROR | SWT.OK);
			msg.setText("");
			msg.setMessage("發票號碼 " + invoiceNo + " 長度不正確");
			msg.open();
		} else if ((invoiceNo.length() >= 15) && !invoiceNo.substring(0, 5).equals(owner.rocYearMonth)) {
			msg = new MessageBox(owner.shell, SWT.ICON_ERROR | SWT.OK);
			msg.setText("");
			msg.setMessage("月份錯誤 前五碼必須等於 " + owner.rocYearMonth);
			msg.open();
		} else if (invoiceNo.length() > 0) {
			owner.lookupInvoice(invoiceNo);
			owner.refresh();
		}
		owner.invoiceInput.setText("");
		owner.invoiceInput.setFocus();
	}

	public final void keyReleased(KeyEvent event) {
	}
}
