/*
 * Fills rows of the virtual shift table on demand: from the requested row it copies up to
 * visibleRows rows from the window's shifts list, stopping at the table's item count.
 */
package app.invoice;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class TableLazyFillListener implements Listener {
  private ShiftReport2 window;

  TableLazyFillListener(ShiftReport2 sr) {
    window = sr;
  }

  public final void handleEvent(Event event) {
        int lastIndex, thisIndex;
        thisIndex = event.index;
        if (thisIndex < 0) return;   // GTK: removeAll 清空時仍要已刪列的資料
        // For example, index 95 with visibleRows 10 and 100 items fills rows 95 to 99, since
        // min(105, 100) is 100.
        lastIndex = Math.min(thisIndex + window.visibleRows, window.table.getItemCount());
        for (int i = event.index; i < lastIndex; i++) {
          // Row i takes the String[] at shifts index i, so the shifts list must line up with the
          // table rows.
          window.table.getItem(i).setText((String[]) window.shifts.get(i));
        }
      }
}
