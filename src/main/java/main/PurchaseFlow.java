/*
 * Runs a per-frame, state-driven purchase dialog for six paid bonuses. start picks an entry and
 * turns the flow on. update is then called every frame: it shows the offer, waits for a yes or no,
 * covers the cost from the stored balance or sends an SMS for the shortfall, polls the sender, and
 * grants the reward on success. itemIndex, state and active are static fields shared across those
 * frames. loadState restores the remaining-use counts and three CityEngine flags from the
 * "buylike" record store, which saveState writes after each grant.
 */
package main;

import lib.Draw;
import lib.FontProvider;
import lib.MenuRenderer;
import lib.SmsSender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class PurchaseFlow {
	
	/**
	 * Indexed by itemIndex; costs, remaining and codes are parallel arrays in the same six-entry
	 * order.
	 */
	private static String[] messages = {
//		0: 20000 gold + two of item 53
		"Нужны как воздух всегда к оплате пригоршни денег, а ты растратил. А может просто не заработал. Держи, дружище, отдашь в субботу. Лет через двести, когда ты станешь миллионером",
//		1: autobuild
		"Над сундуками враги трясутся. Мы увеличим прирост ресурса. Забрать добычу готовьтесь сами, единолично",
//		2: obtain all items
		"Ты хочешь статус себе отличный, чтоб выбор был твой неограничен? Откроет доступ ко всем названьям в карьерном росте",
//		3: fill mana
		"Монахи в Храме пробили полночь. Эй, что с Русланом? Скорей на помощь! Бальзам на шрамы прольется песней. Тсс... Дышит сам он. Руслан, воскресни! На пять минут лишь враг тише станет. Успеешь? Тут уж",
//		4: critical hit bonus
		"Разбито сердце? Душа разбита? У вас всего лишь нехватка крита! Мы вам бесплатно сдадим в аренду крит 100 процентов. Аплодисменты! Атака вдвое сильнее станет. Ну что, довольны?",
//		5: storage flag + 5000 gold + three of item 53
		"Ты был отважным, ты был бесстрашным. Проверить важно, что будет дальше? Вдохнули глубже, прямее плечи. Наш board.example все раны лечит. Зажми монету, Руслан, в кармане. Стрелой по свету",
	};
	private static int[] costs = {1, 1, 1, 1, 1, 2};
	/**
	 * A value of 0 makes update show the "already enabled" text instead of the offer; only
	 * positive counts are decremented, so -1 never reaches 0.
	 */
	private static int[] remaining = {-1, 1, 1, -1, 1, 1};	// -1: unlimited
	
	private static int itemIndex = 0;
	/**
	 * 0 first shows the offer, 1 waits for the answer, 2 waits for the SMS, 3 grants the reward, 4
	 * reports failure and 5 handles a refusal.
	 */
	private static int state = 0;
	private static boolean active = false;
	
	private static SmsSender sms = new SmsSender();
	private static String[] codes = {"06", "03", "04", "02", "10", "01"};
	
	/**
	 * state is left as it is; each branch that ends a flow resets it to 0 itself.
	 */
	public static void start(int index) {
		MenuRenderer.setActive(false);
		itemIndex = index;
		active = true;
	}
	
	/**
	 * Returns whether the flow is still running, so the caller can keep sending frames here while
	 * it is true.
	 */
	public static boolean update() {
		if (active) {
			Draw.fillScreen(GameCanvas.graphics, 0x083048);
			switch (state) {
				case 0:
				case 1:
					if (remaining[itemIndex] == 0) {
						drawMessage("Эта функция включена", 240, 150, 85);
						if (MenuRenderer.isPageShown()) {
							state = 0;
							active = false;
							MenuRenderer.setActive(false);
						}
						break;
					}
					drawMessage(messages[itemIndex] + ".", 240, 150, 85);
					// The Yes/No choice appears only once the whole text has been paged through.
					if (MenuRenderer.isPageShown() && !MenuRenderer.canTurnPage()) {
						MenuRenderer.showChoice(GameCanvas.graphics, "Да", "Нет");
						// On the first frame at the last page, state only moves from 0 to 1; keys
						// are read from the next frame on.
						if (state == 1) {
							if (GameCanvas.isKeyHeld(49184)) {
								SmsSender.balance = SmsSender.readBalance();
								final int cost = costs[itemIndex];
								// Cost 2 with balance 3 gives -1, so the reward is granted with no
								// SMS; with balance 1 the result is 1, so an SMS for 1 unit is
								// sent.
								if (cost - SmsSender.balance <= 0) {
									state = 3;
								}
								else  {
									final String number = "000000000";
									String text = "YOUR_APP_ID,"
											+ ((MIDlet) cMIDlet.instance).getAppProperty("GameID") + ","
											+ ((MIDlet) cMIDlet.instance).getAppProperty("Code") + ","
											+ "0001," + ((MIDlet) cMIDlet.instance).getAppProperty("Term") + ","
											+ codes[itemIndex];
									sms.send(cost - SmsSender.balance, number, text);
									state = 2;
								}
								MenuRenderer.setActive(false);
							}
							else if (GameCanvas.isKeyHeld(65536)) {
								state = 5;
							}
						}
						else {
							state = 1;
						}
					}
					break;

				case 2:
					drawMessage("Отправка мани ...", 240, 150, 85);
					// Waits until the sender is no longer busy; status 0 leads to the grant and
					// any other status leads to the failure screen.
					if (MenuRenderer.isPageShown()) {
						if (!SmsSender.isBusy()) {
							MenuRenderer.setActive(false);
							if (SmsSender.getStatus() == 0) {
								state = 3;
							}
							else {
								state = 4;
							}
						}
					}
					break;
					
				case 3:
					drawMessage("Успех оплаты. Вперед, ребята!", 240, 150, 85);
					if (MenuRenderer.isPageShown()) {
						switch (itemIndex) {
						case 0:
							GameCanvas.addGold(20000);
							GameCanvas.addMessage("Получено 20000 золота");
							CityEngine.addItem(53, 2);
							break;
						case 1:
							CityEngine.autoBuild = true;
							break;
						case 2:
							for (int i = 0; i < CityEngine.obtained.length; i++) {
								CityEngine.obtainItem(i);
							}
							break;
						case 3:
							CityEngine.spiritBonus = CityEngine.getSpiritCapacity();
							CityEngine.currentMana = CityEngine.getManaCapacity();
							GameCanvas.peaceTimer = 30000;
							break;
						case 4:
							CityEngine.capped = true;
							break;
						case 5:
							CityEngine.hasStorageLimit = true;
							GameCanvas.addGold(5000);
							CityEngine.addItem(53, 3);
							break;
						default:
						}
						// The compound assignment first updates the static field and then passes
						// the new value to setBalance. For example, balance 3 and cost 2 leave 1.
						SmsSender.setBalance(SmsSender.balance -= costs[itemIndex]);
						if (remaining[itemIndex] > 0) {
							remaining[itemIndex]--;
						}
						// Runs after the decrement, so a used-up one-time bonus stays at 0 after a
						// restart.
						saveState();
						state = 0;
						active = false;
						MenuRenderer.setActive(false);
					}
					break;
					
				case 4:
					// Only state is reset and active stays true, so the offer is shown again on
					// the next frame.
					drawMessage("Забыли деньги? Не огорчайтесь. Чуть отдохните и возвращайтесь!", 240, 150, 85);
					if (MenuRenderer.isPageShown()) {
						state = 0;
						MenuRenderer.setActive(false);
					}
					break;
					
				case 5:
					// No message is drawn here; only entry 5 triggers handleDecline before the
					// flow closes.
					if (MenuRenderer.isPageShown()) {
						switch (itemIndex) {
						case 5:
							cMIDlet.game.handleDecline();
							break;
						default:
						}
						state = 0;
						active = false;
						MenuRenderer.setActive(false);
					}
					break;
			}
		}
		return active;
	}
	
	/**
	 * Layout is six ints followed by three booleans; loadState reads them back in exactly this
	 * order.
	 */
	private static void saveState() {
		DataOutputStream outData;
		ByteArrayOutputStream outMain;
		byte[] data = null;
		try {
			outMain = new ByteArrayOutputStream();
			outData = new DataOutputStream(outMain);
			for (int i = 0; i < remaining.length; i++) {
				outData.writeInt(remaining[i]);
			}
			outData.writeBoolean(CityEngine.autoBuild);
			outData.writeBoolean(CityEngine.capped);
			outData.writeBoolean(CityEngine.hasStorageLimit);
			data = outMain.toByteArray();
			outMain.close();
			outData.close();
		} catch (Exception e) {}
		
		try {
			RecordStore rs;
			rs = RecordStore.openRecordStore("buylike", true);
			// The first record is overwritten if the store has any record; otherwise it is
			// created.
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			}	
			else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {}
	}
	
	public static void loadState() {
		RecordStore rs;
		ByteArrayInputStream inMain = null;
		DataInputStream inData = null;
		int i = 0;
		try {
			rs = RecordStore.openRecordStore("buylike", true);
			// An empty store leaves the in-memory defaults untouched.
			if (rs.getNumRecords() > 0) {
				byte[] record = rs.getRecord(1);		
				inMain = new ByteArrayInputStream(record);
				inData = new DataInputStream(inMain);
				for (i = 0; i < remaining.length; i++) {
					remaining[i] = inData.readInt();
				}
				CityEngine.autoBuild = inData.readBoolean();
				CityEngine.capped = inData.readBoolean();
				CityEngine.hasStorageLimit = inData.readBoolean();
				inMain.close();
				inData.close();
			}
			rs.closeRecordStore();
		}
		catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	/**
	 * The box is always drawn at 0,85 with size 240x150, whatever the arguments are.
	 */
	private static void drawMessage(String text, int width, int height, int y) {
		Draw.fillBox(GameCanvas.graphics, 0, 85, 240, 150, 0x410D48, 0xFEEDA5);
		Draw.fillBox(GameCanvas.graphics, 1, 86, 238, 148, 0xFEEDA5, 0x8C8000);
		// The x offset simplifies to (6 + w) >> 1, where w is the sample word's width; for w = 50
		// it is 28.
		MenuRenderer.drawText(GameCanvas.graphics, text, 0xEDFFA4, 
				(240 - (238 - FontProvider.font.stringWidth("вводить")) + 4 >> 1), 91,
				240 - FontProvider.font.stringWidth("вводить"),
				142
				);
		// This key finishes typing out the current page, or closes the dialog once the last page
		// is shown; the other key turns the page or finishes typing.
		if (GameCanvas.isKeyHeld(51488)) {
			if (!MenuRenderer.isPageShown()) {
				MenuRenderer.skipTyping();
			}
			else if (!MenuRenderer.hasMoreText()) {
				GameCanvas.dialogOpen = false;
			}
		}
		else {
			if (GameCanvas.isKeyHeld(1028)) {
				if (MenuRenderer.isPageShown()) {
					MenuRenderer.nextPage();
				}
				else {
					MenuRenderer.skipTyping();
				}
			}
		}
	}
}
