package app.invoice;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

// ItemListRefresher — reads the status column of every table item
final class ItemListRefresher implements Listener {
    private PrintDialog owner;
    ItemListRefresher(PrintDialog dialog) { this.owner = dialog; }
    public final void handleEvent(Event e) {
        // owner.table must exist before this runs. With no items the loop does nothing.
        for (int i = 0; i < owner.table.getItemCount(); i++) {
            owner.table.getItems()[i].getText(5);
        }
    }
}
