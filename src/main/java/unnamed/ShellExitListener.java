/*
 * Ends the process when the window closes, shutting down the application context first and then
 * exiting with the session's exit code.
 */
package unnamed;

import app.invoice.AppContext;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

final class ShellExitListener extends ShellAdapter {

    ShellExitListener(MainFrame frame) {}

    public final void shellClosed(ShellEvent event) {
        AppContext.shutdown();

        // The exit code is read only after shutdown has finished.
        System.exit(AppContext.session.exitCode());
    }

}
