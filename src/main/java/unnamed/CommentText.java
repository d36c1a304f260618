/*
 * Item whose text form joins the name and the description, each followed by its own full-width
 * punctuation mark; an empty field adds nothing.
 */
package unnamed;

public final class CommentText extends Item {
	public final String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		if (!"".equals(name))
			stringBuffer.append(new StringBuffer().append(name).append("，").toString());

		if (!"".equals(description))
			stringBuffer.append(new StringBuffer().append(description).append("。").toString());

		return stringBuffer.toString();
	}
}
