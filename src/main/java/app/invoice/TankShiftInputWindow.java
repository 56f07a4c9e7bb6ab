/*
 * Builds a modal form with one labelled text field per column description. On confirm it inserts
 * the trimmed values as one row into d_tank_st, closing on success and showing the error
 * otherwise. The constructor blocks in its event loop until the form closes, so the caller reads
 * status and value right after construction.
 */
package app.invoice;

import java.sql.PreparedStatement;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// 油槽庫存新增一班: 各欄輸入後寫入 d_tank_st; status 空白 = 已新增, value = 新增的列
final class TankShiftInputWindow {
	/**
	 * Stays Cancel when the form is closed without a successful insert.
	 */
	String status = "Cancel";
	String[] value;

	TankShiftInputWindow(String title, Shell parent, String action, final Vector columns, Vector defaults, int x, int y) {
		final Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title + " - " + action);
		shell.setLayout(new GridLayout(2, false));
		final Text[] texts = new Text[columns.size()];
		for (int i = 0; i < texts.length; i++) {
			String[] c = (String[]) columns.get(i);
			new Label(shell, SWT.NONE).setText(c[2]);
			texts[i] = new Text(shell, SWT.BORDER);
			texts[i].setLayoutData(new GridData(200, SWT.DEFAULT));
			// A non-empty element 7 together with at least one session query gives that first
			// query's element 1 plus _1. Otherwise int and num types start at 0 and other types
			// start empty.
			texts[i].setText(c[7].length() > 0 && AppContext.session.queries.size() > 0 ? ((String[]) AppContext.session.queries.get(0))[1] + "_1" : (c[3].startsWith("int") || c[3].startsWith("num")) ? "0" : "");
		}
		final Label result = new Label(shell, SWT.NONE);
		result.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("確定");
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("取消");
		ok.addListener(SWT.Selection, e -> {
			String names = "", marks = "";
			String[] row = new String[texts.length];
			for (int i = 0; i < texts.length; i++) {
				// For columns a, b and c this builds names a,b,c and marks ?,?,? in matching
				// order.
				names += (i > 0 ? "," : "") + ((String[]) columns.get(i))[1];
				marks += (i > 0 ? ",?" : "?");
				row[i] = texts[i].getText().trim();
			}
			try (PreparedStatement ps = AppContext.getDbConnection().prepareStatement("insert into d_tank_st (" + names + ") values (" + marks + ")")) {
				for (int i = 0; i < row.length; i++) {
					String type = ((String[]) columns.get(i))[3];
					// A blank numeric field is stored as 0. Text that does not parse throws, the
					// error shows under the fields and the form stays open.
					if (type.startsWith("int")) ps.setInt(i + 1, Integer.parseInt(row[i].length() == 0 ? "0" : row[i]));
					else if (type.startsWith("num")) ps.setDouble(i + 1, Double.parseDouble(row[i].length() == 0 ? "0" : row[i]));
					else ps.setString(i + 1, row[i]);
				}
				ps.executeUpdate();
				// value and status are set only after the insert succeeds.
				value = row;
				status = "";
				shell.close();
			} catch (Exception ex) {
				result.setText("新增失敗: " + ex.getMessage());
			}
		});
		cancel.addListener(SWT.Selection, e -> shell.close());
		shell.pack();
		shell.open();
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}
}
