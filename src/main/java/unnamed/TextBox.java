package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TextBox {
  private String[] lines;
  public int lineHeight = 2000;
  public boolean enabled = true;
  private int[] colors;
  private int[] colorPositions;

  public final void setLineHeight(int perLineHeight) {
    if (perLineHeight == -1) {
      lineHeight = 2147483647;
      return;
    }
    lineHeight = perLineHeight;
  }

  public void paintText(Graphics g) {
    int colorIndex = 0;
    int charIndex = 0;
    int h2 = GameData.smallFont.stringWidth(lines[0]);
    int x = lines.length == 1 ? (GameData.screenWidth - GameData.smallFont.stringWidth(lines[0])) >> 1 : GameData.screenWidth >> 3;
    int y = (GameData.screenHeight - lines.length * GameData.fontHeight) >> 1;
    int i = 0;
    int i2 = x;

    Renderer.fillRoundedBox(g, x - 5, y - 5, h2 + 10, lines.length * GameData.smallFont.getHeight() + 10, 8046847, 1148086);
    g.setColor(colors[0]);
    for (i = 0; i < lines.length; ++i) {
      for (int j = 0; j < lines[i].length(); ++j) {
        // switch color when the running character count reaches a recorded color position
        for (colorIndex = 0; colorIndex < colorPositions.length; ++colorIndex) {
          if (charIndex != colorPositions[colorIndex]) continue;
          g.setColor(colors[colorIndex]);
          break;
        }
        g.drawChar(lines[i].charAt(j), x, y, 20);
        x += g.getFont().charWidth(lines[i].charAt(j));
        charIndex++;
      }
      x = i2;
      y += GameData.fontHeight;
    }
  }

  protected final void parseText(String text, int width) {
    String string2;
    if ((string2 = GameHelper.expandReferences(null, text)).equals("0")) return;

    int codeCount = 0;
    for (int i = 0; i < string2.length(); i++) {
      if (ColorPalette.indexOfCode(string2.charAt(i)) != -1) {
        codeCount++;
      }
    }

    // color codes are stripped; each one stores its color and the index of the next visible character
    colors = new int[codeCount];
    colorPositions = new int[codeCount];
    int found = 0;
    StringBuffer stringBuffer = new StringBuffer();
    for (int i = 0; i < string2.length(); i++) {
      char c;
      int n;
      if ((n = ColorPalette.indexOfCode(c = string2.charAt(i))) != -1) {
        colors[found] = ColorPalette.colorsAlt[n];
        colorPositions[found] = i - found;
        found++;
        continue;
      }
      stringBuffer.append(c);
    }
    lines = Util.wrapToWidth(GameData.smallFont, stringBuffer.toString(), width);

    boolean bl = true;
    for (int i = 0; i < ColorPalette.colorCodes.length; i++) {
      if (string2.charAt(0) != ColorPalette.colorCodes[i]) continue;
      bl = false;
      break;
    }

    String string3 = bl ? new StringBuffer().append('D').append(string2).toString() : string2;

    if (Settings.debug)
      System.out.println(string3);

    StringBuffer string4 = new StringBuffer();
    for (int i = 0; i < string3.length(); i++) {
      boolean bl2 = true;
      for (int i3 = 0; i3 < ColorPalette.colorCodes.length; i3++) {
        if (string3.charAt(i) != ColorPalette.colorCodes[i3]) continue;
        bl2 = false;
        break;
      }

      if (!bl2) continue;
      string4.append(string3.charAt(i));
    }

    int codeCount2 = 0;
    for (int i = 0; i < string3.length(); i++) {
      if (ColorPalette.indexOfCode(string3.charAt(i)) != -1) {
        codeCount2++;
      }
    }

    colors = new int[codeCount2];
    colorPositions = new int[codeCount2];
    int found2 = 0;
    stringBuffer = new StringBuffer();
    for (int i = 0; i < string3.length(); i++) {
      char c;
      int n;
      if ((n = ColorPalette.indexOfCode(c = string3.charAt(i))) != -1) {
        colors[found2] = ColorPalette.colorsAlt[n];
        colorPositions[found2] = i - found2;
        found2++;
        continue;
      }
      stringBuffer.append(c);
    }

  }
}
