/*
 * Action that reads flash and shake settings after the base fields and, when updated, copies them
 * into SimpleGame's static timers and colours.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SettingsRecord extends Action {
   private int flashColorA;
   private int flashColorB;
   private boolean flashes;
   private boolean shakes;
   private int flashFrames;
   private int shakeFrames;

   /**
    * Fields must be read in the stream's order: two colour ints, the flash frame count, the two
    * flags, then the shake frame count.
    */
   public final void readFrom(DataInputStream stream) throws IOException {
      super.readFrom(stream);
      this.flashColorA = stream.readInt();
      this.flashColorB = stream.readInt();
      this.flashFrames = stream.readInt();
      this.flashes = stream.readBoolean();
      this.shakes = stream.readBoolean();
      this.shakeFrames = stream.readInt();
   }

   /**
    * Each update restarts the timers from the stored frame counts; a cleared flag leaves that
    * effect's globals unchanged.
    */
   public final void update() {
      if (this.flashes) {
         SimpleGame.flashTimer = this.flashFrames;
         SimpleGame.flashColorA = this.flashColorA;
         SimpleGame.flashColorB = this.flashColorB;
      }

      if (this.shakes) {
         SimpleGame.shakeTimer = this.shakeFrames;
         // The shake mode is always set to 1 here.
         SimpleGame.shakeMode = 1;
      }

   }
}
