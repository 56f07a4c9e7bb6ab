/*
 * Performs one sort on the UI thread: it picks the direction, has DbUtil.sortRows reorder
 * invoiceRows by the clicked column, records the sort column and direction on the table, and
 * closes the progress shell.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

final class SortRunnable implements Runnable {
  private SortThread3 thread;
  
  private final ProgressBar progressBar;

  private final Shell shell;

  private final Event event;

  private final int columnIndex;

  SortRunnable(SortThread3 mSortThread, ProgressBar mProgressBar,
			Shell mShell, Event mEvent, int i) {
  	thread = mSortThread;
		progressBar = mProgressBar;
		shell = mShell;
		event = mEvent;
		columnIndex = i;
	}

  public final void run() {
    if (progressBar.isDisposed()) {
      shell.close();
      return;
    }
    progressBar.setSelection(0);
    TableColumn sortColumn = thread.owner.owner.table.getSortColumn();
    TableColumn currentColumn = (TableColumn) event.widget;
    thread.owner.owner.dir = thread.owner.owner.table.getSortDirection();
    // Clicking the current sort column flips the direction, e.g. UP becomes DOWN; clicking another
    // column makes it the sort column and starts at UP.
    if (sortColumn == currentColumn) {
      thread.owner.owner.dir = (thread.owner.owner.dir == SWT.UP) ? SWT.DOWN
          : SWT.UP;
    } else {
      thread.owner.owner.table.setSortColumn(currentColumn);
      thread.owner.owner.dir = SWT.UP;
    }
    thread.owner.owner.invoiceRows = DbUtil
        .sortRows(thread.owner.owner.invoiceRows, columnIndex,
            thread.owner.owner.dir, progressBar);
    // The table's sort indicator is updated only after the rows are sorted; SortColumnListener
    // rebuilds the items once the shell closes.
    thread.owner.owner.table.setSortDirection(thread.owner.owner.dir);
    progressBar.setSelection(100);
    progressBar.dispose();
    shell.close();
  }
}
