/*
 * Fills the painted control with a vertical white-to-cyan gradient. It routes the SWT paint
 * context through the owner's graphics bridge and draws with AWT's Graphics2D.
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

final class GradientPainter implements PaintListener {
    private SearchDialog owner;

    GradientPainter(SearchDialog owner) {
        this.owner = owner;
    }

    public final void paintControl(PaintEvent event) {
        Point size = ((Control)event.getSource()).getSize();
        GC gc = event.gc;
        // begin and end bracket all Graphics2D work on this GC, and the fill happens between them.
        owner.graphics.begin(gc);
        Graphics2D graphics2D = owner.graphics.graphics2D();
        // Both gradient points sit at the horizontal centre, so the colour changes only with
        // height: white at y 0 and cyan at the control's full height.
        GradientPaint gradient = new GradientPaint(size.x / 2.0F, 0.0F, Color.WHITE, size.x / 2.0F, size.y, Color.CYAN);
        graphics2D.setPaint(gradient);
        graphics2D.fillRect(0, 0, size.x, size.y);
        owner.graphics.end(gc);
    }
}
