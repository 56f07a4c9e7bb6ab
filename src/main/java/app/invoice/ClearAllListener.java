/*
 * Unchecks every row of the panel's check-box table when the bound control is selected. Rows stay
 * in place and only their check marks change.
 */
package app.invoice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ClearAllListener extends SelectionAdapter {
    private EditTablePanel panel;

    ClearAllListener(EditTablePanel panel) {
        this.panel = panel;
    }

    public final void widgetSelected(SelectionEvent event) {
        for (int i = 0; i < panel.table.getItemCount(); i++) {
            panel.table.getItems()[i].setChecked(false);
        }
    }
}
