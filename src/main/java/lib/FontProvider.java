/*
 * Holds the single small plain system font that all text drawing and measuring share.
 */
package lib;

import javax.microedition.lcdui.Font;

public final class FontProvider {
	
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
