/*
 * Paints the source control with a top-to-bottom cyan-to-white gradient. It does the same drawing
 * as the other cyan-white painter, through the window's paintHelper bracketed by beginPaint and
 * endPaint on the event's GC.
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

final class CyanWhiteGradientPainterAlt implements PaintListener {
  private ShiftReport2 window;

  CyanWhiteGradientPainterAlt(ShiftReport2 sr) {
    window = sr;
  }

  public final void paintControl(PaintEvent pe) {
    Point size;
    size = ((Control) pe.getSource()).getSize();
    GC gc = pe.gc;
    window.paintHelper.beginPaint(gc);
    Graphics2D g2d = window.paintHelper.graphics();
    // The x coordinate is half the width at both ends, so each row is one colour; for a height of
    // 80, y=0 is cyan and y=80 is white.
    GradientPaint gp = new GradientPaint(size.x/2.0F, 0.0F, Color.CYAN, size.x/2.0F, size.y, Color.WHITE);
    g2d.setPaint(gp);
    g2d.fillRect(0, 0, size.x, size.y);
    // Pairs with the beginPaint call above on the same GC, after the fill.
    window.paintHelper.endPaint(gc);
  }
}
