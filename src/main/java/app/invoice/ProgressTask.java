/*
 * Thread whose run hands a ProgressCloser to the UI thread through Display.syncExec and blocks
 * until it finishes. The ProgressCloser is built from this thread and the stored progress bar,
 * shell and shift.
 */
package app.invoice;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// 建班報作業的執行緒: 其內容為 ProgressCloser (交主機作業 d_cmn_create 並顯示進度)
final class ProgressTask extends Thread {
  private final Display display;
  private final ProgressBar progressBar;
  private final Shell shell;
  private final String shift;

  ProgressTask(Display display, ProgressBar progressBar, Shell shell, String shift) {
    this.display = display;
    this.progressBar = progressBar;
    this.shell = shell;
    this.shift = shift;
  }

  @Override
  public final void run() {
    display.syncExec(new ProgressCloser(this, progressBar, shell, shift));
  }
}
