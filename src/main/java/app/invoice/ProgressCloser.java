/*
 * Finishes a progress run. If the bar still exists, it is reset, the d_cmn_create report is
 * submitted for the shift with the bar, and after a three-second pause the bar is set to 100 and
 * disposed. The shell is closed in both branches.
 */
package app.invoice;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressCloser implements Runnable {
  private final ProgressBar progressBar;
  private final Shell shell;
  private final String shift;

  ProgressCloser(ProgressTask task, ProgressBar progressBar, final Shell shell, final String shift) {
    this.progressBar = progressBar;
    this.shell = shell;
    this.shift = shift;
  }

  @Override
  public final void run() {
      if(!progressBar.isDisposed()) {
        progressBar.setSelection(0);
        ReportHelper.submitReport("d_cmn_create", new String[] {shift}, progressBar);
        try {
          // An interruption or any other exception during the pause is swallowed, so the bar is
          // still completed and the shell still closes.
          Thread.sleep(3000);
        } catch (Exception e) {
        }
        progressBar.setSelection(100);
        progressBar.dispose();
        shell.close();
      } else {
        shell.close();
      }
    }
}
