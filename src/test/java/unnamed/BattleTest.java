/*
 * Plays battles end to end on the running game: each test walks or talks the hero into a fight,
 * drives the battle screen with key presses through choose, fight and the wait helpers, and reads
 * results back from the game's fields (private ones by reflection) and from screen pixels. dice
 * fixes every random roll so that encounters, hits, dodges, criticals, flight and drops come out
 * as the asserts expect, and fairDice restores real rolls after each test. The tests run in name
 * order on one game started once, so each inherits the pets, items and money left by the earlier
 * ones.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Encounters, script and tutorial battles, the battle menu, damage, winning, capture and loss, on the shipped data. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    /**
     * Key codes handed to the canvas; FIRE both confirms menus and closes messages and bubbles.
     */
    private static final int UP = GameRunner.UP, DOWN = GameRunner.DOWN, LEFT = GameRunner.LEFT, RIGHT = GameRunner.RIGHT,
            FIRE = GameRunner.FIRE;
    /**
     * Values of battle().menuIndex for the five commands, also the indexes into choose's direction
     * tables.
     */
    private static final int CAPTURE = 0, ITEMS = 1, FIGHT = 2, SWITCH = 3, FLEE = 4;

    /**
     * Runs once for the whole class, so all tests share one game; flagK starts true, which keeps
     * the map free of encounters until a test lowers it.
     */
    @BeforeClass
    public static void newGame() throws Exception {
        GameRunner.newGame();
        GameData.flagK = true;
    }

    /**
     * Undoes fixed dice and a lowered flagK even when a test failed midway, so the next test
     * starts with real rolls and no encounters.
     */
    @After
    public void fairDice() {
        Util.random = new Random();
        GameData.flagK = true;
    }

    private static BattleScreen battle() {
        return GameRunner.game.battleState;
    }

    /**
     * activePet and enemyPet are private fields read anew on each call, so after a switch pet()
     * returns the new fighter.
     */
    private static Hero pet() {
        return (Hero) GameRunner.get(BattleScreen.class, battle(), "activePet");
    }

    private static Hero wild() {
        return (Hero) GameRunner.get(BattleScreen.class, battle(), "enemyPet");
    }

    /**
     * Index 0 is the pet sent out when a battle starts, as a1 and a3 check.
     */
    private static Hero unit(int i) {
        return (Hero) MonsterData.activeUnits.elementAt(i);
    }

    /**
     * The tests expect 1 after a win or capture, 2 after fleeing and 0 after the lost script
     * battle.
     */
    private static int result() {
        return GameHelper.getVariable("battleResult").getValue();
    }

    /** Every random number the game draws is n from now on (Util.chance(p) holds when n % 101 < p). */
    private static void dice(final int n) {
        Util.random = new Random() {
            public int nextInt() {
                return n << 1;
            }
        };
    }

    private static String text(TextBox box) {
        // Joins the wrapped lines without separators, so a phrase split across two lines still
        // matches.
        StringBuffer sb = new StringBuffer();
        String[] lines = (String[]) GameRunner.get(TextBox.class, box, "lines");
        for (int i = 0; i < lines.length; i++) {
            sb.append(lines[i]);
        }
        return sb.toString();
    }

    /** Presses fire until a message with this text shows, closing the others. */
    private static void expectMessage(String part) {
        // Each round handles one message; the bound of thirty makes a missing text fail instead of
        // hanging.
        for (int i = 0; i < 30; i++) {
            GameRunner.waitUntil(() -> GameData.toastShowing || GameData.toastQueue.size() > 0, 5000);
            // A queued message may not be on screen yet, so this wait makes currentToast the shown
            // one before its text is read.
            GameRunner.waitUntil(() -> GameData.toastShowing, 3000);
            if (text(GameData.currentToast).indexOf(part) >= 0) {
                GameRunner.press(FIRE);
                return;
            }
            GameRunner.press(FIRE);
        }
        throw new AssertionError("no message " + part);
    }

    private static boolean idle() {
        // Battle state 2 is where the menu cross takes keys; choose acts only once no effect,
        // message, bubble, floating number or intro is still playing.
        return GameRunner.state() == battle() && battle().state == 2 && !GameRunner.game.effectActive && !GameData.toastShowing
                && GameData.toastQueue.size() == 0 && !GameData.bubbleShowing && ((Vector) GameRunner.get(BattleScreen.class, battle(), "floatingTexts")).size() == 0
                && !Boolean.TRUE.equals(GameRunner.get(BattleScreen.class, battle(), "introPlaying"));
    }

    /** Waits for the battle menu, closing messages. */
    private static void awaitMenu() {
        long end = System.currentTimeMillis() + 30000;
        // Messages arriving during the enemy's turn or a hint are closed with fire; otherwise one
        // frame passes per check, within 30 seconds.
        while (!idle()) {
            assertTrue("no battle menu", System.currentTimeMillis() < end);
            if (GameData.toastShowing) {
                GameRunner.press(FIRE);
            } else {
                GameRunner.waitFrames(1);
            }
        }
    }

    /** Picks a command of the battle menu's cross (0 capture up, 1 items left, 2 fight centre, 3 pets right, 4 flee down). */
    private static void choose(int command) {
        awaitMenu();
        // Both tables are indexed by command: toCentre gives the key from that arm back to fight,
        // fromCentre the key from fight out to it. From pets (3) to capture (0) the presses are
        // LEFT then UP; from fight to flee only DOWN.
        int[] toCentre = {DOWN, RIGHT, 0, LEFT, UP};
        int[] fromCentre = {UP, LEFT, 0, RIGHT, DOWN};
        // Arms are reached only through the centre, so the cursor first returns there unless it is
        // already there or on the wanted command.
        if (battle().menuIndex != 2 && battle().menuIndex != command) {
            GameRunner.press(toCentre[battle().menuIndex]);
        }
        if (battle().menuIndex != command) {
            GameRunner.press(fromCentre[command]);
        }
        assertEquals(command, battle().menuIndex);
        GameRunner.press(FIRE);
    }

    /** Fight: the skill menu's row 0 is the plain attack, rows 1-3 the pet's skills. */
    private static void fight(int row) {
        choose(FIGHT);
        // State 5 is the skill list; rows are counted from the top by DOWN presses.
        assertEquals(5, battle().state);
        for (int i = 0; i < row; i++) {
            GameRunner.press(DOWN);
        }
        GameRunner.press(FIRE);
    }

    /** Walks on the first map until a battle starts (every step meets a monster). */
    private static void encounter() {
        // Closes any leftover dialogue, then stands the hero on cell 9,12 facing left.
        GameRunner.settle();
        GameRunner.place(9, 12, 2);
        // dice(0) makes every chance check pass and flagK false allows encounters, so walking
        // right meets a monster; flagK is raised again at once so later walks meet nothing.
        dice(0);
        GameData.flagK = false;
        GameRunner.hold(RIGHT, 4);
        GameRunner.waitUntil(() -> GameRunner.state() == battle(), 3000);
        GameData.flagK = true;
        // A roll of 50 gives the ordinary turn the tests build on: in a3 no hit dodges or doubles
        // and flight fails.
        dice(50);
        awaitMenu();
    }

    private static void backOnTheMap() {
        // Leaving a battle can take messages and a fade, hence the long wait; the fresh Random
        // undoes any fixed dice.
        GameRunner.waitUntil(() -> GameRunner.state() == GameRunner.game.worldState, 15000);
        GameRunner.waitFrames(2);
        Util.random = new Random();
    }

    private static void talkTo(int col, int row) {
        GameRunner.settle();
        // Stands one cell below the actor facing up (1), so fire talks to it.
        GameRunner.place(col, row + 1, 1);
        GameRunner.press(FIRE);
        GameRunner.waitUntil(() -> GameData.bubbleShowing, 3000);
    }

    /** Turns the pages of the bubbles until one containing the text shows, closes it and waits for the script's end. */
    private static void expectBubble(String part) {
        for (int i = 0; i < 20; i++) {
            // Open messages are closed first, so each fire below is spent on the bubble.
            while (GameData.toastShowing || GameData.toastQueue.size() > 0) {
                GameRunner.press(FIRE);
            }
            GameRunner.waitUntil(() -> GameData.bubbleShowing, 5000);
            // Once the text is found every remaining page is closed, and the scriptsIdle wait lets
            // the script that showed it finish.
            if (String.join("", GameData.dialogLines).indexOf(part) >= 0) {
                while (GameData.bubbleShowing) {
                    GameRunner.press(FIRE);
                }
                GameRunner.waitUntil(() -> GameData.scriptsIdle, 3000);
                return;
            }
            GameRunner.press(FIRE);
        }
        throw new AssertionError("no bubble " + part);
    }

    @Test
    public void a0_experienceFallsWithTheLevelGapAndLevelUpsCarryTheRestOver() {
        // Pets built straight from the monster table, outside any battle, and released at the end.
        Hero pet = new Hero(MonsterTables.monsters[1], 0), wild = new Hero(MonsterTables.monsters[2], 1);
        wild.setLevel(2);
        pet.setLevel(3);
        // The expected value traces the message's integer arithmetic: 20 / 3 = 6, 6 * 2 * 94 =
        // 1128, / 100 = 11, + 1 = 12.
        assertEquals("1 + 6 * 2 * (100 - 20 / 3) / 100", 12, pet.calcExpReward(wild));
        pet.boosted = true;
        // 12 plus 10 % is 13.2, kept as 13.
        assertEquals("a boosted pet gets 10 % more", 13, pet.calcExpReward(wild));
        pet.setLevel(12);
        assertEquals("10 levels above: 1", 1, pet.calcExpReward(wild));
        pet.setLevel(1);
        assertEquals(10, pet.getExpToNextLevel());
        assertFalse(pet.gainExp(9));
        assertEquals(1, pet.level);
        pet.hp = 1;
        // With 9 of the 10 points already gained, 1 completes level 2, 70 and 130 the next two
        // levels, and 5 remain; the level-ups also refill the HP set to 1.
        assertTrue(pet.gainExp(1 + 70 + 130 + 5));
        assertEquals("levels 2, 3 and 4 at once", 4, pet.level);
        assertEquals(5, pet.expPoints);
        assertEquals(pet.getMaxHp(), pet.hp);
        GameRunner.settle();
        pet.release();
        wild.release();
    }

    @Test
    public void a1_walkingWithAPetMeetsTheMapsMonstersAtItsLevelUnlessNoEncounterIsOn() {
        // No pet yet: even with every roll passing and encounters allowed, six steps stay on the
        // map.
        GameRunner.settle();
        GameRunner.place(9, 12, 2);
        dice(0);
        GameData.flagK = false;
        GameRunner.hold(RIGHT, 6);
        assertSame("no battle without a pet", GameRunner.game.worldState, GameRunner.state());
        Util.random = new Random();
        GameData.flagK = true;

        // This actor gives the first pet: fire turns pages until a choice shows, and one more fire
        // takes the choice under the cursor.
        talkTo(5, 2);
        for (int i = 0; i < 20 && !GameData.choiceShowing; i++) {
            GameRunner.press(FIRE);
        }
        GameRunner.press(FIRE);
        GameRunner.waitUntil(() -> MonsterData.activeUnits.size() == 1, 5000);
        GameRunner.settle();
        assertEquals(3, unit(0).level);

        // With flagK true, walking back and forth on passing rolls meets nothing; then the
        // exorcism incense alone holds encounters off.
        GameRunner.place(9, 12, 2);
        dice(0);
        GameRunner.hold(RIGHT, 6);
        GameRunner.hold(LEFT, 6);
        GameData.flagK = false;
        PetMenuScreen.exorcismActive = true;
        GameRunner.hold(RIGHT, 6);
        PetMenuScreen.exorcismActive = false;
        assertSame("no-encounter and the exorcism incense stop encounters", GameRunner.game.worldState, GameRunner.state());

        // Both guards lifted, dice still 0 and flagK false, so walking left now starts a battle.
        GameRunner.hold(LEFT, 4);
        GameRunner.waitUntil(() -> GameRunner.state() == battle(), 3000);
        GameData.flagK = true;
        assertFalse(BattleScreen.scriptBattle);
        assertEquals("map01 meets 1 2 3; the dice pick the first", 1, wild().template.id);
        assertEquals("at the map's level", 2, wild().level);
        assertSame(unit(0), pet());
        // Dice are still 0 here, so the flight succeeds.
        choose(FLEE);
        expectMessage("逃跑成功");
        backOnTheMap();
        assertEquals(2, result());
    }

    @Test
    public void a2_scriptAndTutorialBattlesHoldTheScriptAndTellItHowTheyEnded() {
        // This actor starts a script battle; the two fires page through its lines while dice(90)
        // makes every chance below 91 fail.
        talkTo(3, 14);
        dice(90);
        GameRunner.press(FIRE);
        GameRunner.press(FIRE);
        GameRunner.waitUntil(() -> GameRunner.state() == battle(), 3000);
        assertTrue("a script battle", BattleScreen.scriptBattle);
        assertTrue("the script waits", GameData.scriptBattleActive);
        assertEquals(2, wild().template.id);
        assertEquals(5, wild().level);
        assertEquals(0, result());
        choose(CAPTURE);
        expectMessage("不能使用此功能");
        choose(FLEE);
        expectMessage("不能逃跑");
        // These changes make the enemy strong enough, and unable to pay for skills, for the loss
        // checked after the battle.
        wild().level = 6;
        wild().mp = 0;
        fight(0);
        backOnTheMap();
        assertEquals("short of MP for all three skills it may use, the enemy still hits and fells the pet; lost, it is healed", unit(0).getMaxHp(), unit(0).hp);
        expectBubble("还得多练练");
        assertEquals(0, result());

        // GameData.turn holds the money; the tutorial's gift and the capture price are checked
        // against it below.
        int money = GameData.turn;
        talkTo(7, 14);
        GameRunner.press(FIRE);
        GameRunner.press(FIRE);
        GameRunner.waitUntil(() -> GameRunner.state() == battle(), 3000);
        // The tutorial battle lends the party a pet of template 28 as unit 1.
        assertTrue(SimpleGame.tutorialActive);
        assertTrue(GameData.scriptBattleActive);
        assertEquals(28, unit(1).template.id);
        assertEquals(1, wild().template.id);
        assertEquals(5, wild().level);
        boolean captureShown = false;
        // Fire steps through the tutorial's hints and turns; the loop notes whether capture state
        // 23 showed with its dialogue up, and stops when the tutorial ends.
        for (int i = 0; i < 40 && SimpleGame.tutorialActive; i++) {
            captureShown |= battle().state == 23 && battle().showDialog;
            GameRunner.press(FIRE);
        }
        assertTrue("the last hint shows the capture", captureShown);
        backOnTheMap();
        expectBubble("捉到了");
        assertEquals(1, result());
        assertEquals("the tutorial pet leaves, the caught one joins", 2, MonsterData.activeUnits.size());
        assertEquals(1, unit(1).template.id);
        assertEquals(5, unit(1).level);
        assertEquals("1000 given, the capture's 200 paid", money + 800, GameData.turn);
        GameRunner.settle();
    }

    @Test
    public void a3_theMenuFightsWithSkillsUsesItemsSwitchesPetsAndFleesAndTheEnemyAnswersEachAction() {
        GameRunner.settle();
        // Facing up from 2,9, fire brings the first shop item, used below as the herb, to a count
        // of 2.
        GameRunner.place(2, 9, 1);
        GameRunner.press(FIRE);
        GameRunner.waitUntil(() -> GameData.shopItems[0].count == 2, 3000);
        encounter();
        Hero first = pet();
        assertSame(unit(0), first);
        int wildHp = wild().hp;
        // Last pixel of the pet's MP bar: left edge 126 plus width 110 minus 1 gives x 235, row 68
        // + 3 gives 71; it shows the bar colour only while MP is full.
        int[] mpBar = {126 + 110 - 1, 68 + 3};
        assertEquals(0x7915e0, GameRunner.pixel(mpBar[0], mpBar[1]));

        // Row 3 is the third skill, not yet learned at level 5, so the skill list stays open.
        fight(3);
        expectMessage("技能未领悟");
        assertEquals("the third skill needs level 6", 5, battle().state);
        // Two UP presses reach row 1, the first skill; at 4 MP it is one short of its cost of 5
        // and refused, then fired again with MP restored.
        first.mp = 4;
        GameRunner.press(UP);
        GameRunner.press(UP);
        GameRunner.press(FIRE);
        expectMessage("灵力不足");
        first.mp = first.getMaxMp();
        GameRunner.press(FIRE);
        awaitMenu();
        assertEquals("the first skill costs 5", first.getMaxMp() - 5, first.mp);
        assertEquals("the MP bar shortens", 0, GameRunner.pixel(mpBar[0], mpBar[1]));
        // With dice 50 damage is plain: attack * 3 / 2 + 10 - defense for this skill, attack -
        // defense for the enemy's answer.
        assertEquals("skill 3 hits for attack * 1.5 + 10 - defense", wildHp - (first.getAttack() * 3 / 2 + 10 - wild().getDefense()), wild().hp);
        int hit = wild().getAttack() - first.getDefense();
        assertEquals("the enemy's plain attack answers", first.getMaxHp() - hit, first.hp);

        // From 40 HP the herb adds 30 % of max HP, 15 for a max of 50, less the enemy's hit.
        first.hp = 40;
        choose(ITEMS);
        assertEquals(6, battle().state);
        GameRunner.press(FIRE);
        awaitMenu();
        assertEquals(1, GameData.shopItems[0].count);
        assertEquals("the herb heals 30 % of the fighting pet, then the enemy hits", 40 + first.getMaxHp() * 30 / 100 - hit, first.hp);

        // State 7 is the pet list; RIGHT moves to the next pet and fire sends it out, after which
        // the enemy strikes.
        choose(SWITCH);
        assertEquals(7, battle().state);
        GameRunner.press(RIGHT);
        GameRunner.press(FIRE);
        awaitMenu();
        Hero second = pet();
        assertSame(unit(1), second);
        assertEquals("the enemy hits the new pet", second.getMaxHp() - (wild().getAttack() - second.getDefense()), second.hp);

        // At 50 flight fails and the enemy strikes again; dice(0) then lets it succeed.
        int hp = second.hp;
        choose(FLEE);
        expectMessage("逃跑失败");
        awaitMenu();
        assertEquals(hp - (wild().getAttack() - second.getDefense()), second.hp);
        dice(0);
        choose(FLEE);
        expectMessage("逃跑成功");
        backOnTheMap();
    }

    @Test
    public void a4_hitsLandOnTheHitFrameWithDodgesAndCriticalsAndTheBarsFollow() {
        encounter();
        pet().hp = pet().getMaxHp();
        // Rightmost pixels of the two HP bars (left edge + 110 - 1, row 44 + 3), red only while
        // each bar is full.
        int[] wildBar = {4 + 110 - 1, 44 + 3}, petBar = {126 + 110 - 1, 44 + 3};
        assertEquals(0xff0000, GameRunner.pixel(wildBar[0], wildBar[1]));
        assertEquals(0xff0000, GameRunner.pixel(petBar[0], petBar[1]));
        Vector texts = (Vector) GameRunner.get(BattleScreen.class, battle(), "floatingTexts");
        int hp = wild().hp, mine = pet().hp;
        // A roll of 10 makes both sides' attacks critical here.
        dice(10);
        choose(FIGHT);
        // Fire is pressed without the runner's timed release, so the test can catch state 14, the
        // attack animation, with the enemy's HP still untouched.
        GameRunner.canvas.keyPressed(FIRE);
        GameRunner.waitUntil(() -> battle().state == 14, 3000);
        assertEquals("not before the hit frame", hp, wild().hp);
        GameRunner.canvas.keyReleased(FIRE);
        GameRunner.waitUntil(() -> wild().hp != hp, 3000);
        SpriteSheet effect = (SpriteSheet) GameRunner.get(BattleScreen.class, battle(), "attackAnim");
        // The frame showing when HP drops carries a hit box of kind 1.
        assertEquals(1, effect.getCurrentFrame().getHitBoxes()[0].kind);
        // Half again in integer steps: a plain 9 becomes 13.
        int critical = (pet().getAttack() - wild().getDefense()) * 3 / 2;
        assertEquals("a critical hit does half again", hp - critical, wild().hp);
        // The floating number is the first entry of floatingTexts, drawn bold for a critical.
        assertEquals("" + critical, ((Option) texts.elementAt(0)).label);
        assertTrue(((Option) texts.elementAt(0)).bold);
        assertTrue("and shakes the screen", SimpleGame.shakeTimer > 0);
        awaitMenu();
        assertEquals((wild().getAttack() - pet().getDefense()) * 3 / 2, mine - pet().hp);
        assertEquals(0, GameRunner.pixel(wildBar[0], wildBar[1]));
        // Both bars lost their last pixel, so they were redrawn shorter.
        assertEquals(0, GameRunner.pixel(petBar[0], petBar[1]));

        // A roll of 3 makes both attacks miss: the floating label is in normal weight and neither
        // HP changes.
        dice(3);
        int last = wild().hp;
        mine = pet().hp;
        fight(0);
        GameRunner.waitUntil(() -> texts.size() > 0, 3000);
        assertEquals("闪避", ((Option) texts.elementAt(0)).label);
        assertFalse(((Option) texts.elementAt(0)).bold);
        awaitMenu();
        assertEquals(last, wild().hp);
        assertEquals("the enemy dodged too", mine, pet().hp);
        dice(0);
        choose(FLEE);
        backOnTheMap();
    }

    @Test
    public void a5_aWinSharesDoubledExperienceAmongThePetsThatFoughtWithLevelUpsDropsAndGold() {
        encounter();
        Hero first = pet();
        // The switch makes the second pet fight too, so both count as having fought.
        choose(SWITCH);
        GameRunner.press(RIGHT);
        GameRunner.press(FIRE);
        awaitMenu();
        Hero second = pet();
        assertNotSame(first, second);
        // Leaving the reopened list with right soft must not change the fighter.
        choose(SWITCH);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        awaitMenu();
        assertEquals("leaving the pet list keeps the fighting pet's place", 1, GameRunner.get(BattleScreen.class, battle(), "activeIndex"));
        // Each of the two pets gets half the reward, doubled by doubleExpUnlocked: a reward of 13
        // gives share 6, so 12 each. The first pet is set 12 short of its next level, so it rises
        // exactly one level with 0 points over.
        int share = second.calcExpReward(wild()) / 2, level = first.level, exp = second.expPoints;
        first.expPoints = first.getExpToNextLevel() - 2 * share;
        int[] items = {GameData.shopItems[0].count, GameData.shopItems[1].count, GameData.shopItems[2].count};
        // Gold is 4 per enemy level, 8 for a level-2 enemy.
        int money = GameData.turn, gold = wild().level * 4;
        PetMenuScreen.doubleExpUnlocked = true;
        // At one HP the plain attack ends the battle.
        wild().hp = 1;
        fight(0);
        GameRunner.waitUntil(() -> wild().hp == 0, 5000);
        // dice(0) is set after the enemy falls and before the drops are rolled, so every drop
        // falls.
        dice(0);
        GameRunner.waitUntil(() -> GameRunner.state() == GameRunner.game.worldState, 15000);
        PetMenuScreen.doubleExpUnlocked = false;
        // The reward messages are read from the shown and queued boxes before anything closes
        // them.
        StringBuffer shown = new StringBuffer(GameData.toastShowing ? text(GameData.currentToast) : "");
        for (int i = 0; i < GameData.toastQueue.size(); i++) {
            shown.append(text((TextBox) GameData.toastQueue.elementAt(i)));
        }
        assertTrue(shown.toString(), shown.toString().indexOf("获得" + 2 * share + "经验") >= 0);
        assertEquals("each pet that fought gets its doubled share", exp + 2 * share, second.expPoints);
        assertEquals(level + 1, first.level);
        assertEquals(0, first.expPoints);
        assertTrue(shown.toString().indexOf("升到了" + (level + 1) + "级") >= 0);
        for (int i = 0; i < 3; i++) {
            assertEquals("every drop fell", items[i] + 1, GameData.shopItems[i].count);
        }
        assertTrue(shown.toString().indexOf("得到草药") >= 0);
        assertEquals(money + gold, GameData.turn);
        backOnTheMap();
        assertEquals(1, result());
    }

    @Test
    public void a6_captureIsRefusedWithoutTheTaskWithAFullJarOrTooLittleMoneyElseThePetJoinsForItsPrice() {
        encounter();
        // Task 3's state gates capture: 0 refuses it, 1 allows it.
        GameData.tasks[3].state = 0;
        choose(CAPTURE);
        expectMessage("功能未开启");
        GameData.tasks[3].state = 1;
        int pets = MonsterData.activeUnits.size();
        // Copies of the first pet fill the party to slotCount; setSize below drops them again.
        while (MonsterData.activeUnits.size() < MonsterData.slotCount) {
            MonsterData.activeUnits.addElement(unit(0));
        }
        choose(CAPTURE);
        // State 23 is the capture confirmation; fire confirms.
        assertEquals(23, battle().state);
        GameRunner.press(FIRE);
        expectMessage("包裹已满");
        MonsterData.activeUnits.setSize(pets);
        // Right soft leaves the confirmation, so the next capture starts from the menu.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        // One short of the 200 price; the battle stays on the confirmation.
        GameData.turn = 199;
        choose(CAPTURE);
        GameRunner.press(FIRE);
        expectMessage("金钱不足");
        assertEquals(23, battle().state);
        GameData.turn = 1000;
        // Kept before the capture, to compare with the pet that joins.
        Hero wild = wild();
        GameRunner.press(FIRE);
        expectMessage("抓捕成功");
        backOnTheMap();
        assertEquals(pets + 1, MonsterData.activeUnits.size());
        assertSame(wild.template, unit(pets).template);
        assertEquals(wild.level, unit(pets).level);
        assertEquals("the price is paid", 800, GameData.turn);
        assertEquals(1, result());
    }

    @Test
    public void a7_aFallenPetMustBeSwitchedAndWhenAllFallTheGameIsOverAndFiveGoesToTheTitle() {
        encounter();
        // Every pet past the first two is felled and those two left at 1 HP, so one enemy hit
        // fells each.
        for (int i = 2; i < MonsterData.activeUnits.size(); i++) {
            unit(i).hp = 0;
        }
        unit(0).hp = 1;
        unit(1).hp = 1;
        fight(0);
        expectMessage("守护兽阵亡");
        // A fallen fighter forces the pet list open.
        assertEquals(7, battle().state);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertEquals("no way back with a fallen pet", 7, battle().state);
        // Fire sends out the living second pet.
        GameRunner.press(FIRE);
        awaitMenu();
        assertSame(unit(1), pet());
        fight(0);
        expectMessage("全部阵亡");
        assertSame(GameRunner.game.worldState, GameRunner.state());
        // After the last pet falls the map shows mode 1, the game-over page, where key 5 leads to
        // the title.
        assertEquals("the game-over page", 1, GameRunner.game.worldState.mode);
        GameRunner.press('5');
        GameRunner.waitUntil(() -> GameRunner.state() == GameRunner.game.menuState, 5000);
    }
}
