/*
 * Runs the owner's queryRows on the UI thread through syncExec and stores the rows in owner.rows.
 * The progress bar is set to 0 before the query and 100 after it, then the bar is disposed and the
 * shell closed. A bar already disposed skips the query and only closes the shell.
 */
package app.invoice;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// 油槽庫存視窗的資料讀取執行緒 (TankShiftWindow 版的 ProgressUpdater)
final class TankShiftLoader extends Thread {
	private final TankShiftWindow owner;
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;

	TankShiftLoader(TankShiftWindow owner, Display display, ProgressBar progressBar, Shell shell) {
		this.owner = owner;
		this.display = display;
		this.progressBar = progressBar;
		this.shell = shell;
	}

	@Override
	public final void run() {
		display.syncExec(new Runnable() {
			public void run() {
				if (!progressBar.isDisposed()) {
					progressBar.setSelection(0);
					owner.rows = owner.queryRows(progressBar);
					progressBar.setSelection(100);
					progressBar.dispose();
				}
				shell.close();
			}
		});
	}
}
