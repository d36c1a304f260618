/*
 * Decodes one animation frame from a stream as a list of placed parts plus a list of hit boxes,
 * then draws it, measures it and hands out hit boxes. Each placed part is a shared FramePart taken
 * from the sprite sheet, together with its own x/y offset and rotation, held in four parallel
 * arrays of the same length. read must run before paint or bounds, because both walk those arrays.
 * Since read swallows every exception, a short or bad stream leaves the arrays at their allocated
 * length with null entries past the point of failure.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Frame {
   private ColorFilter[] hitBoxes;
   private short[] xs;
   private short[] ys;
   private byte[] rotations;
   private FramePart[] parts;

   protected final void read(int index, DataInputStream stream, SpriteSheetData spriteSheet) {
      try {
         short count = stream.readShort();
         this.xs = new short[count];
         this.ys = new short[count];
         this.rotations = new byte[count];
         this.parts = new FramePart[count];

         for(int i = 0; i < count; ++i) {
            short partIndex = stream.readShort();
            // Parts are looked up by index in the sheet's part table, so that table must be filled
            // before frames are read.
            FramePart part = spriteSheet.parts[partIndex];
            this.xs[i] = stream.readShort();
            this.ys[i] = stream.readShort();
            this.rotations[i] = stream.readByte();
            this.parts[i] = part;
         }

         // The count is a signed byte; a negative value makes the allocation throw, which the
         // catch hides, leaving hitBoxes null.
         byte hitBoxCount = stream.readByte();
         this.hitBoxes = new ColorFilter[hitBoxCount];

         for(int i = 0; i < hitBoxCount; ++i) {
            ColorFilter hitBox;
            (hitBox = new ColorFilter()).kind = stream.readShort();
            hitBox.left = stream.readShort();
            hitBox.top = stream.readShort();
            hitBox.right = stream.readShort();
            hitBox.bottom = stream.readShort();
            this.hitBoxes[i] = hitBox;
         }

      } catch (Exception e) {
      }
   }

   public final void paint(Graphics graphics, int x, int y) {
      for(int i = 0; i < this.parts.length; ++i) {
         this.parts[i].paint(graphics, x + this.xs[i], y + this.ys[i], this.rotations[i]);
      }

      // Debug outlines: hit boxes are coloured by their kind, and right and bottom are passed to
      // drawRect as its width and height.
      if (Settings.verbose) {
         for(int i = 0; i < this.hitBoxes.length; ++i) {
            ColorFilter hitBox = this.hitBoxes[i];
            graphics.setColor(ColorFilter.colorPalette[hitBox.kind]);
            graphics.drawRect(x + hitBox.left, y + hitBox.top, hitBox.right, hitBox.bottom);
         }

         Rect bounds = this.bounds();
         graphics.setColor(16777215);
         graphics.drawRect(x + bounds.left, y + bounds.top, bounds.width, bounds.height);
      }

   }

   public final Rect bounds() {
      int minX = Integer.MAX_VALUE;
      int minY = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      int maxY = Integer.MIN_VALUE;

      for(int i = 0; i < this.parts.length; ++i) {
         FramePart part = this.parts[i];
         byte rotation = this.rotations[i];
         minX = Math.min(this.xs[i], minX);
         minY = Math.min(this.ys[i], minY);
         // Rotation codes of 4 and above swap the part's width and height; for example, a 10x20
         // part at x=5 with rotation 5 reaches maxX 25.
         maxX = Math.max(this.xs[i] + (rotation < 4 ? part.width : part.height), maxX);
         maxY = Math.max(this.ys[i] + (rotation < 4 ? part.height : part.width), maxY);
      }

      // A frame with no parts keeps the start values, and the subtraction wraps, giving a 1x1 rect
      // at Integer.MAX_VALUE.
      return new Rect(minX, minY, maxX - minX, maxY - minY);
   }

   public final ColorFilter getHitBox(int index) {
      return this.hitBoxes[index];
   }

   public final ColorFilter[] getHitBoxes() {
      return this.hitBoxes;
   }

   /**
    * end is inclusive: start 2 and end 4 yield the three boxes at 2, 3 and 4, with the same
    * objects stored in the frame.
    */
   public final ColorFilter[] getHitBoxRange(int start, int end) {
      ColorFilter[] boxes = new ColorFilter[end - start + 1];

      for(int index = start; index < start + boxes.length; ++index) {
         boxes[index - start] = this.hitBoxes[index];
      }

      return boxes;
   }

   /**
    * Only left and top of each copy are shifted; right and bottom stay as they were.
    */
   public static ColorFilter[] offsetBoxes(ColorFilter[] boxes, int offsetX, int offsetY) {
      ColorFilter[] offsetBoxes = new ColorFilter[boxes.length];

      for(int index = 0; index < boxes.length; ++index) {
         offsetBoxes[index] = boxes[index].copy();
         offsetBoxes[index].left += offsetX;
         offsetBoxes[index].top += offsetY;
      }

      return offsetBoxes;
   }

   public static ColorFilter offsetBox(ColorFilter box, int offsetX, int offsetY) {
      ColorFilter offsetBox;
      (offsetBox = box.copy()).left += offsetX;
      offsetBox.top += offsetY;
      return offsetBox;
   }
}
