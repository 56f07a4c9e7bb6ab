/*
 * Fills the control's whole area with a vertical gradient, white at the top to magenta at the
 * bottom, drawing with AWT through the Graphics2D that panel.painter supplies between begin and
 * end on the event's GC.
 */
package app.invoice;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

final class GradientPaintListener2 implements PaintListener {
    private EditTablePanel panel;
    
    GradientPaintListener2(EditTablePanel panel) {
        this.panel = panel;
    }
    
    public final void paintControl(final PaintEvent e) {
        Point size = ((Control) e.getSource()).getSize();
        GC gc = e.gc;
        panel.painter.begin(gc);
        Graphics2D g2D = panel.painter.getGraphics();
        // Both gradient points share x, so colour varies only with height; a 200 by 100 control
        // runs from (100, 0) to (100, 100).
        g2D.setPaint(new GradientPaint(size.x / 2.0f, 0, Color.WHITE, size.x / 2.0f, size.y, Color.MAGENTA));
        g2D.fillRect(0, 0, size.x, size.y);
        panel.painter.end(gc);
    }
}
