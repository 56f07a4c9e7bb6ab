/*
 * Draws a 5-pixel blue rectangle around the shell's client area each time the listened control
 * repaints; the browser argument is accepted but not kept.
 */
package app.invoice;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class BorderPainter2 implements PaintListener {

	private final Shell shell;

	private final Display display;

	BorderPainter2(InvoiceBrowser browser, Shell shell, Display display) {
		this.shell = shell;
		this.display = display;
	}

	@Override
	public final void paintControl(PaintEvent e) {
		Rectangle ca = shell.getClientArea();
		e.gc.setLineWidth(5);
		e.gc.setForeground(new Color(display,
				new RGB(0, 0, 255)));
		// The size comes from the shell's client area, not the painted control, so the border
		// follows the window's size.
		e.gc.drawRectangle(0, 0, ca.width, ca.height);
	}

}
