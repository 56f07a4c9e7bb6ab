/*
 * Background thread that posts a SortRunnable for the clicked column to the display with syncExec,
 * so the sort runs on the UI thread while SortColumnListener's nested loop dispatches events.
 */
package app.invoice;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortThread3 extends Thread {
  SortColumnListener owner;

  private final Display display;

  private final ProgressBar progressBar;

  private final Shell shell;

  private final Event event;

  private final int columnIndex;

  SortThread3(SortColumnListener sortColumnListener,
			Display mDisplay, ProgressBar mProgressBar, Shell mShell,
			Event mEvent, int i) {
  	owner = sortColumnListener;
		display = mDisplay;
		progressBar = mProgressBar;
		shell = mShell;
		event = mEvent;
		columnIndex = i;
	}

  public final void run() {
    // Blocks until the runnable completes; the event is passed along so the runnable can tell
    // which header was clicked.
    display
        .syncExec(new SortRunnable(this, progressBar, shell, event,
            columnIndex));
  }
}
