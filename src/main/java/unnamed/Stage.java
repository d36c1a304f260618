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

    public Stage(SimpleGame x) {
        owner = x;
    }

    public final void load() {
    }

    public final void paint(Graphics g) {
        Graphics gfx = g;
        gfx.setColor(0xff000000);
        gfx.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        if (section != null) {
            int x, y, w, h;
            Zone f = null;
            ObjectList sec = section;
            int delay = this.delay;
            int i;
            for (i = 0; i < sec.entries.length; i++) {
                if (sec.entries[i].left <= delay && sec.entries[i].top >= delay) {
                    f = sec.entries[i];
                    break;
                }
            }

            if (f != null) {
                w = (f.width * GameData.screenWidth) / 100;
                h = (f.height * GameData.screenHeight) / 100;

                Point p;
                if ((p = f.createEntity(delay)) != null) {
                    x = -(w) >> 1;
                    y = -(h) >> 1;
                    p.x += x;
                    p.y += y;

                    gfx.setClip((GameData.screenWidth - w) >> 1, (GameData.screenHeight - h) >> 1, w, h);
                 
                    if (sec.scenario.phase == 1) {
                        sec.stage.resetScroll();
                        sec.stage.redraw = true;
                        sec.stage.markDirty();
                        sec.stage.viewX = p.x;
                        sec.stage.viewY = p.y;
                        sec.stage.paint(gfx, 0, 0, false);
                        return;
                    }

                    Stage tmp = sec.scenario;
                    for (i = 0; i < tmp.layerC.length; i++) {
                        tmp.layerC[i].paint(gfx, p.x, p.y);
                    }
                    for (i = 0; i < tmp.layerB.length; i++) {
                        tmp.layerB[i].paint(gfx, p.x, p.y);
                    }
                    for (i = 0; i < tmp.layerD.length; i++) {
                        tmp.layerD[i].paint(gfx, p.x, p.y);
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
        if (!active || GameData.musicOn) {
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
        Stage tmp = this;
        if (tmp.finished) {
            Layout lev = tmp.map;
            lev.unload();
            tmp.map = null;
            System.gc();
            tmp.owner.setGameState(2, 0);
        } else {
            if (tmp.phase == 1) {
                Layout l;
                (l = tmp.map).clear();
                l.setLayer(tmp.layerC, 0);
                l.setLayer(tmp.layerB, 1);
                l.setLayer(tmp.layerD, 2);
                tmp.map = null;
                System.gc();
            }
            tmp.owner.setGameState(2, -1);
        }
        Settings.fontSize = 100;
        return;
    }

    public final void read(DataInputStream in) {
    }

    public final void handleEvent(RecordStorage i) {
    }
}
