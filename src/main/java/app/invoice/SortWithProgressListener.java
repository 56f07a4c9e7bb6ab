/*
 * Handles an event from a table column of the search dialog by showing a progress window while the
 * sort runs. It disables the dialog and builds a bordered shell centred on the first monitor, with
 * a progress bar and its painters. It then starts SortThread2 and spins a nested event loop until
 * SortColumnTask closes the shell. Finally it re-enables and refreshes the dialog.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortWithProgressListener implements Listener {
    SearchDialog owner;
    private final int column;

    SortWithProgressListener(SearchDialog owner, int column) {
        this.owner = owner;
        this.column = column;
    }

    public final void handleEvent(Event event) {
        owner.shell.setEnabled(false);
        Display display = Display.getDefault();
        Shell progressShell = new Shell(owner.shell, SWT.BORDER);
        Monitor[] monitors = display.getMonitors();
        int width = 500;
        int height = 60;
        progressShell.setSize(width, height);
        // On a 1920 by 1080 monitor this gives x 710 and y 510. Math.max keeps the window at the
        // monitor's origin when the monitor is smaller than it.
        progressShell.setBounds(
                monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - width) / 2),
                monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - height) / 2),
                width, height);
        progressShell.setBackground(new Color(display, new RGB(64, 128, 128)));
        progressShell.addPaintListener(new BorderPainter4(this, progressShell, display));

        ProgressBar progressBar = new ProgressBar(progressShell, SWT.HORIZONTAL);
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setSelection(0);
        // The six-pixel inset keeps the five-pixel frame drawn by BorderPainter4 visible around
        // the bar.
        progressBar.setBounds(6, 6, width - 12, height - 12);
        progressBar.addPaintListener(new SortProgressPainter(this, progressBar, display));

        SortThread2 thread = new SortThread2(this, display, progressBar, progressShell, event, column);
        thread.start();

        progressShell.setActive();
        progressShell.open();

        // The loop keeps this handler from returning until the shell is disposed, while still
        // dispatching the syncExec that runs the sort.
        while (!progressShell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        // The dialog is re-enabled and refreshed only after the progress shell is gone.
        owner.shell.setEnabled(true);
        owner.refresh();
    }
}
