package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Stage implements Screen {

    public int phase;
    public SimpleGame owner;
    public PathSprite[] layerA;
    public PathSprite[] layerB;
    public PathSprite[] layerC;
    public PathSprite[] layerD;
    public Action[] effects;
    public ObjectList section;
    public Layout map;
    public int delayLimit;
    public int delay;
    public boolean finished;
    public boolean active;

    public Stage(SimpleGame game) {
        owner = game;
    }

    public final void load() {
    }

    public final void paint(Graphics g) {
        g.setColor(0xff000000);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        if (section != null) {
            int x, y, w, h;
            Zone zone = null;
            ObjectList sec = section;
            int delay = this.delay;
            int i;
            for (i = 0; i < sec.entries.length; i++) {
                if (sec.entries[i].startTime <= delay && sec.entries[i].endTime >= delay) {
                    zone = sec.entries[i];
                    break;
                }
            }

            if (zone != null) {
                w = (zone.width * GameData.screenWidth) / 100;
                h = (zone.height * GameData.screenHeight) / 100;

                Point p;
                if ((p = zone.cameraAt(delay)) != null) {
                    x = -(w) >> 1;
                    y = -(h) >> 1;
                    p.x += x;
                    p.y += y;

                    g.setClip((GameData.screenWidth - w) >> 1, (GameData.screenHeight - h) >> 1, w, h);
                 
                    if (sec.stage.phase == 1) {
                        sec.map.resetScroll();
                        sec.map.redraw = true;
                        sec.map.markDirty();
                        sec.map.viewX = p.x;
                        sec.map.viewY = p.y;
                        sec.map.paint(g, 0, 0, false);
                        return;
                    }

                    Stage scene = sec.stage;
                    for (i = 0; i < scene.layerC.length; i++) {
                        scene.layerC[i].paint(g, p.x, p.y);
                    }
                    for (i = 0; i < scene.layerB.length; i++) {
                        scene.layerB[i].paint(g, p.x, p.y);
                    }
                    for (i = 0; i < scene.layerD.length; i++) {
                        scene.layerD[i].paint(g, p.x, p.y);
                    }

                    return;
                }

            }
        }
    }

    public final void release() {
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                effects[i] = null;
            }

            effects = null;
        }
        ObjectList container = section;
        for (int i = 0; i < container.entries.length; i++) {
            container.entries[i] = null;
        }
        container.entries = null;
        section = null;
    }

    public final void update() {
        if (!active || GameData.bubbleShowing) {
            return;
        }
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i].startDelay == delay) {
                    effects[i].update();
                }
            }
        }
        if (delay < delayLimit) {
            delay++;
            return;
        }
      
        active = false;
        if (finished) {
            map.unload();
            map = null;
            System.gc();
            owner.setGameState(2, 0);
        } else {
            if (phase == 1) {
                map.clear();
                map.setLayer(layerC, 0);
                map.setLayer(layerB, 1);
                map.setLayer(layerD, 2);
                map = null;
                System.gc();
            }
            owner.setGameState(2, -1);
        }
        Settings.fontSize = 100;
        return;
    }

    public final void read(DataInputStream in) {
    }

    public final void write(RecordStorage out) {
    }
}
