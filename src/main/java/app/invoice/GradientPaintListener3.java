/*
 * Fills the toolbar composite behind the buttons with a vertical gradient, drawn through Java2D by
 * way of the owning window's appInit helper.
 */
package app.invoice;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

final class GradientPaintListener3 implements PaintListener {
	private BlankInvoiceWindow owner;

	GradientPaintListener3(BlankInvoiceWindow blankInvoiceWindow) {
		owner = blankInvoiceWindow;
	}

	/**
	 * Both gradient points share the middle x, so colour changes only from top to bottom: white at
	 * y=0 to magenta at the control's height. The drawing sits between beginPaint and endPaint on
	 * the same gc.
	 */
	public final void paintControl(PaintEvent event) {
		Control c = (Control) event.getSource();
		Point size = c.getSize();
		org.eclipse.swt.graphics.GC gc = event.gc;
		owner.appInit.beginPaint(gc);
		Graphics2D g2 = owner.appInit.getGraphics();
		// Draw the gradient
		g2.setPaint(new GradientPaint((float) size.x / 2, 0f, Color.WHITE,
				(float) size.x / 2, (float) size.y, Color.MAGENTA));
		g2.fillRect(0, 0, size.x, size.y);
		owner.appInit.endPaint(gc);
	}
}
