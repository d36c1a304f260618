/*
 * Loads a sprite sheet file: image names, then parts, frames and actions, each read by its own
 * class against this object. Images go through one static cache keyed by name, or by link id and
 * name, so sheets naming the same image share one Image. Observers are SpriteSheet players kept in
 * a growable array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteSheetData {
   protected Frame[] frames;
   protected WeightedTable[] actions;
   public String path;
   protected Image[] images;
   protected FramePart[] parts;
   private String[] imageNames;
   private SpriteSheet[] observers;
   private int observerCount = 0;
   /**
    * Lowered to the part count after loading: 40 parts gives 40, 300 parts keeps 128.
    */
   private int maxParts = 128;
   /**
    * Capacity of observers; doubled when it is full and has no free slot.
    */
   private int listSize = 16;
   private static Hashtable imageCache = new Hashtable();
   private byte[] linkIds = null;
   private boolean linked;

   public SpriteSheetData(String path, boolean usePng) {
      this.observers = new SpriteSheet[this.listSize];
      this.path = path;
      if (path.indexOf("link") != -1) {
         this.linked = true;
         DataInputStream stream = Util.openStream(path);

         try {
            // A signed byte count, then one link id per image in file order.
            this.linkIds = new byte[stream.readByte()];

            for(int i = 0; i < this.linkIds.length; ++i) {
               this.linkIds[i] = stream.readByte();
            }
            stream.close();
         } catch (IOException e) {
         }

         // Frames load from the path with "link" and the two characters after it cut out, so
         // "/hero_link01.bin" reads "/hero_.bin".
         path = path.substring(0, path.indexOf("link")) + path.substring(path.indexOf("link") + 6);
      }

      this.loadFrames(Util.openStream(path), usePng);
      this.maxParts = this.parts.length < this.maxParts ? this.parts.length : this.maxParts;
   }

   private static Image loadImage(String path) {
      // A name is loaded once; later sheets get the cached Image.
      if (imageCache.containsKey(path)) {
         return (Image)imageCache.get(path);
      } else {
         Image image = Util.loadImage("/" + path);
         imageCache.put(path, image);
         return image;
      }
   }

   public final void addObserver(SpriteSheet observer) {
      // At capacity a slot freed by removeObserver is reused first, without raising the count;
      // with no free slot the array doubles and the observer takes the first new index, 16 when
      // growing from 16 to 32.
      if (this.observerCount == this.listSize) {
         int i;
         for(i = 0; i < this.observers.length; ++i) {
            if (this.observers[i] == null) {
               this.observers[i] = observer;
               return;
            }
         }

         this.listSize <<= 1;
         SpriteSheet[] source = this.observers;
         this.observers = new SpriteSheet[this.listSize];
         System.arraycopy(source, 0, this.observers, 0, source.length);
         this.observers[this.listSize >> 1] = observer;
         ++this.observerCount;
      } else {
         // Below capacity the observer goes at index observerCount; removeObserver never lowers
         // the count.
         this.observers[this.observerCount] = observer;
         ++this.observerCount;
      }

   }

   public final void removeObserver(SpriteSheet observer) {
      for(int i = 0; i < this.observers.length; ++i) {
         // Clears only the first slot that equals the observer.
         if (this.observers[i] != null && this.observers[i].equals(observer)) {
            this.observers[i] = null;
            return;
         }
      }

   }

   private void loadFrames(DataInputStream stream, boolean usePng) {
      try {
         // Image count is a signed byte; part, frame and action counts are signed shorts.
         byte imageCount = stream.readByte();
         this.images = new Image[imageCount];
         this.imageNames = new String[imageCount];

         for(int i = 0; i < imageCount; ++i) {
            this.imageNames[i] = stream.readUTF();
            if (usePng) {
               // With PNG on, ".png" is added to each name, and the cache key then includes it.
               this.imageNames[i] = new StringBuffer().append(this.imageNames[i]).append(".png").toString();
            }

            Image image;
            // Link ids only matter without PNG; with PNG, linked sheets use the plain name cache.
            if (!usePng && this.linked) {
               String name = this.imageNames[i];
               byte linkId = this.linkIds[i];
               // linked images are cached per link id
               String key = linkId + "." + name;
               if (imageCache.containsKey(key)) {
                  image = (Image)imageCache.get(key);
               } else {
                  image = Util.loadLinkedImage("/" + name, linkId);
                  imageCache.put(key, image);
               }
            } else {
               image = loadImage(this.imageNames[i]);
            }

            this.images[i] = image;
         }

         // Parts, frames and actions are read in this order, each reader given its index and this
         // sheet.
         short partCount = stream.readShort();
         this.parts = new FramePart[partCount];

         for(int i = 0; i < partCount; ++i) {
            this.parts[i] = new FramePart();
            this.parts[i].read(i, stream, this);
         }

         short frameCount = stream.readShort();
         this.frames = new Frame[frameCount];

         for(int i = 0; i < frameCount; ++i) {
            this.frames[i] = new Frame();
            this.frames[i].read(i, stream, this);
         }

         short actionCount = stream.readShort();
         this.actions = new WeightedTable[actionCount];

         for(int i = 0; i < actionCount; ++i) {
            this.actions[i] = new WeightedTable();
            this.actions[i].load(i, stream, this);
         }
         stream.close();

      } catch (Exception e) {
         System.out.println("read err : " + e);
      }
   }

   public final void unloadImages() {
      for(int i = 0; i < this.images.length; ++i) {
         // Removes the key built the same way loadFrames built it, then clears the image slot.
         imageCache.remove(!Settings.usePng && this.linked ? this.linkIds[i] + "." + this.imageNames[i] : this.imageNames[i]);
         this.images[i] = null;
      }
   }

   public final String toString() {
      // Shows the frame and action counts, or "null" for an array that was never set.
      return "frames=" + (this.frames == null ? "null" : this.frames.length + "") + " action=" + (this.actions == null ? "null" : this.actions.length + "");
   }
}
