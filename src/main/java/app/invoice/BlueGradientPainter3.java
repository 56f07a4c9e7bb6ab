/*
 * Fills the control it listens on with a vertical white-to-blue gradient, drawing with Java2D
 * through the window's shared paintHelper, which is begun on the event's GC, used, then ended.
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

final class BlueGradientPainter3 implements PaintListener {

  private ShiftChangeWindow window;

  BlueGradientPainter3(ShiftChangeWindow window) {
    this.window = window;
  }

  public final void paintControl(PaintEvent event) {
    Control control = (Control) event.getSource();
    Point size = control.getSize();
    GC gc = event.gc;
    window.paintHelper.begin(gc);
    Graphics2D g2d = window.paintHelper.graphics();
    // Both gradient points share x = width/2, so color changes only with height; a 900x40 control
    // is white at y 0 and blue at y 40.
    g2d.setPaint(new GradientPaint(size.x / 2.0F, 0.0F, Color.WHITE, size.x / 2.0F,
        size.y, Color.BLUE));
    g2d.fillRect(0, 0, size.x, size.y);
    window.paintHelper.end(gc);
  }
}
