/*
 * Selection listener for ShiftReport2's shift table. When a row is chosen by something other than
 * its checkbox, it stores that row's first column as owner.selectedShift and reloads
 * owner.summaryRows with loadSummary(false). It then redraws the summary and retitles the detail
 * group.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

// 班報對帳選到一班: 重算其摘要 (ShiftReport2 版的 TableSelectionListener)
final class ShiftSelectionListener implements Listener {
  private final ShiftReport2 owner;

  ShiftSelectionListener(ShiftReport2 owner) {
    this.owner = owner;
  }

  public final void handleEvent(Event event) {
    TableItem[] items;
    // Checkbox toggles (detail SWT.CHECK) are ignored, so ticking a row does not change the chosen
    // shift. An empty selection also does nothing.
    if ((event.detail != SWT.CHECK) && ((items = owner.table.getSelection()).length > 0)) {
      owner.selectedShift = items[0].getText(0);
      owner.summaryRows = owner.loadSummary(false);
      owner.refreshSummary();
      owner.detailGroup.setText(owner.selectedShift + " 明細表編輯選項");
    }
  }
}
