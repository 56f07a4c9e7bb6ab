package app.invoice;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

// Simple border painter used by the sort progress dialog.
final class BorderPainter implements PaintListener {

    private final Shell dialog;
    private final Display display;

    // Construct painter bound to the dialog and display
    BorderPainter(ColumnSortListener owner, Shell dialog, Display display) {
        this.dialog=dialog;
        this.display=display;
    }

    // Draw a colored border just inside the dialog bounds
    public final void paintControl(PaintEvent pe) {
        Rectangle rect = dialog.getClientArea();
        // The 5-pixel stroke is drawn along the client-area edge, so only part of its width lands
        // inside the dialog.
        pe.gc.setLineWidth(5);
        // The border is blue, against the dialog's teal background.
        pe.gc.setForeground(new Color(display,new RGB(0,0,255)));
        pe.gc.drawRectangle(0, 0, rect.width, rect.height);
    }
}
