/*
 * Runs the dialog's three toolbar actions, choosing the action by the clicked item's label text.
 * Those strings must therefore match the labels the dialog gives the items. While an action runs,
 * every bar in the shared array is disabled. The bars are re-enabled afterwards, except on exit,
 * where the window closes first.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

final class ToolBarSelectionListener extends SelectionAdapter {

    private WashVoidDialog owner;

    private final ToolBar[] bars;
    private final ToolItem item;
    private final Text[] texts;
    private final Label label;

    ToolBarSelectionListener(WashVoidDialog owner, ToolBar[] bars, ToolItem item, Text[] texts, Label label) {
        this.owner = owner;
        this.bars = bars;
        this.item = item;
        this.texts = texts;
        this.label = label;
    }

    @Override
    public final void widgetSelected(org.eclipse.swt.events.SelectionEvent se) {

        for (int i=0; i<bars.length; i++) {
            bars[i].setEnabled(false);
        }

        if (item.getText().equals("清空鍵入資料")) {

            // Nothing is cleared unless the answer is Yes. A Yes empties every box and the message
            // label.
            MessageBox msgbox = new MessageBox(this.owner.window, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            msgbox.setText("");
            msgbox.setMessage("是否確定要清空鍵入資料?");

            int answer = msgbox.open();
            if (answer==SWT.YES) {
                for (int i=0; i<this.texts.length; i++) {
                    this.texts[i].setText("");
                }
                this.label.setText("");
            }

        }
        else if (item.getText().equals("執行洗車及發票作廢")) {

            MessageBox msgbox = new MessageBox(this.owner.window, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            msgbox.setText("");
            msgbox.setMessage("是否確定要執行洗車及發票作廢?\n\n※請注意:作廢後不能還原※");

            int answer = msgbox.open();
            if (answer==SWT.YES) {

                // All boxes are collected, empty ones included. Both database methods skip entries
                // whose length is not 10, 15 or 19.
                String[] invoices = new String[this.texts.length];

                for (int i=0; i<this.texts.length; i++) {
                    invoices[i] = this.texts[i].getText();
                }
                // The wash records are voided first and on their own. The invoice cancellation
                // runs after that whatever its outcome, and only the cancellation count is shown.
                WashVoidDialog.voidStationInvoices(this.owner.period, invoices);

                int voided = this.owner.cancelInvoices(this.owner.period, invoices);

                MessageBox resultBox = new MessageBox(this.owner.window, SWT.ICON_INFORMATION | SWT.OK );
                resultBox.setText("");
                resultBox.setMessage("發票作廢張數 "+String.valueOf(voided)+" 張");
                resultBox.open();

            }

        }
        else if (item.getText().equals("離開")) {
            // Returns without re-enabling the bars, since the window is closing.
            this.owner.window.close();
            return;
        }

        for (int i=0; i<bars.length; i++) {
            bars[i].setEnabled(true);
        }

    }
}
