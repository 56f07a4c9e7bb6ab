package app.invoice;

import org.eclipse.swt.widgets.Shell;

// 油槍錶 (各島油槍累計值) 視窗: 此處只有班報對帳 (ShiftReport2) 所用的建構子; 視窗本體與其工具列 ToolActionHandler 屬 issue 12
public class FetchAllTask implements Runnable {
    public FetchAllTask(Shell parent, String shift, int islandCount, String island) {
    }

    @Override
    public void run() {
    }
}
