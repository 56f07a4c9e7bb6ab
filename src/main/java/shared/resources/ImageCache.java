/*
 * Static pass-through that fetches an image by name from the shared image cache.
 */
package shared.resources;

import app.invoice.AppContext;

import org.eclipse.swt.graphics.Image;

// 圖示快取 (AppContext.images)
public class ImageCache {
    public static Image getImage(String name) { return AppContext.images.getImage(name); }
}
