/*
 * Cancels Escape traversal by setting doit to false, so pressing ESC leaves the window open; other
 * traversal events pass through untouched.
 */
package app.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

// ESC 不關閉視窗
final class TraverseListener implements Listener {
    TraverseListener(ReportWindow w) {
    }

    public void handleEvent(Event e) {
        if (e.detail == SWT.TRAVERSE_ESCAPE) e.doit = false;
    }
}
