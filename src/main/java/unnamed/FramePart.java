/*
 * Decodes one drawing primitive from a stream and paints it with MIDP Graphics, both steps
 * switching on the same type tag. Tag 0 is a region of a sprite-sheet image, tags 1 to 9 are
 * lines, rectangles, triangles, arcs and rounded rectangles in a stored colour, and tag 10 is
 * text. Each tag reads a fixed field layout, so read and paint must agree on what each tag stores.
 * Frame calls read once per part, then calls paint with the part's placed position and rotation.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FramePart {
   private int type;
   private int index;
   protected short width;
   protected short height;
   private short srcY;
   private short srcX;
   private byte imageIndex;
   private int color = -1;
   private Image image;
   private int fontSize;
   private int extentB;
   private int extentA;
   private String text;

   protected final void read(int index, DataInputStream stream, SpriteSheetData spriteSheet) {
      try {
         this.index = index;
         this.type = stream.readByte();
         switch(this.type) {
         // An unknown tag reads nothing further, leaving the stream just past the tag byte.
         default:
            break;
         case 0:
            this.srcX = stream.readShort();
            this.srcY = stream.readShort();
            this.width = stream.readShort();
            this.height = stream.readShort();
            this.imageIndex = stream.readByte();
            // The image index is a signed byte into the sheet's image table, which must be loaded
            // before parts are read.
            this.image = spriteSheet.images[this.imageIndex];
            break;
         case 1:
            this.color = stream.readInt();
            this.width = stream.readShort();
            this.height = stream.readShort();
            break;
         case 2:
            this.color = stream.readInt();
            this.width = stream.readShort();
            this.height = stream.readShort();
            break;
         case 3:
            this.color = stream.readInt();
            this.width = stream.readShort();
            this.height = stream.readShort();
            break;
         // extentA and extentB mean different things per tag: the third vertex for 4 and 5, start
         // and arc angles for 6 and 7, and arc width and height for 8 and 9, as paint passes them.
         case 4:
            this.color = stream.readInt();
            this.width = stream.readShort();
            this.height = stream.readShort();
            this.extentA = stream.readShort();
            this.extentB = stream.readShort();
            break;
         case 5:
            this.color = stream.readInt();
            this.width = stream.readShort();
            this.height = stream.readShort();
            this.extentA = stream.readShort();
            this.extentB = stream.readShort();
            break;
         case 6:
            this.color = stream.readInt();
            this.width = stream.readShort();
            this.height = stream.readShort();
            this.extentA = stream.readShort();
            this.extentB = stream.readShort();
            break;
         case 7:
            this.color = stream.readInt();
            this.width = stream.readShort();
            this.height = stream.readShort();
            this.extentA = stream.readShort();
            this.extentB = stream.readShort();
            break;
         case 8:
            this.color = stream.readInt();
            this.width = stream.readShort();
            this.height = stream.readShort();
            this.extentA = stream.readShort();
            this.extentB = stream.readShort();
            break;
         case 9:
            this.color = stream.readInt();
            this.width = stream.readShort();
            this.height = stream.readShort();
            this.extentA = stream.readShort();
            this.extentB = stream.readShort();
            break;
         case 10:
            this.color = stream.readInt();
            // Text reads no size, so width and height stay 0 and Frame.bounds treats a text part
            // as having no area.
            this.text = stream.readUTF();
            this.fontSize = stream.readInt();
         }
      } catch (Exception e) {
      }

   }

   protected final void paint(Graphics graphics, int x, int y, byte rotation) {
      // The colour is set for every tag; tag 0 never reads one and keeps its initial -1.
      graphics.setColor(this.color);
      switch(this.type) {
      case 0:
         // Only image regions use the rotation; the shapes and text ignore it.
         Renderer.drawImageRegion(graphics, this.image, x, y, this.srcX, this.srcY, this.width, this.height, rotation);
         break;
      case 1:
         graphics.drawLine(x, y, x + this.width, y + this.height);
         break;
      case 2:
         graphics.drawRect(x, y, this.width, this.height);
         break;
      case 3:
         graphics.fillRect(x, y, this.width, this.height);
         break;
      case 4:
         graphics.drawLine(x, y, x + this.width, y + this.height);
         // Three separate lines outline the triangle formed by the origin, the width/height corner
         // and the extent point.
         graphics.drawLine(x + this.extentA, y + this.extentB, x + this.width, y + this.height);
         graphics.drawLine(x + this.extentA, y + this.extentB, x, y);
         break;
      case 5:
         graphics.fillTriangle(x, y, x + this.width, y + this.height, x + this.extentA, y + this.extentB);
         break;
      default:
         break;
      case 6:
         graphics.drawArc(x, y, this.width, this.height, this.extentA, this.extentB);
         break;
      case 7:
         graphics.fillArc(x, y, this.width, this.height, this.extentA, this.extentB);
         break;
      case 8:
         graphics.drawRoundRect(x, y, this.width, this.height, this.extentA, this.extentB);
         break;
      case 9:
         graphics.fillRoundRect(x, y, this.width, this.height, this.extentA, this.extentB);
         break;
      case 10:
         Renderer.drawText(graphics, this.text, x, y, this.fontSize);
      }

   }
}
