/*
 * Shared data lives in two static tables keyed by path: sheets holds the loaded data and users its
 * player count. The constructor loads or reuses the data and adds one; release subtracts one and
 * unloads at zero. Each player plays by a tick counter: setAction restarts or advances it,
 * getCurrentFrame maps the tick through the action's WeightedTable, and frameEvent tells whether
 * the shown frame changed.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one action of a sprite sheet. Players of the same path share one loaded SpriteSheetData,
 * which is unloaded when its last player is released. Selecting the action that already runs
 * advances it by one tick, so the per-frame drawing sites select right before they draw.
 */
public final class SpriteSheet {
    private static Hashtable sheets = new Hashtable();
    private static Hashtable users = new Hashtable();
    private SpriteSheetData sheet;
    /**
     * -1 means no action chosen yet; frame lookups then use action 0.
     */
    private int action = -1;
    /**
     * Number of plays before the action finishes; 0 or less never finishes.
     */
    private int loops;
    private int tick;
    private boolean released;
    private boolean frameEvent;
    private Frame shownFrame;

    public SpriteSheet(String path) {
        sheet = (SpriteSheetData) sheets.get(path);
        if (sheet == null) {
            sheet = new SpriteSheetData(path, Settings.usePng);
            sheets.put(path, sheet);
        }
        Integer count = (Integer) users.get(path);
        // The first user stores 1; later users add one to the boxed count.
        users.put(path, new Integer(count == null ? 1 : count.intValue() + 1));
        sheet.addObserver(this);
    }

    public SpriteSheet(SpriteSheet previous, String path) {
        // The old player is released before the lookup, so switching a path's only player to the
        // same path unloads the sheet and loads it again.
        this(releaseThen(previous, path));
    }

    private static String releaseThen(SpriteSheet previous, String path) {
        if (previous != null) {
            previous.release();
        }
        return path;
    }

    public final Frame getFrame(int index) {
        return sheet.frames[index];
    }

    public final WeightedTable getAction(int index) {
        return sheet.actions[index];
    }

    /** The number of actions in the sheet. */
    public final int getIndex() {
        return sheet.actions.length;
    }

    public final void setAction(int action, int loops) {
        // A new action restarts at tick 0 and always reports a frame event, so its first frame
        // counts as changed.
        if (action != this.action) {
            this.action = action;
            this.loops = loops;
            tick = 0;
            shownFrame = getCurrentFrame();
            frameEvent = true;
        } else {
            animate();
        }
    }

    public final void animate() {
        tick++;
        Frame frame = getCurrentFrame();
        // True only when the tick moved into a different frame object.
        frameEvent = frame != shownFrame;
        shownFrame = frame;
    }

    public final void reset() {
        tick = 0;
        shownFrame = getCurrentFrame();
        frameEvent = true;
    }

    public final boolean hasFrameEvent() {
        return frameEvent;
    }

    private int totalDuration() {
        // Durations are summed into an int; action -1 uses action 0.
        short[] weights = sheet.actions[action < 0 ? 0 : action].durations;
        int total = 0;
        for (int i = 0; i < weights.length; i++) {
            total += weights[i];
        }
        return total;
    }

    public final boolean isFinished() {
        // Compares elapsed time with plays times the summed durations; durations 100 and 100,
        // loops 2 and tickMillis 50 finish from tick 8. Released players always count as finished.
        return released || loops > 0 && tick * Settings.tickMillis >= loops * totalDuration();
    }

    public final Frame getCurrentFrame() {
        WeightedTable current = sheet.actions[action < 0 ? 0 : action];
        // A finished action holds its last frame.
        if (isFinished()) {
            return current.frames[current.frames.length - 1];
        }
        return current.frameAt(tick);
    }

    public final void draw(Graphics g, int x, int y) {
        getCurrentFrame().paint(g, x, y);
    }

    public final void release() {
        // A second release is ignored, so each player lowers the user count once.
        if (released) {
            return;
        }
        released = true;
        sheet.removeObserver(this);
        int count = ((Integer) users.get(sheet.path)).intValue() - 1;
        // At zero both table entries go and the images are unloaded; a later constructor for this
        // path reads the file again.
        if (count == 0) {
            users.remove(sheet.path);
            sheets.remove(sheet.path);
            sheet.unloadImages();
        } else {
            users.put(sheet.path, new Integer(count));
        }
    }
}
