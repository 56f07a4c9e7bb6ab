/*
 * Draws a 5-pixel blue frame around the shell's client area on every paint event, using the shell
 * and display handed in at construction.
 */
package app.invoice;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class BorderPainter3 implements PaintListener {
  private final Shell shell;
  private final Display display;

  BorderPainter3(Shell sh, Display d) {
    shell = sh;
    display = d;
  }

  public final void paintControl(PaintEvent pe) {
    Rectangle area;
    area = shell.getClientArea();
    pe.gc.setLineWidth(5);
    pe.gc.setForeground(new Color(display, new RGB(0, 0, 255)));
    // The frame starts at 0,0 and uses the client area read at the top of this call, so it follows
    // the shell's current width and height.
    pe.gc.drawRectangle(0, 0, area.width, area.height);
  }
}
