/*
 * Shows a modal dialog that asks for a from/to range for each key column and stores the ranges in
 * AppContext.session queries. Element 0 of each keys entry is an index into columns, and element 2
 * of that column entry is the label shown. The constructor runs its own event loop until the shell
 * is disposed, so the queries are set when it returns.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// 設定查詢條件: 各鍵值欄的起迄, 結果為 AppContext.session.queries {"Y", 起, 迄}
final class SearchCriteriaWindow {
	SearchCriteriaWindow(Shell parent, String title, Vector columns, Vector keys) {
		final Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title);
		shell.setLayout(new GridLayout(3, false));
		final Text[] from = new Text[keys.size()], to = new Text[keys.size()];
		for (int i = 0; i < keys.size(); i++) {
			// Example: a keys entry {"3", ...} labels its row with columns.get(3)[2]. A
			// non-numeric index throws NumberFormatException.
			new Label(shell, SWT.NONE).setText(((String[]) columns.get(Integer.parseInt(((String[]) keys.get(i))[0])))[2]);
			from[i] = new Text(shell, SWT.BORDER);
			to[i] = new Text(shell, SWT.BORDER);
		}
		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("確定");
		ok.addListener(SWT.Selection, e -> {
			// Old queries are cleared first, so the list holds exactly one entry per key, in key
			// order. Closing the window any other way leaves the old queries untouched.
			AppContext.session.clearQueries();
			for (int i = 0; i < from.length; i++)
				AppContext.session.addQuery(new String[] { "Y", from[i].getText().trim(), to[i].getText().trim() });
			shell.close();
		});
		shell.pack();
		shell.open();
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}
}
