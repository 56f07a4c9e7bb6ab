/*
 * Header-click listener for ShiftReport2. Each click flips owner.dir, sorts owner.shifts by the
 * clicked column in that direction, shows the direction on the table and redraws through
 * refreshShifts.
 */
package app.invoice;

import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

// 班報對帳的班別欄排序 (ShiftReport2 版的 ColumnSortListener)
final class ShiftColumnSortListener implements Listener {
  private final ShiftReport2 owner;
  private final int col;

  ShiftColumnSortListener(ShiftReport2 owner, int col) {
    this.owner = owner;
    this.col = col;
  }

  public final void handleEvent(Event e) {
    owner.dir = (owner.dir == SWT.UP) ? SWT.DOWN : SWT.UP;
    // Compares cells as strings, so "10" sorts before "9". A null cell throws
    // NullPointerException.
    Collections.sort(owner.shifts, (a, b) -> ((String[]) a)[col].compareTo(((String[]) b)[col]) * (owner.dir == SWT.UP ? 1 : -1));
    owner.table.setSortDirection(owner.dir);
    owner.refreshShifts();
  }
}
