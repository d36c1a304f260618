package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void confirmHandsTheUrlToThePlatformAndQuits() throws Exception {
        GameRunner.toTitle();
        GameRunner.game.menuState.state = 4;
        GameRunner.press(GameRunner.FIRE);
        // The confirming FIRE is pressed with no release or wait, since the game may be destroyed
        // before later frames run.
        GameRunner.canvas.keyPressed(GameRunner.FIRE);
        GameRunner.waitUntil(() -> GameRunner.destroyed, 5000);
        assertEquals(1, GameRunner.requests.size());
        assertTrue(((String) GameRunner.requests.elementAt(0)).startsWith("http://"));
    }
}
