/*
 * Runs on the display thread, started from ProgressUpdater; it loads invoices into the owner while
 * passing it the progress bar, then disposes the bar and closes its shell.
 */
package app.invoice;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressCompletion implements java.lang.Runnable {

	private ProgressUpdater updater;

	private final ProgressBar progressBar;

	private final Shell shell;

	ProgressCompletion(ProgressUpdater updater, ProgressBar progressBar,
			Shell shell) {
		this.updater = updater;
		this.progressBar = progressBar;
		this.shell = shell;
	}

	public final void run() {
		// If the bar is already disposed the load is skipped, but the shell still closes.
		if (!progressBar.isDisposed()) {
			progressBar.setSelection(0);
			updater.owner.invoiceRows = updater.owner
					.queryInvoices(progressBar);
			progressBar.setSelection(100);
			progressBar.dispose();
		}
		shell.close();
	}

}
