/*
 * Shows a modal dialog that adds or subtracts a whole number of litres to one tank's stock across
 * a range of shifts. The shift IDs come in joined by ", ", and the smallest and largest after
 * sorting bound the range. Tank choices come from the owner's columns named tank plus digits. On
 * success the dialog closes and the owner reloads and redraws its rows. The constructor runs its
 * own event loop, so it returns only after the dialog is closed.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// 快速微調油槽庫存量: 所選班別區間內, 指定油槽庫存加減公升數 (d_tank_st)
final class AdjustTankWindow {
	AdjustTankWindow(Shell parent, final TankShiftWindow owner, String ids) {
		String[] shifts = ids.split(", ");
		// The sort is by string, so the range ends are the lexical minimum and maximum; for
		// example, "B2, A1, A3" gives A1 ~ A3.
		java.util.Arrays.sort(shifts);
		final String from = shifts[0], to = shifts[shifts.length - 1];
		final Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("快速微調油槽庫存量");
		shell.setLayout(new GridLayout(2, false));
		new Label(shell, SWT.NONE).setText("班別");
		new Label(shell, SWT.NONE).setText(from + " ~ " + to + "  (" + TankShiftWindow.countShiftRecords(from, to) + " 筆)");
		new Label(shell, SWT.NONE).setText("油槽");
		final Combo tank = new Combo(shell, SWT.READ_ONLY);
		final Vector<String> tankNos = new Vector<String>();
		for (int i = 0; i < owner.columns.size(); i++) {
			String[] c = (String[]) owner.columns.get(i);
			if (c[1].matches("tank[0-9]+")) {
				// tankNos stays parallel to the combo items: a column "tank3" adds number "3" here
				// and its label c[2] to the combo.
				tankNos.addElement(c[1].substring(4));
				tank.add(c[2]);
			}
		}
		// If no tank columns exist, nothing is selected, and the check on the OK button catches
		// the index of -1.
		tank.select(0);
		new Label(shell, SWT.NONE).setText("增減公升");
		final Text inc = new Text(shell, SWT.BORDER);
		inc.setLayoutData(new GridData(120, SWT.DEFAULT));
		final Label result = new Label(shell, SWT.NONE);
		result.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("確定");
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("取消");
		ok.addListener(SWT.Selection, e -> {
			// Accepts an optional minus sign followed by digits, such as "-50"; "+5" and "1.5" are
			// rejected with a message.
			if (!inc.getText().trim().matches("-?[0-9]+") || tank.getSelectionIndex() < 0) {
				result.setText("請輸入整數公升數");
				return;
			}
			if (TankShiftWindow.addTankVolume(from, to, tankNos.get(tank.getSelectionIndex()), Integer.parseInt(inc.getText().trim()))) {
				// The dialog closes before the owner reloads, so the reload runs after the modal
				// shell is gone.
				shell.close();
				owner.rows = owner.loadRowsWithProgress();
				owner.refreshTable();
			} else {
				result.setText("微調失敗");
			}
		});
		cancel.addListener(SWT.Selection, e -> shell.close());
		shell.pack();
		shell.open();
		Display display = parent.getDisplay();
		// Blocks the constructor and keeps dispatching events until the dialog shell is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}
}
