/*
 * Shows a modal message box over the active shell, or over a new shell when none is active, and
 * returns the pressed button. It also tests whether the os.name property contains linux, ignoring
 * case.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

// 系統工具: 訊息視窗 (「確定…」為是/否詢問, 傳回 SWT.YES=64), 作業系統
final class SystemUtil {
	static int messageBox(String message) {
		Shell shell = Display.getDefault().getActiveShell();
		MessageBox box = new MessageBox(shell != null ? shell : new Shell(Display.getDefault()), message.startsWith("確定") ? SWT.ICON_QUESTION | SWT.YES | SWT.NO : SWT.ICON_INFORMATION | SWT.OK);
		box.setText("提示訊息");
		box.setMessage(message);
		return box.open();
	}

	static boolean isLinuxOS() {
		return System.getProperty("os.name").toLowerCase().contains("linux");
	}
}
