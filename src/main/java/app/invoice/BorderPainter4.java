/*
 * Paints a blue frame around the sort progress window: on every paint of the shell it strokes a
 * rectangle covering the shell's client area with a five-pixel pen.
 */
package app.invoice;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class BorderPainter4 implements PaintListener {
    private final Shell shell;
    private final Display display;

    BorderPainter4(SortWithProgressListener owner, Shell shell, Display display) {
        this.shell = shell;
        this.display = display;
    }

    public final void paintControl(PaintEvent event) {
        // The client area is read again on each paint, so the frame follows the window's current
        // size.
        Rectangle bounds = shell.getClientArea();
        event.gc.setLineWidth(5);
        event.gc.setForeground(new Color(display, new RGB(0, 0, 255)));
        event.gc.drawRectangle(0, 0, bounds.width, bounds.height);
    }
}
