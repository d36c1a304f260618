/*
 * Steps through PetMenuScreen with simulated keys and reads its private fields by name,
 * identifying each page by the number in menu().state. The tests share one game's statics: the jar
 * (MonsterData.activeUnits), money (GameData.turn), bag counts, tasks and unlock flags. Each test
 * leaves behind the pets, money and flags the next one starts from. After every test the real
 * Random is put back and the menu is backed out to the map, because open() requires the map to be
 * showing.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The system and pet menu (left soft on the map), its paid-features page and fusion chart, and the
 * feeding and fusion tutorials, played from a new game on the shipped data. The tests run in name order
 * and build on each other: the elder's pet, the old man's items and chart, the bought jar, the tutorials. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PetMenuTest {
    /**
     * Short aliases for GameRunner's key codes.
     */
    private static final int UP = GameRunner.UP, DOWN = GameRunner.DOWN, LEFT = GameRunner.LEFT, RIGHT = GameRunner.RIGHT,
            FIRE = GameRunner.FIRE, LEFT_SOFT = GameRunner.LEFT_SOFT, RIGHT_SOFT = GameRunner.RIGHT_SOFT;

    @BeforeClass
    public static void newGame() throws Exception {
        GameRunner.newGame();
        GameData.flagK = true;
        // Settles once after the new game, so the first test starts on a quiet map.
        GameRunner.settle();
    }

    @After
    public void closeTheMenu() {
        // Undoes any fixed rolls set by rolls(), so a later test does not inherit a forced success
        // or failure.
        Util.random = new Random();
        backToTheMap();
    }

    /** Right soft until the map shows. */
    private static void backToTheMap() {
        GameRunner.settle();
        // Each right-soft press backs out one level. The eight-press bound ends a stuck menu, and
        // the next test's open() then fails on its first assertion.
        for (int i = 0; i < 8 && GameRunner.state() == menu(); i++) {
            GameRunner.press(RIGHT_SOFT);
            GameRunner.settle();
        }
    }

    private static PetMenuScreen menu() {
        return GameRunner.game.petMenuState;
    }

    private static Object field(String name) {
        // Reads a PetMenuScreen field by name through GameRunner.get; int and boolean fields come
        // back boxed, so callers cast to Integer or Boolean.
        return GameRunner.get(PetMenuScreen.class, menu(), name);
    }

    private static void press(int key) {
        GameRunner.press(key);
    }

    /** Left soft on the map, down to the entry of the main page, confirm. */
    private static void open(int entry) {
        // Fails at once if a test calls this while still inside the menu.
        assertSame(GameRunner.game.worldState, GameRunner.state());
        press(LEFT_SOFT);
        assertSame(menu(), GameRunner.state());
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** The message shown now, which is then closed. */
    private static String message() {
        GameRunner.waitUntil(() -> GameData.toastShowing, 3000);
        // The lines are joined with no separator, so tests compare the whole text however it was
        // wrapped.
        String text = String.join("", (String[]) GameRunner.get(TextBox.class, GameData.currentToast, "lines"));
        press(FIRE);
        return text;
    }

    private static void talk(int col, int row, int facing) {
        GameRunner.place(col, row, facing);
        GameRunner.press(FIRE);
        GameRunner.waitUntil(() -> GameData.bubbleShowing, 3000);
        GameRunner.settle();
    }

    private static Hero pet(int i) {
        return (Hero) MonsterData.activeUnits.elementAt(i);
    }

    /**
     * Finds the first pet whose template id equals kind, or -1 if none; tests use -1 to show a pet
     * was used up.
     */
    private static int indexOfKind(int kind) {
        for (int i = 0; i < MonsterData.activeUnits.size(); i++) {
            if (pet(i).template.id == kind) {
                return i;
            }
        }
        return -1;
    }

    /** The jar, the cursor moved right onto pet i, its status, its action menu. */
    private static void actions(int i) {
        open(1);
        for (int k = 0; k < i; k++) {
            press(RIGHT);
        }
        // The cursor starts on pet 0; this check catches a cursor that did not reach pet i.
        assertEquals(i, menu().petCursor);
        press(FIRE);
        assertEquals(3, menu().state);
        press(FIRE);
        assertEquals(16, menu().state);
    }

    /** Action 0 fusion, 1 set lead pet, 2 feeding, from the action menu of pet i. */
    private static void action(int i, int action) {
        actions(i);
        for (int k = 0; k < action; k++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Down to the partner's row of the grid, then right until the partner is pet j. */
    private static void partner(int j) {
        // Pages hold 6 pets, so pet j is on page j / 6: for j = 8, press down until partnerPage is
        // 1, then right until partnerIndex is 8. Each loop stops after 6 presses.
        for (int k = 0; k < 6 && ((Integer) field("partnerPage")).intValue() < j / 6; k++) {
            press(DOWN);
        }
        for (int k = 0; k < 6 && ((Integer) field("partnerIndex")).intValue() < j; k++) {
            press(RIGHT);
        }
        assertEquals(j, ((Integer) field("partnerIndex")).intValue());
    }

    private static String items() {
        StringBuffer names = new StringBuffer();
        java.util.Vector items = (java.util.Vector) field("items");
        for (int i = 0; i < items.size(); i++) {
            // Builds "name + count" entries joined by spaces, e.g. "草药3 凝魄元晶2".
            names.append(((Item) items.elementAt(i)).name).append(((Item) items.elementAt(i)).count).append(' ');
        }
        return names.toString().trim();
    }

    /** The rolls of Util.chance all give the same number (0 passes every rate, 100 fails every rate below it). */
    private static void rolls(int roll) {
        // Only nextInt() is overridden; each call returns roll << 1, e.g. 200 for a roll of 100.
        Util.random = new Random() {
            public int nextInt() {
                return roll << 1;
            }
        };
    }

    private static int tutorialStep() {
        return ((Integer) GameRunner.get(SimpleGame.class, GameRunner.game, "tutorialStep")).intValue();
    }

    private static void nextHint() {
        int step = tutorialStep();
        // Presses fire until the step number changes or the tutorial ends, at most 12 times.
        for (int i = 0; i < 12 && SimpleGame.tutorialActive && tutorialStep() == step; i++) {
            press(FIRE);
        }
    }

    private static void startTutorial(int col, int row, int facing) {
        GameRunner.place(col, row, facing);
        press(FIRE);
        // The tutorial starts only after the dialogue is clicked through, and it opens the pet
        // menu itself.
        for (int i = 0; i < 12 && !SimpleGame.tutorialActive; i++) {
            press(FIRE);
        }
        assertTrue(SimpleGame.tutorialActive);
        assertSame(menu(), GameRunner.state());
    }

    private static int centreColour(ColorFilter box) {
        // right and bottom act as width and height here: with left 10 and right 20 the sampled x
        // is 10 + 10 = 20.
        return GameRunner.pixel(box.left + box.right / 2, box.top + box.bottom / 2);
    }

    @Test
    public void a1MainPageMovesOverItsEightEntriesAndEachRefusesWhileThereIsNothingToShow() {
        press(LEFT_SOFT);
        assertSame(menu(), GameRunner.state());
        assertEquals(0, menu().state);
        // The eight entries wrap: up from entry 0 goes to 7, and two downs from 7 pass 0 to reach
        // 1.
        press(UP);
        assertEquals(7, ((Integer) field("menuCursor")).intValue());
        press(DOWN);
        press(DOWN);
        assertEquals(1, ((Integer) field("menuCursor")).intValue());
        // With no pets, items, album entries or opened feature, entries 1 to 4 each show a message
        // and the main page (state 0) stays.
        press(FIRE);
        assertEquals("您还没有鬼魅！", message());
        press(DOWN);
        press(FIRE);
        assertEquals("您还没有物品！", message());
        press(DOWN);
        press(FIRE);
        assertEquals("怪物图鉴为空！", message());
        press(DOWN);
        press(FIRE);
        assertEquals("功能未开启", message());
        assertEquals(0, menu().state);
        press(RIGHT_SOFT);
        assertSame(GameRunner.game.worldState, GameRunner.state());
    }

    @Test
    public void b1TasksListTheAcceptedTasksWithTheirTextAndMarkTheDoneOnes() {
        open(0);
        assertEquals("没有任务！", message());
        assertEquals(0, menu().state);
        press(RIGHT_SOFT);
        // Talking to the elder and to the old man at (11, 15) fills the list; the third task is
        // marked done.
        talk(5, 3, 1);
        talk(11, 15, 1);
        open(0);
        assertEquals(1, menu().state);
        assertArrayEquals(new String[] {"拜见村长", "封鬼之术", "灵交图谱(完)"}, (String[]) field("taskNames"));
        assertEquals("去村子北边和村长谈谈。", ((String[]) field("taskDescriptions"))[0]);
        press(DOWN);
        assertEquals(1, ((Integer) field("taskCursor")).intValue());
        press(RIGHT_SOFT);
        assertEquals(0, menu().state);
    }

    @Test
    public void c1KeyZeroShowsTheFusionChartOnceTheOldMansChartTaskIsDone() {
        // Needs b1 to have finished the old man's chart task (state 2); only then does key 0 open
        // chart state 24.
        assertEquals(2, GameData.tasks[2].state);
        press('0');
        assertSame(menu(), GameRunner.state());
        assertEquals(24, menu().state);
        press(DOWN);
        press(DOWN);
        press(RIGHT);
        assertEquals(1, ((Integer) field("chartTier")).intValue());
        assertEquals(1, ((Integer) field("chartIndex")).intValue());
        // Stepping back a tier lands on index 2, not the index held on tier 1.
        press(LEFT);
        assertEquals(0, ((Integer) field("chartTier")).intValue());
        assertEquals(2, ((Integer) field("chartIndex")).intValue());
        press('0');
        assertSame(GameRunner.game.worldState, GameRunner.state());
    }

    @Test
    public void d1PaidFeaturesAreBoughtWithTheGamesMoneyAndKeptInTheRecordStore() throws Exception {
        // 13000 pays for exactly the three purchases: money ends at 0.
        GameData.turn = 13000;
        press(RIGHT_SOFT);
        assertSame(menu(), GameRunner.state());
        assertEquals(25, menu().state);
        // Each purchase takes two presses: the first sets confirmPending, the second buys.
        press(FIRE);
        assertTrue((Boolean) field("confirmPending"));
        press(FIRE);
        assertEquals("开启成功！", message());
        assertTrue(PetMenuScreen.doubleExpUnlocked);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals("开启成功,按9键使用、关闭此功能", message());
        assertTrue(PetMenuScreen.stealthUnlocked);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals("升级成功", message());
        // A new game's jar holds 6 places (see z2); one upgrade gives 12.
        assertEquals(12, MonsterData.slotCount);
        assertEquals(0, GameData.turn);
        RecordStore store = RecordStore.openRecordStore("lz_big_sms", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // Record 1 starts with three booleans; the second and third are the two features bought
        // here.
        assertTrue(in.readBoolean());
        assertTrue("double exp", in.readBoolean());
        assertTrue("stealth cloak", in.readBoolean());
        press(RIGHT_SOFT);
        assertSame(GameRunner.game.worldState, GameRunner.state());
        // Key 9 toggles flagK from the map once the cloak is bought; it was true from newGame, so
        // it goes false, then true again.
        press('9');
        assertEquals("关闭不遇敌！", message());
        assertFalse(GameData.flagK);
        press('9');
        assertEquals("开启不遇敌！", message());
        assertTrue(GameData.flagK);
    }

    @Test
    public void e1TheJarShowsPagesOfPetsLockedRowsAndEachPetsStatusAndActions() {
        // With the elder's pet at index 0, these become pets 1 to 7, so pet 5 below is kind 23.
        int[] kinds = {2, 3, 5, 9, 23, 30, 4}; // caught pets, added as op 15 adds them
        for (int i = 0; i < kinds.length; i++) {
            Hero hero = new Hero(MonsterTables.monsters[kinds[i]], 0);
            hero.setLevel(2);
            MonsterData.activeUnits.addElement(hero);
        }
        open(1);
        assertEquals(2, menu().state);
        // Down from cursor 1 lands on 6 and turns to page 1, and up returns to 0.
        press(RIGHT);
        assertEquals(1, menu().petCursor);
        press(DOWN);
        assertEquals(6, menu().petCursor);
        assertEquals(1, ((Integer) field("petPage")).intValue());
        press(UP);
        assertEquals(0, menu().petCursor);
        ColorFilter[] marks = (ColorFilter[]) field("infoRects");
        // With 12 places, the marks for rows 1 and 2 show the open colour and row 3 shows the
        // locked one.
        assertEquals("row 2 of 12 places is open", 0x40A040, centreColour(marks[3]));
        assertEquals("row 3 is locked", 0x606060, centreColour(marks[4]));
        for (int k = 0; k < 5; k++) {
            press(RIGHT);
        }
        press(FIRE);
        assertEquals(3, menu().state);
        Hero hero = pet(5);
        // Status lines are level, hp, attack, defense, name, a zero, mp and agility.
        assertArrayEquals(new String[] {"2", "" + hero.hp, "" + hero.getAttack(), "" + hero.getDefense(), "倾城妖姬", "0", "" + hero.mp,
                "" + hero.agility}, (String[]) field("detailLines"));
        assertEquals("one effect at 鬼魔期", 1, ((String[]) field("skillLines")).length);
        press(FIRE);
        assertEquals(16, menu().state);
        press(DOWN);
        assertEquals(1, menu().actionIndex);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(2, menu().state);
    }

    @Test
    public void f1TheBagListsItemsUsesTheExorcismItemAndHealsAPetUnlessItIsFull() {
        open(2);
        assertEquals(7, menu().state);
        assertEquals("草药3 凝魄元晶2 驱魔香1", items());
        press(DOWN);
        // The third item, the exorcism item, is used straight from the bag and leaves the list
        // once its single count is gone.
        press(DOWN);
        press(FIRE);
        assertEquals("使用成功！", message());
        assertTrue(PetMenuScreen.exorcismActive);
        assertEquals("草药3 凝魄元晶2", items());
        press(UP);
        press(UP);
        press(FIRE);
        assertEquals("the pet to heal", 2, menu().state);
        press(FIRE);
        // On a pet at full hp the herb is not used, and the bag page (7) returns.
        press(FIRE);
        assertEquals("full: nothing used", 3, GameData.shopItems[0].count);
        assertEquals(7, menu().state);
        Hero hero = pet(0);
        hero.hp = 1; // hurt
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals("使用成功！", message());
        // A herb heals 30% of max hp, integer-divided: with max hp 50 the pet goes from 1 to 1 +
        // 15 = 16.
        assertEquals(1 + hero.getMaxHp() * 30 / 100, hero.hp);
        assertEquals(2, GameData.shopItems[0].count);
    }

    @Test
    public void g1TheAlbumListsTheKindsMetAndShowsTheirStatus() {
        // The album lists only kinds flagged as met, here kinds 1 and 2.
        MonsterData.encountered[1] = true; // met in battles (BattleScreen.java:161)
        MonsterData.encountered[2] = true;
        open(3);
        assertEquals(9, menu().state);
        assertEquals(2, ((MonsterInfo[]) field("petTypes")).length);
        press(DOWN);
        assertEquals(MonsterTables.monsters[2].name, ((String[]) field("detailLines"))[4]);
        press(DOWN);
        assertEquals("wraps to the first", 0, ((Integer) field("albumIndex")).intValue());
        press(FIRE);
        assertTrue((Boolean) field("albumDetailShown"));
        assertEquals("1", ((String[]) field("detailLines"))[0]);
        assertEquals(MonsterTables.monsters[1].name, ((String[]) field("detailLines"))[4]);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(0, menu().state);
    }

    @Test
    public void h1TheFeedingTutorialDrivesTheMenuStepByStepAndOpensFeeding() {
        // Before the tutorials, feeding (action 2) and fusion (action 0, two ups away) are both
        // refused.
        action(0, 2);
        assertEquals("还没开启喂养！", message());
        press(UP);
        press(UP);
        press(FIRE);
        assertEquals("还没开启灵交！", message());
        backToTheMap();
        int pets = MonsterData.activeUnits.size();
        startTutorial(16, 10, 1);
        assertEquals("a pet to feed", pets + 1, MonsterData.activeUnits.size());
        // Menu states the tutorial shows at steps 0 to 4: jar, status, actions, then the two
        // feeding pages.
        int[] states = {2, 3, 16, 21, 22};
        for (int step = 0; step < states.length; step++) {
            assertEquals(step, tutorialStep());
            GameRunner.waitFrames(2);
            assertEquals(states[step], menu().state);
            nextHint();
        }
        assertTrue(SimpleGame.tutorialDone[0]);
        assertFalse(SimpleGame.tutorialDone[1]);
        assertSame(GameRunner.game.worldState, GameRunner.state());
        GameRunner.settle();
        // Task 4 counts as done once the tutorial ends and the game settles.
        assertEquals(2, GameData.tasks[4].state);
    }

    @Test
    public void i1TheFusionTutorialDrivesTheMenuStepByStepAndOpensFusion() {
        int pets = MonsterData.activeUnits.size();
        startTutorial(15, 15, 1);
        assertEquals("two pets to fuse", pets + 2, MonsterData.activeUnits.size());
        // The cursor starts on the first of the two tutorial pets, which are added at the end of
        // the jar.
        assertEquals(pets, menu().petCursor);
        int[] states = {2, 3, 16, 19, 20, 20};
        for (int step = 0; step < states.length; step++) {
            assertEquals(step, tutorialStep());
            GameRunner.waitFrames(2);
            assertEquals(states[step], menu().state);
            nextHint();
        }
        assertEquals("海蛇精", field("fusionResultName"));
        assertTrue(SimpleGame.tutorialDone[1]);
        assertSame(GameRunner.game.worldState, GameRunner.state());
        GameRunner.settle();
        // Two pets are added at the end of the jar: kind 21, then kind 15.
        assertEquals("the tutorial's pets are gone, the master gives 长青蛇 and 血鸟", pets + 2, MonsterData.activeUnits.size());
        assertEquals(21, pet(pets).template.id);
        assertEquals(15, pet(pets + 1).template.id);
        assertEquals(1, GameData.tasks[5].state);
    }

    @Test
    public void j1TheFirstFusionTakesTheMastersPairForFreeAndMakesItsNewPet() {
        int snake = indexOfKind(21), bird = indexOfKind(15), pets = MonsterData.activeUnits.size();
        action(snake, 0);
        assertEquals(19, menu().state);
        // Confirming with the wrong partner is refused with a message naming the required pair.
        press(FIRE);
        assertEquals("请用血鸟和常青蛇灵交！", message());
        partner(bird);
        assertEquals("the partner's status", "血鸟", ((String[]) field("detailLines"))[4]);
        press(FIRE);
        assertEquals(20, menu().state);
        assertEquals("海蛇精", field("fusionResultName"));
        // The master's pair fuses for free; each press down adds one crystal, raising the chance
        // by 10.
        assertEquals(0, ((Integer) field("fusionCost")).intValue());
        int rate = ((Integer) field("fusionChance")).intValue();
        press(DOWN);
        assertEquals(rate + 10, ((Integer) field("fusionChance")).intValue());
        press(UP);
        press(FIRE);
        assertTrue((Boolean) field("fusionConfirm"));
        press(FIRE);
        assertEquals("灵交成功！", message());
        // Fusion result kind 26 ends up at index 0, and the partner (kind 15) is gone.
        assertEquals(26, pet(0).template.id);
        assertEquals(pets - 1, MonsterData.activeUnits.size());
        assertEquals(-1, indexOfKind(15));
        assertTrue(PetMenuScreen.fusionUnlocked);
        backToTheMap();
        talk(15, 15, 1);
        assertEquals(2, GameData.tasks[5].state);
    }

    @Test
    public void k1FusionChecksTheCostCrystalsRaiseTheRateAndSuccessRaisesTheMainPetOrMakesTheRecipesPet() {
        int main = indexOfKind(2), other = indexOfKind(3), pets = MonsterData.activeUnits.size();
        Hero hero = pet(main);
        // The expected gain is read before the fusion, while the partner still exists: 30% of its
        // base attack, e.g. 40 gives 12.
        int potential = hero.template.potential, attack = hero.template.baseAttack, gain = pet(other).template.baseAttack * 30 / 100;
        GameData.turn = 500;
        action(main, 0);
        partner(other);
        press(FIRE);
        // The cost is 1000 and money is set to 500, so confirming is refused and the confirmation
        // flag stays off.
        assertEquals(1000, ((Integer) field("fusionCost")).intValue());
        assertEquals(80, ((Integer) field("fusionChance")).intValue());
        press(FIRE);
        assertEquals("金钱不足！", message());
        assertFalse((Boolean) field("fusionConfirm"));
        GameData.turn = 5000;
        press(DOWN);
        press(DOWN);
        press(DOWN);
        // The bag holds two crystals, so three presses down raise the chance 80 → 90 → 100 and the
        // third press adds nothing.
        assertEquals("two crystals in the bag", 100, ((Integer) field("fusionChance")).intValue());
        // A roll of 0 passes any rate; it stays in force for the second fusion too, because
        // Util.random is reset only after the test.
        rolls(0);
        press(FIRE);
        press(FIRE);
        assertEquals("灵交成功！", message());
        // 5000 - 1000 = 4000, and both crystals are used up.
        assertEquals(4000, GameData.turn);
        assertEquals(0, GameData.shopItems[4].count);
        assertEquals(pets - 1, MonsterData.activeUnits.size());
        // With no recipe for this pair, the main pet absorbs the partner's potential and gains
        // attack.
        assertEquals(potential + pet(other).template.potential, hero.template.potential);
        assertEquals(attack + gain, hero.template.baseAttack);
        backToTheMap();
        action(indexOfKind(5), 0);
        partner(indexOfKind(9));
        press(FIRE);
        // Kinds 5 and 9 have a recipe, so both are used up and a new pet of kind 24 appears.
        assertEquals("杀猎魔", field("fusionResultName"));
        press(FIRE);
        press(FIRE);
        assertEquals("灵交成功！", message());
        assertTrue(indexOfKind(24) >= 0);
        assertEquals(-1, indexOfKind(5));
        assertEquals(-1, indexOfKind(9));
    }

    @Test
    public void k2AFailedFusionLosesThePartnerAndATopGradePetIsRefused() {
        int pets = MonsterData.activeUnits.size();
        GameData.turn = 5000;
        // A roll of 100 fails the rate, so the partner (pet 0) is lost and the main pet, kind 4,
        // stays.
        rolls(100);
        action(indexOfKind(4), 0);
        partner(indexOfKind(0));
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals("灵交失败！", message());
        assertEquals(pets - 1, MonsterData.activeUnits.size());
        assertEquals(-1, indexOfKind(0));
        assertTrue(indexOfKind(4) >= 0);
        backToTheMap();
        action(indexOfKind(30), 0);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        // Kind 30 is refused before any partner is chosen, and the jar is unchanged.
        assertEquals("不能灵交！已最高级！", message());
        assertEquals(pets - 1, MonsterData.activeUnits.size());
    }

    @Test
    public void l1SetLeadPetMovesThePetToTheChosenPlaceWhereBattlesTakeTheirFirstPet() {
        int i = indexOfKind(23);
        Hero hero = pet(i);
        Hero first = pet(0);
        action(i, 1);
        assertEquals(23, menu().state);
        // Right then left returns the target to place 0.
        press(RIGHT);
        press(LEFT);
        press(FIRE);
        assertEquals("设置成功！", message());
        // Setting the lead swaps the two pets' places instead of shifting the rest.
        assertSame(hero, pet(0));
        assertSame(first, pet(i));
        assertEquals(0, MonsterData.leadIndex);
    }

    @Test
    public void m1FeedingPreviewsChecksTheCostAndTheEaterGainsWhileTheFoodIsGone() {
        Hero eater = pet(0);
        int food = indexOfKind(4);
        Hero meal = pet(food);
        int pets = MonsterData.activeUnits.size(), hp = eater.hp, mp = eater.mp, tier = eater.template.tier;
        int attack = eater.template.baseAttack, defense = eater.template.baseDefense;
        action(0, 2);
        assertEquals(21, menu().state);
        partner(food);
        // The preview shows hp + max hp / 10 and defense + defense * 3 / 100 (e.g. 50 gives 1).
        assertEquals("+" + (hp + meal.getMaxHp() / 10), ((String[]) field("detailLines"))[1]);
        assertEquals("+" + (eater.getDefense() + meal.getDefense() * 3 / 100), ((String[]) field("detailLines"))[3]);
        press(FIRE);
        assertEquals(22, menu().state);
        // Price is 500 + 250 per tier: a tier-2 eater costs 1000.
        assertEquals(500 + tier * 250, ((Integer) field("priceQuote")).intValue());
        GameData.turn = 100;
        press(FIRE);
        press(FIRE);
        assertEquals("金钱不足！", message());
        assertEquals(pets, MonsterData.activeUnits.size());
        GameData.turn = 5000;
        press(FIRE);
        press(FIRE);
        assertEquals(3, menu().state);
        assertEquals(5000 - 500 - tier * 250, GameData.turn);
        assertEquals(pets - 1, MonsterData.activeUnits.size());
        assertFalse(MonsterData.activeUnits.contains(meal));
        assertEquals(hp + meal.getMaxHp() / 10, eater.hp);
        assertEquals(mp + meal.getMaxMp() / 10, eater.mp);
        assertEquals(attack + meal.getAttack() / 10, eater.template.baseAttack);
        assertEquals(defense + meal.getDefense() * 3 / 100, eater.template.baseDefense);
        // Feeding raises the eater's base attack, base defense and tier, and removes the food pet.
        assertEquals(tier + 1, eater.template.tier);
    }

    @Test
    public void m2FusionAndFeedingAreRefusedWithoutTwoPets() {
        // The jar is cut to one pet and restored in finally, so later tests get all their pets
        // back even if this one fails.
        java.util.Vector all = (java.util.Vector) MonsterData.activeUnits.clone();
        MonsterData.activeUnits.setSize(1);
        try {
            action(0, 0);
            assertEquals("没有鬼魅！", message());
            press(DOWN);
            press(DOWN);
            press(FIRE);
            assertEquals("没有鬼魅！", message());
            // Both refusals leave the action menu (state 16) open.
            assertEquals(16, menu().state);
        } finally {
            MonsterData.activeUnits = all;
        }
    }

    @Test
    public void n1SaveMusicAndHelp() {
        open(4);
        assertEquals(10, menu().state);
        assertFalse(GameData.slotExists[1]);
        press(DOWN);
        press(FIRE);
        assertEquals("存档成功！", message());
        assertTrue(GameData.slotExists[1]);
        // saveStamp0 counts saves; overwriting slot 1 goes through confirm state 17 and adds one.
        int score = GameData.saveStamp0;
        press(FIRE);
        assertEquals("overwrite?", 17, menu().state);
        press(FIRE);
        assertEquals("存档成功！", message());
        assertEquals(score + 1, GameData.saveStamp0);
        assertEquals(10, menu().state);
        press(RIGHT_SOFT);
        boolean music = GameData.musicEnabled;
        press(DOWN);
        press(FIRE);
        assertEquals(!music, GameData.musicEnabled);
        // Label 5 names the opposite of the current setting: with music on it reads "音乐 关".
        assertEquals(music ? "音乐 关" : "音乐 开", ((String[]) field("menuLabels"))[5]);
        press(FIRE);
        assertEquals(music, GameData.musicEnabled);
        press(DOWN);
        press(FIRE);
        assertEquals(13, menu().state);
        // Help pages do not wrap: pageCount + 1 downs stop on the last page, and Math.max covers a
        // single-page help.
        for (int i = 0; i < GameMenuScreen.pageCount + 1; i++) {
            press(DOWN);
        }
        assertEquals(GameMenuScreen.pageCount - 1, ((Integer) field("helpPage")).intValue());
        press(UP);
        assertEquals(Math.max(0, GameMenuScreen.pageCount - 2), ((Integer) field("helpPage")).intValue());
        press(RIGHT_SOFT);
        assertEquals(0, menu().state);
    }

    @Test
    public void o1PurchasesAreRefusedWhenShortOrAlreadyHadAndTheJarStopsAt36() {
        // 2999 is enough for neither purchase tried here.
        GameData.turn = 2999;
        press(RIGHT_SOFT);
        press(FIRE);
        assertEquals("您已经开启此功能！", message());
        press(DOWN);
        press(FIRE);
        // The cloak bought in d1 is switched without a confirm step; flagK was true after d1, so
        // it turns off.
        assertFalse("the bought cloak switches", (Boolean) field("confirmPending"));
        assertFalse(GameData.flagK);
        assertEquals("隐身斗篷关", ((String[]) field("settingLabels"))[1]);
        press(FIRE);
        assertTrue(GameData.flagK);
        assertEquals("隐身斗篷开", ((String[]) field("settingLabels"))[1]);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals("对不起您的金币不够！", message());
        // The refused upgrade leaves 12 places.
        assertEquals(12, MonsterData.slotCount);
        GameData.turn = 12000;
        for (int i = 0; i < 4; i++) {
            press(FIRE);
            press(FIRE);
            assertEquals("升级成功", message());
        }
        // Four upgrades cost exactly 12000 and take the jar from 12 to 36 places; a fifth is
        // refused.
        assertEquals(36, MonsterData.slotCount);
        press(FIRE);
        assertEquals("您的鬼魅壶已经不能再提升了！", message());
        assertEquals(0, GameData.turn);
    }

    @Test
    public void z1BackToTheTitleSavesTheGameIntoItsSlot() {
        int score = GameData.saveStamp0;
        open(7);
        // Entry 7 opens state 18; right soft returns to the main page with the cursor still on
        // entry 7, and two fire presses go to the title.
        assertEquals(18, menu().state);
        press(RIGHT_SOFT);
        assertEquals(0, menu().state);
        press(FIRE);
        press(FIRE);
        assertSame(GameRunner.game.menuState, GameRunner.state());
        assertEquals("continue is selected", 3, GameRunner.game.menuState.state);
        // Going back to the title saves into the current slot: the stamp rises by one and the
        // slot's map name is set.
        assertEquals(score + 1, GameData.saveStamp0);
        assertTrue(GameData.slotExists[GameMenuScreen.currentSlot]);
        assertNotSame(null, GameData.slotMapNames[GameMenuScreen.currentSlot]);
    }

    @Test
    public void z2ANewGameAfterwardsStartsWithoutThePreviousGamesTutorialsJarAndAlbum() throws Exception {
        // A new game resets tutorials, unlocks, the jar size (6 places) and the album, but the
        // bought double-exp flag remains.
        GameRunner.newGame();
        GameRunner.settle();
        assertFalse(SimpleGame.tutorialDone[0]);
        assertFalse(SimpleGame.tutorialDone[1]);
        assertFalse(PetMenuScreen.fusionUnlocked);
        assertFalse(PetMenuScreen.exorcismActive);
        assertEquals(6, MonsterData.slotCount);
        assertFalse(MonsterData.encountered[1]);
        assertTrue("paid features stay", PetMenuScreen.doubleExpUnlocked);
    }
}
