/*
 * Works like the blue painter but ends in cyan: it fills the whole control top to bottom with a
 * gradient drawn through the owner dialog's paint helper on the event's GC.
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

// CyanGradientPainter — renders a white-to-cyan vertical gradient background
final class CyanGradientPainter implements PaintListener {
    private PrintDialog owner;
    CyanGradientPainter(PrintDialog dialog) { this.owner = dialog; }
    public final void paintControl(PaintEvent pe) {
        Point size = ((Control)pe.getSource()).getSize();
        GC gc = pe.gc;
        // The Graphics2D is fetched only after begin on this GC, and end closes the helper once
        // the fill is done.
        owner.paintHelper.begin(gc);
        Graphics2D g2 = owner.paintHelper.getGraphics2D();
        g2.setPaint(new GradientPaint(size.x/2.0f, 0.0f, Color.WHITE, size.x/2.0f, size.y, Color.CYAN));
        g2.fillRect(0, 0, size.x, size.y);
        owner.paintHelper.end(gc);
    }
}
