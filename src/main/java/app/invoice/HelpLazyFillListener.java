/*
 * Fills each row of a virtual SWT table on demand with the String[] at the same index in rows.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

// 說明及設定表 (VIRTUAL) 的列內容
final class HelpLazyFillListener implements Listener {
  private final Vector rows;

  HelpLazyFillListener(Table table, Vector rows) {
    this.rows = rows;
  }

  public final void handleEvent(Event event) {
    ((TableItem) event.item).setText((String[]) rows.get(event.index));
  }
}
