/*
 * Draws a centred red caption on the sort progress bar. The caption shows the direction, read from
 * the dialog's sortDirection, and the percent done, in a bold Courier font that is created and
 * disposed in each paint.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class SortProgressPainter implements PaintListener {
    private SortWithProgressListener owner;
    private final ProgressBar progressBar;
    private final Display display;

    SortProgressPainter(SortWithProgressListener owner, ProgressBar progressBar, Display display) {
        this.owner = owner;
        this.progressBar = progressBar;
        this.display = display;
    }

    public final void paintControl(PaintEvent event) {
        String direction = owner.owner.sortDirection == SWT.UP ? "順向" : "逆向";
        // Selection divided by the bar's span times 100: with range 0 to 100 and selection 50 this
        // gives 50.0, and the double prints as "50.0%".
        double percentage = (double)progressBar.getSelection() / (progressBar.getMaximum() - progressBar.getMinimum()) * 100.0;
        String progressText = direction + "排序執行中 " + percentage + "%";
        Point barSize = progressBar.getSize();
        Font font = new Font(display, "Courier", 10, SWT.BOLD);
        event.gc.setFont(font);
        event.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
        FontMetrics fontMetrics = event.gc.getFontMetrics();
        // Width is estimated as average character width times length rather than measured, so the
        // centring is approximate.
        int textWidth = fontMetrics.getAverageCharWidth() * progressText.length();
        int textHeight = fontMetrics.getHeight();
        // Centres the text: a 488 by 48 bar with 200 by 16 text gives x 144 and y 16. The last
        // argument draws the text with a transparent background.
        event.gc.drawString(progressText, (barSize.x - textWidth) / 2, (barSize.y - textHeight) / 2, true);
        font.dispose();
    }
}
