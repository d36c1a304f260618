/*
 * Anything a script can assign an int to through set.
 */
package unnamed;

public interface Reference {
    void set(int value);
}
