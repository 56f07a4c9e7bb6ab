/*
 * Flips the check mark of each row in the panel's table when selected. Checked rows become
 * unchecked and the others become checked. An empty table is left as it is.
 */
package app.invoice;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class InvertSelectionListener extends SelectionAdapter {
    private EditTablePanel panel;

    InvertSelectionListener(EditTablePanel panel) {
        this.panel = panel;
    }

    public final void widgetSelected(SelectionEvent event) {
        for (int i = 0; i < panel.table.getItemCount(); i++) {
            boolean checked = panel.table.getItems()[i].getChecked();
            panel.table.getItems()[i].setChecked(!checked);
        }
    }
}
