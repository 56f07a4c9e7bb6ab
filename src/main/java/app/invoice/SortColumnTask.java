/*
 * Sorts the search dialog's rows by one column on the UI thread, then tears down the progress
 * window. It reads the table's sort state, toggles or resets the direction, and stores that
 * direction in the dialog. It sorts rowData through LogUtil.sortRows with the progress bar and
 * sets the table's sort indicator. Closing the shell at the end lets the waiting listener's event
 * loop finish.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

final class SortColumnTask implements Runnable {
    private SortThread2 owner;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final Event event;
    private final int column;

    SortColumnTask(SortThread2 owner, ProgressBar progressBar, Shell shell, Event event, int column) {
        this.owner = owner;
        this.progressBar = progressBar;
        this.shell = shell;
        this.event = event;
        this.column = column;
    }

    @Override
    public final void run() {
        // Even when the bar is already gone, the shell is closed so the waiting loop can end.
        if (progressBar.isDisposed()) {
            shell.close();
            return;
        }
        progressBar.setSelection(0);
        // owner.owner.owner is the SearchDialog, reached through SortThread2 and
        // SortWithProgressListener.
        TableColumn currentSortColumn = owner.owner.owner.table.getSortColumn();
        TableColumn clickedColumn = (TableColumn)event.widget;
        owner.owner.owner.sortDirection = owner.owner.owner.table.getSortDirection();

        // Clicking the current sort column toggles the direction; another column starts ascending
        if (currentSortColumn == clickedColumn) {
            // A column sorted UP and clicked again becomes DOWN; any other direction on the same
            // column becomes UP.
            owner.owner.owner.sortDirection = owner.owner.owner.sortDirection == SWT.UP ? SWT.DOWN : SWT.UP;
        } else {
            owner.owner.owner.table.setSortColumn(clickedColumn);
            owner.owner.owner.sortDirection = SWT.UP;
        }

        // Only rowData is sorted here; the listener refreshes the dialog after its wait loop ends.
        owner.owner.owner.rowData = LogUtil.sortRows(owner.owner.owner.rowData, column, owner.owner.owner.sortDirection, progressBar);
        owner.owner.owner.table.setSortDirection(owner.owner.owner.sortDirection);
        progressBar.setSelection(100);
        progressBar.dispose();
        shell.close();
    }
}
