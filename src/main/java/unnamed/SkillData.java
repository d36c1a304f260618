/*
 * Plain record describing one skill: tier, title, level and MP needs, text and animation.
 */
package unnamed;

public final class SkillData {
    public int powerTier;
    public String title;
    public int requiredLevel;
    public int mpCost;
    public String  description;
    public int animIndex;
    public String effectName;
}
