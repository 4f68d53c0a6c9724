/*
 * Runs the game loop and input for a full-screen canvas that draws into an offscreen 240×320 image
 * and copies it on paint. Every 50 ms the loop freezes the keys into frameKeys. If
 * PurchaseFlow.update returns true it takes the frame; otherwise a status screen is drawn and keys
 * 1–6 start purchases. Each frame then lowers peaceTimer and repaints. Key events set bits in held
 * and pressed, so a tap shorter than a frame still counts for one frame.
 */
package main;

import lib.Draw;
import lib.FontProvider;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	
	public static Graphics graphics;
	public static int gold = 0;
	public static int peaceTimer = 0;
	public static boolean dialogOpen = false;
	
	public static Vector messages = new Vector();
	private static int[] actions = {UP, DOWN, LEFT, RIGHT, FIRE};
	private static int held = 0;
	private static int pressed = 0;
	private static int frameKeys = 0;
	
	private Image screen = Image.createImage(240, 320);
	
	public GameCanvas() {
		setFullScreenMode(true);
		graphics = screen.getGraphics();
	}
	
	public static boolean isKeyHeld(int mask) {
		return (frameKeys & mask) != 0;
	}
	
	public static void addGold(int amount) {
		gold += amount;
	}
	
	public static void addMessage(String text) {
		messages.addElement(text);
	}
	
	/**
	 * destroyApp nulls cMIDlet.game, which also ends the loop in run.
	 */
	public void handleDecline() {
		cMIDlet.instance.destroyApp(true);
		cMIDlet.instance.notifyDestroyed();
	}
	
	public void run() {
		// Stops once destroyApp clears cMIDlet.game or another canvas replaces it.
		while (cMIDlet.game == this) {
			// Clearing pressed right away means a tap is seen for exactly one frame, while held
			// keeps its bit until release.
			frameKeys = held | pressed;
			pressed = 0;
			if (!PurchaseFlow.update()) {
				updateCity();
			}
			// Drops 5 per 50 ms frame, so 100 units make one second, matching the division by 100
			// in the status line.
			peaceTimer = Math.max(0, peaceTimer - 5);
			repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {}
		}
	}
	
	private void updateCity() {
		int titles = 0;
		for (int i = 0; i < CityEngine.obtained.length; i++) {
			titles += CityEngine.obtained[i] ? 1 : 0;
		}
		Vector lines = new Vector();
		lines.addElement("Золото: " + gold + ", предмет 53: " + CityEngine.items[53]);
		lines.addElement("Мана: " + CityEngine.currentMana + ", дух: " + CityEngine.spiritBonus);
		lines.addElement("Мир: " + peaceTimer / 100 + " с, звания: " + titles);
		lines.addElement("Автострой: " + CityEngine.autoBuild + ", крит: " + CityEngine.capped);
		lines.addElement("Склад: " + CityEngine.hasStorageLimit + ". 1-6: магазин");
		for (int i = Math.max(0, messages.size() - 4); i < messages.size(); i++) {
			lines.addElement(messages.elementAt(i));
		}
		Draw.fillScreen(graphics, 0x083048);
		graphics.setColor(0xFEEDA5);
		graphics.setFont(FontProvider.font);
		for (int i = 0; i < lines.size(); i++) {
			graphics.drawString((String) lines.elementAt(i), 4, 4 + i * FontProvider.font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		for (int i = 0; i < 6; i++) {
			// Bit 2<<i belongs to digit key i+1, so keys 1 to 6 start offers 0 to 5.
			if (isKeyHeld(2 << i)) {
				PurchaseFlow.start(i);
			}
		}
	}
	
	protected void paint(Graphics g) {
		g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	protected void keyPressed(int keyCode) {
		int bit = keyBit(keyCode);
		held |= bit;
		pressed |= bit;
	}
	
	protected void keyReleased(int keyCode) {
		held &= ~keyBit(keyCode);
	}
	
	private int keyBit(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// Digit n sets bit n, so '0' is bit 0 and '9' is bit 9.
			return 1 << keyCode - KEY_NUM0;
		}
		if (keyCode == -6 || keyCode == -7) {
			// Soft keys -6 and -7 map to bits 15 and 16.
			return 1 << 9 - keyCode;
		}
		int action = getGameAction(keyCode);
		for (int i = 0; i < actions.length; i++) {
			if (actions[i] == action) {
				// Up, down, left, right and fire take bits 10 to 14, after the ten digit bits.
				return 1 << 10 + i;
			}
		}
		return 0;
	}
}
