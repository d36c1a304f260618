/*
 * Text box dialog whose text is wrapped to three quarters of the screen width and can close after
 * a set duration.
 */
package unnamed;

public final class MessageDialog
extends TextBox
{
    public MessageDialog(String text, boolean modal)
    {
	super.modal = modal;
	// (width >> 2) * 3 is three quarters of the width, e.g. 240 gives 60 * 3 = 180.
	this.parseText(text, (GameData.screenWidth >> 2) * 3);
    }


    public MessageDialog(String text, int duration, boolean modal)
    {
	this(text, modal);
	this.setDuration(duration);
    }
}
