/*
 * Runs on the UI thread through SortThread's syncExec. It picks the sort column and direction,
 * sorts the browser's invoiceRows with LogUtil.sortRows, and closes the progress dialog. Closing
 * the dialog ends the wait loop in ColumnSortListener.handleEvent, which then re-enables the
 * window and calls refreshInvoices.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

// UI-thread task that performs sorting of the data using LogUtil helper.
final class SortTask implements Runnable {

    private final SortThread st;
    private final ProgressBar pb;
    private final Shell dialog;
    private final Event e;
    private final int column;

    // Construct task with sort request details.
    SortTask(SortThread st, ProgressBar pb, Shell dialog, Event e, int column) {
        this.st=st;
        this.pb=pb;
        this.dialog=dialog;
        this.e=e ;
        this.column=column;
    }

    // UI-thread continuation: perform sort and cleanup
    public final void run() {
        // The do-while(false) block lets the disposed-bar check break out and skip the sort.
        do{
            if( pb.isDisposed() ) {
                dialog.close();
                break;
            }
            pb.setSelection(0);
            TableColumn currentSortColumn=st.owner.owner.table.getSortColumn() ;
            TableColumn clickedColumn=(TableColumn)e.widget ;
            st.owner.owner.dir=st.owner.owner.table.getSortDirection();
            // Clicking the current sort column flips its direction, so column 2 ascending becomes
            // descending; clicking any other column makes it the sort column, sorted ascending.
            if( currentSortColumn==clickedColumn ) {
                st.owner.owner.dir=(st.owner.owner.dir==SWT.UP?SWT.DOWN:SWT.UP) ;
            } else {
                st.owner.owner.table.setSortColumn(clickedColumn);
                st.owner.owner.dir=SWT.UP;
            }
            st.owner.owner.invoiceRows=LogUtil.sortRows(st.owner.owner.invoiceRows, column, st.owner.owner.dir, pb);
            st.owner.owner.table.setSortDirection(st.owner.owner.dir);
            pb.setSelection(100);
            pb.dispose();
            dialog.close();
        }
        while( false );
    }
}
