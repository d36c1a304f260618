/*
 * A battle monster built from a MonsterInfo template. Attack, max HP, max MP and defense grow
 * linearly with level, and random Skill effects, each adding 10 percent to one stat type, are
 * rolled from the rank. Experience flows through gainExp and checkLevelUp, items through
 * applyAction and damage through changeHp. render picks the sprite action from animState, which
 * changeHp sets and render resets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hero {

    private static final int ANIM_HURT = 4;
    private static final int ANIM_ATTACK = 2;
    private int actionOffset;
    public int level;
    public int[] stats;
	public boolean boosted; // 狂暴
	public MonsterInfo template;
	public int rank;
	   
	/**
	 * Index 0 holds the kind of the last item used; index 1 holds the uncapped amount it restored.
	 */
	int[] lastItemEffect;      // 最近变化
    public int hp;
	public int mp;
	public int agility; // 现在敏捷
	public int expPoints;

    private SpriteSheet sprite;
    public static boolean itemApplied;

    public Vector effects;
    /**
     * Snapshot of stats taken on each level-up.
     */
    private int[] oldStats = new int[4];
    /**
     * Indexed by rank: canRankUp compares agility against this table, and both chance tables
     * return -1 at rank 3.
     */
    private int[] rankThresholds = { 10, 20, 40, 160 };
    private int[] fusionChanceByRank = { 80, 80, 40, -1 };
	private int[] rankUpChanceByRank = { 80, 40, 10, -1 };
    public int animState;
	public int totalExp;

    public Hero(MonsterInfo template, int actionOffset) {
        this.level = 1;
        this.stats = new int[4];
        this.lastItemEffect = new int[2];
        this.effects = new Vector();
		
		this.template = template;
        this.actionOffset = actionOffset;
		
        sprite = new SpriteSheet("/" + template.spriteName);
		
        rank = this.template.startRank;
		// Effects must be rolled before the HP and speed reads below, because those reads apply
		// Skill bonuses.
		rollEffects(rank);
        hp = getMaxHp();
        mp = getMaxMp();
        agility = getSpeed();
    }

    /**
     * Leaves effects empty and actionOffset at 0, so derived stats get no Skill bonus and the
     * sprite uses the first action set.
     */
    public Hero(MonsterInfo template) {
        this.level = 1;
        this.stats = new int[4];
        this.lastItemEffect = new int[2];
        this.effects = new Vector();
		
		this.template = template;
        sprite = new SpriteSheet("/" + template.spriteName);
        rank = this.template.startRank;
        hp = getMaxHp();
        mp = getMaxMp();
        agility = getSpeed();
    }
	
	/**
	 * Adds each of the other hero's effects that Vector.contains does not already find here.
	 */
	public final void mergeEffects(Hero hero)
	{
        if(hero.effects.size() < 1)
			return;
		
		for(int i = 0; i < hero.effects.size() ;i++)
		{
			if(!effects.contains(hero.effects.elementAt(i)))
			{
				effects.addElement(hero.effects.elementAt(i));
			}
		}
	}

    public final void release() {
        sprite.release();
        sprite = null;
    }

    public final void render(Graphics g, int imgX, int imgY) {
        // Hurt and attack play with a loop count of 1, so once the sprite reports finished,
        // animState returns to 0 and the idle action resumes.
        if (animState == 2) {
            sprite.setAction(actionOffset + ANIM_HURT, 1);
		} else if (animState == 1) {
            sprite.setAction(actionOffset + ANIM_ATTACK, 1);
        } else { 
			sprite.setAction(actionOffset, -1);
		}
		sprite.draw(g, imgX, imgY);
		if (sprite.isFinished()) animState = 0;
    }

    /**
     * Only kinds 1 (HP) and 2 (MP) do anything, and an item is consumed only while that stat is
     * below its maximum. Example: with max HP 200 and 30 percent, HP 180 is capped at 200, yet 60
     * is recorded. lastItemEffect[0] is set even when nothing was used.
     */
    public final void applyAction(ShopItem item) { 
        switch (item.kind) {
            case 1:
                if (hp < getMaxHp()) {
                    item.removeCount(1);
                    hp += getMaxHp() * item.restorePercent / 100;
                    hp = (hp < getMaxHp() ? hp : getMaxHp());
					lastItemEffect[1] = getMaxHp() * item.restorePercent / 100;
                    itemApplied = true;
                }
                break;
            case 2:
                if (mp < getMaxMp()) {
                    item.removeCount(1);
                    mp += getMaxMp() * item.restorePercent / 100;
                    mp = (mp < getMaxMp() ? mp : getMaxMp());
					lastItemEffect[1] = getMaxMp() * item.restorePercent / 100;
                    itemApplied = true;
                }
                break;
        }

        lastItemEffect[0] = item.kind;
    }

	/**
	 * The reward falls as this hero's level rises above the other's; a gap of 10 or more gives 1.
	 * Level 5 against level 3: 100 - 40/3 = 87, 6*3*87/100 = 15, plus 1 gives 16, and the boosted
	 * result is 16*110/100 = 17. Level 3 against level 5 gives 34.
	 */
	public final int calcExpReward(Hero other) {
        if (level - other.level >= 10)
            return 1;
	
		return boosted ? 
			(1 + 6 * other.level * (100 - 20 * (level - other.level)/3) / 100) * 110 / 100 :
			1 + 6 * other.level * (100 - (level - other.level)*20 / 3 ) / 100 ;
	}

    public final boolean gainExp(int exp) {
		GameData.toastQueue.addElement(new MessageDialog(template.name + "获得"+ exp+"经验", 1000, true));

        if (Settings.debug) {
            System.out.println("获得经验"+ exp);
        }

        // totalExp keeps the lifetime sum, while checkLevelUp spends expPoints.
        totalExp += exp;
		expPoints += exp;
		boolean leveledUp = checkLevelUp();
    
		if(leveledUp) {
            hp = getMaxHp();
            mp = getMaxMp();

            for (int i = 0; i < stats.length; ++i) {
                oldStats[i] = stats[i];
            }

            GameData.toastQueue.addElement(new MessageDialog(template.name + "升到了"+ level+"级", 2000, true));
        }

        return leveledUp;
    }

    public final void setLevel(int lv) {
        level = lv;
        rank = template.startRank;
        rollEffects(rank);
        agility = getSpeed();
        hp = getMaxHp();
        mp = getMaxMp();
    }

    /**
     * The cost to leave level L is 35 + 35(L-1) + 25(L-2): 10 at level 1, 70 at level 2 and 130 at
     * level 3. Costs are paid repeatedly until the remainder falls short, so 90 points at level 1
     * reach level 3 with 10 left.
     */
    private boolean checkLevelUp() {
		boolean isLevelUp = false;

		System.out.println(""+template.name+"addexp : "+expPoints+" | "+ (35 + 35 * (level - 1)+ 25 * (level - 2)));
        if(expPoints >= (35 + 35 * (level - 1)+ 25 * (level - 2))) {
            expPoints -= (35 + 35 * (level - 1)+ 25 * (level - 2));
			isLevelUp = true;
			++level;
			
			 boolean more = true;
		 
			 while(more) {
				 System.out.println(""+template.name+"2222addexp : "+expPoints+" | "+ (35 + 35 * (level - 1)+ 25 * (level - 2)));
				 if(expPoints >= (35 + 35 * (level - 1)+ 25 * (level - 2))) {
				    more = true;

					expPoints -= (35 + 35 * (level - 1)+ 25 * (level - 2));
					++level;
					 
				 } else {
						more = false;

				 }
			 }
		}

        return isLevelUp;
    }

    public final int getExpToNextLevel() { 
        return (35 + 35 * (level - 1)+ 25 * (level - 2));
    }

    public final boolean canRankUp() {
        // agility is the current, Skill-boosted speed, and ranking up is allowed only from ranks 0
        // to 2.
        return rank < rankThresholds.length - 1 && agility >= rankThresholds[rank];
    }

    public final int getFusionChance() {
        return fusionChanceByRank[rank];
    }

	public final int getRankUpChance() {
        return rankUpChanceByRank[rank];
    }

     public final int getAttack() {
        // Only the first Skill of the matching type applies. Example: base 20 with growth 5 at
        // level 3 gives 30, and a 10 percent effect raises it to 33.
        int atk = template.baseAttack + (level - 1) * template.attackGrowth;
         
        for (int i = 0; i < effects.size(); ++i) {
            Skill eff = (Skill) effects.elementAt(i);
            
            if(eff.type == 0) { 
                atk += atk * eff.percent / 100;
                break;
            }
        }

        return atk;
    }

    public final int getMaxHp() {
        int ret = template.baseHp + (level - 1) * template.hpGrowth; 

        for (int i = 0; i < effects.size(); ++i) {
            Skill eff = (Skill) effects.elementAt(i);
            
            if (eff.type == 2) { 
			    ret += ret * eff.percent / 100;
                break;
            }
        }

        return ret;
    }

    public final int getMaxMp() {
        // MP gets no Skill bonus.
        return template.baseMp + (level - 1) * template.mpGrowth;
    }

   public final int getDefense() {
        int ret = template.baseDefense + (level - 1) * template.defenseGrowth;

        for (int i = 0; i < effects.size(); ++i) {
            Skill eff = (Skill) effects.elementAt(i);
            
			if (eff.type == 1) { 
                ret += ret * eff.percent / 100;
                break;
            }
        }

        return ret;
    }

    private int getSpeed() {
        int ret = template.baseSpeed;

        for (int i = 0; i < effects.size(); ++i) {
            Skill eff = (Skill) effects.elementAt(i);
            
            if (eff.type == 3) {
			    ret +=  ret * eff.percent / 100;
                break;
            }
        }

        return ret;
    }

    /**
     * Clears the list, then adds count effects with distinct types from 0 to 3, each worth 10
     * percent. A type already held is rerolled and the scan restarts at the first entry (j = -1
     * becomes 0). Reaching the last entry without a match appends the new type. With an empty list
     * the inner loop is skipped, so the check after it adds the first effect.
     */
    private void rollEffects(int count) {	
		
        effects.removeAllElements();

        if (count == 0) return;

        for (int i = 0 ; i < count; ++i) {
            int effType = Util.nextBelow(4);

            for (int j = 0; j < effects.size(); ++j) {
                Skill existing = (Skill) effects.elementAt(j);

                if (existing.type == effType) {
                    effType = Util.nextBelow(4);
                    j = -1;
                } else if (j == effects.size() - 1) {
                    effects.addElement(new Skill(effType, 10));
                    break;
                }
            }
			if (effects.size() == 0) {  
                effects.addElement(new Skill(effType, 10));
            }
        }
    }

    /**
     * Clamps HP to the range 0 to max; only a negative change starts the hurt animation.
     */
    public final void changeHp(int hpChange) {
        hp += hpChange;
        if (hp < 0) {
            hp = 0;
        } else if (hp > getMaxHp()) {
            hp = getMaxHp();
        }
        if (hpChange < 0) {
            animState = 2;
        }
    }

    /**
     * Tiers 0, 3 and 6 give attack*15/10 plus Util.nextBelow(20); tiers 1, 4 and 7 give double
     * attack plus nextBelow(40); tiers 2, 5 and 8 give triple attack plus nextBelow(100). A zero
     * roll becomes 1. Example: attack 40 at tier 1 gives 80 plus the roll. Any other tier returns
     * 0.
     */
    public final int calcAttack(SkillData skill) { 
	    int attackPower = 0;
		int random = 0;

        switch (skill.powerTier) {    
        	case 0:
                random = Util.nextBelow(20);
        		if (random == 0) {
        			random = 1;
        		}

        		random = getAttack() * 15 / 10 + random;
        		attackPower = random;
        		break;
            case 1:			
                random = Util.nextBelow(40);
                if (random == 0) {
        			random = 1;
        		}

                random = (getAttack() << 1) + random;
        		attackPower = random;
                break;
            case 2:
                random = Util.nextBelow(100);
                if (random == 0) {
        			random = 1;
        		}

                random = getAttack() * 3 + random;
                attackPower = random;
                break;
      		case 3:			

				random = Util.nextBelow(20);
        		if (random == 0) {
        			random = 1;
        		}

        		random = getAttack() * 15 / 10 + random;
        		attackPower = random;

        		break;
            case 4:        			
                random = Util.nextBelow(40);
                if (random == 0) {
        			random = 1;
        		} 
                random = (getAttack() << 1) + random;
        		attackPower = random;
				
                break;
            case 5:
                random = Util.nextBelow(100);
                if (random == 0) {
        			random = 1;
        		}

                random = getAttack() * 3 + random;
                attackPower = random;

                break;
            case 6:
				random = Util.nextBelow(20);
        		if (random == 0) {
        			random = 1;
        		}

        		random = getAttack() * 15 / 10 + random;
        		attackPower = random;

                break;
		
            case 7:			
                random = Util.nextBelow(40);
                if (random == 0) { 
        			random = 1;
        		}

                random = (getAttack() << 1) + random;
        		attackPower = random;
				
				break;
            case 8:
                random = Util.nextBelow(100);
                if (random == 0) {
        			random = 1; 
        		}

				random = getAttack() * 3 + random;
                attackPower = random;
				
                break;

		
        } 

        System.out.println("atk : "+ attackPower+" : "+ getAttack());
		return attackPower;
    }
}
