/*
 * Whenever the control it listens to repaints, draws a 5-pixel-wide blue rectangle on the event's
 * graphics context, sized to the shell's current client area.
 */
package app.invoice;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class BorderPainter5 implements PaintListener {
    private final Shell shell;
    private final Display display;

    BorderPainter5(InvoiceWindow window, Shell shell, Display display) {
        this.shell = shell;
        this.display = display;
    }
    
    public void paintControl(PaintEvent paintEvent) {
        Rectangle rect = this.shell.getClientArea();
        paintEvent.gc.setLineWidth(5);
        paintEvent.gc.setForeground(new Color(display, new RGB(0, 0, 255)));
        // The rectangle starts at the origin and takes its width and height from a client area
        // fetched on each paint, so the border follows resizes.
        paintEvent.gc.drawRectangle(0, 0, rect.width, rect.height);
    }

}
