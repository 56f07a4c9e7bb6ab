/*
 * For a nine-character selected shift, opens the VIP points viewer on a new thread, passing the
 * shift's first five characters and the full shift code.
 */
package app.invoice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class VipPointsListener extends SelectionAdapter {
  private ShiftReport2 window;

  VipPointsListener(ShiftReport2 sr) {
    super();
    window = sr;
  }

  public final void widgetSelected(SelectionEvent se) {
    if(window.selectedShift.length() == 9) {
      // substring(0,5) takes the first five characters, so ABCDE1234 gives ABCDE.
      new Thread(new VipPointsTask(window.shell, "中油VIP點數瀏覽", window.selectedShift.substring(0,5), window.selectedShift)).start();
    }
  }
}
