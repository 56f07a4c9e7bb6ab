/*
 * Paints the background of the control it is attached to, here the toolbar rail, with a gradient
 * through the owner's shared AppInit painter. The begin and end calls on the event's GC must
 * bracket all drawing.
 */
package app.invoice;

import java.awt.GradientPaint;
import java.awt.Graphics2D;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

final class GradientPaintListener implements PaintListener {
	private InvoiceRestoreWindow owner = null;

	GradientPaintListener(InvoiceRestoreWindow instance) {
		owner = instance;
	}

	public final void paintControl(PaintEvent event) {
		Point size = ((Control) event.getSource()).getSize();
		GC gc = event.gc;

		// Paint a vertical white-to-green gradient through an AWT Graphics2D bridge
		owner.painter.begin(gc);
		Graphics2D g = owner.painter.graphics();

		// Both endpoints share the horizontal center, so color varies only by row: in a
		// 100-pixel-tall control, row 50 is halfway between white and green.
		g.setPaint(new GradientPaint(size.x / 2.0F, 0.0F, java.awt.Color.WHITE, size.x / 2.0F, size.y, java.awt.Color.GREEN));

		g.fillRect(0, 0, size.x, size.y);

		owner.painter.end(gc);
	}
}
