/*
 * Plays a timed scene. update advances time one tick per call while the scene is active and no
 * bubble is showing, firing each cue whose start time equals the tick. At the end it releases or
 * restores the map and sends the owner to game state 2. paint clears the screen to black and takes
 * the first camera zone active at the current time. Inside a centred clip window, it draws either
 * the zone list's map or its three sprite layers, offset by the zone's camera point.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Stage implements Screen {

    public int sceneKind;
    public SimpleGame owner;
    public PathSprite[] sprites;
    public PathSprite[] middleLayer;
    public PathSprite[] bottomLayer;
    public PathSprite[] topLayer;
    public Action[] cues;
    public ObjectList cameraZones;
    public Layout map;
    public int duration;
    public int time;
    public boolean ownMap;
    public boolean active;

    public Stage(SimpleGame game) {
        owner = game;
    }

    public final void load() {
    }

    public final void paint(Graphics g) {
        g.setColor(0xff000000);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        if (cameraZones != null) {
            int x, y, w, h;
            Zone zone = null;
            ObjectList sec = cameraZones;
            int time = this.time;
            int i;
            // Zone times are inclusive at both ends and the first match wins. With no match,
            // nothing beyond the black fill is drawn.
            for (i = 0; i < sec.entries.length; i++) {
                if (sec.entries[i].startTime <= time && sec.entries[i].endTime >= time) {
                    zone = sec.entries[i];
                    break;
                }
            }

            if (zone != null) {
                // Zone sizes are screen percentages: width 50 on a 240-pixel screen gives a
                // 120-pixel window clipped from x = 60.
                w = (zone.width * GameData.screenWidth) / 100;
                h = (zone.height * GameData.screenHeight) / 100;

                Point p;
                if ((p = zone.cameraAt(time)) != null) {
                    // Shifting the camera point up and left by half the window puts it at the
                    // window's centre; a 120-pixel width subtracts 60.
                    x = -(w) >> 1;
                    y = -(h) >> 1;
                    p.x += x;
                    p.y += y;

                    g.setClip((GameData.screenWidth - w) >> 1, (GameData.screenHeight - h) >> 1, w, h);
                 
                    // The map and stage used here come from the zone list, not from this stage's
                    // own fields.
                    if (sec.stage.sceneKind == 1) {
                        sec.map.resetScroll();
                        sec.map.redraw = true;
                        sec.map.markDirty();
                        sec.map.viewX = p.x;
                        sec.map.viewY = p.y;
                        sec.map.paint(g, 0, 0, false);
                        return;
                    }

                    Stage scene = sec.stage;
                    // Layers are drawn bottom, middle, then top, so later layers overdraw earlier
                    // ones.
                    for (i = 0; i < scene.bottomLayer.length; i++) {
                        scene.bottomLayer[i].paint(g, p.x, p.y);
                    }
                    for (i = 0; i < scene.middleLayer.length; i++) {
                        scene.middleLayer[i].paint(g, p.x, p.y);
                    }
                    for (i = 0; i < scene.topLayer.length; i++) {
                        scene.topLayer[i].paint(g, p.x, p.y);
                    }

                    return;
                }

            }
        }
    }

    public final void release() {
        if (cues != null) {
            for (int i = 0; i < cues.length; i++) {
                cues[i] = null;
            }

            cues = null;
        }
        ObjectList container = cameraZones;
        for (int i = 0; i < container.entries.length; i++) {
            container.entries[i] = null;
        }
        container.entries = null;
        cameraZones = null;
    }

    public final void update() {
        if (!active || GameData.bubbleShowing) {
            return;
        }
        if (cues != null) {
            for (int i = 0; i < cues.length; i++) {
                // Cues fire only when their start time equals the tick. Since time only grows,
                // each cue fires at most once per pass.
                if (cues[i].startTime == time) {
                    cues[i].update();
                }
            }
        }
        // The final tick also runs cues. With duration 3, ticks 0 to 3 are processed, and the
        // scene ends on the call that sees time 3.
        if (time < duration) {
            time++;
            return;
        }
      
        active = false;
        // A scene with its own map unloads it and switches state with argument 0. Otherwise, a
        // scene of kind 1 hands its three layers back to the shared map, and the switch uses -1.
        if (ownMap) {
            map.unload();
            map = null;
            System.gc();
            owner.setGameState(2, 0);
        } else {
            if (sceneKind == 1) {
                map.clear();
                map.setLayer(bottomLayer, 0);
                map.setLayer(middleLayer, 1);
                map.setLayer(topLayer, 2);
                map = null;
                System.gc();
            }
            owner.setGameState(2, -1);
        }
        Settings.tickMillis = 100;
        return;
    }

    public final void read(DataInputStream in) {
    }

    public final void write(RecordStorage out) {
    }
}
