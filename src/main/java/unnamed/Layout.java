package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The map: its cell grid, actors, events, draw layers and camera. */
public final class Layout {
    public static int cellSize = 16;
    public static int tileSize = cellSize;

    /** Every character on the map, chained by Character.next; an actor's id is its type. */
    public static final class Actors implements ActorVisitor {
        public Character head;

        public final Character get(int id) {
            for (Character actor = head; actor != null; actor = actor.next) {
                if (actor.actorType == id) {
                    return actor;
                }
            }
            return null;
        }

        public final void visit(Character actor) {
            actor.next = head;
            head = actor;
        }
    }

    private Controller controller;
    public Actors actors = new Actors();
    public Vector events = new Vector();
    public int cols;
    public int rows;
    public int[][] collision = new int[0][0];
    private ImageTile[][] tiles = new ImageTile[0][0];
    private String[] tileNames = new String[0];
    public int viewX;
    public int viewY;
    public int worldWidth;
    public int worldHeight;
    /** The focus actor (GameData.focusActorId) moved: the camera follows it. */
    public boolean dirty;
    public boolean redraw;
    /** Script camera focus on the focus actor, until a script scroll. */
    public boolean scrolled;
    public boolean blocked;
    private boolean unsorted;
    public String mapName = "";
    public String fileName = "";
    public String encounterKey = "";
    public AnimatedSprite[] sprites = new AnimatedSprite[0];
    public MapItem[] items = new MapItem[0];
    public Chest[] boxes = new Chest[0];
    private Vector[] layers = {new Vector(), new Vector(), new Vector()};
    private Sprite[] drawOrder = new Sprite[0];

    public Layout(Controller controller) {
        this.controller = controller;
    }

    /** Script coordinates are cell corners; half of this is added to reach a cell centre. */
    public static int getWidth() {
        return cellSize;
    }

    public static int getHeight() {
        return cellSize;
    }

    /**
     * Reads "/" + file (".map" added when missing), big-endian: UTF display name, UTF encounter key
     * (the MonsRefresh name); short cols, short rows; byte n, n UTF tile images; cols * rows bytes
     * of tile index (-1 none) and cols * rows bytes of collision (0 free), row by row; byte n
     * decorations {UTF sheet, byte action, short x, short y, byte layer 0-2}; byte n items {UTF
     * image, short x, short y}; byte n characters {short type, short col, short row, byte facing,
     * byte move mode}; byte n chests {byte Box.bin index}; UTF entry script ("" none), run when
     * the map is entered. A scene-only map stops after the items. Entering the world puts the
     * party at (x, y) plus half a cell and shows the map.
     */
    public final void loadMap(String file, int x, int y, boolean sceneOnly, boolean enterWorld) {
        if (!file.endsWith(".map")) {
            file = file + ".map";
        }
        fileName = file;
        dropImages();
        DataInputStream in = Util.openStream("/" + file);
        try {
            mapName = in.readUTF();
            encounterKey = in.readUTF();
            cols = in.readShort();
            rows = in.readShort();
            worldWidth = cols * cellSize;
            worldHeight = rows * cellSize;
            tileNames = new String[in.readByte()];
            for (int i = 0; i < tileNames.length; i++) {
                tileNames[i] = in.readUTF();
            }
            tiles = new ImageTile[rows][cols];
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    tiles[row][col] = new ImageTile(null, in.readByte());
                }
            }
            collision = new int[rows][cols];
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    collision[row][col] = in.readByte();
                }
            }
            for (int i = 0; i < layers.length; i++) {
                layers[i].removeAllElements();
            }
            sprites = new AnimatedSprite[in.readByte()];
            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = new AnimatedSprite(in.readUTF(), in.readByte(), -1);
                sprites[i].setPosition(in.readShort(), in.readShort());
                layers[in.readByte()].addElement(sprites[i]);
            }
            items = new MapItem[in.readByte()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new MapItem(this);
                items[i].name = in.readUTF();
                items[i].x = in.readShort();
                items[i].y = in.readShort();
                items[i].visible = true;
            }
            actors.head = null;
            setImages(true);
            events.removeAllElements();
            if (!sceneOnly) {
                if (enterWorld) {
                    controller.forEachActor(actors);
                }
                int count = in.readByte();
                for (int i = 0; i < count; i++) {
                    Character actor = new Character(in.readShort(), null, controller.pathFinder, this);
                    actor.setPosition(in.readShort() * cellSize + (cellSize >> 1), in.readShort() * cellSize + (cellSize >> 1));
                    actor.setFacing(in.readByte());
                    actor.setMoveMode(in.readByte());
                    actors.visit(actor);
                }
                boxes = new Chest[in.readByte()];
                for (int i = 0; i < boxes.length; i++) {
                    boxes[i] = GameData.boxes[in.readByte()];
                    boxes[i].setPosition(boxes[i].x * cellSize + (cellSize >> 1), boxes[i].y * cellSize + (cellSize >> 1));
                    boxes[i].reloadImages();
                    actors.visit(boxes[i]);
                }
                String script = in.readUTF();
                if (enterWorld) {
                    controller.setAllPositions(x + (cellSize >> 1), y + (cellSize >> 1));
                    controller.game.setGameState(2, -1);
                }
                if (!script.equals("")) {
                    Placement.register(Placement.load("/" + script, null, true));
                }
            }
            in.close();
        } catch (IOException e) {
            if (Settings.debug) {
                System.out.println("map read err : " + e);
            }
        }
        unsorted = true;
    }

    public final void write(RecordStorage out) {
        out.writeString(fileName);
        out.writeInt(controller.getMainHero().x);
        out.writeInt(controller.getMainHero().y);
    }

    public final void read(DataInputStream in) throws IOException {
        String file = in.readUTF();
        int x = in.readInt();
        int y = in.readInt();
        loadMap(file, 0, 0, false, true);
        controller.setAllPositions(x, y);
    }

    public final boolean isWalkable(Character who, int col, int row) {
        if (col < 0 || row < 0 || col >= cols || row >= rows || collision[row][col] != 0) {
            return false;
        }
        for (Character actor = actors.head; actor != null; actor = actor.next) {
            if (actor != who && actor.visible && actor.cellX == col && actor.cellY == row) {
                return false;
            }
        }
        return true;
    }

    public final void markDirty() {
        unsorted = true;
    }

    /** Centres the view on a point, kept inside the map. */
    public final void scrollTo(int x, int y) {
        viewX = Math.max(0, Math.min(x - (GameData.screenWidth >> 1), worldWidth - GameData.screenWidth));
        viewY = Math.max(0, Math.min(y - (GameData.screenHeight >> 1), worldHeight - GameData.screenHeight));
    }

    /** Without a pending script scroll the camera follows the focus actor when it moved. */
    public final void resetScroll() {
        if (dirty || scrolled) {
            Character focus = actors.get(GameData.focusActorId);
            if (focus != null) {
                scrollTo(focus.x, focus.y);
            }
            dirty = false;
        }
    }

    public final void addSprite(AnimatedSprite sprite, int depth) {
        layers[depth].addElement(sprite);
        unsorted = true;
    }

    public final void setLayer(PathSprite[] layer, int depth) {
        for (int i = 0; i < layer.length; i++) {
            layers[depth].addElement(layer[i]);
        }
        unsorted = true;
    }

    /** Takes off the sprites a cut-scene put on the map. */
    public final void clear() {
        for (int i = 0; i < layers.length; i++) {
            for (int j = layers[i].size() - 1; j >= 0; j--) {
                if (layers[i].elementAt(j) instanceof PathSprite) {
                    layers[i].removeElementAt(j);
                }
            }
        }
        unsorted = true;
    }

    /** Draws the ground, the items, layer 0, layer 1 with the actors by depth, then layer 2. */
    public final void paint(Graphics g, int x, int y, boolean withActors) {
        int left = viewX - x;
        int top = viewY - y;
        int firstCol = Math.max(0, viewX / cellSize);
        int firstRow = Math.max(0, viewY / cellSize);
        for (int row = firstRow; row < rows && row * cellSize < viewY + GameData.screenHeight; row++) {
            for (int col = firstCol; col < cols && col * cellSize < viewX + GameData.screenWidth; col++) {
                tiles[row][col].draw(g, col * cellSize - left, row * cellSize - top);
            }
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].visible && items[i].image != null) {
                g.drawImage(items[i].image, items[i].x - left, items[i].y - top, 20);
            }
        }
        paintLayer(g, layers[0], left, top);
        if (unsorted) {
            sortDrawOrder();
        }
        for (int i = 0; i < drawOrder.length; i++) {
            if (withActors || !(drawOrder[i] instanceof Character)) {
                drawOrder[i].paint(g, left, top);
            }
        }
        paintLayer(g, layers[2], left, top);
    }

    private static void paintLayer(Graphics g, Vector layer, int left, int top) {
        for (int i = 0; i < layer.size(); i++) {
            ((Sprite) layer.elementAt(i)).paint(g, left, top);
        }
    }

    private void sortDrawOrder() {
        Vector order = new Vector();
        for (Character actor = actors.head; actor != null; actor = actor.next) {
            order.addElement(actor);
        }
        for (int i = 0; i < layers[1].size(); i++) {
            order.addElement(layers[1].elementAt(i));
        }
        drawOrder = new Sprite[order.size()];
        order.copyInto(drawOrder);
        for (int i = 1; i < drawOrder.length; i++) {
            Sprite sprite = drawOrder[i];
            int j = i - 1;
            for (; j >= 0 && drawOrder[j].getBottom() > sprite.getBottom(); j--) {
                drawOrder[j + 1] = drawOrder[j];
            }
            drawOrder[j + 1] = sprite;
        }
        unsorted = false;
    }

    /** Drops the images of the map and everything on it. */
    public final void dropImages() {
        setImages(false);
    }

    /** Loads again what dropImages() dropped. */
    public final void reloadImages() {
        setImages(true);
    }

    private void setImages(boolean load) {
        for (int i = 0; i < layers.length; i++) {
            for (int j = 0; j < layers[i].size(); j++) {
                if (load) {
                    ((Sprite) layers[i].elementAt(j)).reloadImages();
                } else {
                    ((Sprite) layers[i].elementAt(j)).dropImages();
                }
            }
        }
        for (Character actor = actors.head; actor != null; actor = actor.next) {
            if (load) {
                actor.reloadImages();
            } else {
                actor.dropImages();
            }
        }
        Image[] images = new Image[tileNames.length];
        for (int i = 0; load && i < images.length; i++) {
            images[i] = Util.loadImage("/" + tileNames[i]);
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                ImageTile tile = tiles[row][col];
                tile.image = tile.index < 0 ? null : images[tile.index];
            }
        }
        for (int i = 0; i < items.length; i++) {
            items[i].image = load ? Util.loadImage("/" + items[i].name) : null;
        }
    }

    /** Discards a map that only a cut-scene used. */
    public final void unload() {
        dropImages();
        for (int i = 0; i < layers.length; i++) {
            layers[i].removeAllElements();
        }
        actors.head = null;
        events.removeAllElements();
    }
}
