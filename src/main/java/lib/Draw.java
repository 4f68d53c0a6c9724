/*
 * Static drawing helpers that paint the whole 240×320 screen in one color, or a box with a
 * one-pixel border and a separate fill color.
 */
package lib;

import javax.microedition.lcdui.Graphics;

public final class Draw {
	
	public static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}
	
	public static void fillBox(Graphics g, int x, int y, int w, int h, int border, int fill) {
		g.setColor(border);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(fill);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);
	}
}
