package unnamed;

public final class Label {
    private String text;

    public Label(int id, String text, String detail, int[] firstValues, int[] secondValues, int[] thirdValues, int[] fourthValues, int extraValue, String extraText) {
        this.text = text;
    }

    public final String toString() {
        return this.text;
    }
}
