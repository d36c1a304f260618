package unnamed;

public final class MessageDialog
extends TextBox
{
    public MessageDialog(String text, boolean flag)
    {
	super.enabled = flag;
	this.parseText(text, (GameData.screenWidth >> 2) * 3);
    }


    public MessageDialog(String text, int duration, boolean flag)
    {
	this(text, flag);
	this.setLineHeight(duration);
    }
}
