/*
 * Holds item type names, per-type flags and player names; Settings.loadSettings replaces these
 * defaults.
 */
package unnamed;

public final class ItemTypes {
    public static String[] itemTypeNames = new String[] {"普通道具", "升级道具", "收费道具"};
    public static boolean[] itemTypeFlags = new boolean[] {false, false, false};
    public static String[] playerNames = new String[] {"player0"};
}
