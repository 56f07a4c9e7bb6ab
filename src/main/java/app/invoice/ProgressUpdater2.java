/*
 * Thread whose run blocks on Display.syncExec while the UI thread runs the whole job. It resets
 * the bar, runs remote job d_tank_st_calc with DateUtil.getDateOffset(-30) as its only argument
 * while that call drives the bar, then sets the bar to 100 and disposes it.
 */
package app.invoice;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// 重新計算油槽庫存: 交主機作業 d_tank_st_calc (d_report), 顯示進度後關閉
final class ProgressUpdater2 extends Thread {
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;

	ProgressUpdater2(Display display, ProgressBar progressBar, Shell shell, String caption) {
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
					TankShiftWindow.runRemoteJob("d_tank_st_calc", new String[] { DateUtil.getDateOffset(-30) }, progressBar);
					progressBar.setSelection(100);
					progressBar.dispose();
				}
				// This sits outside the disposed check, so the shell still closes when the bar was
				// already disposed and the job was skipped.
				shell.close();
			}
		});
	}
}
