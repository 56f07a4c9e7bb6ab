/*
 * Handles the in-place Text editor that TableClickListener places over one detail-table cell.
 * Escape or losing focus throws the edit away. Return writes the text into the cell and builds one
 * parameterised update from every row of that column. It fills in the derived totals, runs the
 * update as a batch and then reloads the summary. Focus-in only moves the caret to the end of the
 * text.
 */
package app.invoice;

import java.sql.PreparedStatement;
import java.sql.Statement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class CellEditListener implements Listener {

    /**
     * Gives access to the shared view through owner.view: its detail table, cached update SQL,
     * selected shift and summary.
     */
    private TableClickListener owner;

    private final Text textField;

    private final String original;

    private final TableItem item;

    private final int column;

    private final String code;

    CellEditListener(TableClickListener owner, Text textField, String original, TableItem item, int column, String code) {
        this.owner = owner;

        this.textField = textField;
        this.original = original;
        this.item = item;
        this.column = column;
        this.code = code;
    }

    public final void handleEvent(Event event) {
        // Disposing the Text removes the editor from the cell; setting doit to false stops the
        // traversal from moving focus on to another control.
        if (event.type == SWT.FocusOut || (event.type == SWT.Traverse && event.detail == SWT.TRAVERSE_ESCAPE)) {
            textField.dispose();
            event.doit = false;
            return;
        }

        if (event.type == SWT.Traverse && event.detail == SWT.TRAVERSE_RETURN) {
            String text = textField.getText();
            // The cell is updated before the loop below, so the loop reads the new value back from
            // the table together with the rest of the column.
            item.setText(column, textField.getText());
            textField.dispose();

            owner.view.detailTable.getColumn(column).pack();
            // The update SQL is built once and cached in view.updateSql; later edits reuse it.
            owner.view.updateSql = owner.view.updateSql.length() == 0 ? LogUtil.buildSql(AppContext.connection(), "d_cmn") : owner.view.updateSql;

            Statement statement = null;
            try {

                statement = AppContext.connection().createStatement();
                PreparedStatement ptmt = AppContext.connection().prepareStatement(owner.view.updateSql);
                int pp = 0;
                int std = 0;
                int cash = 0;
                int adjust = 0;

                // Row i fills parameter i+1. An empty cell counts as 0, and non-numeric text
                // throws, which the catch reports as a failed save. Rows 0-2 add up to pp, rows
                // 4-12 add up to std, and rows 14 and 15 are read as cash and adjust.
                for (int i = 0; i < owner.view.detailTable.getItemCount(); i++) {
                    text = owner.view.detailTable.getItem(i).getText(column);
                    int value = text.length() == 0 ? 0 : Integer.valueOf(text).intValue();
                    ptmt.setInt(i + 1, value);
                    if (i <= 2) {
                        pp += value;
                    } else if (i >= 4 && i <= 12) {
                        std += value;
                    } else if (i == 14) {
                        cash = value;
                    } else if (i == 15) {
                        adjust = value;
                    }
                }
                // Parameters 4, 14, 15 and 17 (rows 3, 13, 14 and 16) are overwritten with derived
                // values. Example: pp=1000, std=300, adjust=50 gives scash=700. With
                // autoCalcReport on, cash=750 and dif=750-50-700=0; with it off and row 14 holding
                // 760, dif=10.
                ptmt.setInt(4, pp);
                int scash = pp - std;
                if (AppContext.config.autoCalcReport) {
                    cash = scash + adjust;
                }
                int dif = cash - adjust - scash;
                ptmt.setInt(14, scash);
                ptmt.setInt(15, cash);
                ptmt.setInt(17, dif);

                // The two parameters after the last row are the selected shift and this editor's
                // code, which together pick the record to update.
                ptmt.setString(owner.view.detailTable.getItemCount() + 1, owner.view.selectedShift);
                ptmt.setString(owner.view.detailTable.getItemCount() + 2, code);
                ptmt.addBatch();
                // Auto-commit is off only around the batch. It is turned back on here and again in
                // finally, so a failed batch still leaves the connection in auto-commit.
                AppContext.connection().setAutoCommit(false);
                ptmt.executeBatch();
                AppContext.connection().setAutoCommit(true);
                ptmt.close();

            } catch (Exception exc) {
                // A failure during rollback is ignored so that the error message below is still
                // shown.
                try { AppContext.connection().rollback(); } catch (Exception e) {}
                System.err.println(LogUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + exc);
                SystemUtil.messageBox("存檔失敗");
            } finally {
                try {
                    AppContext.connection().setAutoCommit(true);
                    statement.close();
                } catch (Exception exc) {
                }
            }

            // The summary is reloaded whether the save worked or failed.
            owner.view.summaryRows = owner.view.loadSummary(true);
            owner.view.refreshSummary();
            return;
        }

        if (event.type == SWT.FocusIn) {
            textField.setSelection(textField.getText().length());
        }
    }
}
