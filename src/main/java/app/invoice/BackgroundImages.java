/*
 * Builds one shared gradient image, pale yellow at the top fading to white. Each call disposes the
 * previous image, so any image returned earlier becomes invalid.
 */
package app.invoice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

// 群組背景圖: 由淡黃至白的漸層
public class BackgroundImages {
    private static Image image;

    public static Image createImage(int width, int height) {
        if (image != null) image.dispose();
        // Each size is at least 1, because SWT rejects images with a zero dimension.
        image = new Image(Display.getDefault(), Math.max(width, 1), Math.max(height, 1));
        GC gc = new GC(image);
        gc.setForeground(new org.eclipse.swt.graphics.Color(Display.getDefault(), 255, 255, 200));
        gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        // true makes the gradient vertical, going from the foreground colour at the top to the
        // background colour at the bottom.
        gc.fillGradientRectangle(0, 0, Math.max(width, 1), Math.max(height, 1), true);
        gc.dispose();
        return image;
    }
}
