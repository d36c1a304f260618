/*
 * A TextBox wrapped to three quarters of the screen width, e.g. width 240 gives 180.
 */
package unnamed;

public final class WrappedText extends TextBox {
    public WrappedText(String text) {
        this.parseText(text, (GameData.screenWidth >> 2) * 3);
    }
}
