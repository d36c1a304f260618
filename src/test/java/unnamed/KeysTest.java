/*
 * Checks how normalizeKey turns raw key codes into GameData's key predicates: game-action codes
 * and the digits 2, 4, 6, 8 and 5 act alike, while 1 and unknown codes press nothing. The game is
 * quit first, and each case writes currentKey directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeysTest {
    private static String pressed() {
        // One letter per predicate, or '-' when it is off, in the order up, down, left, right,
        // fire, confirm, left soft, right soft, star.
        return "" + (GameData.isUpPressed() ? 'U' : '-') + (GameData.isDownPressed() ? 'D' : '-') + (GameData.isLeftPressed() ? 'L' : '-')
                + (GameData.isRightPressed() ? 'R' : '-') + (GameData.isFirePressed() ? 'F' : '-') + (GameData.isConfirmPressed() ? 'C' : '-')
                + (GameData.isLeftSoftPressed() ? 'l' : '-') + (GameData.isRightSoftPressed() ? 'r' : '-') + (GameData.isStarPressed() ? '*' : '-');
    }

    private static String after(int keyCode) {
        GameData.currentKey = GameData.normalizeKey(keyCode);
        return pressed();
    }

    @Test
    public void directionKeysDigitsAndSoftKeysMapToTheMenuPredicates() throws Exception {
        GameRunner.start();
        GameRunner.canvas.quit();
        GameRunner.waitUntil(() -> GameRunner.destroyed, 5000);
        assertEquals("U--------", after(-1));
        assertEquals("U--------", after('2'));
        assertEquals("-D-------", after('8'));
        assertEquals("--L------", after('4'));
        assertEquals("---R-----", after('6'));
        assertEquals("----FC---", after(-5));
        assertEquals("----FC---", after('5'));
        assertEquals("-----Cl--", after(-6));
        assertEquals("-------r-", after(-7));
        assertEquals("--------*", after('*'));
        assertEquals("---------", after('1'));
        assertEquals("---------", after(99));
    }
}
