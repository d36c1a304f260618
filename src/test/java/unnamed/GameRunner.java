package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

import cat.platform.j2me.MainLet;

/** Runs the MIDlet headless in MicroEmulator, one game per test JVM, and plays it by keys. */
final class GameRunner {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;
    static SimpleGame game;
    static GameCanvas canvas;
    static final Vector requests = new Vector();
    static boolean destroyed;
    private static int scripts;

    private GameRunner() {
    }

    static void start() throws Exception {
        if (game != null) {
            return;
        }
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320",
                "cat.platform.j2me.MainLet"});
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        requests.addElement(args[0]);
                        return Boolean.FALSE;
                    }
                    if (method.getName().equals("notifyDestroyed")) {
                        destroyed = true;
                    }
                    return method.invoke(emulator, args);
                }));
        waitUntil(() -> SimpleGame.instance != null && Display.getDisplay(MainLet.instance).getCurrent() != null, 10000);
        game = SimpleGame.instance;
        canvas = (GameCanvas) Display.getDisplay(MainLet.instance).getCurrent();
    }

    /** Starts the game and answers the sound question with right soft: the title menu shows. */
    static void toTitle() throws Exception {
        start();
        if (state() != game.menuState) {
            waitUntil(() -> Boolean.TRUE.equals(get(SplashScreen.class, state(), "ready")), 10000);
            press(RIGHT_SOFT);
        }
        waitUntil(() -> state() == game.menuState && game.menuState.state != 0, 15000);
    }

    /** From the title menu, New game: the init script puts the hero on the first map. */
    static void newGame() throws Exception {
        toTitle();
        game.menuState.state = 2;
        press(FIRE);
        waitUntil(() -> state() == game.worldState && GameData.scriptsIdle, 5000);
    }

    /**
     * Closes dialogues, menus and messages until the map runs with no script. A script that ends
     * leaves scriptsIdle down for one frame, so the game must still be busy a frame later before 5 is
     * pressed: a press on a quiet map would talk to the actor faced again.
     */
    static void settle() {
        waitFrames(2);
        for (int i = 0; i < 40 && busy(); i++) {
            waitFrames(1);
            if (busy()) {
                press(FIRE);
            }
        }
        assertTrue(GameData.scriptsIdle);
    }

    private static boolean busy() {
        return GameData.bubbleShowing || GameData.choiceShowing || GameData.toastShowing || GameData.toastQueue.size() > 0 || !GameData.scriptsIdle;
    }

    /** A script line: command, strings joined by '|' (or null), ints. */
    static Object[] line(int command, String strings, int... ints) {
        return new Object[] {Integer.valueOf(command), strings == null ? new String[0] : strings.split("\\|", -1), ints};
    }

    /** Hands a script to the map as an auto-run event (type 1); it runs a line a frame, so it may wait on keys. */
    static Scope run(Object[]... lines) {
        Scope scope = new Scope(null);
        scope.lineCount = lines.length + 1;
        scope.commands = new short[scope.lineCount];
        scope.stringArgs = new String[scope.lineCount][];
        scope.intArgs = new int[scope.lineCount][];
        for (int i = 0; i <= lines.length; i++) {
            Object[] l = i < lines.length ? lines[i] : line(52, null);
            scope.commands[i] = ((Integer) l[0]).shortValue();
            scope.stringArgs[i] = (String[]) l[1];
            scope.intArgs[i] = (int[]) l[2];
        }
        scope.loop = false;
        String name = "/test" + (++scripts);
        ((Hashtable) GameRunner.get(Placement.class, null, "scriptCache")).put(name + ".sc", scope);
        ScriptEvent event = new ScriptEvent(false, GameRunner.hero());
        event.script = name;
        event.triggerType = 1;
        GameRunner.game.worldState.layout.events.addElement(event);
        GameRunner.waitUntil(() -> Placement.scripts.contains(scope) || !scope.running && scope.pc > 0, 3000);
        return scope;
    }

    /** Waits until no message is shown or queued. */
    static void settle0() {
        waitUntil(() -> !GameData.toastShowing && GameData.toastQueue.isEmpty(), 10000);
    }

    static Character hero() {
        return game.worldState.getMainHero();
    }

    /** Puts the hero on the centre of a cell, facing 0 down, 1 up, 2 left, 3 right. */
    static void place(int col, int row, int facing) {
        Character hero = hero();
        hero.dx = 0;
        hero.dy = 0;
        hero.setPosition(col * Layout.cellSize + (Layout.cellSize >> 1), row * Layout.cellSize + (Layout.cellSize >> 1));
        hero.setFacing(facing);
        waitFrames(2);
    }

    /** The colour shown at a screen point, drawn by the game into an offscreen image. */
    static int pixel(int x, int y) {
        Image screen = Image.createImage(GameData.screenWidth, GameData.screenHeight);
        game.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static long frames() {
        return ((Long) get(GameCanvas.class, null, "elapsedMillis")).longValue() / 1000L;
    }

    static void waitFrames(int n) {
        long end = frames() + n;
        waitUntil(() -> frames() >= end, 5000L + 200L * n);
    }

    static void waitUntil(BooleanSupplier condition, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Presses a key for two frames, as a player's tap. */
    static void press(int key) {
        hold(key, 2);
    }

    /**
     * Holds a key for some frames. The key goes down a little after a frame starts, while the loop
     * sleeps: a screen that consumes its key at the end of its update would lose a key pressed in the
     * middle of it, as a player's would be.
     */
    static void hold(int key, int frames) {
        long frame = frames();
        waitUntil(() -> frames() > frame, 5000);
        try {
            Thread.sleep(Settings.tickMillis / 3);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        canvas.keyPressed(key);
        waitFrames(frames);
        canvas.keyReleased(key);
        waitFrames(1);
    }

    static Screen state() {
        return (Screen) get(SimpleGame.class, game, "currentState");
    }

    static Object get(Class type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
