/*
 * Keeps a skill's label and targeting flags from a long constructor and formats them as one
 * display string.
 */
package unnamed;

public final class SkillTarget {

    private String label;
    private boolean enemy;
    private boolean all;

    static {
        String[] pairLabels = new String[]{"伤害", "回复"};
        String[] modeLabels = new String[]{"瞬发", "身体", "全屏", "飞行"};
    }

    /**
     * Only name, targetsEnemy and targetsAll are kept; every other argument is discarded.
     */
    public SkillTarget(int id, int type, String name, String description, int level, int mpCost, int power, int range, int cooldown, int duration, boolean targetsEnemy, boolean targetsAll, int animationId, int effectId, int soundId, int frameCount, int speed, int hitCount, int delay, int bonus, int growth, String iconName, String effectName) {
        this.label = name;
        this.enemy = targetsEnemy;
        this.all = targetsAll;
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        // Appends a side marker (enemy or self) and then a scope marker (all or single) after the
        // label, each with a leading space.
        String side = this.enemy ? " 对敌" : " 对己";
        String scope = this.all ? " 全体" : " 单体";
        return buffer.append(this.label).append(side).append(scope).toString();
    }
}
