/*
 * Shows a 500×60 progress window on the parent and runs remote job d_cmn_punch synchronously with
 * the single argument "station@shift". The job drives the bar while it runs, and the window closes
 * when it returns. Everything happens in the constructor; run is empty.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// 上班時數: 交主機作業 d_cmn_punch (站代號@班別) 並顯示其進度
public class ReportSubmitTask implements Runnable {

    public ReportSubmitTask(Shell parent, String station, String shift) {
        Shell shell = new Shell(parent, SWT.BORDER);
        // The window is centred on the parent; if the parent is smaller, the offset is clamped to
        // 0. For example, a parent 400 wide puts the window at the parent's left edge.
        shell.setBounds(parent.getBounds().x + Math.max(0, (parent.getBounds().width - 500) / 2), parent.getBounds().y + Math.max(0, (parent.getBounds().height - 60) / 2), 500, 60);
        shell.addPaintListener(new BorderPainter3(shell, shell.getDisplay()));
        ProgressBar progressBar = new ProgressBar(shell, SWT.HORIZONTAL);
        progressBar.setBounds(6, 6, 488, 48);
        progressBar.addPaintListener(new ProgressPaintListener(progressBar, shell.getDisplay()));
        shell.open();
        ReportHelper.submitReport("d_cmn_punch", new String[] { station + "@" + shift }, progressBar);
        shell.close();
    }

    @Override
    public void run() {
    }
}
