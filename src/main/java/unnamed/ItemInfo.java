/*
 * Builds an item description from the name, required level (stats[0]), attack (stats[4]), price
 * and note, leaving out each part that is empty, zero or null.
 */
package unnamed;

 public final class ItemInfo extends Item {
	 /**
	  * Example: a named item with level 3, attack 0, price 50 and no note yields its name, then
	  * "需要等级：3，" and "购买价格：50。".
	  */
	 public final String toString() {
		StringBuffer buffer = new StringBuffer();

		if(!"".equals(this.name)) {
			buffer.append(this.name).append("，");
		}
		
		if(this.stats[0] != 0) {
			buffer.append("需要等级：");
			buffer.append(this.stats[0]);
			buffer.append("，");
		}

		if(this.stats[4] != 0) {
			buffer.append("攻击力：").append(this.stats[4]);
			buffer.append("，"); 
		}
		
		if(this.price != 0) {
			buffer.append("购买价格：").append(this.price);
			buffer.append("。");
		}
		
		if(this.note != null) {
			buffer.append(this.note).append("。");
		}
		
		return buffer.toString();
	}
    public String note;
    /** 0 the level needed, 4 the attack. */
    public int[] stats = new int[5];

    static { 
       String[] slotNames = { "武器", "衣服", "头部", "鞋", "4", "5", "6", "7" };
    }
}
