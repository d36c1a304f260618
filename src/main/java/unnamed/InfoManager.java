/*
 * Holds one static flag, checkFirst, which starts false.
 */
package unnamed;

public final class InfoManager {
    public static boolean checkFirst = false;
}
