/*
 * Opens the shop and the pet storage by talking to their keepers, drives them with keys, and
 * checks the cursor, pixels, money, item counts and the jar and storage lists. The class fixes no
 * test order, so each test reopens its screen and sets up the pet lists it needs. The setup
 * presses RIGHT_SOFT up to three times to back out of any screen an earlier test left open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The shop (talk_shop, cmd 37) and the pet storage (talk_keeper, cmd 22 with 11) on the shipped data. */
public class ShopStorageTest {
    @BeforeClass
    public static void newGame() throws Exception {
        GameRunner.newGame();
        GameData.flagK = true;
    }

    @Before
    public void settle() {
        for (int i = 0; i < 3 && GameRunner.state() != GameRunner.game.worldState; i++) {
            GameRunner.press(GameRunner.RIGHT_SOFT);
        }
        GameRunner.settle();
    }

    /** Talks to the character standing at (col, 2) from below, through its text. */
    private static void talkTo(int col) {
        // Direction 1 faces up, toward row 2. FIRE starts the talk, and every bubble is pressed
        // through.
        GameRunner.place(col, 3, 1);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitUntil(() -> GameData.bubbleShowing, 3000);
        while (GameData.bubbleShowing) {
            GameRunner.press(GameRunner.FIRE);
        }
    }

    private static ShopScreen openShop() {
        talkTo(9);
        GameRunner.waitUntil(() -> GameRunner.state() == GameRunner.game.shopState, 3000);
        return GameRunner.game.shopState;
    }

    private static PetStorageScreen openStorage() {
        talkTo(13);
        GameRunner.waitUntil(() -> GameRunner.state() instanceof PetStorageScreen, 3000);
        return (PetStorageScreen) GameRunner.state();
    }

    private static void choose(PetStorageScreen storage, int entry) {
        // Only presses DOWN, so an entry above the cursor is reached by wrapping.
        while (field(storage, "selected") != entry) {
            GameRunner.press(GameRunner.DOWN);
        }
    }

    private static int field(Object screen, String name) {
        // Reads a private int field of the screen's own class by reflection.
        return ((Integer) GameRunner.get(screen.getClass(), screen, name)).intValue();
    }

    /** Presses a key, then returns the message it shows and closes it. */
    private static String messageAfter(int key) {
        GameRunner.press(key);
        GameRunner.waitUntil(() -> GameData.toastShowing, 3000);
        String text = String.join("", (String[]) GameRunner.get(TextBox.class, GameData.currentToast, "lines"));
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitUntil(() -> !GameData.toastShowing, 3000);
        return text;
    }

    private static void fill(Vector units, int size) {
        // Cuts the list to size, then pads it with level-2 pets from templates two past each new
        // index. For example, filling an empty list to 3 uses monsters 2, 3 and 4.
        units.setSize(Math.min(units.size(), size));
        while (units.size() < size) {
            Hero pet = new Hero(MonsterTables.monsters[units.size() + 2], 0);
            pet.setLevel(2);
            units.addElement(pet);
        }
    }

    @Test
    public void shopListsItemsMovesTheCursorWithWrapAndBuysByTheQuantityBox() {
        int herbs = GameData.shopItems[0].count, money = GameData.turn;
        ShopScreen shop = openShop();
        while (field(shop, "selected") != 0) {
            GameRunner.press(GameRunner.UP);
        }
        // Six items share four visible rows. The cursor bar colour is sampled at x 150 on rows 32
        // pixels apart, y 43 and 75.
        assertEquals(6, shop.items.length);
        assertEquals("草药", shop.items[0].name);
        assertEquals(50, shop.items[0].price);
        assertEquals("the cursor bar on the first row", 0xCA825D, GameRunner.pixel(150, 43));
        GameRunner.press(GameRunner.DOWN);
        assertEquals(1, field(shop, "selected"));
        assertEquals("and on the second", 0xCA825D, GameRunner.pixel(150, 75));
        // From row 0, UP wraps to item 5, drawn on the last row, 3. DOWN from there wraps back to
        // item 0 on row 0.
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.UP);
        assertEquals("up from the first wraps to the last", 5, field(shop, "selected"));
        assertEquals(3, field(shop, "cursorRow"));
        GameRunner.press(GameRunner.DOWN);
        assertEquals(0, field(shop, "selected"));
        assertEquals(0, field(shop, "cursorRow"));

        // The quantity box opens at 1, and RIGHT adds 1, so two herbs at 50 each cost 100.
        GameRunner.press(GameRunner.FIRE);
        assertEquals("the quantity box", 1, field(shop, "state"));
        assertEquals(1, field(shop, "quantity"));
        GameRunner.press(GameRunner.RIGHT);
        assertEquals("购买成功！", messageAfter(GameRunner.FIRE));
        assertEquals(herbs + 2, GameData.shopItems[0].count);
        assertEquals(money - 100, GameData.turn);
        assertEquals(0, field(shop, "state"));

        // DOWN adds 10, giving 11 herbs for 550. That purchase is refused and the box stays open.
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.DOWN);
        assertEquals(11, field(shop, "quantity"));
        assertEquals("金钱不足无法购买！", messageAfter(GameRunner.FIRE));
        assertEquals(herbs + 2, GameData.shopItems[0].count);
        assertEquals(money - 100, GameData.turn);
        assertEquals("the box stays", 1, field(shop, "state"));
        // The first RIGHT_SOFT closes the box, and the second closes the shop.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertEquals(0, field(shop, "state"));
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertSame(GameRunner.game.worldState, GameRunner.state());
    }

    @Test
    public void quantityStaysWithinOneAndNinetyNineAndTheMoneyMustCoverTheTotal() {
        ShopScreen shop = openShop();
        while (field(shop, "selected") != 3) {
            GameRunner.press(GameRunner.DOWN);
        }
        GameRunner.press(GameRunner.FIRE);
        // Worked limits: LEFT and UP at 1 stay at 1. Ten DOWNs reach 91, because a step past 99 is
        // ignored rather than clamped. Nine RIGHTs stop at 99, and UP subtracts 10 to reach 89.
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.UP);
        assertEquals(1, field(shop, "quantity"));
        for (int i = 0; i < 10; i++) {
            GameRunner.press(GameRunner.DOWN);
        }
        assertEquals(91, field(shop, "quantity"));
        for (int i = 0; i < 9; i++) {
            GameRunner.press(GameRunner.RIGHT);
        }
        assertEquals(99, field(shop, "quantity"));
        GameRunner.press(GameRunner.UP);
        assertEquals(89, field(shop, "quantity"));
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("a new box starts at one", 1, field(shop, "quantity"));

        // One of item 3 costs 150: money of 149 is refused, and 150 buys it, leaving 0.
        int count = GameData.shopItems[3].count, money = GameData.turn;
        GameData.turn = 149;
        assertEquals("金钱不足无法购买！", messageAfter(GameRunner.FIRE));
        assertEquals(count, GameData.shopItems[3].count);
        GameData.turn = 150;
        assertEquals("购买成功！", messageAfter(GameRunner.FIRE));
        assertEquals(count + 1, GameData.shopItems[3].count);
        assertEquals(0, GameData.turn);

        // a list shorter than the four rows wraps to its last row
        Item[] all = shop.items;
        // Swaps in a two-item list. DOWN then UP must leave item 1 selected on row 1, drawn at y
        // 75. The full list and the money are restored before leaving.
        shop.items = new Item[] {all[0], all[1]};
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.UP);
        assertEquals(1, field(shop, "selected"));
        assertEquals(1, field(shop, "cursorRow"));
        assertEquals(0xCA825D, GameRunner.pixel(150, 75));
        shop.items = all;
        GameData.turn = money;
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertSame(GameRunner.game.worldState, GameRunner.state());
    }

    @Test
    public void storageDepositsAScrolledPetAndWithdrawsItThenLeaves() {
        // Both lists are emptied first, so talking at column 5 can be checked to give exactly one
        // pet before the jar is filled to six.
        MonsterData.activeUnits.removeAllElements();
        MonsterData.reserveUnits.removeAllElements();
        talkTo(5);
        GameRunner.settle();
        assertEquals("the elder's pet", 1, MonsterData.activeUnits.size());
        fill(MonsterData.activeUnits, 6);
        Object sixth = MonsterData.activeUnits.elementAt(5);

        PetStorageScreen storage = openStorage();
        choose(storage, 0);
        GameRunner.press(GameRunner.UP);
        assertEquals("up from the first wraps to 返回", 2, field(storage, "selected"));
        // DOWN wraps from entry 2 through 0 to entry 1, the stored pets. With none stored, only a
        // message shows, and UP returns to entry 0, the jar's pets.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        assertEquals("您没有在这里寄存宠物！", messageAfter(GameRunner.FIRE));
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("the pets of the jar", 1, field(storage, "state"));
        // Six DOWNs over six pets end on index 5. The view keeps it on row 3 with the scroll thumb
        // drawn at the bar's end, and FIRE moves that pet into storage.
        for (int i = 0; i < 6; i++) {
            GameRunner.press(GameRunner.DOWN);
        }
        assertEquals(5, field(storage, "petCursor"));
        assertEquals("the list scrolls under the fourth row", 3, field(storage, "cursorRow"));
        assertEquals("the thumb at the end of the bar", 0xFFD040, GameRunner.pixel(212, 196));
        GameRunner.press(GameRunner.FIRE);
        assertEquals(5, MonsterData.activeUnits.size());
        assertEquals(1, MonsterData.reserveUnits.size());
        assertSame(sixth, MonsterData.reserveUnits.elementAt(0));

        // Back in the menu, entry 1 lists the stored pets. Withdrawing appends the pet at the
        // jar's end, index 5.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("the stored pets", 2, field(storage, "state"));
        GameRunner.press(GameRunner.FIRE);
        assertEquals("more than three pets may be in the jar", 6, MonsterData.activeUnits.size());
        assertEquals(0, MonsterData.reserveUnits.size());
        assertSame(sixth, MonsterData.activeUnits.elementAt(5));
        // Entry 2 leaves the storage for the map.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        assertSame(GameRunner.game.worldState, GameRunner.state());
    }

    @Test
    public void storageHoldsTenAndWithdrawsOnlyWhileTheJarHasRoom() {
        // Puts five pets in the jar and one in storage. The deposit list is opened and scrolled
        // only to show that the next list starts at its top again.
        fill(MonsterData.activeUnits, 5);
        fill(MonsterData.reserveUnits, 1);
        Object stored = MonsterData.reserveUnits.elementAt(0);
        PetStorageScreen storage = openStorage();
        choose(storage, 0);
        GameRunner.press(GameRunner.FIRE);
        for (int i = 0; i < 4; i++) {
            GameRunner.press(GameRunner.DOWN);
        }
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("a new list starts at its top", 0, field(storage, "petCursor"));
        GameRunner.press(GameRunner.FIRE);
        assertSame(stored, MonsterData.activeUnits.elementAt(5));

        // With six pets in the jar and ten stored, withdrawing and depositing are both refused,
        // and neither list changes.
        fill(MonsterData.reserveUnits, 10);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("the jar is full", "宠物位置已满！", messageAfter(GameRunner.FIRE));
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("ten are stored", "仓库位置已满！", messageAfter(GameRunner.FIRE));
        assertEquals(6, MonsterData.activeUnits.size());
        assertEquals(10, MonsterData.reserveUnits.size());
        GameRunner.press(GameRunner.RIGHT_SOFT);

        // With no pet in the jar, depositing is refused and the menu stays at state 0. One pet is
        // put back for later tests.
        MonsterData.activeUnits.removeAllElements();
        assertEquals("您还没有拥有宠物！", messageAfter(GameRunner.FIRE));
        assertEquals(0, field(storage, "state"));
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertSame(GameRunner.game.worldState, GameRunner.state());
        fill(MonsterData.activeUnits, 1);
    }

    @Test
    public void aSaveKeepsTheStoredPets() throws Exception {
        fill(MonsterData.activeUnits, 2);
        fill(MonsterData.reserveUnits, 3);
        Object[] stored = MonsterData.reserveUnits.toArray();
        ((Hero) stored[2]).level = 7;
        // The second savable writes the pet lists, and its record is read back from the bytes.
        // Storage, emptied in between, must return with the same templates in order and with level
        // 7 on the third pet. The jar still holds two pets, so reading does not add to it.
        Savable pets = (Savable) GameRunner.game.gameSaver.savables.elementAt(1);
        RecordStorage record = new RecordStorage("shopStorageTest");
        pets.write(record);
        MonsterData.reserveUnits.removeAllElements();
        pets.read(new DataInputStream(new ByteArrayInputStream(record.byteBuffer.toByteArray())));
        assertEquals(2, MonsterData.activeUnits.size());
        assertEquals(3, MonsterData.reserveUnits.size());
        for (int i = 0; i < 3; i++) {
            assertSame(((Hero) stored[i]).template, ((Hero) MonsterData.reserveUnits.elementAt(i)).template);
        }
        assertEquals(7, ((Hero) MonsterData.reserveUnits.elementAt(2)).level);
    }
}
