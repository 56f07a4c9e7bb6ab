/*
 * Paints a red label centered over the sort progress bar: the sort direction word, a caption
 * saying the sort is running, and the bar's percentage.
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

final class ProgressTextPainter3 implements PaintListener {

  private SortColumnListener owner;

  private final ProgressBar progressBar;

  private final Display display;

  ProgressTextPainter3(SortColumnListener sortColumnListener,
			ProgressBar mProgressBar, Display mDisplay) {
  	owner = sortColumnListener;
		progressBar = mProgressBar;
		display = mDisplay;
	}

  public final void paintControl(PaintEvent e) {
    // Reads the window's dir at every paint. The percentage is selection over the max-min span
    // times 100, appended as a double, e.g. selection 50 in 0..100 gives "50.0%".
    String text = new StringBuilder(
        owner.owner.dir == SWT.UP ? "順向" : "逆向").append(
        "排序執行中 ")
        .append(
            ((double) progressBar.getSelection())
                / (progressBar.getMaximum() - progressBar
                    .getMinimum()) * 100.0).append("%").toString();
    Point size = progressBar.getSize();
    // A new font is made for every paint and disposed at the end, after drawString has used it.
    Font myFont = new Font(display, "Courier", 10, SWT.BOLD);
    e.gc.setFont(myFont);
    e.gc.setForeground(display
        .getSystemColor(SWT.COLOR_RED));
    FontMetrics fontMetric = e.gc.getFontMetrics();
    // Width is estimated as average character width times length, so centering is only approximate
    // for proportional or wide characters.
    int stringWidth = fontMetric.getAverageCharWidth()
        * text.length();
    int stringHeight = fontMetric.getHeight();
    e.gc.drawString(text, (size.x - stringWidth) / 2,
        (size.y - stringHeight) / 2, true);
    myFont.dispose();
  }
}
