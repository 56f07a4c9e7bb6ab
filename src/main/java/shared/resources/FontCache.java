/*
 * Static pass-through to the shared font cache, keyed by an integer size.
 */
package shared.resources;

import app.invoice.AppContext;

import org.eclipse.swt.graphics.Font;

// 字型快取 (AppContext.fonts)
public class FontCache {
    public static Font getFont(int size) { return AppContext.fonts.getFont(size); }
}
