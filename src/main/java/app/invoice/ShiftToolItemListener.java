/*
 * Handles a press on one of the dialog's three tool buttons, choosing the action by the item's
 * label text. One button clears all fields after confirmation. Another writes the new shift for
 * every entered invoice after confirmation and reports the count. The third closes the shell. All
 * toolbars are disabled while an action runs and re-enabled afterward, except on close.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

final class ShiftToolItemListener extends SelectionAdapter {
  private ShiftChangeWindow window;

  private final ToolBar[] toolBar;
  private final ToolItem item;
  private final Text[] text;
  private final Label labelTop;
  private final String shift;

  ShiftToolItemListener(ShiftChangeWindow window, ToolBar[] toolBar,
      ToolItem item, Text[] text, Label label, String shift) {
    this.window = window;
    this.toolBar = toolBar;
    this.item = item;
    this.text = text;
    this.labelTop = label;
    this.shift = shift;
  }

  public final void widgetSelected(SelectionEvent event) {
    int i = 0;

    // Disabling every toolbar keeps a second press from starting another action while a message
    // box is open.
    for (i = 0; i < toolBar.length; i++) {
      toolBar[i].setEnabled(false);
    }

    if (item.getText().equals("清空鍵入資料")) {
      MessageBox messageBox = new MessageBox(window.shell, SWT.YES | SWT.NO
          | SWT.ICON_QUESTION);
      messageBox.setText("");
      messageBox.setMessage("是否確定要清空鍵入資料?");
      int rc = messageBox.open();
      if (rc == SWT.YES) {
        for (i = 0; i < text.length; i++) {
          this.text[i].setText("");
        }
        labelTop.setText("");
      }

    } else if (item.getText().equals("執行洗車資料異動班別")) {
      MessageBox messageBox = new MessageBox(window.shell, SWT.YES | SWT.NO
          | SWT.ICON_QUESTION);
      messageBox.setText("");
      messageBox.setMessage("是否確定要執行洗車資料變更班別 (" + shift + ") ?");
      int rc = messageBox.open();
      if (rc == SWT.YES) {
        String[] invoiceArray = new String[text.length];
        for (i = 0; i < text.length; i++) {
          invoiceArray[i] = text[i].getText();
        }

        // All 39 field values are passed, blanks included; updateShift skips any entry whose
        // length is not 10, 15 or 19, so the reported count covers only accepted entries.
        int affect = window.updateShift(shift, invoiceArray);
        MessageBox messageBox2 = new MessageBox(window.shell, SWT.OK
            | SWT.ICON_INFORMATION);
        messageBox2.setText("");
        messageBox2.setMessage("發票變更張數 " + affect + " 張");
        messageBox2.open();
      }

    } else if (item.getText().equals("離開")) {
      // Returns without re-enabling, since closing the shell ends the dialog's event loop and
      // disposes the toolbars.
      window.shell.close();
      return;
    }

    for (i = 0; i < toolBar.length; i++) {
      toolBar[i].setEnabled(true);
    }

  }
}
