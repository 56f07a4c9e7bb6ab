/*
 * A thread whose run blocks in syncExec until ProgressCompletion finishes on the display thread,
 * so the invoice query and shell close run there.
 */
package app.invoice;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressUpdater extends Thread {

	/**
	 * Package-visible so ProgressCompletion can reach the browser.
	 */
	InvoiceBrowser owner;

	private final Display display;

	private final ProgressBar progressBar;

	private final Shell shell;

	ProgressUpdater(InvoiceBrowser browser, Display display,
			ProgressBar progressBar, Shell shell) {
		owner = browser;
		this.display = display;
		this.progressBar = progressBar;
		this.shell = shell;
	}

	@Override
	public final void run() {
		display.syncExec(new ProgressCompletion(this, progressBar, shell));
	}

}
