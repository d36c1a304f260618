/*
 * Tests the title menu by forcing GameMenuScreen.state, pressing keys through GameRunner, and
 * reading the state and private fields back. Before each test the runner returns to the title and
 * state is set to 2, the first entry, so every test starts from a known item. Entries run from 2
 * to 8. FIRE on entries 4, 6, 7 and 8 opens a sub-page, and RIGHT_SOFT returns to the entry that
 * opened it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class TitleMenuTest {
    private GameMenuScreen menu;

    @Before
    public void title() throws Exception {
        GameRunner.toTitle();
        menu = GameRunner.game.menuState;
        menu.state = 2;
    }

    @Test
    public void directionKeysMoveOverTheEntriesAndWrap() {
        // UP from 2 wraps to 8 and RIGHT from 8 wraps back to 2, so RIGHT and LEFT step through
        // the entries just as DOWN and UP do.
        GameRunner.press(GameRunner.UP);
        assertEquals(8, menu.state);
        GameRunner.press(GameRunner.RIGHT);
        assertEquals(2, menu.state);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        assertEquals(4, menu.state);
        GameRunner.press(GameRunner.LEFT);
        assertEquals(3, menu.state);
    }

    @Test
    public void helpTurnsItsPagesAndBackReturns() {
        menu.state = 6;
        GameRunner.press(GameRunner.FIRE);
        assertEquals(10, menu.state);
        // helpPage is private, so it is read by reflection through GameRunner.get.
        int page = ((Integer) GameRunner.get(GameMenuScreen.class, menu, "helpPage")).intValue();
        GameRunner.press(GameRunner.DOWN);
        int turned = ((Integer) GameRunner.get(GameMenuScreen.class, menu, "helpPage")).intValue();
        // DOWN turns one page but stops at pageCount - 1, so help with a single page stays on page
        // 0.
        assertEquals(Math.min(page + 1, GameMenuScreen.pageCount - 1), turned);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertEquals(6, menu.state);
        // Leaving help resets the page to 0 for the next visit.
        assertEquals(0, ((Integer) GameRunner.get(GameMenuScreen.class, menu, "helpPage")).intValue());
    }

    @Test
    public void aboutScrollsAndBackReturns() {
        menu.state = 7;
        GameRunner.press(GameRunner.FIRE);
        assertEquals(11, menu.state);
        int top = ((Integer) GameRunner.get(GameMenuScreen.class, menu, "aboutScrollY")).intValue();
        // The about text scrolls up on its own, so after five frames its offset must be smaller.
        GameRunner.waitFrames(5);
        assertTrue(((Integer) GameRunner.get(GameMenuScreen.class, menu, "aboutScrollY")).intValue() < top);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertEquals(7, menu.state);
    }

    @Test
    public void musicTogglesAndShowsTheNewState() {
        menu.state = 5;
        boolean before = GameData.musicEnabled;
        GameRunner.press(GameRunner.FIRE);
        assertEquals(!before, GameData.musicEnabled);
        // The music object exists exactly when music is enabled.
        assertEquals(!before, GameRunner.game.music != null);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(before, GameData.musicEnabled);
        // Toggling changes the setting without leaving the entry.
        assertEquals(5, menu.state);
    }

    @Test
    public void moreGamesPageGoesBackWithRightSoft() {
        menu.state = 4;
        GameRunner.press(GameRunner.FIRE);
        assertEquals(17, menu.state);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertEquals(4, menu.state);
        // Backing out of this page must not end the application.
        assertFalse(GameRunner.destroyed);
    }

    @Test
    public void exitAsksAndRightSoftReturns() {
        menu.state = 8;
        GameRunner.press(GameRunner.FIRE);
        assertEquals(12, menu.state);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertEquals(8, menu.state);
        // RIGHT_SOFT here cancels the exit question without destroying the application.
        assertFalse(GameRunner.destroyed);
    }
}
