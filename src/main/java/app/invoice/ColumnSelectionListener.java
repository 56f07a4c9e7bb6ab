/*
 * Opens the detail editor when a column header of the view's table is selected. It takes the
 * island code from the header text, pads it to two characters, and passes it with "全部" and the
 * selected shift to EditTablePanel. The first two columns are ignored.
 */
package app.invoice;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;

final class ColumnSelectionListener implements Listener {

    private ShiftReport2 view;

    private final int columnIndex;

    private final TableColumn[] columns;

    ColumnSelectionListener(ShiftReport2 view, int index, TableColumn[] cols) {
        this.view = view;
        this.columnIndex = index;
        this.columns = cols;
    }

    public final void handleEvent(Event event) {
        if (columnIndex <= 1) {
            return;
        }
        String code = "";
        String text = columns[columnIndex].getText();
        // The code is the text before 島, and the split must give exactly two parts. Example: "2島A"
        // gives ["2","A"], so the code is "2" and padding makes it "02". A bare "2島" gives one
        // part and leaves the code empty. A 明細 header takes its code from the header of the column
        // to its left.
        if (text.contains("島")) {
            text = text.replace("島", "@@");
            String[] parts = text.split("@@");
            if (parts.length == 2) {
                code = parts[0];
            }
        } else if (text.contains("明細")) {
            text = columns[columnIndex - 1].getText();
            text = text.replace("島", "@@");
            String[] parts = text.split("@@");
            if (parts.length == 2) {
                code = parts[0];
            }
        }
        if (code.length() == 1) {
            code = "0" + code;
        }
        // 開編輯窗
        new Thread(new EditTablePanel(view.shell, view.selectedShift, "全部", code)).start();
        // If the help flag is set, the summary is reloaded and the flag cleared.
        if (ShiftReport2.getHelpOpen()) {
            view.summaryRows = view.loadSummary(true);
            view.refreshSummary();
            ShiftReport2.setHelpOpen(false);
        }
    }
}
