/*
 * Static holder of the icon-font lookup map, shared across the process.
 */
package meta.uemapp.gfga.util;

import java.util.HashMap;

public class IconFontUtil {
    /** Icon class name (e.g. "aui-icon-menu") -> its glyph in the icon font; filled by AppApplication. */
    public static HashMap<String, String> iconMap = new HashMap<>();
}
