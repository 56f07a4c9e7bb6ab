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
        if (progressBar.isDisposed()) {
            shell.close();
            return;
        }
        progressBar.setSelection(0);

        EditTablePanel panel = holder.panel;
        EditTablePanel self = holder.panel;
        String filter = holder.panel.category;
        ProgressBar progress = progressBar;
        String cat = filter;
        EditTablePanel localPanel = self;
        Vector newRows = new Vector();
        if (cat.equals("商品金額")) {
            newRows = localPanel.loadGoodsAmount(progress);
        } else if (cat.equals("其它收入")) {
            newRows = localPanel.loadOtherIncome(progress);
        } else if (cat.equals("銷售折讓")) {
            newRows = localPanel.loadSalesAllowance(progress);
        } else if (cat.equals("其它折抵")) {
            newRows = localPanel.loadOtherDeduction(progress);
        } else if (cat.equals("油票")) {
            newRows = localPanel.loadOilTickets(progress);
        } else if (cat.equals("信用卡")) {
            newRows = localPanel.loadCreditCards(progress);
        } else if (cat.equals("其它卡片")) {
            newRows = localPanel.loadOtherCards(progress);
        } else if (cat.equals("簽帳")) {
            newRows = localPanel.loadCharges(progress);
        } else if (cat.equals("主油品免稅額")) {
            newRows = localPanel.loadTaxFreeOil(progress);
        } else if (cat.equals("試桶")) {
            newRows = localPanel.loadTestTank(progress);
        } else if (cat.equals("走字")) {
            newRows = localPanel.loadMeterMoves(progress);
        } else if (cat.equals("全部")) {
            newRows = localPanel.loadAll(progress);
        }

        // Keep the current selection; otherwise default to the first loaded row
        if (newRows.size() > 0) {
            localPanel.island = localPanel.island.length() > 0 ? localPanel.island : ((String[])newRows.get(0))[0];
            localPanel.pumpNo = localPanel.pumpNo.length() > 0 ? localPanel.pumpNo : ((String[])newRows.get(0))[1];
            localPanel.timeSlot = localPanel.timeSlot.length() > 0 ? localPanel.timeSlot : ((String[])newRows.get(0))[2];
        }

        panel.rowList = newRows;
        progressBar.setSelection(100);
        progressBar.dispose();
        shell.close();
    }
}
