package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SettingsRecord extends Action {
   private int posX;
   private int posY;
   private boolean hasPosition;
   private boolean hasLevel;
   private int state;
   private int level;

   public final void read(DataInputStream stream) throws IOException {
      super.read(stream);
      this.posX = stream.readInt();
      this.posY = stream.readInt();
      this.state = stream.readInt();
      this.hasPosition = stream.readBoolean();
      this.hasLevel = stream.readBoolean();
      this.level = stream.readInt();
   }

   public final void applyState() {
      if (this.hasPosition) {
         SimpleGame.flashTimer = this.state;
         SimpleGame.flashColorA = this.posX;
         SimpleGame.flashColorB = this.posY;
      }

      if (this.hasLevel) {
         SimpleGame.mapY = this.level;
         SimpleGame.shakeMode = 1;
      }

   }
}
