/*
 * Runs on the UI thread through LoadThread2's syncExec, performs the summary load behind the
 * progress bar, then closes the shell so the wait loop in loadInvoiceRows ends.
 */
package app.invoice;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class LoadRunnable implements Runnable {
  private LoadThread2 thread;
  
  private final ProgressBar progressBar;

  private final Shell shell;

  LoadRunnable(LoadThread2 mLoadThread, ProgressBar mProgressBar,
			Shell mShell) {
  	thread = mLoadThread;
		progressBar = mProgressBar;
		shell = mShell;
	}

  public final void run() {
    // If the bar is already gone, only the shell is closed, so the waiting loop still ends.
    if (progressBar.isDisposed()) {
      shell.close();
      return;
    }
    progressBar.setSelection(0);
    thread.owner.invoiceRows = thread.owner.queryInvoiceRows(progressBar);
    progressBar.setSelection(100);
    progressBar.dispose();
    shell.close();
  }
}
