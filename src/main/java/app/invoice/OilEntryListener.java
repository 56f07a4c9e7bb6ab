/*
 * On selection it ensures a session for the window's shell. When a nine-character shift is
 * selected, it opens the oil-change editor for that shift on a new thread, using the POS
 * connection.
 */
package app.invoice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class OilEntryListener extends SelectionAdapter {
  private ShiftReport2 window;

  OilEntryListener(ShiftReport2 sr) {
    super();
    window = sr;
  }

  public final void widgetSelected(SelectionEvent se) {
      LogUtil.ensureSession(window.shell);
      // A shift code that is not exactly nine characters, including an empty one, makes the click
      // do nothing after the session check.
      if(window.selectedShift.length() == 9) {
        String tableName = "oil_change";
        int[] colIndexes = new int[] {0, 7, 17};
        new Thread(new OilChangeEditor(window.shell, "油槽進油登錄作業", AppContext.getPosConnection(), tableName, colIndexes, window.selectedShift)).start();
      }
    }
}
