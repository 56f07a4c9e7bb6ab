/*
 * Runs the shift summary computation on the UI thread through syncExec while this thread waits,
 * stores the result in the owner's summaryRows, then closes the progress shell. If the progress
 * bar was already disposed, nothing is computed and only the shell is closed.
 */
package app.invoice;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// 班報對帳的班別摘要 (A..Q) 計算執行緒; modified 時寫回 d_cmn
final class SummaryLoadThread extends Thread {
  private final ShiftReport2 owner;
  private final Display display;
  private final ProgressBar bar;
  private final Shell shell;
  private final boolean modified;

  SummaryLoadThread(ShiftReport2 owner, Display display, ProgressBar bar, Shell shell, boolean modified) {
    this.owner = owner;
    this.display = display;
    this.bar = bar;
    this.shell = shell;
    this.modified = modified;
  }

  @Override
  public final void run() {
    display.syncExec(() -> {
      if (!bar.isDisposed()) {
        owner.summaryRows = owner.computeSummary(modified, bar);
        bar.dispose();
      }
      shell.close();
    });
  }
}
