/*
 * Swaps the current detail row with the one below it.
 */
package app.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 下: 目前明細列與下一列對調
final class MoveDownListener extends SelectionAdapter {
    private ReportWindow w;

    MoveDownListener(ReportWindow w) {
        this.w = w;
    }

    public void widgetSelected(SelectionEvent e) {
        MoveUpListener.swap(w, 1);
    }
}
