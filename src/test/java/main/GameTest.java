/*
 * JUnit tests that boot the MIDlet once in a headless emulator and drive it with simulated key
 * taps, polling static game state until a condition holds or ten seconds pass. The game and its
 * static state carry over between tests. A proxied sms connection records each sent message and
 * can fail after a set number, so tests check successful payment, failed payment and the persisted
 * balance.
 */
package main;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.*;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.wireless.messaging.*;

import lib.MenuRenderer;
import lib.SmsSender;

import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.app.Headless;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

// In name order: a payment fails before an sms channel is registered, offer 5 is declined before it is bought.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	
	/**
	 * Soft key codes that the game's keyBit maps to bits 15 and 16.
	 */
	static final int YES = -6, NO = -7;
	Vector sent = new Vector();
	
	@Before
	public void startGame() {
		if (cMIDlet.game == null) {
			Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "game.jad", "main.cMIDlet"});
		}
		until(() -> cMIDlet.game != null, 0);
	}
	
	/**
	 * Each poll taps key, if nonzero, as a press and release, then waits 120 ms, longer than the
	 * 50 ms frame, so every tap is seen.
	 */
	static void until(BooleanSupplier done, int key) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (key != 0) {
				cMIDlet.game.keyPressed(key);
				cMIDlet.game.keyReleased(key);
			}
			try {
				Thread.sleep(120);
			} catch (InterruptedException e) {}
		}
	}
	
	static void press(int key, int times) {
		int[] count = {0};
		// The check counts polls, so the key is tapped exactly times times before it succeeds; for
		// times 1, the first check fails, one tap, and the second check passes.
		until(() -> count[0]++ == times, key);
	}
	
	static void no() {
		// Taps the 8 key until the current page has finished typing, then answers with the no key
		// once.
		until(MenuRenderer::isPageShown, '8');
		press(NO, 1);
	}
	
	static void open(int key, String text) {
		// Clearing text first makes the match come from a dialog drawn after this call, not a
		// leftover one.
		MenuRenderer.text = null;
		until(() -> MenuRenderer.text != null && MenuRenderer.text.startsWith(text), key);
	}
	
	void channel(int accepts) {
		// Handles sms: URLs with connections that append "url text" to sent, and that throw
		// IOException once sent already holds accepts entries.
		ImplFactory.registerGCF("sms", Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ConnectorDelegate.class}, (proxy, method, args) -> new MessageConnection() {
			String text;
			public TextMessage newMessage(String type) {
				return payload -> text = payload;
			}
			public void send(Message message) throws IOException {
				if (sent.size() == accepts) {
					throw new IOException();
				}
				sent.addElement(args[0] + " " + text);
			}
			public void close() {}
		}));
	}
	
	@Test
	public void buyWithBalance() {
		SmsSender.setBalance(2);
		open('1', "Нужны");
		// The prepaid balance of 2 covers offers 1 and 2, which leaves it at 0 as asserted below.
		until(() -> GameCanvas.gold == 20000, YES);
		assertEquals(2, CityEngine.items[53]);
		assertTrue(GameCanvas.messages.contains("Получено 20000 золота"));
		open('2', "Над");
		until(() -> CityEngine.autoBuild, YES);
		assertEquals(0, SmsSender.balance);
		open('2', "Эта функция включена");
		press(YES, 5);
		assertEquals("Эта функция включена", MenuRenderer.text);
	}
	
	@Test
	public void failedPaymentKeepsBalance() {
		open('1', "Нужны");
		// With no sms handler registered, yes makes the payment fail and shows the prompt, which
		// then returns to the offer.
		open(YES, "Забыли деньги?");
		open(0, "Нужны");
		assertEquals(20000, GameCanvas.gold);
		assertEquals(0, SmsSender.balance);
		no();
	}
	
	@Test
	public void menuPagesAndSmsKeepsSent() {
		MenuRenderer.setActive(false);
		// Sixty words at 100 px wide and 30 px high wrap to more than one page, which the final
		// assertion checks.
		MenuRenderer.drawText(GameCanvas.graphics, "слово ".repeat(60), 0, 0, 0, 100, 30);
		int pages = 1;
		for (; MenuRenderer.hasMoreText(); pages++) {
			assertFalse(MenuRenderer.isPageShown());
			MenuRenderer.skipTyping();
			assertTrue(MenuRenderer.canTurnPage());
			MenuRenderer.nextPage();
		}
		MenuRenderer.skipTyping();
		assertTrue(pages > 1 && MenuRenderer.isPageShown() && !MenuRenderer.canTurnPage());
		channel(1);
		SmsSender.setBalance(0);
		// The channel accepts one message, so the second of three fails, status turns nonzero and
		// the stored balance is 1.
		new SmsSender().send(3, "1", "x");
		until(() -> !SmsSender.isBusy(), 0);
		assertNotEquals(0, SmsSender.getStatus());
		SmsSender.balance = 0;
		// Zeroing the field first proves that readBalance takes the 1 from the record store.
		assertEquals(1, SmsSender.readBalance());
	}
	
	@Test
	public void offerFiveDeclinedEndsGame() {
		open('6', "Ты был");
		no();
		until(() -> cMIDlet.game == null, 0);
	}
	
	@Test
	public void offerFivePaidBySms() {
		// Accepting two messages lets both messages of this offer through.
		channel(2);
		SmsSender.setBalance(0);
		open('6', "Ты был");
		until(() -> CityEngine.hasStorageLimit, YES);
		assertEquals(25000, GameCanvas.gold);
		assertEquals(5, CityEngine.items[53]);
		String text = "sms://000000000 YOUR_APP_ID,0000,00,0001,0,01";
		assertEquals(new Vector(java.util.List.of(text, text)), sent);
		assertEquals(0, SmsSender.balance);
	}
	
	@Test
	public void savedStateLoads() throws Exception {
		Field field = PurchaseFlow.class.getDeclaredField("remaining");
		field.setAccessible(true);
		int[] remaining = (int[]) field.get(null);
		remaining[5] = 1;
		// Sets autoBuild and hasStorageLimit to false and capped to true, so the assertion shows
		// that loadState overwrote all three and reset remaining[5].
		CityEngine.autoBuild = CityEngine.hasStorageLimit = !(CityEngine.capped = true);
		PurchaseFlow.loadState();
		assertTrue(remaining[5] == 0 && CityEngine.autoBuild && !CityEngine.capped && CityEngine.hasStorageLimit);
	}
}
