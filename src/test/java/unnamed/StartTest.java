/*
 * Drives the game from launch. The splash screen shows with music off and waits until its private
 * ready flag is set. FIRE then turns music on and starts the logo, and the test waits for the
 * title menu to reach state 2. It checks that the elapsed time reflects frames paced by
 * Settings.tickMillis.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashAsksForSoundThenRunsTheLogoAtGameSpeedAndShowsTheTitleMenu() throws Exception {
        GameRunner.start();
        Screen splash = GameRunner.state();
        assertTrue(splash instanceof SplashScreen);
        assertFalse(GameData.musicEnabled);
        GameRunner.waitUntil(() -> Boolean.TRUE.equals(GameRunner.get(SplashScreen.class, splash, "ready")), 10000);

        GameRunner.press(GameRunner.FIRE);
        assertTrue("confirm turns music on", GameData.musicEnabled);
        long logoStart = System.currentTimeMillis();
        GameRunner.waitUntil(() -> GameRunner.game.menuState.state == 2, 15000);
        // 52 logo frames, each held to Settings.tickMillis ms
        assertTrue(System.currentTimeMillis() - logoStart >= 48 * Settings.tickMillis);
        assertSame(GameRunner.game.menuState, GameRunner.state());
    }
}
