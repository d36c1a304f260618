/*
 * Saves a running game into a record-store slot, restarts it, loads it back through the title
 * menu's Continue, and then checks the slots in other ways. The tests run in name order and depend
 * on each other. The first leaves only slot 2 saved, the second rereads that as a fresh start
 * would, the third has scripts fill slots 0 and 1 and load slot 2, and the last damages slot 1.
 * The state helper packs everything a save should carry into one string, so a single equality
 * shows any difference.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A game saved into a slot, the slot summaries a new start reads, and Continue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
    @BeforeClass
    public static void newGame() throws Exception {
        GameRunner.newGame();
        GameData.flagK = true;
    }

    private static Hero pet() {
        return (Hero) MonsterData.activeUnits.elementAt(0);
    }

    /**
     * Builds one string from the map, the hero position, each jar pet's template, level, hp and
     * experience, the storage and slot counts, GameData.turn, item counts, task states, selected
     * tasks, the first chest, the saved variable and the stealth flag. A missing variable reads as
     * -1.
     */
    private static String state() {
        StringBuffer all = new StringBuffer();
        Character hero = GameRunner.hero();
        all.append(GameRunner.game.worldState.layout.fileName).append(' ').append(hero.x).append(',').append(hero.y);
        for (int i = 0; i < MonsterData.activeUnits.size(); i++) {
            Hero pet = (Hero) MonsterData.activeUnits.elementAt(i);
            all.append(" pet ").append(pet.template.id).append(' ').append(pet.level).append(' ').append(pet.hp).append(' ').append(pet.expPoints);
        }
        all.append(" stored ").append(MonsterData.reserveUnits.size()).append(" jar ").append(MonsterData.slotCount);
        all.append(" money ").append(GameData.turn).append(" items");
        for (int i = 0; i < GameData.shopItems.length; i++) {
            all.append(' ').append(GameData.shopItems[i].count);
        }
        all.append(" tasks");
        for (int i = 0; i < GameData.tasks.length; i++) {
            all.append(' ').append(GameData.tasks[i].state);
        }
        all.append(' ').append(PetMenuScreen.selectedTaskIds).append(" chest ").append(GameData.boxes[0].opened);
        all.append(" var ").append(GameData.variables.containsKey("saved") ? GameHelper.getVariable("saved").getValue() : -1).append(" cloak ").append(PetMenuScreen.stealthUnlocked);
        return all.toString();
    }

    /** Ends the game by the game-over page and opens Continue's slot list from the title menu. */
    private static void toSlotList() {
        // Command 56 shows the game-over pages. Once the title menu is current and no script is
        // left, FIRE leaves the page, and DOWN then FIRE opens the second title entry.
        GameRunner.run(GameRunner.line(56, null));
        GameRunner.waitUntil(() -> GameRunner.state() == GameRunner.game.menuState && Placement.scripts.isEmpty(), 3000);
        GameRunner.settle0();
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
    }

    @Test
    public void aContinueRestoresEverythingTheSlotSaved() throws Exception {
        GameRunner.place(5, 3, 1);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.settle();
        GameRunner.place(2, 9, 1);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.settle();
        // Command 0 sets the variable that the snapshot reads.
        GameRunner.run(GameRunner.line(0, "saved", 7));
        // Pet, storage and PetMenuScreen values are set directly, and the private saveSettings is
        // called by reflection, so the slot must carry state that no script set.
        pet().level = 4;
        pet().hp = 5;
        pet().expPoints = 12;
        MonsterData.reserveUnits.addElement(new Hero(MonsterTables.monsters[2], 0));
        MonsterData.slotCount = 12;
        PetMenuScreen.stealthUnlocked = true;
        Method paid = PetMenuScreen.class.getDeclaredMethod("saveSettings");
        paid.setAccessible(true);
        paid.invoke(GameRunner.game.petMenuState);
        // Six frames of walking down from (10,22) cross into map02, so Continue must also reload
        // the map.
        GameRunner.place(10, 22, 0);
        GameRunner.hold(GameRunner.DOWN, 6);
        GameRunner.waitUntil(() -> "map02.map".equals(GameRunner.game.worldState.layout.fileName), 3000);
        GameRunner.place(12, 8, 2);
        String saved = state();
        GameRunner.game.gameSaver.save(2);

        // A new game must differ from the snapshot, otherwise the final equality would prove
        // nothing.
        GameRunner.run(GameRunner.line(56, null));
        GameRunner.waitUntil(() -> GameRunner.state() == GameRunner.game.menuState && Placement.scripts.isEmpty(), 3000);
        GameRunner.settle0();
        GameRunner.press(GameRunner.FIRE);
        GameRunner.newGame();
        assertFalse(saved.equals(state()));
        toSlotList();
        assertEquals("the slot list", 9, GameRunner.game.menuState.state);
        // Slot 0 is still empty, so choosing it only shows a toast and the slot list (state 9)
        // stays.
        while (GameRunner.game.menuState.slotCursor > 0) {
            GameRunner.press(GameRunner.UP);
        }
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitUntil(() -> GameData.toastShowing, 3000);
        assertEquals("an empty slot", 9, GameRunner.game.menuState.state);
        GameRunner.settle0();
        // Two steps down reach slot 2. The wait lasts until the world is shown and its scripts are
        // idle.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitUntil(() -> GameRunner.state() == GameRunner.game.worldState && GameData.scriptsIdle, 5000);
        assertEquals(saved, state());
    }

    @Test
    public void bTheNextStartReadsTheSlotSummaries() throws Exception {
        // Loads classes in the unnamed. package child-first, defining them anew from
        // target/classes. GameData's static setup therefore runs again and reads the slot
        // summaries from the record stores the first test left, as the next start would.
        ClassLoader next = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()}, getClass().getClassLoader()) {
            protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("unnamed.")) {
                    return super.loadClass(name, resolve);
                }
                synchronized (getClassLoadingLock(name)) {
                    Class loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }
        };
        Class data = Class.forName("unnamed.GameData", true, next);
        // Only slot 2 exists. It records one pet and the name of the map it was saved on, and an
        // empty slot shows fixed text.
        assertArrayEquals(new boolean[] {false, false, true}, (boolean[]) data.getField("slotExists").get(null));
        assertEquals("无记录", ((String[]) data.getField("slotPetCounts").get(null))[0]);
        assertEquals("1", ((String[]) data.getField("slotPetCounts").get(null))[2]);
        assertEquals("青石郊外", ((String[]) data.getField("slotMapNames").get(null))[2]);
    }

    @Test
    public void cScriptsSaveTheClearedGameIntoAnEmptySlotSaveEmptySlotsAndLoadASlot() {
        // Command 71 with 20 saves into empty slot 0 with 0 clears. With clearedSlot reset,
        // command 33 then saves into slot 1 with -1.
        GameRunner.run(GameRunner.line(71, null, 20));
        GameRunner.waitUntil(() -> GameData.slotExists[0], 3000);
        assertEquals("a cleared game", 0, GameData.slotClears[0]);
        GameRunner.settle();
        GameData.clearedSlot = -1;
        GameRunner.run(GameRunner.line(33, null));
        GameRunner.waitUntil(() -> GameData.slotExists[1], 3000);
        assertEquals(-1, GameData.slotClears[1]);
        GameRunner.settle();
        GameRunner.place(9, 12, 0);
        Vector pets = MonsterData.activeUnits;
        // Loading slot 2 must refill the same jar Vector, which assertSame checks, and bring back
        // the level 4 saved by the first test.
        GameRunner.run(GameRunner.line(34, null, 2));
        GameRunner.waitUntil(() -> "map02.map".equals(GameRunner.game.worldState.layout.fileName), 3000);
        assertSame(pets, MonsterData.activeUnits);
        assertEquals(4, pet().level);
    }

    @Test
    public void dAShortenedRecordIsNotLoadedAndTheSlotListStays() throws Exception {
        // Halves slot 1's record in the store, so its data ends early.
        RecordStore store = RecordStore.openRecordStore(GameData.savePrefix + 1, true);
        byte[] record = store.getRecord(1);
        store.setRecord(1, record, 0, record.length / 2);
        store.closeRecordStore();
        GameRunner.settle();
        toSlotList();
        // Steps toward slot 1 from above or below.
        while (GameRunner.game.menuState.slotCursor != 1) {
            GameRunner.press(GameRunner.game.menuState.slotCursor > 1 ? GameRunner.UP : GameRunner.DOWN);
        }
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitUntil(() -> GameData.toastShowing, 3000);
        assertTrue(String.join("", (String[]) GameRunner.get(TextBox.class, GameData.currentToast, "lines")).indexOf("读档失败") >= 0);
        assertSame(GameRunner.game.menuState, GameRunner.state());
        assertEquals("the slot list", 9, GameRunner.game.menuState.state);
    }
}
