/*
 * Background thread whose only job is to post a LoadRunnable to the display with syncExec, so the
 * database load runs on the UI thread while loadInvoiceRows spins its loop.
 */
package app.invoice;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class LoadThread2 extends Thread {
  BlankInvoiceWindow owner;
  
  private final Display display;

  private final ProgressBar progressBar;

  private final Shell shell;

  LoadThread2(BlankInvoiceWindow blankInvoiceWindow, Display mDisplay,
			ProgressBar mProgressBar, Shell mShell) {
  	owner = blankInvoiceWindow;
		display = mDisplay;
		progressBar = mProgressBar;
		shell = mShell;
	}

  public final void run() {
    // syncExec blocks this thread until the runnable has finished.
    display.syncExec(new LoadRunnable(this, progressBar, shell));
  }
}
