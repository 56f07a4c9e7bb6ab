/*
 * Draws the progress bar's percentage as bold red Courier text, roughly centred on the bar, on
 * each repaint.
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

final class ProgressTextPainter2 implements PaintListener {

	private final ProgressBar progressBar;

	private final Display display;

	ProgressTextPainter2(Object owner, ProgressBar progressBar,
			Display display) {
		this.progressBar = progressBar;
		this.display = display;
	}

	@Override
	public final void paintControl(PaintEvent e) {
		// Selection divided by (maximum minus minimum), times 100; with range 0..100 and selection
		// 40 the text is "40.0%".
		double percentage = (double) progressBar.getSelection()
				/ (double) (progressBar.getMaximum() - progressBar.getMinimum())
				* 100d;
		String text = percentage + "%";
		Point size = progressBar.getSize();
		Font f = new Font(display, "Courier", 10, SWT.BOLD);
		e.gc.setFont(f);
		e.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
		FontMetrics fm = e.gc.getFontMetrics();
		// Width is estimated as average character width times the text length, so centring is
		// approximate.
		int w = fm.getAverageCharWidth() * text.length();
		int h = fm.getHeight();
		e.gc.drawString(text, (size.x - w) / 2, (size.y - h) / 2, true);
		// The font is created on every paint and disposed once the string is drawn.
		f.dispose();
	}

}
