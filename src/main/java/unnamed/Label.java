/*
 * Wraps a display string; both constructors keep only their text or name argument, which toString
 * returns.
 */
package unnamed;

public final class Label {
    private String text;

    public Label(int id, String text, String detail, int[] firstValues, int[] secondValues, int[] thirdValues, int[] fourthValues, int extraValue, String extraText) {
        this.text = text;
    }

    // a script label: name, flags and line
    public Label(String name, byte flags, short line) {
        this.text = name;
    }

    public final String toString() {
        return this.text;
    }
}
