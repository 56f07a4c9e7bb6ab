/*
 * Handles a click on a summary column header by running the sort behind a small centered progress
 * shell. It disables the main window, builds the shell and bar, and starts a SortThread3 that
 * posts SortRunnable to the UI thread. It then spins a nested event loop until SortRunnable closes
 * the shell. Afterwards it enables the window again and rebuilds the table from the sorted
 * invoiceRows.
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

final class SortColumnListener implements Listener {

	/**
	 * Sort helpers reach the window state through this field, as owner.owner.
	 */
	BlankInvoiceWindow owner;
	
	private final int columnIndex;

  SortColumnListener(BlankInvoiceWindow blankInvoiceWindow,
			int i) {
  	owner = blankInvoiceWindow;
		columnIndex = i;
	}

  public final void handleEvent(Event event) {
    owner.shell.setEnabled(false);
    final Display display = Display.getDefault();
    final Shell mShell = new Shell(owner.shell, SWT.BORDER);
    final Monitor primary = display.getMonitors()[0];
    final int BAR_WIDTH = 500;
    final int BAR_HEIGHT = 60;
    mShell.setSize(BAR_WIDTH, BAR_HEIGHT);
    mShell.setBounds(
        primary.getBounds().x
            + Math.max(0,
                (primary.getBounds().width - BAR_WIDTH) / 2),
        primary.getBounds().y
            + Math
                .max(0, (primary.getBounds().height - BAR_HEIGHT)
                    / 2), BAR_WIDTH, BAR_HEIGHT);
    mShell.setBackground(new Color(display, new RGB(64, 128, 128)));
    mShell.addPaintListener(new BorderPaintListener3(this,
        mShell, display));
    final ProgressBar progressBar = new ProgressBar(mShell,
        SWT.HORIZONTAL);
    progressBar.setMinimum(0);
    progressBar.setMaximum(100);
    progressBar.setSelection(0);
    progressBar.setBounds(6, 6, BAR_WIDTH - 12, BAR_HEIGHT - 12);
    progressBar.addPaintListener(new ProgressTextPainter3(this,
        progressBar, display));
    final SortThread3 t = new SortThread3(this, display,
        progressBar, mShell, event, columnIndex);
    t.start();
    mShell.setActive();
    mShell.open();
    while (!mShell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    // Runs only after the loop: invoiceRows has been replaced by then, so the table is rebuilt and
    // selectedMonth is selected again.
    owner.shell.setEnabled(true);
    owner.refreshInvoiceTable();
  }
}
