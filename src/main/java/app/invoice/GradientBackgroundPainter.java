/*
 * Fills the painted control with a vertical gradient, white at the top to magenta at the bottom,
 * by drawing through a Java2D Graphics2D taken from owner.utils for the SWT GC.
 */
package app.invoice;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

final class GradientBackgroundPainter implements PaintListener {

	private InvoiceBrowser owner;

	GradientBackgroundPainter(InvoiceBrowser browser) {
		owner = browser;
	}

	@Override
	public final void paintControl(PaintEvent e) {
		Control c = ((Control) e.getSource());
		Point size = c.getSize();
		GC gc = e.gc;
		// The calls go beginPaint, then getGraphics2D, the fill, then endPaint, all on the same
		// GC.
		owner.utils.beginPaint(gc);
		Graphics2D graphics2D = owner.utils.getGraphics2D();
		// Both gradient points sit at the horizontal centre, so colour changes only with y; a
		// 200x100 control runs from white at (100,0) to magenta at (100,100).
		Paint gradient = new GradientPaint(size.x / 2f, 0f, Color.WHITE,
				size.x / 2f, size.y, Color.MAGENTA);
		graphics2D.setPaint(gradient);
		graphics2D.fillRect(0, 0, size.x, size.y);
		owner.utils.endPaint(gc);
	}

}
