/*
 * Carries the import parameters to a background thread. Its run method passes an InvoiceImportTask
 * to the display with syncExec, so the import itself runs on the UI thread while this thread
 * waits.
 */
package app.invoice;

import java.sql.Connection;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ImportThread extends Thread {
	
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final String tableDT;
	private final String startInvoiceNo;
	private final String whereClause;
	private final int total; 
	private final String invoiceType;
	private final Connection connection;
    
    ImportThread(Display display, ProgressBar progressBar, Shell shell, String tableDT, String startInvoiceNo, String whereClause,
    		int total,String invoiceType, Connection connection) {
    	
        this.display=display;
        this.progressBar=progressBar;
        this.shell=shell;
        this.tableDT=tableDT;
        this.startInvoiceNo=startInvoiceNo;
        this.whereClause=whereClause;
        this.total=total;
        this.invoiceType=invoiceType;
        this.connection=connection;
    }
    
    @Override
    public final void run() {
		
	  // syncExec blocks until the task returns. The task updates the progress bar and closes the
	  // shell, and SWT allows that only on the UI thread.
	  display.syncExec(new InvoiceImportTask(this, progressBar, shell, tableDT, startInvoiceNo, whereClause, total, invoiceType, connection));
    }
}
