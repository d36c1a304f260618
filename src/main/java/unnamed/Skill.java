/*
 * A stat boost of a type and a percent; equals and hashCode use only type, so boosts of one type
 * with different percents match each other in a Hashtable or Vector search.
 */
package unnamed;

public final class Skill {
    public static String[] names = {"攻击提升", "防御提升", "生命提升", "灵力提升"};
    // 0 attack, 1 defense, 2 max HP, 3 speed
    public int type;
    public int percent;

    public Skill(int type, int percent) {
        this.type = type;
        this.percent = percent;
    }

    public final boolean equals(Object other) {
        return other instanceof Skill && ((Skill) other).type == type;
    }

    public final int hashCode() {
        return type;
    }
}
