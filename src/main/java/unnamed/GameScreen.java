/*
 * Base for scenes that draw through render and keep keyboard state in statics shared by every
 * instance. The constructor copies the screen size into the canvas size, and paint clips to a
 * fixed 360 by 360 area before delegating. A key press either goes to GameData.capturedKey while a
 * key is awaited, or is recorded in pressedKeys without duplicates and as a set bit in keyMask. A
 * release clears that bit and makes the most recently pressed key that is still held the current
 * one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen implements Scene {
   private static int keyMask = 0;
   public static Vector pressedKeys = new Vector();

   public GameScreen() {
      GameData.canvasWidth = GameData.screenWidth;
      GameData.canvasHeight = GameData.screenHeight;
   }

   public final void paint(Graphics graphics) {
      graphics.setClip(0, 0, 360, 360);
      this.render(graphics);
   }

   public abstract void render(Graphics graphics);

   // maps a key code to its bit in the key mask
   private static int keyBit(int key) {
      switch(key) {
      case -7:
         return 131072;
      case -6:
         return 262144;
      case -5:
         return 65536;
      case -4:
         return 32768;
      case -3:
         return 16384;
      case -2:
         return 8192;
      case -1:
         return 4096;
      case 35:
         return 2048;
      case 42:
         return 1024;
      case 48:
         return 1;
      case 49:
         return 2;
      case 50:
         return 4;
      case 51:
         return 8;
      case 52:
         return 16;
      case 53:
         return 32;
      case 54:
         return 64;
      case 55:
         return 128;
      case 56:
         return 256;
      case 57:
         return 512;
      default:
         // Every unmapped code shares this one bit, so releasing any unmapped key clears it even
         // while another unmapped key is still down.
         return 524288;
      }
   }

   public void keyPressed(int key) {
      key = GameData.normalizeKey(key);
      // While capturing, the press is not added to pressedKeys or keyMask, but the later release
      // still runs the normal release path.
      if (GameData.waitingForKey) {
         GameData.capturedKey = key;
      } else {
         Integer keyInt = new Integer(key);
         if (!pressedKeys.contains(keyInt)) {
            pressedKeys.addElement(keyInt);
         }

         GameData.currentKey = key;
         keyMask |= keyBit(key);
      }
   }

   public void keyReleased(int key) {
      key = GameData.normalizeKey(key);
      keyMask &= ~keyBit(key);
      pressedKeys.removeElement(new Integer(key));
      if (!pressedKeys.isEmpty()) {
         // Pressing A then B and releasing B makes A current again, because later presses are
         // appended to the end.
         GameData.currentKey = (Integer)pressedKeys.lastElement();
      } else {
         clearKeys();
      }
   }

   /**
    * Resets the list and the current key but leaves keyMask untouched.
    */
   public static void clearKeys() {
      pressedKeys.removeAllElements();
      GameData.currentKey = 0;
   }
}
