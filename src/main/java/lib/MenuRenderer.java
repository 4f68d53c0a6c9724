/*
 * Word-wraps a text to a pixel width, then reveals it page by page with a typing effect. drawText
 * wraps only while inactive, keeps the result in shared static state, and marks itself active.
 * Each later call just reveals three more characters. setActive(false) forces a fresh wrap on the
 * next call. Callers poll isPageShown, hasMoreText and canTurnPage, and drive skipTyping and
 * nextPage.
 */
package lib;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuRenderer {
	
	public static String text = null;
	
	private static boolean active = false;
	private static Vector lines = new Vector();
	private static int pageLines = 1;
	private static int first = 0;
	private static int typed = 0;
	
	public static void setActive(boolean value) {
		active = value;
	}
	
	public static void drawText(Graphics g, String value, int color, int x, int y, int w, int h) {
		if (!active) {
			text = value;
			lines.removeAllElements();
			String line = "";
			for (int start = 0, end; start < value.length(); start = end + 1) {
				end = value.indexOf(' ', start);
				if (end < 0) {
					end = value.length();
				}
				String word = value.substring(start, end);
				// A line breaks only when it already holds text, so a single word wider than w
				// still gets a line of its own.
				if (line.length() > 0 && FontProvider.font.stringWidth(line + " " + word) > w) {
					lines.addElement(line);
					line = word;
				}
				else {
					line = line.length() > 0 ? line + " " + word : word;
				}
			}
			lines.addElement(line);
			// Example: a 30-pixel height with a 15-pixel font gives two lines per page, and a
			// height below one font height gives zero.
			pageLines = h / FontProvider.font.getHeight();
			first = 0;
			typed = 0;
			setActive(true);
		}
		// typed counts the current page's characters, grows by three per call and is capped at the
		// page total.
		typed = Math.min(typed + 3, pageLength());
		g.setColor(color);
		g.setFont(FontProvider.font);
		// Spreads the typed count over successive lines, drawing each up to what is left; spaces
		// dropped at breaks are not counted.
		for (int i = first, left = typed; left > 0; left -= ((String) lines.elementAt(i++)).length()) {
			String line = (String) lines.elementAt(i);
			g.drawSubstring(line, 0, Math.min(left, line.length()), x, y + (i - first) * FontProvider.font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
	
	private static int pageLength() {
		int length = 0;
		for (int i = first; i < lines.size() && i < first + pageLines; i++) {
			length += ((String) lines.elementAt(i)).length();
		}
		return length;
	}
	
	public static boolean isPageShown() {
		return typed >= pageLength();
	}
	
	public static void skipTyping() {
		typed = pageLength();
	}
	
	public static boolean hasMoreText() {
		return first + pageLines < lines.size();
	}
	
	public static void nextPage() {
		if (hasMoreText()) {
			first += pageLines;
			typed = 0;
		}
	}
	
	public static boolean canTurnPage() {
		return isPageShown() && hasMoreText();
	}
	
	public static void showChoice(Graphics g, String yes, String no) {
		g.setColor(0xFEEDA5);
		g.setFont(FontProvider.font);
		g.drawString(yes, 2, 318, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(no, 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
