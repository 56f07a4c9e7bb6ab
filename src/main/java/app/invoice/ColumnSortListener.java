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

// Listener attached to each column header. On selection, displays a
// progress window and spawns a SortThread to sort data.
final class ColumnSortListener implements Listener {

    InvoiceBrowser owner;
    private final int column; // column index

    // Construct listener with the panel owner and column index.
    ColumnSortListener(InvoiceBrowser owner, int column) {
        this.owner=owner;
        this.column=column;
    }

    // Handle sort request: disable parent, show a progress shell, start sort
    public final void handleEvent(Event e ) {
        // The browser window stays disabled until the loop below sees the dialog disposed, so its
        // headers take no second click while a sort runs.
        owner.shell.setEnabled(false);

        Display display = Display.getDefault();
        Shell dialog = new Shell(owner.shell, SWT.BORDER) ;
        Monitor[] monitors=display.getMonitors();
        dialog.setSize(500,60) ;
        // Centers the 500x60 dialog on the first monitor. Math.max pins it to the monitor origin
        // on smaller screens. A 1920x1080 monitor gives an offset of (710, 510).
        dialog.setBounds(monitors[0].getBounds().x+Math.max(0,(monitors[0].getBounds().width  - 500)/2),
                         monitors[0].getBounds().y+Math.max(0,(monitors[0].getBounds().height - 60)/2),
                         500, 60);
        dialog.setBackground(new Color(display,new RGB(64,128,128))) ;

        dialog.addPaintListener(new BorderPainter(this,dialog,display));
        
        ProgressBar pb = new ProgressBar(dialog, SWT.HORIZONTAL );
        pb.setMinimum(0);
        pb.setMaximum(100);
        pb.setSelection(0) ;
        pb.setBounds(6,6,488,48);
        pb.addPaintListener(new ProgressTextPainter(this,pb,display));
        // The thread hands the sort straight back to this UI thread. The sort runs when the loop
        // below dispatches it.
        new SortThread(this,display,pb,dialog,e,column).start();
        dialog.setActive();
        dialog.open();

        // Returns only when SortTask closes the dialog. The table is then refilled from the sorted
        // rows.
        while ( !dialog.isDisposed() ) {
            if ( !display.readAndDispatch() ) display.sleep();
        }
        owner.shell.setEnabled(true);
        owner.refreshInvoices();
    }
}
