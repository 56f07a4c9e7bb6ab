/*
 * Fills the whole control it listens to with a vertical white-to-blue gradient. Each paint goes
 * through the owner dialog's shared graphicsHelper: beginPaint on the event's GC, drawing on the
 * Graphics2D it returns, then endPaint on the same GC.
 */
package app.invoice;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

final class BlueGradientPainter2 implements PaintListener {

    private WashVoidDialog owner;

    BlueGradientPainter2(WashVoidDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void paintControl(org.eclipse.swt.events.PaintEvent e) {
        // Get size of control
        Control control = (Control) e.getSource();
        Point size = control.getSize();

        org.eclipse.swt.graphics.GC swtGC = e.gc;

        this.owner.graphicsHelper.beginPaint(swtGC);

        // vertical gradient from white at the top to blue at the bottom
          Graphics2D swingGC = this.owner.graphicsHelper.getGraphics2D();
          // Both endpoints share x = width/2, so the colour changes only with y; for a 400x60
          // control it runs from (200,0) white to (200,60) blue.
          GradientPaint gradient = new GradientPaint(
              size.x/2f,
              0f,
              Color.WHITE,
              size.x/2f,
              size.y,
              Color.BLUE);
          swingGC.setPaint(gradient);

          swingGC.fillRect(0, 0, size.x, size.y);

        this.owner.graphicsHelper.endPaint(swtGC);
    }
}
