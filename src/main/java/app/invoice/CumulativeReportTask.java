/*
 * Builds a modal table of meter readings for every island in one shift, then blocks in its own
 * event loop until the window is closed. After each island's run of rows it inserts a highlighted
 * subtotal row, and it adds a grand total at the end. Rows come from FetchAllTask.loadMeters and
 * sums from FetchAllTask.total, whose last argument is the row prefix to add up (empty for all
 * rows).
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

// 各島電子錶累計值表: 班別全部島別各槍的累計值 (FetchAllTask.loadMeters), 每島小計與總計; 開啟時選在 island 島
public class CumulativeReportTask implements Runnable {

    public CumulativeReportTask(Shell parent, String title, String shift, String island) {
        Display display = Display.getDefault();
        Shell shell = new Shell(parent, SWT.BORDER | SWT.MAX | SWT.CLOSE | SWT.APPLICATION_MODAL);
        shell.setText(title + " 班別 " + shift);
        shell.setLayout(new GridLayout(1, false));
        shell.setSize(1200, 560);
        Table table = FetchAllTask.meterTable(shell, SWT.NONE);
        Vector rows = FetchAllTask.loadMeters(shift);
        Color sumColor = new Color(display, new RGB(255, 255, 208));
        for (int i = 0; i < rows.size(); i++) {
            String[] r = (String[]) rows.get(i);
            // Only the first row whose code starts with the requested island plus a dash becomes
            // selected. Later matches are added as plain rows because a selection already exists.
            if (r[0].startsWith(island + "-") && table.getSelectionCount() == 0) table.setSelection(new TableItem(table, SWT.NONE));
            else new TableItem(table, SWT.NONE);
            table.getItem(table.getItemCount() - 1).setText(r);
            String code = r[0].substring(0, 2);
            // Relies on rows arriving grouped by their two-character island prefix. A subtotal
            // follows the last row, or any row whose successor does not start with the same
            // prefix, such as 01-3 followed by 02-1.
            if (i == rows.size() - 1 || !((String[]) rows.get(i + 1))[0].startsWith(code + "-")) {
                TableItem sum = new TableItem(table, SWT.NONE);
                sum.setText(FetchAllTask.total(code + "島小計", rows, code + "-"));
                sum.setBackground(sumColor);
            }
        }
        TableItem total = new TableItem(table, SWT.NONE);
        total.setText(FetchAllTask.total("總計", rows, ""));
        total.setBackground(sumColor);
        Button exit = new Button(shell, SWT.PUSH | SWT.BORDER);
        exit.setText("離開");
        exit.addListener(SWT.Selection, e -> shell.close());
        // Scrolls the preselected island row into view before the window opens.
        table.showSelection();
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
    }

    @Override
    public void run() {
    }
}
