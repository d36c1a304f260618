/*
 * Static helpers: random numbers drawn from one shared Random, string splitting, wrapping text to
 * pixel widths, loading images either as PNG resources or through PngLoader, opening resource
 * streams, an integer square root and a nearest-neighbour resample. wrapAuto keeps its line index
 * between calls, so initLineWidths is what resets it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Util {

    public static Random random = new Random();
    /**
     * The unsigned shift clears the sign bit, giving a value from 0 to 2^31 - 1.
     */
    public static int nonNegative() {
        
        return (random.nextInt() >>> 1);
        
    }

    /**
     * bound must be positive; a bound of 0 makes the remainder throw ArithmeticException.
     */
    public static int nextBelow(int bound) {
        return nonNegative() % bound;
    }

    /**
     * Both ends are inclusive: min 3 and max 5 give nextBelow(3) + 3, so 3, 4 or 5.
     */
    public static int nextRange(int min, int max) {
        return nextBelow((max - min) + 1) + min;
    }

    public static String[] split(String text, String separator) {
        String parts[] = null;
        Vector pieces;
        pieces = new Vector();
        int i = 0;
        int end;
        // Each separator match closes a piece, and the text after the last match is always added.
        // So "a,,b" split on "," gives "a", "" and "b", and text without the separator gives one
        // piece.
        for (end = text.indexOf(separator); end < text.length() && end != -1; end = text.indexOf(separator, end + separator.length())) {
            pieces.addElement(text.substring(i, end));
            i = 0 + end + separator.length();
        }

        pieces.addElement(text.substring(i));
        parts = new String[pieces.size()];
        for (i = 0; i < pieces.size(); i++) {
            parts[i] = (String)pieces.elementAt(i);
        }

        return parts;
    }

    public static String[] wrapToWidth(Font f, String text, int maxWidth) {
        String wrapped[] = null;
        Vector lines = new Vector();
        StringBuffer buff = new StringBuffer();
        
        // Greedy per character: a character joins the current line if the line with it still fits
        // maxWidth. Otherwise the line is flushed and the character starts the next one. Empty
        // text yields one empty line.
        for(int j = 0; j < text.length(); j ++) {
            char ch = text.charAt(j);
            
            if (f.stringWidth(new StringBuffer().append(buff.toString()).append(ch).toString()) <= maxWidth) {
                buff.append(ch);
            }
            else {
                lines.addElement(buff.toString());
                buff.delete(0, buff.toString().length());
                buff.append(ch);
            }
        }
        
        lines.addElement(buff.toString());
        wrapped = new String[lines.size()];
        lines.copyInto(wrapped);
        
        return wrapped;
    }
    
    /*
     * Line widths used by wrapAuto; consecutive lines alternate between
     * the two widths.
     * */
    private static int lineWidths[] = { 250 , 250 };
    /**
     * Index into lineWidths for the line being filled; it is kept across wrapAuto calls and reset
     * only by initLineWidths.
     */
    private static int lineIndex = 0;
    
    public static void initLineWidths(SpriteSheet sprite, int frameIndex) {
        // The right edges of the first two boxes in the frame become the two line widths, so the
        // call must return at least two boxes.
        ColorFilter[] clips = sprite.getFrame(frameIndex).getHitBoxRange(0, 1);
        
        for(int i = 0; i < lineWidths.length; i ++)
        {
            lineWidths[i] = clips[i].right;
        }
        
        lineIndex = 0;
    }

    
    public static String[] wrapAuto(Font f, String s) {
        String text[] = null;
        Vector lines = new Vector();
        StringBuffer buff = new StringBuffer();
        
        for(int j = 0; j < s.length(); j ++) {
            char ch = s.charAt(j);
            
            // Same greedy rule as wrapToWidth, but the limit is the width of the current line
            // slot.
            if (f.stringWidth(new StringBuffer().append(buff.toString()).append(ch).toString()) <= lineWidths[lineIndex]) {
                buff.append(ch);
            }
            else {
                // Each line break toggles the slot between 0 and 1.
                if ((++lineIndex) > 1) {
                    lineIndex = 0;
                }
                lines.addElement(buff.toString());
                buff.delete(0, buff.toString().length());
                buff.append(ch);
            }
        }
        
        lines.addElement(buff.toString());
        text = new String[lines.size()];
        lines.copyInto(text);
        
        return text;
    }
    
    public Util() {
        super();
    }

    public static Image loadImage(String s) {
        // With usePng, the .png suffix is added, so every name goes to Image.createImage, which
        // yields null on IOException. Without it, only names already ending in .png go there, and
        // the rest go to PngLoader.
        if (Settings.usePng && !s.endsWith(".png")) {
            s = (new StringBuffer()).append(s).append(".png").toString();
        }
        if (s.endsWith(".png")) {
            try {
                return Image.createImage(s);
            } catch (IOException ex) {
                if (Settings.debug) {
                    System.out.println((new StringBuffer()).append("error loading[png] ").append(s).toString());
                }
                return null;
            }
        }
        return PngLoader.loadImage(s);
    }

    public static Image loadLinkedImage(String s, int linkId) {
        if (Settings.usePng) {
            return loadImage(s);
        }
        // Cuts the name at its first .png before the indexed load.
        if (s.endsWith(".png")) {
            s = s.substring(0, s.indexOf(".png"));
        }
        return PngLoader.loadImageIndexed(s, linkId);
    }

    public static DataInputStream openStream(String s) {
        // Names passed in start with "/", so Class.getResourceAsStream resolves them from the root
        // of the jar.
        return new DataInputStream(s.getClass().getResourceAsStream(s));
    }

    public static boolean oneIn(int i) {
        return nonNegative() % i == 0;
    }

    public static boolean chance(int percent, int j) {
        // nextRange(0, 100) yields 101 values, so percent 50 is true for 0 to 49, which is 50 of
        // 101.
        return nextRange(0, 100) < percent;
    }

    /**
     * Digit-by-digit integer square root, rounding down. For 10, the bit-4 step leaves root 4 and
     * the bit-1 step gives 3, so 3 is returned. A negative value fails every test and returns 0.
     */
    public static final long sqrt(long value) {
        long root = 0L;
        for (long bit = 0x4000000000000000L; bit > 0L; bit >>= 2) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
        }

        return root;
    }

    /*
     * Nearest-neighbour resample of the image to 256x256 pixels.
     * */
    public static final Image resample(Image image, int size, int pos) {
        int width = image.getWidth();
        int height = image.getHeight();
        int argb[] = new int[width * height];
        image.getRGB(argb, 0, width, 0, 0, width, height);

        int rowTable[] = new int[256];
        int colTable[] = new int[256];

        // source row for each output row
        int srcRow = 0;
        int dstRow = 0;
        int errSrc = 0;
        int errDst = 0;
        // Both error counters advance over rowLimit + 1 steps, moving source and output rows at
        // rates height and 256. For height 128 the table becomes 0, 0, 1, 1, 2, 2 and so on, so
        // each source row is used twice.
        int rowLimit = ( height > 256 ) ? height : 256;

        for (int i = 0 ; i <= rowLimit; i ++)
        {
            rowTable[ dstRow ] = srcRow;
            errSrc += height;
            errDst += 256;

            if (errSrc > rowLimit)
            {
                errSrc -= rowLimit;
                srcRow++;
            }

            if (errDst > rowLimit)
            {
                errDst -= rowLimit;
                dstRow++;
            }
        }

        // source column for each output column
        int srcCol = 0;
        int dstCol = 0;
        errSrc = 0;
        errDst = 0;
        // Columns use the same stepping, with width in place of height.
        int colLimit = ( width > 256 ) ? width : 256;

        for (int j = 0 ; j <= colLimit; j ++)
        {
            colTable[ dstCol ] = srcCol;
            errSrc += width;
            errDst += 256;

            if (errSrc > colLimit)
            {
                errSrc -= colLimit;
                srcCol++;
            }

            if (errDst > colLimit)
            {
                errDst -= colLimit;
                dstCol++;
            }
        }

        int tempImage[] = new int[ ( 256 << 8 ) ];
        int index = 0; // output array index
        int index_a = 0; // source row offset
        int lastRow = -1;

        // lastRow starts at -1, so the first output row is always sampled from argb.
        for (int i = 0 ; i < 256 ; i ++)
        {
            if (lastRow == rowTable[ i ])
            {
                // same source row as before: copy the previous output row
                System.arraycopy(tempImage, index - 256, tempImage, index, 256);
            }
            else
            {
                int col = 0;
                index_a = rowTable[ i ] * width;
                for (int j = 0 ; j < 256 ; j ++)
                {
                    tempImage[ index + col ] = argb[ index_a + colTable[ j ] ];
                    col++;
                }
            }
            lastRow = rowTable[ i ];
            index += 256;
        }

        // The final true keeps the alpha channel from the source pixels.
        return (Image.createRGBImage(tempImage, 256, 256, true));
    }

    /**
     * nextInt can be negative, and % keeps the sign, so -3 gives -1 and false. Every even value
     * gives 0 and true.
     */
    public static boolean coinFlip() {
        return (random.nextInt() % 2) == 0;
    }
}
