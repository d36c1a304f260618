/*
 * Text box listing gained items: a fixed leading word, then each name and count as name×count,
 * comma separated, shown for the given duration.
 */
package unnamed;

import java.util.Vector;

public final class RewardDialog extends TextBox {
    public RewardDialog(Vector names, Vector counts, int duration, boolean modal) {
        StringBuffer text = new StringBuffer("获得");
        for (int i = 0; i < names.size(); i++) {
            text.append(i == 0 ? "" : "，").append(names.elementAt(i)).append("×").append(counts.elementAt(i));
        }
        this.modal = modal;
        // Wraps at three quarters of the screen width: (240 >> 2) * 3 = 180 pixels on a 240-wide
        // screen.
        parseText(text.toString(), (GameData.screenWidth >> 2) * 3);
        setDuration(duration);
    }
}
