/*
 * A named int that scripts read and write; Scope.findVariable finds it by name, set from Reference
 * forwards to setValue, and valueText gives the decimal text.
 */
package unnamed;

public final class NamedValue implements Reference {
    public String name;
    private int value;

    public NamedValue(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final void set(int value) {
        setValue(value);
    }

    public final String valueText() {
        return String.valueOf(value);
    }
}
