/*
 * Draws strings by copying glyph cells out of bitmap strips instead of using the device font. Each
 * public method loads its own image and character list on its first call, works out the cell size,
 * and passes both to the shared drawGlyphs. drawGlyphs positions the string, clips to each cell
 * and shifts the whole strip so only the wanted glyph shows through. drawUiNumberWithBonus does
 * the same work inline, switching strips at the first '+'. Both drawing paths save the Graphics
 * clip and restore it at the end, so the caller's clip is unchanged afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {
    /**
     * Each char array lists characters in the same order as the cells of its image, so a
     * character's index picks its cell. When a character appears more than once, the lookup stops
     * at the first match, and later copies of it are never drawn.
     */
    private static char[] menuChars;
    private static char[] infoChars;
    private static char[] skillNameChars;
    private static char[] gradeChars;
    private static char[] mallTitleChars;
    private static char[] attributeChars;
    private static char[] monsterChars;
    
    /**
     * Each image stays null until its draw method first runs, and is then kept for the life of the
     * class.
     */
    private static Image menuFont;
    private static Image skillFont;
    private static Image skillFontGray;
    private static Image gradeFont;
    private static Image mallTitleFont;
    private static Image attributeFont;
    private static Image monsterFont;
    private static Image infoFont;
    
    /**
     * Cell sizes in pixels for the text fonts, used as width and height in different pairings by
     * each method. The number fonts below do not use these and derive their cell size from the
     * image instead.
     */
    private static int largeGlyphSize = 22;
    private static int glyphHeight = 18;
    private static int skillGlyphSize = 21;
    private static int menuGlyphSize = 20;
    private static int monsterGlyphSize = 26;
    
    /**
     * Number strips are treated as a single row: cell width is image width divided by character
     * count, and cell height is the full image height.
     */
    private static char[] numChars;
    private static Image numImage;
    private static char[] hurtChars;
    private static Image hurtImage;
    private static char[] hurtChars3;
    private static Image hurtImage3;
    private static char[] magicChars;
    private static Image magicImage;
    private static char[] moneyChars;
    private static Image moneyImage;
    private static char[] bonusChars;
    private static Image bonusImage;
    private static char[] bloodChars;
    private static Image bloodImage;
    private static char[] bloodChars2;
    private static Image bloodImage2;
    
    /**
     * Shared by drawUiNumber and drawUiNumberWithBonus, and each of them checks numImage for null
     * before calling it.
     */
    private static void loadNumFont() {
        numChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        numImage = Util.loadImage("/UI_num2.png");
    }
    
    /**
     * The align and anchor arguments are not used. The text is always centred horizontally (1) and
     * vertically (2) on x, y. Example: a strip 260 pixels wide holding 13 characters gives
     * 20-pixel cells, so "-12" starts 30 pixels left of x.
     */
    public static void drawHurtNumber2(Graphics gfx, String text, int x, int y, int align, int anchor) {
        // The char array and the image are assigned together on the first call, so this null check
        // on the image also guards the array.
        if (hurtImage == null) {
            hurtChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '\u95ea', '\u907f'};
            hurtImage = Util.loadImage("/hurtNum2.png");
        }
        
        int glyphW = hurtImage.getWidth() / hurtChars.length;
        int glyphH = hurtImage.getHeight();
        drawGlyphs(gfx, hurtImage, hurtChars, glyphW, glyphH, text, x, y, 1, 2);
    }
    
    /**
     * Same fixed centring as drawHurtNumber2, on a strip with eleven cells: digits and minus.
     */
    public static void drawHurtNumber3(Graphics gfx, String text, int x, int y, int align, int anchor) {
        if (hurtImage3 == null) {
            hurtChars3 = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-'};
            hurtImage3 = Util.loadImage("/hurtNum3.png");
        }
        
        int glyphW = hurtImage3.getWidth() / hurtChars3.length;
        int glyphH = hurtImage3.getHeight();
        drawGlyphs(gfx, hurtImage3, hurtChars3, glyphW, glyphH, text, x, y, 1, 2);
    }
    
    /**
     * Centred on x, y regardless of align and anchor, like the other effect-number methods.
     */
    public static void drawMagicNumber(Graphics gfx, String text, int x, int y, int align, int anchor) {
        if (magicImage == null) {
            magicChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '%', '/', '*'};
            magicImage = Util.loadImage("/magicNum.png");
        }
        
        int glyphW = magicImage.getWidth() / magicChars.length;
        int glyphH = magicImage.getHeight();
        drawGlyphs(gfx, magicImage, magicChars, glyphW, glyphH, text, x, y, 1, 2);
    }
    
    /**
     * The ':' cell is the only non-digit in this strip; the text is centred on x, y.
     */
    public static void drawMoneyNumber(Graphics gfx, String text, int x, int y, int align, int anchor) {
        if (moneyImage == null) {
            moneyChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':'};
            moneyImage = Util.loadImage("/money.png");
        }
        
        int glyphW = moneyImage.getWidth() / moneyChars.length;
        int glyphH = moneyImage.getHeight();
        drawGlyphs(gfx, moneyImage, moneyChars, glyphW, glyphH, text, x, y, 1, 2);
    }
    
    public static void drawBloodNumber(Graphics gfx, String text, int x, int y, int align, int anchor) {
        if (bloodImage == null) {
            bloodChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+'};
            bloodImage = Util.loadImage("/bloodFont.png");
        }
        
        int glyphW = bloodImage.getWidth() / bloodChars.length;
        int glyphH = bloodImage.getHeight();
        drawGlyphs(gfx, bloodImage, bloodChars, glyphW, glyphH, text, x, y, 1, 2);
    }
    
    /**
     * Same character set as drawBloodNumber but taken from a separate image, with its own arrays
     * and null check.
     */
    public static void drawBloodNumber2(Graphics gfx, String text, int x, int y, int align, int anchor) {
        if (bloodImage2 == null) {
            bloodChars2 = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+'};
            bloodImage2 = Util.loadImage("/bloodFont2.png");
        }
        
        int glyphW = bloodImage2.getWidth() / bloodChars2.length;
        int glyphH = bloodImage2.getHeight();
        drawGlyphs(gfx, bloodImage2, bloodChars2, glyphW, glyphH, text, x, y, 1, 2);
    }
    
    /**
     * The only number method that passes the caller's align and anchor through to drawGlyphs
     * unchanged.
     */
    public static void drawUiNumber(Graphics gfx, String text, int x, int y, int align, int anchor) {
        if (FontRenderer.numImage == null) {
            loadNumFont();
        }
        
        int glyphW = FontRenderer.numImage.getWidth() / numChars.length;
        int glyphH = FontRenderer.numImage.getHeight();
        drawGlyphs(gfx, FontRenderer.numImage, numChars, glyphW, glyphH, text, x, y, align, anchor);
    }
    
    /**
     * Cells are 22 wide by 20 high, and align and anchor come from the caller. The repeated 'A'
     * entries all resolve to the first 'A' cell.
     */
    public static void drawMenuText(Graphics gfx, String text, int x, int y, int align, int anchor) {
        if (menuFont == null) {
            menuChars = new char[]{'\u67e5', '\u770b', '\u4efb', '\u52a1', '\u5305', '\u88f9', '\u9b3c', '\u9b45', '\u58f6',
                                    '\u5347', '\u7ea7', 'A', 'A', 'A', '\u56fe', '\u9274', '\u4fdd', '\u5b58', '\u6e38', '\u620f',
                                    '\u8bbe', '\u7f6e', '\u5e2e', '\u52a9', '\u56de', '\u4e3b', '\u83dc', '\u5355', '\u9690', '\u8eab',
                                    '\u8d2d', '\u4e70', '\u91d1', '\u5e01', '\u6597', '\u7bf7', '\u53cc', '\u500d', '\u7ecf', '\u9a8c',
                                    'A', 'A', '\u97f3', '\u4e50', '\u5f00', '\u5173', 'A', ' '};
            menuFont = Util.loadImage("/UI_font4.png");
        }
        
        drawGlyphs(gfx, menuFont, menuChars, largeGlyphSize, menuGlyphSize, text, x, y, align, anchor);
    }
    
    /**
     * Uses 21-pixel square cells, centred horizontally on x with the top edge at y; align and
     * anchor are ignored.
     */
    public static void drawSkillName(Graphics gfx, String text, int x, int y, int align, int anchor) {
        if (skillFont == null) {
            skillNameChars = new char[]{'\u8d64', '\u708e', '\u70c8', '\u706b', '\u71ce', '\u539f', '\u711a', '\u52ab', '\u6740',
                                        '\u5929', '\u96f7', '\u4e94', '\u8f70', '\u9876', '\u66b4', '\u71b5', '\u653b', '\u51fb', '\u843d',
                                        '\u5ca9', '\u627f', '\u8f7d', '\u7269', '\u5d29', '\u5730', '\u88c2', ' '};
            skillFont = Util.loadImage("/jinengFont.png");
        }
        
        drawGlyphs(gfx, skillFont, skillNameChars, skillGlyphSize, skillGlyphSize, text, x, y, 1, 16);
    }
    
    /**
     * Shares skillNameChars with drawSkillName. Whichever method loads first fills the array, and
     * the other one writes identical contents when it loads its own image.
     */
    public static void drawSkillNameGray(Graphics gfx, String text, int x, int y, int align, int anchor) {
        if (skillFontGray == null) {
            skillNameChars = new char[]{'\u8d64', '\u708e', '\u70c8', '\u706b', '\u71ce', '\u539f', '\u711a', '\u52ab', '\u6740',
                                        '\u5929', '\u96f7', '\u4e94', '\u8f70', '\u9876', '\u66b4', '\u71b5', '\u653b', '\u51fb', '\u843d',
                                        '\u5ca9', '\u627f', '\u8f7d', '\u7269', '\u5d29', '\u5730', '\u88c2', ' '};
            skillFontGray = Util.loadImage("/Font_jinenghui.png");
        }
        
        drawGlyphs(gfx, skillFontGray, skillNameChars, skillGlyphSize, skillGlyphSize, text, x, y, 1, 16);
    }
    
    /**
     * 22-pixel square cells, centred horizontally with the top at y.
     */
    public static void drawGradeText(Graphics gfx, String text, int x, int y, int align, int anchor) {
        if (gradeFont == null) {
            gradeChars = new char[]{'\u6563', '\u9b54', '\u5929', '\u9b3c', '\u7384'};
            gradeFont = Util.loadImage("/UI_pinjiFont.png");
        }
        
        drawGlyphs(gfx, gradeFont, gradeChars, largeGlyphSize, largeGlyphSize, text, x, y, 1, 16);
    }
    
    /**
     * The x argument is ignored. The text starts at screen x 0 with align 4 (left), and its bottom
     * edge sits on y with anchor 32 (bottom).
     */
    public static void drawMallTitle(Graphics gfx, String text, int x, int y, int align, int anchor) {
        if (mallTitleFont == null) {
            mallTitleChars = new char[]{'系', '统', '商', '城'};
            mallTitleFont = Util.loadImage("/UI_font6.png");
        }
        
        drawGlyphs(gfx, mallTitleFont, mallTitleChars, largeGlyphSize, largeGlyphSize, text, 0, y, 4, 32);
    }
    
    /**
     * Cells are 22 wide and 18 high, centred horizontally with the top at y.
     */
    public static void drawAttributeText(Graphics gfx, String text, int x, int y, int align, int anchor) {
        if (attributeFont == null) {
            attributeChars = new char[]{'生', '命', '力', '提', '升', '灵', '攻', '击', '防', '御'};
            attributeFont = Util.loadImage("/UI_font1.png");
        }
        
        drawGlyphs(gfx, attributeFont, attributeChars, largeGlyphSize, glyphHeight, text, x, y, 1, 16);
    }
    
    /**
     * Cells are 26 wide and 22 high. The text is always centred horizontally, while vertical
     * placement follows the caller's anchor. Several characters repeat in this list, and each one
     * resolves to its first cell.
     */
    public static void drawMonsterName(Graphics gfx, String text, int x, int y, int align, int anchor) {
        if (monsterFont == null) {
            monsterChars = new char[]{'\u591c', '\u8840', '\u72c2', '\u9b54', '\u503e', '\u57ce', '\u5996', '\u59ec', '\u9b45',
                                      '\u72d0', '\u5996', '\u5973', '\u96f7', '\u95e8', '\u574a', '\u4e3b', '\u66b4', '\u96ea', '\u9b54',
                                      '\u795e', '\u7ffc', '\u864e', '\u72ee', '\u517d', '\u725b', '\u9b3c', '\u8d64', '\u9e7f', '\u9752',
                                      '\u6591', '\u7f9a', '\u7315', '\u7334', '\u4e03', '\u5f69', '\u733f', '\u8840', '\u9e1f', '\u7fe0',
                                      '\u7fe1', '\u96d5', '\u4e5d', '\u5c3e', '\u72d0', '\u9f20', '\u602a', '\u5f69', '\u732c', '\u602a',
                                      '\u732a', '\u5e1d', '\u6c5f', '\u9752', '\u718a', '\u602a', '\u6740', '\u730e', '\u767d', '\u864e',
                                      '\u8c7a', '\u8c79', '\u517d', '\u5a18', '\u5c38', '\u9b3c', '\u5c71', '\u7075', '\u6028', '\u821e',
                                      '\u773c', '\u955c', '\u86c7', '\u957f', '\u9752', '\u817e', '\u7ffc', '\u6d77', '\u7cbe', '\u591c',
                                      '\u7f9a', '\u6bcd', '\u9e92', '\u9e9f', '\u65e0', '\u5934', '\u738b', '\u8c5a', '\u70db', '\u9f99',
                                      '\u960e'};
            monsterFont = Util.loadImage("/UI_guaimingiz.png");
        }
        
        drawGlyphs(gfx, monsterFont, monsterChars, monsterGlyphSize, largeGlyphSize, text, x, y, 1, anchor);
    }
    
    /**
     * Left-aligned at x (4) with the top at y (16), using 22-pixel square cells.
     */
    public static void drawInfoText(Graphics gfx, String text, int x, int y, int align, int anchor) {
        if (infoFont == null) {
            infoChars = new char[]{'\u7b49', '\u7ea7', '\u751f', '\u547d', '\u653b', '\u51fb', '\u9632', '\u5fa1', '\u7ecf',
                                    '\u9a8c', '\u8bf4', '\u660e', '\u7075', '\u529b', '\u6cd5', '\u529b', '\u80fd', '\u529b', '\u786e',
                                    '\u8ba4', '\u5b58', '\u6863', '\u4e00', '\u4e8c', '\u97f3', '\u91cf', '\u8c03', '\u8282', '\u7075',
                                    '\u4ea4', '\u9996', '\u53d1', '\u53c2', '\u6570', '\u4e22', '\u5f03', '\u5582', '\u517b', '\u8349',
                                    '\u836f', '\u8702', '\u871c', '\u9e7f', '\u8338', '\u7d2b', '\u829d', '\u7384', '\u53c2', '\u767d',
                                    '\u679c', '\u67b8', '\u675e', '\u9996', '\u4e4c', '\u96ea', '\u83b2', '\u9f99', '\u80c6', '\u51dd',
                                    '\u9b44', '\u5143', '\u7cbe', '\u9a71', '\u9b54', '\u9999', '\u94a5', '\u5319', '\u6e38', '\u620f',
                                    '\u8bbe', '\u7f6e', '\u5e2e', '\u52a9', '\u56de', '\u4e3b', '\u83dc', '\u5355', '\u6676'};
            infoFont = Util.loadImage("/UI_font3.png");
        }
        
        drawGlyphs(gfx, infoFont, infoChars, largeGlyphSize, largeGlyphSize, text, x, y, 4, 16);
    }
    
    /**
     * Draws a number with an optional '+' part, always centred horizontally on x with the top at
     * y; align and anchor are not used. Both strips are cut with the cell size of the number
     * strip, so the bonus image must use the same cell width.
     */
    public static void drawUiNumberWithBonus(Graphics gfx, String text, int x, int y, int align, int anchor) {
        if (FontRenderer.bonusImage == null) {
            FontRenderer.bonusChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+'};
            FontRenderer.bonusImage = Util.loadImage("/UI_num4.png");
        }
        
        if (FontRenderer.numImage == null) {
            loadNumFont();
        }
        
        // Lookups for both strips use bonusChars. Digits 0 to 9 sit at the same indices as in
        // numChars, so the same index also finds a digit in the number strip.
        char[] chars = FontRenderer.bonusChars;
        int clipX = gfx.getClipX();
        int clipY = gfx.getClipY();
        int clipW = gfx.getClipWidth();
        int clipH = gfx.getClipHeight();
        
        int glyphW = FontRenderer.numImage.getWidth() / numChars.length;
        int glyphH = FontRenderer.numImage.getHeight();
        // numCols and signCols are how many cells fit across each strip, and they turn a lookup
        // index into a column and row.
        int numCols = numImage.getWidth() / glyphW;
        int signCols = FontRenderer.bonusImage.getWidth() / glyphW;
        
        char[] drawChars = text.toCharArray();
        int offsetY = 0;
        
        // The constant switches always take the centring case and never match a vertical case. As
        // a result offsetY stays 0 and y is the top. Example: "12+5" with 16-pixel cells moves x
        // left by 4*16/2 = 32.
        switch (1) {
            case 1:
                x -= drawChars.length * glyphW / 2;
                break;
            case 8:
                x -= drawChars.length * glyphW;
                break;
        }
        
        switch (16) {
            case 2:
                offsetY = glyphH >> 1;
                y -= offsetY;
                break;
            case 32:
            case 64:
                offsetY = glyphH;
                y -= offsetY;
                break;
        }
        
        // Characters before '+' come from the number strip, the '+' and those after it from the bonus strip
        for (int i = 0; i < drawChars.length; i++) {
            char currentChar = drawChars[i];
            
            // When the text has no '+', indexOf returns -1, so every character takes the number
            // strip. Characters missing from bonusChars are skipped and nothing is drawn for them,
            // unlike in drawGlyphs.
            if (i < text.indexOf("+") || text.indexOf("+") == -1) {
                for (int j = 0; j < chars.length; j++) {
                    if (chars[j] == currentChar) {
                        gfx.setClip(x + i * glyphW, y, glyphW, glyphH);
                        gfx.drawImage(FontRenderer.numImage, x + i * glyphW - j % numCols * glyphW, y - j / numCols * glyphH - offsetY, 20);
                        break;
                    }
                }
            } else if (i >= text.indexOf("+")) {
                for (int j = 0; j < chars.length; j++) {
                    if (chars[j] == currentChar) {
                        gfx.setClip(x + i * glyphW, y, glyphW, glyphH);
                        gfx.drawImage(FontRenderer.bonusImage, x + i * glyphW - j % signCols * glyphW, y - j / signCols * glyphH - offsetY, 20);
                        break;
                    }
                }
            }
        }
        
        // Restores the caller's clip, which the per-cell setClip calls replaced.
        gfx.setClip(clipX, clipY, clipW, clipH);
    }
    
    /**
     * Align 1 (horizontal centre) and 8 (right) move x from the text's reference point to its left
     * edge; any other value leaves x as the left edge. Anchor 2 (vertical centre) lifts the text
     * by half a cell, 32 or 64 lift it by a full cell, and any other value keeps y as the top.
     */
    private static void drawGlyphs(Graphics gfx, Image srcImage, char[] glyphs, int glyphW, int glyphH, 
                                   String text, int x, int y, int align, int anchor) {
        int clipX = gfx.getClipX();
        int clipY = gfx.getClipY();
        int clipW = gfx.getClipWidth();
        int clipH = gfx.getClipHeight();
        
        // cols is how many cells sit in one row of the strip. A glyph's index j is at column j %
        // cols and row j / cols.
        int cols = srcImage.getWidth() / glyphW;
        char[] charArray = text.toCharArray();
        int baseY = y;
        int offsetY = 0;
        
        switch (align) {
            case 1:
                // Example: three characters in 22-pixel cells with align 1 move x left by 3*22/2 =
                // 33, so the string is centred on the original x.
                x -= charArray.length * glyphW / 2;
                break;
            case 8:
                x -= charArray.length * glyphW;
                break;
        }
        
        switch (anchor) {
            case 2:
                offsetY = glyphH >> 1;
                baseY -= offsetY;
                break;
            case 32:
            case 64:
                offsetY = glyphH;
                baseY -= offsetY;
                break;
        }
        
        for (int idx = 0; idx < charArray.length; idx++) {
            char currentChar = charArray[idx];
            boolean found = false;
            
            for (int j = 0; j < glyphs.length; j++) {
                if (glyphs[j] == currentChar) {
                    // The clip exposes one cell at the text position, and the whole strip is drawn
                    // shifted so that cell lands there. Anchor 20 is top-left. Example: j = 13
                    // with cols = 10 is column 3, row 1, so the image is drawn 66 pixels left and
                    // one cell height up when cells are 22 wide.
                    gfx.setClip(x + idx * glyphW, baseY, glyphW, glyphH);
                    // y - offsetY equals baseY, so the row shift is measured from the same top
                    // edge as the clip.
                    gfx.drawImage(srcImage, x + idx * glyphW - j % cols * glyphW, y - j / cols * glyphH - offsetY, 20);
                    found = true;
                    break;
                }
            }
            
            // Characters missing from the glyph strip are drawn with the device font
            if (!found) {
                gfx.setClip(x + idx * glyphW, baseY, glyphW, glyphH);
                // The fallback character is drawn in black and clipped to its cell, so it takes
                // the same slot width as a bitmap glyph.
                gfx.setColor(0);
                gfx.drawChar(currentChar, x + idx * glyphW, baseY, 20);
            }
        }
        
        // Puts back the clip saved on entry so later drawing by the caller is not confined to the
        // last cell.
        gfx.setClip(clipX, clipY, clipW, clipH);
    }
}
