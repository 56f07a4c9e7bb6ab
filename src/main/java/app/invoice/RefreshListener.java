/*
 * On each selection, calls showHelp on the window's shell first and then the window's
 * refreshSummary.
 */
package app.invoice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RefreshListener extends SelectionAdapter {
  private ShiftReport2 window;

  RefreshListener(ShiftReport2 sr) {
    super();
    window = sr;
  }

  public final void widgetSelected(SelectionEvent se) {
    ShiftReport2.showHelp(window.shell);
    window.refreshSummary();
  }
}
