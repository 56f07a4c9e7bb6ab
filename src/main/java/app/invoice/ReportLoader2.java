/*
 * Fills panel.rowList for the panel in holder. It picks one loader by the panel's category label
 * and passes that loader the progress bar to advance. After loading it keeps any island, pump and
 * time already chosen and fills blanks from the first loaded row. It then sets the bar to 100,
 * disposes it and closes the progress shell.
 */
package app.invoice;

import java.util.Vector;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ReportLoader2 implements Runnable {
    private PanelHolder holder;
    private final ProgressBar progressBar;
    private final Shell shell;

    ReportLoader2(PanelHolder holder, ProgressBar progressBar, Shell shell) {
        this.holder = holder;
        this.progressBar = progressBar;
        this.shell = shell;
    }

    @Override
    public final void run() {
        // If the bar was disposed before this runs, only the shell is closed and nothing is
        // loaded.
        if (progressBar.isDisposed()) {
            shell.close();
            return;
        }
        progressBar.setSelection(0);

        EditTablePanel panel = holder.panel;
        // The vector starts empty, so a category matching no label yields an empty row list rather
        // than null.
        Vector newRows = new Vector();
        // Labels are compared exactly, each label calls exactly one loader, and the last label
        // calls loadAll.
        if (panel.category.equals("商品金額")) {
            newRows = panel.loadGoodsAmount(progressBar);
        } else if (panel.category.equals("其它收入")) {
            newRows = panel.loadOtherIncome(progressBar);
        } else if (panel.category.equals("銷售折讓")) {
            newRows = panel.loadSalesAllowance(progressBar);
        } else if (panel.category.equals("其它折抵")) {
            newRows = panel.loadOtherDeduction(progressBar);
        } else if (panel.category.equals("油票")) {
            newRows = panel.loadOilTickets(progressBar);
        } else if (panel.category.equals("信用卡")) {
            newRows = panel.loadCreditCards(progressBar);
        } else if (panel.category.equals("其它卡片")) {
            newRows = panel.loadOtherCards(progressBar);
        } else if (panel.category.equals("簽帳")) {
            newRows = panel.loadCharges(progressBar);
        } else if (panel.category.equals("主油品免稅額")) {
            newRows = panel.loadTaxFreeOil(progressBar);
        } else if (panel.category.equals("試桶")) {
            newRows = panel.loadTestTank(progressBar);
        } else if (panel.category.equals("走字")) {
            newRows = panel.loadMeterMoves(progressBar);
        } else if (panel.category.equals("全部")) {
            newRows = panel.loadAll(progressBar);
        }

        // Keep the current selection; otherwise default to the first loaded row
        if (newRows.size() > 0) {
            // Values already set win: a current island "A" stays "A" even if the first loaded row
            // starts with "B", while an empty island takes "B". With no loaded rows all three keep
            // their values.
            panel.island = panel.island.length() > 0 ? panel.island : ((String[])newRows.get(0))[0];
            panel.pumpNo = panel.pumpNo.length() > 0 ? panel.pumpNo : ((String[])newRows.get(0))[1];
            panel.timeSlot = panel.timeSlot.length() > 0 ? panel.timeSlot : ((String[])newRows.get(0))[2];
        }

        // rowList is replaced even when the new list is empty.
        panel.rowList = newRows;
        progressBar.setSelection(100);
        progressBar.dispose();
        shell.close();
    }
}
