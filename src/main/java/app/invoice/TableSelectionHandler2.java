/*
 * On table selection, makes the first selected row current. Its island, pump and time are stored
 * in the panel, detail and summary are rebuilt and refreshed, and the info label shows the three
 * values.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableSelectionHandler2 implements Listener {
    private EditTablePanel panel;

    TableSelectionHandler2(EditTablePanel panel) {
        this.panel = panel;
    }

    public final void handleEvent(Event event) {
        // Check-box toggles arrive with detail SWT.CHECK and are ignored, so checking a row for a
        // bulk action does not change the current row.
        if (event.detail != SWT.CHECK) {
            TableItem[] selectedItems = panel.table.getSelection();
            // With no selected row nothing changes.
            if (selectedItems.length > 0) {
                panel.island = selectedItems[0].getText(0);
                panel.pumpNo = selectedItems[0].getText(1);
                panel.timeSlot = selectedItems[0].getText(2);
                panel.detailText = panel.buildDetail();
                panel.refreshDetail();
                panel.summary = panel.buildSummary();
                panel.refreshSummary();
                panel.infoLabel.setText("島別 " + panel.island + " 槍號 " + panel.pumpNo + " 時間 " + panel.timeSlot);
            }
        }
    }
}
