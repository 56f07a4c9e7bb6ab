/*
 * Starts a background SyncTask on the main shell when the refresh button is clicked, setting the
 * window's busy flag around the start.
 */
package unnamed;

import app.invoice.SyncTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RefreshListener extends SelectionAdapter {

    RefreshListener(MainPanel window) {
        this.window = window;
    }

    @Override
    public final void widgetSelected(SelectionEvent e) {
        window.busy = true;
        new Thread(new SyncTask(MainFrame.shell)).start();
        window.busy = false;
    }

    private MainPanel window;

}
