/*
 * Loads ShiftReport2's shift list behind a progress dialog; run posts the work with syncExec, so
 * the loading itself runs on the UI thread while this thread waits.
 */
package app.invoice;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// 班報對帳的班別清單讀取執行緒
final class LoadThread extends Thread {
  private final ShiftReport2 owner;
  private final Display display;
  private final ProgressBar bar;
  private final Shell shell;

  LoadThread(ShiftReport2 owner, Display display, ProgressBar bar, Shell shell) {
    this.owner = owner;
    this.display = display;
    this.bar = bar;
    this.shell = shell;
  }

  @Override
  public final void run() {
    display.syncExec(() -> {
      // A bar that is already disposed skips the load; the shell is closed either way.
      if (!bar.isDisposed()) {
        owner.shifts = owner.loadShiftList(bar);
        bar.dispose();
      }
      shell.close();
    });
  }
}
