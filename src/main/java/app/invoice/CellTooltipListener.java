/*
 * Sets the item table's tooltip to match the cell under the pointer, scanning only visible rows in
 * the same way the click handler scans the detail table.
 */
package app.invoice;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CellTooltipListener implements Listener {

	private EditTablePanel panel;

	CellTooltipListener(
	    final EditTablePanel panel
	) {
        this.panel = panel;
	}

    public final void handleEvent(final Event event) {
        final Rectangle clientArea = this.panel.itemTable.getClientArea();
        final Point pt = new Point(event.x, event.y);

        int index = this.panel.itemTable.getTopIndex();
        while (index < this.panel.itemTable.getItemCount()) {
            boolean visible = false;
            final TableItem item = this.panel.itemTable.getItem(index);
            for (int i = 0; i < this.panel.itemTable.getColumnCount(); i++) {
                final Rectangle rect = item.getBounds(i);
                if (rect.contains(pt)) {
                    // Column 0 always shows the clear-row hint. Column 1 maps the normalized tax
                    // type: empty gives no text, TX gives 應稅 and any other value gives 免稅. Column
                    // 2 shows the normalized type itself, and any other column clears the tooltip.
                    if (i == 0) {
                        this.panel.itemTable.setToolTipText("點我是否清除此行資料");
                    } else if (i == 1) {
                        final String type = EditTablePanel.normalizeTaxType(this.panel.itemTable.getItem(index).getText(i));
                        this.panel.itemTable.setToolTipText(
                        	type.length() == 0? "":
                        	type.equals("TX")? "應稅" : "免稅"
                        );
                    }
                    else if (i == 2) {
                        final String type = EditTablePanel.normalizeTaxType(this.panel.itemTable.getItem(index).getText(i));
                        this.panel.itemTable.setToolTipText(type);
                    }                    	
                    else {
                        this.panel.itemTable.setToolTipText("");
                    }
                    // The first matching cell ends the search.
                    return;
                }
                if (!visible && rect.intersects(clientArea)) {
                    visible = true;
                }
            }
            // A row with no cell inside the client area means the remaining rows are off screen,
            // so the tooltip is left as it was.
            if (!visible) {
                return;
            }
            index += 1;
        }
    }
}
