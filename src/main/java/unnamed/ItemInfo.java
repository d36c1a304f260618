package unnamed;

 public final class ItemInfo extends Item {
	 public final String toString() {
		StringBuffer buffer = new StringBuffer();
		String name;
		String text;

		if((name = this.name) != "") {
			text = name;
			buffer.append(text).append("，");
		}
		
		if(((int[]) null)[0] != 0) {
			text = "需要等级：";   
			buffer.append(text);
			buffer.append(((int[]) null)[0]);
			text = "，";
			buffer.append(text);
		}

		if(((int[]) null)[4] != 0) {
			text = "攻击力：";
			buffer.append(text).append(((int[]) null)[4]);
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

    static { 
       String[] slotNames = { "武器", "衣服", "头部", "鞋", "4", "5", "6", "7" };
    }
}
