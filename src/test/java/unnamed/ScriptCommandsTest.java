/*
 * Runs short scripts built from numbered command entries on the live game, checks what each family
 * of commands does, and presses keys where a script waits. The tests run in name order: the well
 * test runs second to last, and the game-over test runs last because it leaves the map for the
 * title menu. Before each test, any waiting flag and queued script are dropped, so a script left
 * from an earlier test cannot hold the next one. A script counts as finished when its Scope leaves
 * Placement.scripts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Each family of script commands, run by the game as a map's auto event. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptCommandsTest {
    @BeforeClass
    public static void newGame() throws Exception {
        GameRunner.newGame();
    }

    @Before
    public void settle() {
        GameData.waitingForKey = false;
        Placement.scripts.removeAllElements();
        GameRunner.settle();
    }

    private static void finish(Scope scope) {
        GameRunner.waitUntil(() -> !Placement.scripts.contains(scope), 10000);
    }

    /** Presses a key once a script waits for keys. */
    private static void answer(int key) {
        // Waits for the key flag first, so the press lands while the script is waiting.
        GameRunner.waitUntil(() -> GameData.waitingForKey, 3000);
        GameRunner.press(key);
    }

    private static int value(String name) {
        return GameHelper.getVariable(name).getValue();
    }

    @Test
    public void variablesArithmeticAndJumpsOnVariablesItemsAndTasks() {
        // Entries are indexed from 0, and each jump names a target index. Each jump skips an entry
        // that sets fail, so fail staying unset proves the jumps at entries 3, 5, 9, 11 and 13
        // were all taken. Worked in postfix: b = (4 + 3) * 2 = 14 and n = (1 - 5) * 3 = -12. Entry
        // 7 does not jump, so task0 = 0 runs. Entries 16 to 20 push loc and the literal 5, popping
        // each into p, which ends as 5. Entry 21 adds one herb by the item's name.
        Scope scope = GameRunner.run(GameRunner.line(0, "a", 4), GameRunner.line(0, "b", 0), GameRunner.line(4, "b|a|3|+|2|*"), GameRunner.line(73, "b", 14, 5), GameRunner.line(0, "fail", 1),
                GameRunner.line(1, "草药", 2, 7), GameRunner.line(0, "fail", 2), GameRunner.line(3, "拜见村长", 1, 9), GameRunner.line(0, "task0", 0),
                GameRunner.line(76, "a", 5, 11), GameRunner.line(0, "fail", 3), GameRunner.line(77, "a", 3, 13), GameRunner.line(0, "fail", 4),
                GameRunner.line(2, "a", 4, 15), GameRunner.line(0, "fail", 5), GameRunner.line(30, "r", 7, 7), GameRunner.line(60, "loc", 9), GameRunner.line(61, "loc"),
                GameRunner.line(62, "p"), GameRunner.line(61, "5"), GameRunner.line(62, "p"), GameRunner.line(4, "草药|草药|1|+"), GameRunner.line(67, "a"),
                GameRunner.line(0, "n", 0), GameRunner.line(4, "n|1|5|-|3|*"));
        finish(scope);
        assertEquals(14, value("b"));
        assertEquals("a negative step counts on", -12, value("n"));
        assertNull(GameHelper.getVariable("fail"));
        assertEquals("a task state below 1 does not jump", 0, value("task0"));
        assertEquals(7, value("r"));
        assertEquals("pop updates the local", 5, scope.findVariable("p").getValue());
        assertEquals(1, scope.locals.size() - 1);
        assertEquals("calculation stores into an item count", 1, GameData.shopItems[0].count);
        assertNull("deleted", GameHelper.getVariable("a"));
        // Resets the herb count for later tests.
        GameData.shopItems[0].count = 0;
    }

    @Test
    public void waitsOnTimeAndOnListedKeys() {
        // Command 13 holds the script, so two frames later the next entry has not run.
        Scope timed = GameRunner.run(GameRunner.line(13, null, 400), GameRunner.line(0, "waited", 1));
        GameRunner.waitFrames(2);
        assertNull(GameHelper.getVariable("waited"));
        finish(timed);
        assertEquals(1, value("waited"));
        // Command 19 waits for one of the listed codes, 53 and 56, which are the characters '5'
        // and '8'. Pressing '1' does not release it, and the code that does is stored in key.
        Scope keyed = GameRunner.run(GameRunner.line(19, null, 53, 56), GameRunner.line(0, "pressed", 1));
        answer('1');
        GameRunner.waitFrames(2);
        assertNull(GameHelper.getVariable("pressed"));
        answer('8');
        finish(keyed);
        assertEquals(56, value("key"));
        assertFalse(GameData.waitingForKey);
    }

    @Test
    public void dialogueBottomTextToastsAndChoice() {
        // The script runs in this order: a bubble closed by two FIREs, bottom text with a name, a
        // toast, a wait for '5', and command 18, after which the bottom text is gone. Then come a
        // three-way choice stored in choice and a dialogue long enough to need several pages.
        Scope scope = GameRunner.run(GameRunner.line(9, "你好。", 0, 0), GameRunner.line(17, "D底部的文字|名字|文本"), GameRunner.line(35, "提示", 0), GameRunner.line(19, null, 53),
                GameRunner.line(18, null), GameRunner.line(0, "choice", 0), GameRunner.line(15, "选哪个|一|二|三"),
                GameRunner.line(9, "村外的鬼魅越来越多了，白天也有人看见它们在田边游荡，大家都不敢出门。你一定要多加小心，早去早回，别让家里人担心，路上遇到鬼魅就先收服它们，再回村里来找我。", 0, 0));
        GameRunner.waitUntil(() -> GameData.bubbleShowing, 3000);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitUntil(() -> GameData.bottomTextShowing && GameData.toastShowing, 3000);
        assertEquals("名字", GameData.currentName);
        answer('5');
        GameRunner.waitUntil(() -> GameData.choiceShowing, 3000);
        assertFalse(GameData.bottomTextShowing);
        assertEquals(3, GameData.menuOptions.length);
        // UP on the first option wraps to the last one, index 2.
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitUntil(() -> GameData.bubbleShowing && GameData.dialogLines.length > 2, 3000);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("after a choice a page still holds two lines", 2, GameRunner.get(SimpleGame.class, GameRunner.game, "textLineStart"));
        // Pages through the rest of the dialogue, bounded at 20 presses.
        for (int i = 0; i < 20 && GameData.bubbleShowing; i++) {
            GameRunner.press(GameRunner.FIRE);
        }
        finish(scope);
        assertEquals("up from the first wraps to the last", 2, value("choice"));
    }

    @Test
    public void tasksAreAcceptedCompletedAndAbandonedWithNoticesAndStarShowsTheTaskInHand() {
        // Command 20 takes a task, 21 completes it and 47 abandons one. Worked: task 1 goes to 1
        // and then 2, task 4 ends at 3, and task 5, taken last, is the one the star key shows.
        Scope scope = GameRunner.run(GameRunner.line(20, null, 1), GameRunner.line(19, null, 53), GameRunner.line(21, null, 1), GameRunner.line(20, null, 4), GameRunner.line(47, null, 4),
                GameRunner.line(20, null, 5));
        GameRunner.waitUntil(() -> GameData.toastShowing, 3000);
        assertEquals(1, GameData.tasks[1].state);
        assertTrue(PetMenuScreen.selectedTaskIds.contains("1"));
        answer('5');
        finish(scope);
        assertEquals(2, GameData.tasks[1].state);
        assertEquals(3, GameData.tasks[4].state);
        GameRunner.settle0();
        GameRunner.press(GameRunner.STAR);
        GameRunner.waitUntil(() -> GameData.toastShowing, 3000);
        assertEquals("* shows the task in hand", GameData.tasks[5].text, String.join("", (String[]) GameRunner.get(TextBox.class, GameData.currentToast, "lines")));
        GameRunner.press(GameRunner.STAR);
    }

    @Test
    public void actorsArePlacedFacedHiddenMovedWalkedAndFollowedByTheCamera() {
        Character elder = GameRunner.game.worldState.layout.actors.get(1);
        // Actor 1 is the elder. Its x and y end 8 above the given pixels, so (80,64) gives
        // (88,72), and cells are 16 pixels: (112,128) is cell (7,8) and y 32 is row 2. Command 7
        // turns it, 42 hides and shows it, 8 moves it, 46 walks it, and 43 with 1 makes the camera
        // follow it.
        Scope scope = GameRunner.run(GameRunner.line(5, null, 1, 80, 64), GameRunner.line(7, null, 1, 3), GameRunner.line(42, null, 1, 0), GameRunner.line(19, null, 53),
                GameRunner.line(42, null, 1, 1), GameRunner.line(8, null, 1, 112, 64), GameRunner.line(0, "moved", 1), GameRunner.line(46, null, 1, 112, 128),
                GameRunner.line(0, "walked", 1), GameRunner.line(43, null, 1), GameRunner.line(19, null, 53), GameRunner.line(5, null, 1, 80, 32), GameRunner.line(43, null, 0));
        GameRunner.waitUntil(() -> !elder.visible, 3000);
        assertEquals(88, elder.x);
        assertEquals(72, elder.y);
        assertEquals(3, elder.getDirection());
        answer('5');
        GameRunner.waitUntil(() -> GameHelper.getVariable("moved") != null, 3000);
        assertEquals(120, elder.x);
        GameRunner.waitUntil(() -> GameHelper.getVariable("walked") != null, 5000);
        assertEquals(7, elder.cellX);
        assertEquals(8, elder.cellY);
        GameRunner.waitFrames(2);
        assertEquals(0, GameRunner.game.worldState.layout.viewX);
        // Following centres the view on the elder's y, clamped at 0.
        assertEquals(elder.y - GameData.screenHeight / 2 < 0 ? 0 : elder.y - GameData.screenHeight / 2, GameRunner.game.worldState.layout.viewY);
        answer('5');
        finish(scope);
        assertEquals(2, elder.cellY);
    }

    @Test
    public void theCameraScrollsToAPoint() {
        // Command 26 scrolls in steps. Once both pending offsets reach 0, the view's corner lies
        // half the screen-minus-layout difference before the point: 150 - ((screenWidth - width)
        // >> 1), where the shift applies after the subtraction.
        Scope scope = GameRunner.run(GameRunner.line(26, null, 150, 200), GameRunner.line(19, null, 53));
        Layout map = GameRunner.game.worldState.layout;
        GameRunner.waitUntil(() -> GameData.pendingScrollX == 0 && GameData.pendingScrollY == 0 && GameData.waitingForKey, 5000);
        assertEquals(150 - (GameData.screenWidth - Layout.getWidth() >> 1), map.viewX);
        assertEquals(200 - (GameData.screenHeight - Layout.getHeight() >> 1), map.viewY);
        answer('5');
        finish(scope);
    }

    @Test
    public void mapAnimationsAreWaitedForAndCaptionedEffectsEndByName() {
        // With its last argument 1, the animation holds the script, so the next entry waits.
        // Command 59 adds a lasting effect captioned cap, which command 74 removes by that
        // caption.
        Scope waited = GameRunner.run(GameRunner.line(38, "Emo00", 1, 100, 100, 1, 0, 1), GameRunner.line(0, "animated", 1));
        GameRunner.waitFrames(2);
        assertNull(GameHelper.getVariable("animated"));
        finish(waited);
        Scope effect = GameRunner.run(GameRunner.line(59, "Emo00|cap", -1, 120, 120, 1, 0), GameRunner.line(19, null, 53), GameRunner.line(74, "cap"));
        GameRunner.waitUntil(() -> GameData.waitingForKey, 3000);
        assertEquals(1, GameData.effects.size());
        assertEquals("cap", ((Renderable) GameData.effects.elementAt(0)).caption);
        answer('5');
        finish(effect);
        assertEquals(0, GameData.effects.size());
    }

    @Test
    public void weatherRainSnowAndFog() {
        Controller world = GameRunner.game.worldState;
        // Each row is passed as the arguments of command 50. Its first value becomes effectType
        // and creates the matching field for drops, snow or fog. Passing 0 clears the fog left by
        // the last row.
        int[][] kinds = {{1, 2, 2}, {2, 1, 1}, {3, 2, 1}};
        String[] data = {"dropX", "snowX", "fogX"};
        for (int i = 0; i < kinds.length; i++) {
            finish(GameRunner.run(GameRunner.line(50, null, kinds[i])));
            assertEquals(kinds[i][0], GameRunner.get(Controller.class, world, "effectType"));
            assertNotNull(GameRunner.get(Controller.class, world, data[i]));
        }
        finish(GameRunner.run(GameRunner.line(50, null, 0, 0, 0)));
        assertNull("the old weather is dropped", GameRunner.get(Controller.class, world, "fogX"));
    }

    @Test
    public void shakeFlashWipeAndLetterbox() {
        // Command 68 sets shake mode 1, 69 flashes with FF0000 as the second colour, and 71 here
        // starts a transition. Command 72 wipes in percent of the screen: 10 gives wipeLeft =
        // screenWidth / 10, and 0 to 100 opens it back to the full width.
        Scope scope = GameRunner.run(GameRunner.line(68, null, 10, 1), GameRunner.line(69, "FFFFFF|FF0000", 5), GameRunner.line(71, null, 7, 30, 2, 1),
                GameRunner.line(72, null, 10, 10, 90, 90), GameRunner.line(0, "wiped", 1), GameRunner.line(72, null, 0, 0, 100, 100));
        GameRunner.waitUntil(() -> GameRunner.game.transitionActive, 3000);
        assertEquals(0xff0000, SimpleGame.flashColorB);
        assertEquals(1, SimpleGame.shakeMode);
        GameRunner.waitUntil(() -> GameHelper.getVariable("wiped") != null, 5000);
        assertEquals(GameData.screenWidth / 10, GameRunner.game.wipeLeft);
        finish(scope);
        GameRunner.waitUntil(() -> GameRunner.game.wipeRight == GameData.screenWidth, 3000);
    }

    @Test
    public void musicPlaysOnlyWithMusicOnAndStops() {
        // With music off, command 40 leaves no player; with music on, one is made. Afterwards the
        // player is stopped and music switched off again, so later tests start with it off.
        GameData.musicEnabled = false;
        finish(GameRunner.run(GameRunner.line(40, "1", -1)));
        assertNull(GameRunner.game.music);
        GameData.musicEnabled = true;
        finish(GameRunner.run(GameRunner.line(40, "1", -1)));
        assertNotNull(GameRunner.game.music);
        finish(GameRunner.run(GameRunner.line(41, null)));
        GameRunner.game.stopMusic();
        GameData.musicEnabled = false;
    }

    @Test
    public void introPageAndCreditsShowUntilClosed() {
        // The intro page sets an overlay image and is closed by FIRE after 12 frames. The credits
        // hold the script until RIGHT_SOFT is pressed.
        Scope intro = GameRunner.run(GameRunner.line(71, "0|0|开场", 14, 0));
        GameRunner.waitUntil(() -> GameData.introShowing, 3000);
        assertNotNull(SimpleGame.overlayImage);
        GameRunner.waitFrames(12);
        GameRunner.press(GameRunner.FIRE);
        assertFalse(GameData.introShowing);
        finish(intro);
        Scope credits = GameRunner.run(GameRunner.line(11, "|谢谢游玩"), GameRunner.line(0, "credited", 1));
        GameRunner.waitUntil(() -> GameData.creditsShowing, 3000);
        GameRunner.waitFrames(2);
        assertNull(GameHelper.getVariable("credited"));
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertFalse(GameData.creditsShowing);
        finish(credits);
    }

    @Test
    public void loadsAMap() {
        // Command 27 loads a map and places the hero in pixels: y 16 is row 1, and x 80 is column
        // 5.
        finish(GameRunner.run(GameRunner.line(27, "map02", 160, 16)));
        assertEquals("map02.map", GameRunner.game.worldState.layout.fileName);
        assertEquals(1, GameRunner.hero().cellY);
        finish(GameRunner.run(GameRunner.line(27, "map01", 80, 80)));
        assertEquals(5, GameRunner.hero().cellX);
    }

    @Test
    public void yTheWellPlaysTheCutSceneToItsEndAndReturnsToTheMap() {
        Stage stage = GameRunner.game.sceneState;
        // Using the well from (14,11) while facing up switches to the cut-scene stage.
        GameRunner.place(14, 11, 1);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitUntil(() -> GameRunner.state() == stage, 3000);
        PathSprite walker = stage.middleLayer[0];
        int y = walker.y;
        GameRunner.waitUntil(() -> GameData.bubbleShowing, 5000);
        assertTrue("its actors move", walker.y > y);
        // The stage clock must not advance while a bubble shows.
        int delay = stage.time;
        GameRunner.waitFrames(5);
        assertEquals("the dialogue holds the scene", delay, stage.time);
        while (GameData.bubbleShowing) {
            GameRunner.press(GameRunner.FIRE);
        }
        // After the dialogue, the scene ends with a flash and a shake and returns to map01, where
        // the calling script speaks next.
        GameRunner.waitUntil(() -> SimpleGame.flashTimer > 0 && SimpleGame.shakeTimer > 0, 5000);
        GameRunner.waitUntil(() -> GameRunner.state() == GameRunner.game.worldState, 5000);
        assertEquals("map01.map", GameRunner.game.worldState.layout.fileName);
        GameRunner.waitUntil(() -> GameData.bubbleShowing, 3000);
        assertEquals("the script goes on after the scene", "英雄", SimpleGame.speakerName);
    }

    @Test
    public void zzGameOverPagesLeadBackToTheTitleMenu() {
        // Command 56 ends the game, and the menu shows page state 13. Once every toast has gone,
        // FIRE goes to the title menu, state 2.
        Scope over = GameRunner.run(GameRunner.line(56, null));
        finish(over);
        assertSame(GameRunner.game.menuState, GameRunner.state());
        assertEquals(13, GameRunner.game.menuState.state);
        GameRunner.waitUntil(() -> !GameData.toastShowing && GameData.toastQueue.isEmpty(), 10000);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(2, GameRunner.game.menuState.state);
    }
}
