/*
 * Plays one new game on the map screen by sending key presses through GameRunner and asserting on
 * the static game data, the hero and the current Layout. The game is started once for the class
 * and every test reuses it, running in name order. Each test first puts the hero on a known cell
 * and facing with GameRunner.place, so no test depends on where the last one left the hero. The
 * tests cover walking, walls and view clamping, dialogue paging and choices, one-shot events, the
 * chest, map links, function keys, the path finder and walkability.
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

/** New game, walking, talking, events, the chest, map links and the map keys, on the shipped data. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
    @BeforeClass
    public static void newGame() throws Exception {
        GameRunner.newGame();
        // Set once for the whole class; no test in this class clears it.
        GameData.flagK = true;
    }

    @Before
    public void settle() {
        // Every test starts after the same call the tests themselves use after closing dialogues
        // and toasts.
        GameRunner.settle();
    }

    private static Character hero() {
        return GameRunner.hero();
    }

    private static Layout map() {
        // Read anew on each call, so after a map link the checks see the current layout's fields.
        return GameRunner.game.worldState.layout;
    }

    @Test
    public void newGameShowsTheHeroOnTheFirstMapWithNameSystemLabelAndMoney() {
        assertEquals("青石镇", map().mapName);
        assertTrue(hero().visible);
        // GameData.turn holds the money here, as the chest test shows by adding 100 to it; a new
        // game starts with 200.
        assertEquals(200, GameData.turn);
        // the money picture (/moneyImg.png) in the bottom right corner
        assertEquals(0xc8aa3c, GameRunner.pixel(GameData.screenWidth - 5, GameData.screenHeight - 5));
    }

    @Test
    public void directionKeysAndDigitsWalkOnTheAxisPressedAfterTurning() {
        GameRunner.place(5, 5, 0);
        // A 400 ms tick makes the first tick last long enough to catch the hero after it has
        // turned but before it has stepped.
        int slow = Settings.tickMillis;
        Settings.tickMillis = 400;
        GameRunner.canvas.keyPressed(GameRunner.LEFT);
        GameRunner.waitUntil(() -> hero().getDirection() == 2, 3000);
        // Positions are cell centres of 16-pixel cells: cell 5 gives 5 * 16 + 8 = 88, so x is
        // unchanged.
        assertEquals("the first step only turns", 5 * 16 + 8, hero().x);
        GameRunner.canvas.keyReleased(GameRunner.LEFT);
        Settings.tickMillis = slow;
        // Each row is a key, then the expected sign of the x change, then the y change; '2' moves
        // up (y falls) and '8' moves down.
        int[][] keys = {{GameRunner.LEFT, -1, 0}, {'6', 1, 0}, {'2', 0, -1}, {GameRunner.DOWN, 0, 1}, {'4', -1, 0}, {GameRunner.RIGHT, 1, 0}, {GameRunner.UP, 0, -1}, {'8', 0, 1}};
        for (int i = 0; i < keys.length; i++) {
            // Waits for the previous step to end, so each measurement starts on a cell and not
            // partway between two.
            GameRunner.waitUntil(() -> hero().dx == 0 && hero().dy == 0, 3000);
            int x = hero().x, y = hero().y;
            GameRunner.hold(keys[i][0], 8);
            // Only the sign is compared, so the check holds however many pixels the hold covers.
            assertEquals(keys[i][1], Integer.signum(hero().x - x));
            assertEquals(keys[i][2], Integer.signum(hero().y - y));
        }
    }

    @Test
    public void wallsStopTheHeroAndTheViewFollowsWithinTheMap() {
        GameRunner.place(12, 4, 0);
        GameRunner.hold(GameRunner.DOWN, 20);
        assertEquals("the wall in row 6 stops it", 5, hero().cellY);
        // Column 0 is a wall (see the last test), so holding left from column 1 goes nowhere, and
        // the view stays clamped at the top-left corner.
        GameRunner.place(1, 1, 0);
        GameRunner.hold(GameRunner.LEFT, 12);
        assertEquals(1, hero().cellX);
        assertEquals(0, map().viewX);
        assertEquals(0, map().viewY);
        // Near the bottom-right corner the view is clamped so that it ends at the world's edge.
        GameRunner.place(18, 20, 3);
        GameRunner.waitFrames(2);
        assertEquals(map().worldWidth - GameData.screenWidth, map().viewX);
        assertEquals(map().worldHeight - GameData.screenHeight, map().viewY);
        GameRunner.place(9, 12, 0);
        GameRunner.waitFrames(2);
        // Away from the edges the view centres on the hero: with x = 9 * 16 + 8 = 152 and a
        // 176-pixel screen, viewX would be 152 - 88 = 64.
        assertEquals(hero().x - GameData.screenWidth / 2, map().viewX);
    }

    @Test
    public void talkingToTheElderTypesPagesAndBranchesOnTheChoice() {
        // Facing 1 turns the hero up, towards the elder on cell (5, 2).
        GameRunner.place(5, 3, 1);
        // The second option (1) is taken first, because declining leaves the elder's offer open;
        // accepting it afterwards with option 0 gives the task and the pet.
        for (int answer = 1; answer >= 0; answer--) {
            GameRunner.press(GameRunner.FIRE);
            GameRunner.waitUntil(() -> GameData.bubbleShowing, 3000);
            assertEquals("村长", SimpleGame.speakerName);
            assertTrue(GameData.dialogLines.length > 2);
            // The text types in over frames, so charsShown grows while nothing is pressed.
            int shown = SimpleGame.charsShown;
            GameRunner.waitFrames(3);
            assertTrue("the text types", SimpleGame.charsShown > shown);
            GameRunner.press(GameRunner.FIRE);
            GameRunner.press(GameRunner.FIRE);
            assertEquals("second page", 2, GameRunner.get(SimpleGame.class, GameRunner.game, "textLineStart"));
            // Bounded at 20 presses, so a dialogue that never reaches the choice fails the wait
            // below rather than looping forever.
            for (int i = 0; i < 20 && !GameData.choiceShowing; i++) {
                GameRunner.press(GameRunner.FIRE);
            }
            GameRunner.waitUntil(() -> GameData.choiceShowing, 3000);
            assertEquals(2, GameData.menuOptions.length);
            if (answer == 1) {
                GameRunner.press(GameRunner.DOWN);
            }
            // The choice variable follows the highlighted option before it is confirmed.
            assertEquals(answer, GameHelper.getVariable("choice").getValue());
            GameRunner.press(GameRunner.FIRE);
            GameRunner.waitUntil(() -> GameData.bubbleShowing, 3000);
            assertEquals(answer == 1 ? 0 : 1, GameData.tasks[0].state);
            assertEquals("the first pet", answer == 1 ? 0 : 1, MonsterData.activeUnits.size());
            while (GameData.bubbleShowing) {
                GameRunner.press(GameRunner.FIRE);
            }
            GameRunner.settle();
        }
    }

    @Test
    public void examiningTheSignAndSteppingOnTheFlowersRunTheirScriptsTheFlowersOnce() {
        GameRunner.place(8, 9, 1);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitUntil(() -> GameData.bubbleShowing, 3000);
        assertEquals("英雄", SimpleGame.speakerName);
        while (GameData.bubbleShowing) {
            GameRunner.press(GameRunner.FIRE);
        }
        // The flower event is counted before stepping on it, so its removal from the map's event
        // list can be checked.
        int events = map().events.size();
        GameRunner.place(6, 10, 2);
        GameRunner.hold(GameRunner.LEFT, 6);
        GameRunner.waitUntil(() -> GameData.toastShowing, 3000);
        assertEquals(events - 1, map().events.size());
        GameRunner.settle();
        // Stepping off and back on again finds no event, because the one-shot event was removed
        // from the list.
        GameRunner.hold(GameRunner.RIGHT, 6);
        GameRunner.hold(GameRunner.LEFT, 6);
        GameRunner.waitFrames(5);
        assertFalse("a one-shot event does not run twice", GameData.toastShowing);
    }

    @Test
    public void theChestGivesItsItemAndGoldOnceThenSaysItIsOpen() {
        int herbs = GameData.shopItems[0].count, money = GameData.turn;
        GameRunner.place(2, 9, 1);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitUntil(() -> GameData.toastShowing, 3000);
        // The first opening shows a RewardDialog; later openings show a MessageDialog and add no
        // more herbs.
        assertTrue(GameData.currentToast instanceof RewardDialog);
        assertEquals(herbs + 2, GameData.shopItems[0].count);
        assertEquals(money + 100, GameData.turn);
        assertTrue(GameData.boxes[0].opened);
        GameRunner.settle();
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitUntil(() -> GameData.toastShowing, 3000);
        assertTrue(GameData.currentToast instanceof MessageDialog);
        assertEquals(herbs + 2, GameData.shopItems[0].count);
        GameRunner.settle();
    }

    @Test
    public void theLinkCellsLeadToTheSecondMapAndBack() {
        GameRunner.place(10, 22, 0);
        GameRunner.hold(GameRunner.DOWN, 6);
        GameRunner.waitUntil(() -> "map02.map".equals(map().fileName), 3000);
        assertEquals("青石郊外", map().mapName);
        assertEquals(10, hero().cellX);
        assertEquals(1, hero().cellY);
        // Actor slot 1 holds the elder on the first map and is empty on the second.
        assertNull(map().actors.get(1));
        GameRunner.hold(GameRunner.UP, 8);
        GameRunner.waitUntil(() -> "map01.map".equals(map().fileName), 3000);
        assertEquals(22, hero().cellY);
        assertNotNull("the elder stands again", map().actors.get(1));
    }

    @Test
    public void starShowsTheTaskLeftSoftOpensTheSystemMenuAndThreeAndSevenDoNothing() {
        GameRunner.place(9, 12, 0);
        GameRunner.press('3');
        GameRunner.press('7');
        // Keys 3 and 7 leave the map state showing and raise no toast.
        assertSame(GameRunner.game.worldState, GameRunner.state());
        assertFalse(GameData.toastShowing);
        GameRunner.press(GameRunner.STAR);
        GameRunner.waitUntil(() -> GameData.toastShowing, 3000);
        GameRunner.waitFrames(3);
        assertTrue("stays until closed", GameData.toastShowing);
        GameRunner.press(GameRunner.STAR);
        assertFalse(GameData.toastShowing);
        GameRunner.press(GameRunner.LEFT_SOFT);
        assertSame(GameRunner.game.petMenuState, GameRunner.state());
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertSame(GameRunner.game.worldState, GameRunner.state());
    }

    @Test
    public void pathsGoAroundWallsAndNotToClosedCells() {
        GameRunner.place(12, 5, 0);
        // Targets are pixel positions: 12 * 16 and 7 * 16 are the top-left corner of cell (12, 7).
        int[] path = GameRunner.game.worldState.pathFinder.findPath(hero(), 12 * 16, 7 * 16);
        assertNotNull(path);
        assertSame(path, hero().path);
        // Each path entry packs row << 16 | column, so the last entry is the target cell (7 << 16)
        // | 12.
        assertEquals((7 << 16) | 12, path[path.length - 1]);
        // Straight down from row 5 to row 7 would take two cells, so a longer path shows it went
        // round the wall in row 6.
        assertTrue("around the wall in row 6", path.length > 2);
        for (int i = 0; i < path.length; i++) {
            assertTrue(map().isWalkable(hero(), path[i] & 0xffff, path[i] >>> 16));
        }
        hero().path = null;
        // A wall cell is not a valid target, so the search returns null.
        assertNull(GameRunner.game.worldState.pathFinder.findPath(hero(), 12 * 16, 6 * 16));
        assertNull("an actor's cell", GameRunner.game.worldState.pathFinder.findPath(hero(), 5 * 16, 2 * 16));
    }

    @Test
    public void cellsOffTheMapOnWallsAndUnderActorsAreBlocked() {
        // Columns run 0 to cols - 1 and rows 0 to rows - 1, so -1, cols and rows are all off the
        // map.
        Layout map = map();
        assertFalse(map.isWalkable(hero(), -1, 5));
        assertFalse(map.isWalkable(hero(), 5, -1));
        assertFalse(map.isWalkable(hero(), map.cols, 5));
        assertFalse(map.isWalkable(hero(), 5, map.rows));
        assertFalse(map.isWalkable(hero(), 0, 5));
        assertFalse("the elder", map.isWalkable(hero(), 5, 2));
        assertFalse("the chest", map.isWalkable(hero(), 2, 8));
        assertTrue(map.isWalkable(hero(), 5, 5));
    }
}
