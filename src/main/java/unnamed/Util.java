package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Util {

    public static Random random = new Random();
    public static int nonNegative() {
        
        return (random.nextInt() >>> 1);
        
    }

    public static int nextBelow(int i) {
        return nonNegative() % i;
    }

    public static int nextRange(int i, int j) {
        return nextBelow((j - i) + 1) + i;
    }

    public static String[] split(String s, String s1) {
        String s2[] = null;
        Vector v;
        v = new Vector();
        int i = 0;
        int j;
        for (j = s.indexOf(s1); j < s.length() && j != -1; j = s.indexOf(s1, j + s1.length())) {
            v.addElement(s.substring(i, j));
            i = 0 + j + s1.length();
        }

        v.addElement(s.substring(i));
        s2 = new String[v.size()];
        for (i = 0; i < v.size(); i++) {
            s2[i] = (String)v.elementAt(i);
        }

        return s2;
    }

    public static String[] wrapToWidth(Font f, String s, int i) {
        String text[] = null;
        Vector lines = new Vector();
        StringBuffer buff = new StringBuffer();
        
        for(int j = 0; j < s.length(); j ++) {
            char ch = s.charAt(j);
            
            if (f.stringWidth(new StringBuffer().append(buff.toString()).append(ch).toString()) <= i) {
                buff.append(ch);
            }
            else {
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
    
    /*
     * Line widths used by wrapAuto; consecutive lines alternate between
     * the two widths.
     * */
    private static int lineWidths[] = { 250 , 250 };
    private static int lineIndex = 0;
    
    public static void initLineWidths(SpriteSheet sprite, int i1) {
        ColorFilter[] clips = sprite.getFrame(i1).getHitBoxRange(0, 1);
        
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
            
            if (f.stringWidth(new StringBuffer().append(buff.toString()).append(ch).toString()) <= lineWidths[lineIndex]) {
                buff.append(ch);
            }
            else {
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

    public static Image loadImageScaled(String s, int i) {
        if (Settings.usePng) {
            return loadImage(s);
        }
        Image pngload = null;
        if (s.endsWith(".png")) {
            s = s.substring(0, s.indexOf(".png"));
        }
        pngload = PngLoader.loadImageIndexed(s, i);
        return pngload;
    }

    public static DataInputStream openStream(String s) {
        DataInputStream dis = new DataInputStream(s.getClass().getResourceAsStream(s));
        return dis;
    }

    public static boolean oneIn(int i) {
        return nonNegative() % i == 0;
    }

    public static boolean chance(int i, int j) {
        return nextRange(0, 100) < i;
    }

    public static final long sqrt(long l) {
        long l1 = 0L;
        for (long l2 = 0x4000000000000000L; l2 > 0L; l2 >>= 2) {
            if (l >= l1 + l2) {
                l -= l1 + l2;
                l1 = (l1 >> 1) + l2;
            } else {
                l1 >>= 1;
            }
        }

        return l1;
    }

    /*
     * Nearest-neighbour resample of the image to 256x256 pixels.
     * */
    public static final Image distort(Image image, int size, int pos) {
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
        int colLimit = ( width > 256 ) ? width : 256;

        for (int j = 0 ; j <= colLimit; j ++)
        {
            colTable[ dstCol ] = (short) srcCol;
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

        return (Image.createRGBImage(tempImage, 256, 256, true));
    }

    public static boolean coinFlip() {
        return (random.nextInt() % 2) == 0;
    }
}
