/*
 * Worker thread whose only job is to hand SortColumnTask to the display with syncExec. The sort
 * therefore runs on the UI thread while the listener that started it keeps dispatching events.
 * owner is package-visible because SortColumnTask reaches the dialog through it.
 */
package app.invoice;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortThread2 extends Thread {
    SortWithProgressListener owner;
    private final Display display;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final Event event;
    private final int column;

    SortThread2(SortWithProgressListener owner, Display display, ProgressBar progressBar, Shell shell, Event event, int column) {
        this.owner = owner;
        this.display = display;
        this.progressBar = progressBar;
        this.shell = shell;
        this.event = event;
        this.column = column;
    }

    @Override
    public final void run() {
        // syncExec blocks this thread until the task has finished on the UI thread.
        display.syncExec(new SortColumnTask(this, progressBar, shell, event, column));
    }
}
