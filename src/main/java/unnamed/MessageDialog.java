package unnamed;

public final class MessageDialog
extends EventQueue
{
    public MessageDialog(String text, boolean flag)
    {
	super.enabled = flag;
	this.parseText(text, (GameState.screenWidth >> 2) * 3);
    }


    public MessageDialog(String text, int duration, boolean flag)
    {
	this(text, true);
	this.setLineHeight(duration);
    }
}
