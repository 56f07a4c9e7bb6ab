/*
 * Caches SWT images and fonts for the whole program, so each is created at most once per key and
 * the same instance is returned on later calls. Images are read by name plus .png from the images
 * folder under the application directory. When that file is absent, a 24×24 image filled with the
 * widget background color is cached instead, so callers get an image rather than null. Every alias
 * method delegates to getImage or getFont.
 */
package app.invoice;

import java.io.File;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

// 圖示與字型快取: 圖示取自程式目錄 images/<名稱>.png, 找不到時為空白圖示
public class ResourceCache {
    private final HashMap<String, Image> imageMap = new HashMap<String, Image>();
    private final HashMap<Integer, Font> fontMap  = new HashMap<Integer, Font>();

    /**
     * Creates the size-10 font and puts it in fontMap before any widget asks for it.
     */
    public final void load() {
        getFont(10);
    }

    public final Image get(String name) { return getImage(name); }

    public final Image getImage(String name) {
        Image image = imageMap.get(name);
        if (image == null) {
            File file = new File(AppContext.config.getAppDir() + "images" + File.separator + name + ".png");
            if (file.exists()) {
                image = new Image(Display.getDefault(), file.getAbsolutePath());
            } else {
                image = new Image(Display.getDefault(), 24, 24);
                GC gc = new GC(image);
                gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                gc.fillRectangle(0, 0, 24, 24);
                // The GC must be disposed after painting. The image itself stays in the map.
                gc.dispose();
            }
            // A placeholder is cached under the same name, so a PNG added later is not picked up
            // while this cache lives.
            imageMap.put(name, image);
        }
        return image;
    }

    public final Image loadImage(String name) { return getImage(name); }
    public final Font getFontOf(int size)     { return getFont(size); }
    public final Image image(String name) { return getImage(name); }

    public final Font getFont(int size) {
        Font font = fontMap.get(size);
        if (font == null) {
            // Fonts are keyed by size only, so every font from this cache shares one face and
            // normal style.
            font = new Font(Display.getDefault(), "Noto Sans CJK TC", size, SWT.NORMAL);
            fontMap.put(size, font);
        }
        return font;
    }

    public final Font font(int size)   { return getFont(size); }
    public final Font ofSize(int size) { return getFont(size); }
}
