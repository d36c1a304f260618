package unnamed;

 public final class ItemInfo extends Item {
	 public final String toString() {
		StringBuffer buffer = new StringBuffer();
		String name;
		String text;

		if(!"".equals(name = this.name)) {
			text = name;
			buffer.append(text).append("，");
		}
		
		if(this.stats[0] != 0) {
			text = "需要等级：";   
			buffer.append(text);
			buffer.append(this.stats[0]);
			text = "，";
			buffer.append(text);
		}

		if(this.stats[4] != 0) {
			text = "攻击力：";
			buffer.append(text).append(this.stats[4]);
			text = "，";
			buffer.append(text); 
		}
		
		if(this.price != 0) {
			text = "购买价格：";
			buffer.append(text).append(this.price);
			text = "。";
			buffer.append(text);
		}
		
		if(this.note != null) {
			buffer.append(this.note).append("。");
		}
		
		String result = buffer.toString();
		 
		return result;
	}
    public String note;
    /** 0 the level needed, 4 the attack. */
    public int[] stats = new int[5];

    static { 
       String[] slotNames = { "武器", "衣服", "头部", "鞋", "4", "5", "6", "7" };
    }
}
