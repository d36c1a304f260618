/*
 * Checks the title menu's exit path: from menu state 8, two fire presses reach state 17, where
 * right soft ends the MIDlet while the runner records no platform request.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void confirmedExitLeavesByThePromoPage() throws Exception {
        GameRunner.toTitle();
        GameMenuScreen menu = GameRunner.game.menuState;
        menu.state = 8;
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(17, menu.state);
        GameRunner.canvas.keyPressed(GameRunner.RIGHT_SOFT);
        GameRunner.waitUntil(() -> GameRunner.destroyed, 5000);
        assertTrue(GameRunner.requests.isEmpty());
    }
}
