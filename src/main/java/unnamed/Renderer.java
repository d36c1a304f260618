/*
 * Static drawing helpers for MIDP Graphics: plain and outlined text, outlined single characters, a
 * tiled dialog background, rounded boxes and image-region copies. An outline is made by drawing
 * the text at the eight one-pixel offsets in one colour, then once centred in another.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Renderer
{

    /**
     * Both dialog images are loaded once, when the class is first used.
     */
    public static Image dialogFrame0 = Util.loadImage( "/dialog0.png" ), dialogFrame1 = Util.loadImage( "/dialog1.png" );

    public static void drawText(Graphics g, String text, int x, int y, int anchor)
    {
        g.drawString(text, x, y, anchor);
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int outlineColor, int textColor)
    {
        g.setColor(outlineColor);
        // The eight neighbouring offsets form a one-pixel ring, and the centred text drawn over it
        // leaves the outline showing only at the glyph edges.
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    public static void drawOutlinedChar(Graphics g, char ch, int x, int y, int anchor, int outlineColor, int textColor)
    {
        g.setColor(outlineColor);
        g.drawChar(ch, x - 1, y - 1, anchor);
        g.drawChar(ch, x, y - 1, anchor);
        g.drawChar(ch, x + 1, y - 1, anchor);
        g.drawChar(ch, x - 1, y, anchor);
        g.drawChar(ch, x + 1, y, anchor);
        g.drawChar(ch, x - 1, y + 1, anchor);
        g.drawChar(ch, x, y + 1, anchor);
        g.drawChar(ch, x + 1, y + 1, anchor);
        g.setColor(textColor);
        g.drawChar(ch, x, y, anchor);
    }

    public static void drawDialogBackground(Graphics g, Image frame0, Image frame1)
    {
        // Tiles frame1 along the bottom edge, with one extra tile to cover the remainder. A
        // 240-pixel screen with 50-pixel tiles draws 240 / 50 + 1 = 5 tiles.
        for (int i = 0; i < GameData.screenWidth / frame1.getWidth() + 1; i++)
            g.drawImage(frame1, i * frame1.getWidth(), GameData.screenHeight,
                        Graphics.BOTTOM|Graphics.LEFT);
        g.drawImage(frame0, 0, GameData.screenHeight, Graphics.BOTTOM|Graphics.LEFT);

        int x = GameData.screenWidth - frame0.getWidth(),
            y = GameData.screenHeight - frame0.getHeight();
        try
        {
            // Transform 2 is the MIDP mirror transform and anchor 20 is TOP | LEFT, so the right
            // corner is frame0 flipped horizontally and placed flush with the bottom-right of the
            // screen.
            g.drawRegion(frame0, 0, 0, frame0.getWidth(), frame0.getHeight(), 2, x, y, 20);
        }
        catch (Exception e)
        {
            if (Settings.debug)
            {
                System.out.println("模块有错误！");
            }
        }
    }

    public static void fillRoundedBox(Graphics g, int x, int y, int width, int height, int outlineColor, int fillColor)
    {
        g.setColor(outlineColor);
        g.fillRoundRect(x, y, width, height, 5, 5);
        g.setColor(fillColor);
        // Filling the inner box two pixels in on every side leaves a two-pixel border in the
        // outline colour.
        g.fillRoundRect(x + 2, y + 2, width - 4, height - 4, 5, 5);
    }

    public static void drawImageRegion(Graphics g, Image image, int imgX, int imgY, int x, int y, int width,
                                       int height, int transform)
    {
        try
        {
            // Copies the width by height region starting at (x, y) in the image to (imgX, imgY) on
            // screen. An invalid region throws, and the draw is skipped without any message.
            g.drawRegion(image, x, y, width, height, transform, imgX, imgY, 20);
        }
        catch (Exception exception)
        {
        }
    }

    public static void drawImageRegionFromOrigin(Graphics g, Image image, int imgX, int imgY, int x, int y, int width,
                                                 int height, int transform)
    {
        try
        {
            // Always takes the source region from the image's top-left corner; the x and y
            // arguments are not used.
            g.drawRegion(image, 0, 0, width, height, transform, imgX, imgY, 20);
        }
        catch (Exception e)
        {
            if (Settings.debug)
            {
                System.out.println("模块有错误！");
            }
        }
    }
}
