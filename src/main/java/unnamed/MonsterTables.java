/*
 * Static holders for the monster templates and an int index table.
 */
package unnamed;

public final class MonsterTables {
    public static int[] indexes;
    public static MonsterInfo[] monsters;
}
