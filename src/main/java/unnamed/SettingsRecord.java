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

   public final void readFrom(DataInputStream stream) throws IOException {
      super.readFrom(stream);
      this.posX = stream.readInt();
      this.posY = stream.readInt();
      this.state = stream.readInt();
      this.hasPosition = stream.readBoolean();
      this.hasLevel = stream.readBoolean();
      this.level = stream.readInt();
   }

   public final void update() {
      if (this.hasPosition) {
         SimpleGame.flashTimer = this.state;
         SimpleGame.flashColorA = this.posX;
         SimpleGame.flashColorB = this.posY;
      }

      if (this.hasLevel) {
         SimpleGame.shakeTimer = this.level;
         SimpleGame.shakeMode = 1;
      }

   }
}
