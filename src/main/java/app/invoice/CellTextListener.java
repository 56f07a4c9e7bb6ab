/*
 * Commits or cancels one in-place cell edit opened by CellEditListener2: losing focus or pressing
 * Escape discards the typed text, Enter writes it back to the table item, and gaining focus puts
 * the caret at the end.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class CellTextListener implements Listener {
    private CellEditListener2 owner;
    private final Text textField;
    private final String original;
    private final TableItem item;
    private final int column;
    private final int row;
    
    CellTextListener(CellEditListener2 owner, Text text, String original, TableItem item, int column, int row) {
        this.owner = owner;
        this.textField = text;
        this.original = original;
        this.item = item;
        this.column = column;
        this.row = row;
    }
    
    public final void handleEvent(final Event event) {
        // Disposing the Text also disposes its TableEditor through the listener added in
        // CellEditListener2; doit = false keeps an Escape traversal from moving focus.
        if (event.type == SWT.FocusOut || (event.type == SWT.Traverse && event.detail == SWT.TRAVERSE_ESCAPE)) {
            textField.dispose();
            event.doit = false;
        } else if (event.type == SWT.Traverse && event.detail == SWT.TRAVERSE_RETURN) {
            // The text is read before dispose, since a disposed widget can no longer be read; an
            // empty result restores the value the cell held when editing began, then the column is
            // repacked and the row recomputed.
            String result = textField.getText();
            textField.dispose();
            if (result.length() == 0)
                result = original;
            item.setText(column, result);
            owner.panel.itemTable.getColumn(column).pack();
            owner.panel.refreshRow(row);
        } else if (event.type == SWT.FocusIn) {
            textField.setSelection(textField.getText().length());
        }
    }
}
