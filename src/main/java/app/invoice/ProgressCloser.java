package app.invoice;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressCloser implements Runnable {
  private final ProgressBar progressBar;
  private final Shell shell;
  private final String createParam;

  ProgressCloser(ProgressTask pt, ProgressBar pb, final Shell sh, final String st) {
    progressBar = pb;
    shell = sh;
    createParam = st;
  }

  @Override
  public final void run() {
      if(!progressBar.isDisposed()) {
        progressBar.setSelection(0);
        ReportHelper.submitReport("d_cmn_create", new String[] {createParam}, progressBar);
        try {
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
