/*
 * A thread that hands its whole job to the display thread with syncExec, because copying updates
 * the progress bar and closing the shell must both happen on that thread. The UI thread is
 * therefore busy until the copy finishes.
 */
package app.invoice;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// 重新載入交易明細的執行緒: 3S 的班別泵島交易複製到 d_tran_<年月>, 完成後關閉進度視窗
final class CopyTask extends Thread {
  private final Display display;
  private final ProgressBar progressBar;
  private final Shell shell;
  private final String shift;
  private final String island;

  CopyTask(Display display, ProgressBar progressBar, Shell shell, String shift, String island) {
    this.display = display;
    this.progressBar = progressBar;
    this.shell = shell;
    this.shift = shift;
    this.island = island;
  }

  @Override
  public final void run() {
    display.syncExec(new Runnable() {
      public void run() {
        // When the bar is already disposed, the copy is skipped but the shell is still closed.
        if (!progressBar.isDisposed()) {
          progressBar.setSelection(0);
          ReportHelper.copyShiftData(shift, island, progressBar);
          progressBar.setSelection(100);
          progressBar.dispose();
        }
        shell.close();
      }
    });
  }
}
