/*
 * init loads the PostgreSQL JDBC driver class by name and only logs a failure. Each instance
 * bridges AWT drawing onto an SWT GC: begin allocates an RGB buffer covering the GC's clip from
 * the origin, callers draw through the returned Graphics2D, and end copies the pixels into an SWT
 * image drawn at 0,0. begin must be called before end or any graphics accessor; all four accessors
 * return the same object.
 */
package app.invoice;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;

// 程式初始化: 載入 PostgreSQL JDBC 驅動程式; 物件為繪圖橋接: begin 後以 AWT Graphics2D 繪製, end 時畫回 SWT GC
public class AppInit {
    private BufferedImage buffer;
    private Graphics2D    graphics;

    public static void init() {
        try {
            Class.forName("org.postgresql.Driver");
        } catch (Exception e) {
            System.err.println("AppInit : " + e);
        }
    }

    public final void begin(GC gc) {
        Rectangle r = gc.getClipping();
        // The buffer reaches from the origin to the clip's far edge, so GC coordinates need no
        // offset; for example, clip x 10 and width 50 gives width 60. Sizes are at least 1 because
        // BufferedImage rejects zero.
        buffer = new BufferedImage(Math.max(1, r.x + r.width), Math.max(1, r.y + r.height), BufferedImage.TYPE_INT_RGB);
        graphics = buffer.createGraphics();
    }

    public final void end(GC gc) {
        graphics.dispose();
        int w = buffer.getWidth(), h = buffer.getHeight();
        // A 24-bit depth with masks 0xFF0000, 0xFF00 and 0xFF matches the 0xRRGGBB ints that
        // getRGB returns.
        ImageData data = new ImageData(w, h, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        // getRGB returns the pixels row by row with scan width w, which setPixels copies in one
        // run.
        data.setPixels(0, 0, w * h, buffer.getRGB(0, 0, w, h, null, 0, w), 0);
        Image image = new Image(gc.getDevice(), data);
        gc.drawImage(image, 0, 0);
        // The temporary SWT image holds native resources, so it is disposed right after drawing.
        image.dispose();
    }

    public final void beginPaint(GC gc)    { begin(gc); }
    public final void endPaint(GC gc)      { end(gc); }
    public final Graphics2D graphics()     { return graphics; }
    public final Graphics2D getGraphics()  { return graphics; }
    public final Graphics2D getGraphics2D() { return graphics; }
    public final Graphics2D graphics2D()   { return graphics; }
}
