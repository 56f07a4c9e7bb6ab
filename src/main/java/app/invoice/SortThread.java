package app.invoice;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// Background sort worker. Executes the SortTask on the UI thread via Display.
final class SortThread extends Thread {

    ColumnSortListener owner;
    private final Display display;
    private final ProgressBar pb;
    private final Shell dialog;
    private final Event e;
    private final int column;

    // Construct sort thread with context and parameters
    SortThread(ColumnSortListener owner, Display display, ProgressBar pb, Shell dialog, Event e, int column) {
        this.owner=owner;
        this.display=display;
        this.pb=pb;
        this.dialog=dialog;
        this.e=e ;
        this.column=column;
    }

    // Schedule sorting task using syncExec on the UI
    public final void run() {
        // syncExec blocks this thread until SortTask finishes. The sort itself runs on the UI
        // thread, not on this one.
        display.syncExec(new SortTask(this,pb,dialog,e,column));
    }
}
