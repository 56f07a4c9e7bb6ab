package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ToggleAllItemsListener implements Listener {
	private FetchAllTask owner;

	ToggleAllItemsListener(FetchAllTask fetchalltask) {

		owner = fetchalltask;
	}

	/**
	 * A checkbox click is skipped so the row the user just toggled is not flipped back. Any other
	 * selection inverts every row.
	 */
	public final void handleEvent(Event event) {
		// inverts the check state of every row unless the event came from a row's checkbox
		if (event.detail != SWT.CHECK)
			for (int i = 0; i < owner.table.getItemCount(); i++) {
				boolean flag = owner.table.getItems()[i].getChecked();
				owner.table.getItems()[i].setChecked(!flag);
			}
	}
}
