/*
 * Per-step roll: nothing happens while flagK or exorcism is set or no unit is active; otherwise
 * matching entries are tried in table order.
 */
package unnamed;

/** Each step of the hero may meet one of the current map's monsters (/MonsRefresh.bin). */
public final class FacingHelper {
    private SimpleGame game;

    public FacingHelper(SimpleGame game) {
        this.game = game;
    }

    public final void rollEncounter(int facing) {
        if (GameData.flagK || PetMenuScreen.exorcismActive || MonsterData.activeUnits.size() == 0) {
            return;
        }
        Controller world = game.worldState;
        for (int i = 0; i < Resources.monsters.length; i++) {
            ItemData entry = Resources.monsters[i];
            // Each entry named by the map's encounter key gets its own percent roll, so two
            // matches of rarity 30 start 30% and 21% of the time.
            if (entry.name.equals(world.layout.encounterKey) && Util.nextBelow(100) < entry.rarity) {
                GameHelper.startEncounter(world, entry.stats[Util.nextBelow(entry.stats.length)], entry.level, entry.kind);
                return;
            }
        }
    }
}
