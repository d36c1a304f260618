/*
 * Plain record of one monster template: base stats, growth for HP, MP, attack and defense but none
 * for speed, three skill slots, three drop slots, and sprite and rank values.
 */
package unnamed;

// One /Guaiwu.bin template; a stat at level n is base + (n - 1) * growth.
public final class MonsterInfo {
    public int id;
    public String name;
    public String description;
    public int baseHp;
    public int baseAttack;
    public int baseDefense;
    public int baseMp;
    public int baseSpeed;
    public int hpGrowth;
    public int mpGrowth;
    public int attackGrowth;
    public int defenseGrowth;
    public int[] skills = new int[3];
    public int[] drops = new int[3];
    public int attackEffect;
    public String spriteName;
    public String title;
    public int startRank;
    public int potential;
    public int tier;
}
