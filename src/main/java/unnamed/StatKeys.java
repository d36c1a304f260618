/*
 * Supplies statKeys, the ordered list of short stat key names, built once when the interface is
 * initialised.
 */
package unnamed;

public interface StatKeys {
    String[] statKeys = createStatKeys();

    static String[] createStatKeys() {
        String[] labels = {"当前地图编号", "金钱", "等级", "经验", "NPC X坐标", "NPC Y坐标", "NPC 宽", "npc 高", "鬼魅总数", "鬼魅等级_散魔", "鬼魅等级_鬼魔", "鬼魅等级_天魔", "鬼魅等级_玄魔"};
        // The returned array, not labels, becomes statKeys; e.g. statKeys[1] is "money".
        return new String[]{"curMapNo", "money", "lv", "exp", "npcX", "npcY", "npcW", "npcH", "countMon", "rankMon1", "rankMon2", "rankMon3", "rankMon4", "pay"};
    }
}
