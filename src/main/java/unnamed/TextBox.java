/*
 * Base for timed message boxes whose text carries inline colour-code characters. parseText expands
 * references, strips the codes into parallel colour and position arrays, and wraps the remaining
 * text to a width. paintText then draws the lines in a rounded box and switches colour when the
 * running character count reaches a recorded position. setDuration(-1) sets the duration to
 * Integer.MAX_VALUE.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TextBox {
  private String[] lines;
  public int duration = 2000;
  public boolean modal = true;
  private int[] colors;
  private int[] colorPositions;

  public final void setDuration(int millis) {
    if (millis == -1) {
      duration = Integer.MAX_VALUE;
      return;
    }
    duration = millis;
  }

  public void paintText(Graphics g) {
    int colorIndex = 0;
    int charIndex = 0;
    // The box width comes from the first line only. With one line the text is centred
    // horizontally; otherwise it starts at one eighth of the screen width.
    int textWidth = GameData.smallFont.stringWidth(lines[0]);
    int x = lines.length == 1 ? (GameData.screenWidth - GameData.smallFont.stringWidth(lines[0])) >> 1 : GameData.screenWidth >> 3;
    int y = (GameData.screenHeight - lines.length * GameData.fontHeight) >> 1;
    int i = 0;
    int startX = x;

    Renderer.fillRoundedBox(g, x - 5, y - 5, textWidth + 10, lines.length * GameData.smallFont.getHeight() + 10, 8046847, 1148086);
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
      x = startX;
      y += GameData.fontHeight;
    }
  }

  protected final void parseText(String text, int width) {
    String expanded;
    // When expandReferences returns "0", the box keeps its earlier lines and colours.
    if ((expanded = GameHelper.expandReferences(null, text)).equals("0")) return;

    int codeCount = 0;
    for (int i = 0; i < expanded.length(); i++) {
      if (ColorPalette.indexOfCode(expanded.charAt(i)) != -1) {
        codeCount++;
      }
    }

    // color codes are stripped; each one stores its color and the index of the next visible character
    colors = new int[codeCount];
    colorPositions = new int[codeCount];
    int found = 0;
    StringBuffer stringBuffer = new StringBuffer();
    for (int i = 0; i < expanded.length(); i++) {
      char c;
      int paletteIndex;
      if ((paletteIndex = ColorPalette.indexOfCode(c = expanded.charAt(i))) != -1) {
        colors[found] = ColorPalette.colorsAlt[paletteIndex];
        // The position is the index in expanded minus the codes seen so far, which is the index in
        // the stripped text. For example, in ab#c where # is a code, # sits at index 2 and records
        // position 2, the index of c.
        colorPositions[found] = i - found;
        found++;
        continue;
      }
      stringBuffer.append(c);
    }
    // paintText counts characters across all wrapped lines, so the positions line up only if the
    // wrapped lines together hold the stripped text unchanged.
    lines = Util.wrapToWidth(GameData.smallFont, stringBuffer.toString(), width);

    // If the first character is not a colour code, a 'D' is put in front before the colour arrays
    // are rebuilt from the result.
    boolean noLeadingCode = true;
    for (int i = 0; i < ColorPalette.colorCodes.length; i++) {
      if (expanded.charAt(0) != ColorPalette.colorCodes[i]) continue;
      noLeadingCode = false;
      break;
    }

    String coloredText = noLeadingCode ? new StringBuffer().append('D').append(expanded).toString() : expanded;

    if (Settings.debug)
      System.out.println(coloredText);

    StringBuffer plainText = new StringBuffer();
    for (int i = 0; i < coloredText.length(); i++) {
      boolean notCode = true;
      for (int j = 0; j < ColorPalette.colorCodes.length; j++) {
        if (coloredText.charAt(i) != ColorPalette.colorCodes[j]) continue;
        notCode = false;
        break;
      }

      if (!notCode) continue;
      plainText.append(coloredText.charAt(i));
    }

    int codeCount2 = 0;
    for (int i = 0; i < coloredText.length(); i++) {
      if (ColorPalette.indexOfCode(coloredText.charAt(i)) != -1) {
        codeCount2++;
      }
    }

    // These arrays, built from coloredText, replace the ones from the first pass, while lines
    // keeps the wrapping computed from the first pass.
    colors = new int[codeCount2];
    colorPositions = new int[codeCount2];
    int found2 = 0;
    stringBuffer = new StringBuffer();
    for (int i = 0; i < coloredText.length(); i++) {
      char c;
      int paletteIndex;
      if ((paletteIndex = ColorPalette.indexOfCode(c = coloredText.charAt(i))) != -1) {
        colors[found2] = ColorPalette.colorsAlt[paletteIndex];
        colorPositions[found2] = i - found2;
        found2++;
        continue;
      }
      stringBuffer.append(c);
    }

  }
}
