/*
 * Tests SpriteSheet animation players and FramePart drawing, reading private fields through
 * GameRunner.get. One test checks that players built on the same path share one loaded sheet
 * object. That object stays alive while any player still holds it, and a new one is loaded once
 * every holder has called release. Another test steps actions through setAction and animate,
 * counting 100 / Settings.tickMillis ticks per 100 ms step. The last test feeds a hand-built byte
 * record into FramePart.read and samples one painted pixel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteSheetTest {
    /**
     * Reads the private sheet field, so assertSame can compare the identity of the shared sheet.
     */
    private static Object sheetOf(SpriteSheet player) {
        return GameRunner.get(SpriteSheet.class, player, "sheet");
    }

    @Test
    public void playersOfOnePathShareTheSheetUntilTheLastIsReleased() {
        SpriteSheet a = new SpriteSheet("/mon");
        SpriteSheet b = new SpriteSheet("/mon");
        assertSame(sheetOf(a), sheetOf(b));
        // Releasing a while b still holds the sheet must not unload it, so c receives the very
        // same object.
        a.release();
        SpriteSheet c = new SpriteSheet("/mon");
        assertSame(sheetOf(b), sheetOf(c));
        b.release();
        c.release();
        assertTrue(c.isFinished());
        // d is built only after all three players have released, so it must get a newly loaded
        // sheet.
        SpriteSheet d = new SpriteSheet(c, "/mon");
        assertNotSame("the last release unloads the sheet", sheetOf(c), sheetOf(d));
    }

    @Test
    public void selectingTheRunningActionAdvancesItUntilItHoldsItsLastFrame() {
        // three steps of 100 ms, the middle one with a kind-1 (hit) box; a tick is Settings.tickMillis ms
        SpriteSheet hit = new SpriteSheet("/TXgongji1");
        assertEquals(2, hit.getIndex());
        // The first setAction on a fresh player starts a step, which counts as a frame event.
        hit.setAction(0, 1);
        assertTrue(hit.hasFrameEvent());
        Frame first = hit.getCurrentFrame();
        // With a tickMillis of 20, for example, a step lasts 5 ticks, and the loop checks that the
        // remaining 4 calls keep the first frame with no event.
        int ticksPerStep = 100 / Settings.tickMillis;
        for (int i = 1; i < ticksPerStep; i++) {
            hit.setAction(0, 1);
            assertFalse(hit.hasFrameEvent());
            assertSame(first, hit.getCurrentFrame());
        }
        hit.setAction(0, 1);
        assertTrue("a new step is an event", hit.hasFrameEvent());
        assertEquals(1, hit.getCurrentFrame().getHitBox(0).kind);
        // These calls run through the second step and past the start of the third and last step,
        // so the player ends up finished.
        for (int i = 0; i < 2 * ticksPerStep; i++) {
            hit.setAction(0, 1);
        }
        assertTrue(hit.isFinished());
        Frame last = hit.getCurrentFrame();
        // Once finished, further setAction calls raise no event and keep the last frame.
        hit.setAction(0, 1);
        assertFalse(hit.hasFrameEvent());
        assertSame(last, hit.getCurrentFrame());

        hit.reset();
        assertFalse(hit.isFinished());
        assertSame(first, hit.getCurrentFrame());
        // A count of -1 loops the action without end, and animate alone advances it.
        hit.setAction(1, -1);
        for (int i = 0; i < 10 * ticksPerStep; i++) {
            hit.animate();
        }
        assertFalse("endless loops never finish", hit.isFinished());
        // release marks even an endless loop as finished.
        hit.release();
        assertTrue(hit.isFinished());
    }

    @Test
    public void shapeCornersAreMeasuredFromThePartsPlace() throws Exception {
        GameRunner.start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The record is a leading byte 5, an RGB int and four shorts, which give the offsets
        // (10,0) and (0,10) from the part's place.
        out.writeByte(5);
        out.writeInt(0xff0000);
        out.writeShort(10);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(10);
        FramePart triangle = new FramePart();
        triangle.read(0, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
        Image image = Image.createImage(40, 40);
        triangle.paint(image.getGraphics(), 20, 20, (byte) 0);
        int[] rgb = new int[1];
        // Painted at (20,20), the pixel at (22,22) lies (2,2) from the place, inside the shape
        // those offsets span with it.
        image.getRGB(rgb, 0, 1, 22, 22, 1, 1);
        // Masking drops the alpha byte that getRGB includes.
        assertEquals(0xff0000, rgb[0] & 0xffffff);
    }
}
