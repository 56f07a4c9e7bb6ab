/*
 * Gives hover feedback on the detail table. It sets the cursor and tooltip for the cell under the
 * pointer, found by the same top-down row scan as the click listener. Cells that cannot be clicked
 * get an arrow and no tooltip. Even columns invite editing the amount ("按我修改金額") and odd columns
 * invite editing the details ("按我編輯明細").
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableMoveListener implements Listener {

    private ShiftReport2 view;

    TableMoveListener(ShiftReport2 view) {
        this.view = view;
    }

    public final void handleEvent(Event event) {
        Rectangle clientArea = view.detailTable.getClientArea();
        Point pt = new Point(event.x, event.y);
        int topTableIndex = view.detailTable.getTopIndex();
        while (topTableIndex < view.detailTable.getItemCount()) {
            boolean visible = false;
            // Rows are only checked while the table takes focus; if it does not, the scan ends at
            // once.
            if (view.detailTable.setFocus()) {
                final TableItem item = view.detailTable.getItem(topTableIndex);
                for (int i = 0; i < view.detailTable.getColumnCount(); i++) {
                    Rectangle rect = item.getBounds(i);
                    if (rect.contains(pt)) {
                        final int column = i;
                        // These are the cells TableClickListener ignores, plus every cell of row
                        // 0.
                        if (column == 0 || column == 1 || column == view.detailTable.getColumnCount() - 2 ||
                                topTableIndex == 0 || topTableIndex == 3 || topTableIndex == view.detailTable.getItemCount() - 4 || topTableIndex == view.detailTable.getItemCount() - 1) {
                            view.detailTable.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
                            view.detailTable.setToolTipText("");
                            visible = false;
                            break;
                        }
                        if (column % 2 == 0) {
                            view.detailTable.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
                            String note = "按我修改金額";
                            view.detailTable.setToolTipText(note);
                        } else if (column % 2 == 1) {
                            view.detailTable.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
                            String note = "按我編輯明細";
                            view.detailTable.setToolTipText(note);
                        }
                        // Clearing visible makes the scan stop after the one hovered cell.
                        visible = false;
                        break;
                    }
                    if (!visible && rect.intersects(clientArea)) {
                        visible = true;
                    }
                }
            }
            if (!visible) {
                return;
            }
            topTableIndex++;
        }
    }
}
