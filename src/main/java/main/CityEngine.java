/*
 * Shared static game state: flags set by purchases, ten obtained-title slots, counts for 64 item
 * ids, mana and spirit values, and fixed capacities of 100 and 50.
 */
package main;

public final class CityEngine {
	
	public static boolean autoBuild = false;
	public static boolean capped = false;
	public static boolean hasStorageLimit = false;
	public static boolean[] obtained = new boolean[10];
	public static int[] items = new int[64];
	public static int currentMana = 0;
	public static int spiritBonus = 0;
	
	public static void obtainItem(int index) {
		obtained[index] = true;
	}
	
	public static void addItem(int id, int count) {
		items[id] += count;
	}
	
	public static int getManaCapacity() {
		return 100;
	}
	
	public static int getSpiritCapacity() {
		return 50;
	}
}
