/*
 * Loads compiled story scripts from a binary resource format and runs them one command at a time
 * against the game, its layout and actors, and the shared GameData globals. load parses a file
 * into a Scope that holds command codes and per-line string and int arguments, and caches it by
 * path. register adds a Scope to the static active list and runs its first step, and runAll steps
 * every registered Scope once per call. step first checks a chain of wait conditions (timer, open
 * UI, wipe, animation, moving actor, pending map scroll), then runs the command at pc, increments
 * pc and, in loop mode, recurses to the next line. The constructor must run before register,
 * because register steps through the most recently created instance, whose value stack and focus
 * fields every running script shares.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * 负责在游戏运行时解释并执行剧情脚本的核心类。
 *
 * <p>该类维护正在运行的剧本（{@link Scope}）列表和已解析脚本的缓存，
 * 并把每一行脚本命令转换为对 {@link SimpleGame}、{@link Layout}
 * 以及屏幕上的 HUD 的实际操作。</p>
 *
 * <p><b>调用点：</b></p>
 * <ul>
 *   <li>{@link #load(String, Character, boolean)} – 解析脚本资源</li>
 *   <li>{@link #register(Scope)} – 注册一个新运行的脚本</li>
 *   <li>{@link #runAll()} – 让已注册的脚本各推进一步</li>
 * </ul>
 */
public final class Placement implements ScriptHost {
    /** 执行剧情的主游戏实例。 */
    private SimpleGame game;
    /** 活跃脚本列表。 */
    public static Vector scripts = new Vector();
    /** 由 push 命令压入、由 pop 和 return 命令取出的值栈。 */
    private Stack valueStack = new Stack();
    /** 按文件名缓存已解析的脚本。 */
    private static Hashtable scriptCache;
    /** 最近引用的角色；脚本会等待它停止移动。 */
    private Character focusSprite;
    /** 需要等待播放完成的动画。 */
    private SpriteSheet currentMedia;
    /** 需要等待其不再活动的舞台对象。 */
    private Stage activeStage;
    /** 最近创建的实例，供静态方法使用。 */
    private static Placement instance;

    /**
     * 构造函数：保存主游戏的引用。
     *
     * <p>构造中还确保默认的名字常量存在，因此任何未在
     * 编辑器中定义的脚本也总能得到一组可用的默认变量。</p>
     *
     * @param game 正在执行剧本的主游戏实例。
     */
    public Placement(SimpleGame game) {
        // The game reference is stored before defaults are seeded, and the instance is published
        // last. Static register calls step through this instance, so no script can be registered
        // until one Placement exists.
        this.game = game;
        initDefaults();
        // Each new Placement replaces the previous one for static callers, so later registrations
        // use this object's value stack and focus fields.
        instance = this;
    }

    static {
        // Both static collections start empty when the class loads, so load can fill and read the
        // cache before any Placement has been constructed.
        scripts = new Vector();
        scriptCache = new Hashtable();
    }

    /**
     * 从两张名字表中填充任何缺失的默认值，这样脚本在变量存在之前就能假设它们是存在的：
     * 未初始化的脚本变量默认为零。
     */
    public static void initDefaults() {
        int i;
        NamedValue nv;
        // A zero-valued NamedValue is added only for names that have no entry yet. Calling this
        // again, as every constructor does, keeps values the running game has already set. The
        // same rule applies to StatKeys.statKeys below.
        for (i = 0; i < ScriptNames.names.length; i++) {
            nv = GameHelper.getVariable(ScriptNames.names[i]);
            if (nv == null) {
                nv = new NamedValue(ScriptNames.names[i], 0);
                GameData.variables.put(ScriptNames.names[i], nv);
            }
        }
        for (i = 0; i < StatKeys.statKeys.length; i++) {
            nv = GameHelper.getVariable(StatKeys.statKeys[i]);
            if (nv == null) {
                nv = new NamedValue(StatKeys.statKeys[i], 0);
                GameData.variables.put(StatKeys.statKeys[i], nv);
            }
        }
    }

    /**
     * 将 Scope 添加到活跃脚本列表中，并立即执行一步。
     *
     * @param scope 预先加载的脚本，注册时 {@link Scope#running} 被置为 true。
     */
    public static void register(Scope scope) {
        // Duplicates are found with Vector.contains, so registering the same Scope twice leaves it
        // at its current pc and only logs. Because load returns the cached object for a path,
        // registering the same script path twice also reaches this branch.
        if (!scripts.contains(scope)) {
            // running is set before init and before the first step because step only removes a
            // Scope whose running is false. The immediate step lets the first line, or in loop
            // mode the first run of lines, take effect in the frame of registration.
            scope.running = true;
            scope.init();
            Placement.scripts.addElement(scope);
            instance.step(scope);
            // step clears scriptsIdle whenever it runs a live Scope. After this line scriptsIdle is true only
            // if the script already stopped during its first step, for example by reaching its
            // last line or running the stop command.
            GameData.scriptsIdle = !scope.running;
            return;
        }
        if (Settings.debug)
            System.out.println("script have been reg-ed already");
    }

    /**
     * Clearing affects only later load calls, which read and parse the file again. Scope objects
     * already returned or registered keep their parsed arrays.
     */
    public static void clearCache() {
        scriptCache.clear();
    }

    /**
     * 将二进制脚本文件（行数、每行的命令和参数、标签表以及两张变量表）
     * 解析为 {@link Scope} 对象，并按文件名缓存。
     *
     * @param path 脚本路径，缺少时补上 .sc 后缀。
     * @param owner 脚本所绑定的角色（无则为 null）。
     * @param loop 当 true 时，虚拟机在同一帧内连续执行后续行。
     * @return 加载好的 Scope；读取出错时返回已解析到的部分（可能为 null）。
     */
    public static Scope load(String path, Character owner, boolean loop) {
        Scope scope = null;
        int lineIndex;
        // The suffix is added before the cache lookup, so "intro" and "intro.sc" share one cache
        // entry.
        if (!path.endsWith(".sc")) {
            path = path + ".sc";
        }
        // On a cache hit the same Scope object is returned and the owner and loop arguments are
        // ignored. Every caller of one path therefore shares its pc, flags and variables.
        if (Placement.scriptCache.containsKey(path)) {
            return ((Scope) Placement.scriptCache.get(path));
        } else {
            System.out.println("-----------------------------------------------filename = " + path);
            try {
                scope = new Scope(owner);
                scope.loop = loop;
                if (Settings.debug)
                    System.out.println(path);
                // The stream is read in this order. First comes a short line count. Each line then
                // holds a short command code, an int string-argument count and an int int-argument
                // count (each present only when the per-command table says -1), the strings as
                // modified UTF-8, and the ints. After the lines come the label table and two
                // variable tables, each prefixed by a short count.
                final DataInputStream dis = Util.openStream(path);
                short lineCount = dis.readShort();
                scope.lineCount = lineCount;
                scope.commands = new short[lineCount];
                scope.intArgs = new int[lineCount][];
                scope.stringArgs = new String[lineCount][];
                int stringArgCount = 0;
                int intArgCount = 0;
                lineIndex = 0;
                for (; lineIndex < lineCount; lineIndex++) {
                    final short command = dis.readShort();
                    if (Settings.debug) {
                        System.out.println((new StringBuffer()).append("line=").append(lineIndex).append(" ").append(commandNames[command]).toString());
                    }
                    scope.commands[lineIndex] = command;
                    // Argument counts come from the static per-command tables indexed by the
                    // command code, so every code in the file must be a valid index into both
                    // tables.
                    stringArgCount = stringArgCounts[command];

                    intArgCount = intArgCounts[command];
                    if (Settings.debug) {
                        System.out.println((new StringBuffer()).append(" cmd var ").append(stringArgCount).append(" ").append(intArgCount).toString());
                    }
                    // -1 表示参数个数由文件给出
                    if (stringArgCount == -1)
                        stringArgCount = dis.readInt();
                    // Both counts are fixed before any argument is read, because the file stores
                    // the variable counts ahead of the values. For example, a command with table
                    // counts 1 and -1 next reads an int count such as 3, then one string, then
                    // three ints.
                    scope.stringArgs[lineIndex] = new String[stringArgCount];

                    if (intArgCount == -1)
                        intArgCount = dis.readInt();
                    scope.intArgs[lineIndex] = new int[intArgCount];
                    Placement.readLineArgs(scope, lineIndex, dis);
                }
                // Each label entry is a UTF name, a flag byte and a short line number. Entries are
                // keyed by name, so a repeated name keeps the last entry read.
                short labelCount = dis.readShort();
                for (int j = 0; j < labelCount; j++) {
                    final String label = dis.readUTF();
                    final byte flags = dis.readByte();
                    final short line = dis.readShort();
                    scope.labels.put(label, new Label(label, flags, line));
                }
                // Entries in the first variable table are published to GameData.variables as fresh
                // objects, replacing any global entry of the same name. They are also listed on
                // the Scope, and both places hold the same object, so a change through one is seen
                // through the other.
                int globalCount = dis.readShort();
                for (int j = 0; j < globalCount; j++) {
                    final String name = dis.readUTF();
                    final int value = dis.readInt();
                    NamedValue nv = new NamedValue(name, value);
                    GameData.variables.put(name, nv);
                    scope.variables.addElement(nv);
                }
                // The second table creates values that are listed only on the Scope and never
                // reach the global cache.
                int localCount = dis.readShort();
                for (int j = 0; j < localCount; j++) {
                    final String name = dis.readUTF();
                    final int value = dis.readInt();
                    NamedValue nv = new NamedValue(name, value);
                    scope.variables.addElement(nv);
                }
                dis.close();
                // The Scope is cached only after the whole file has been read. If reading fails,
                // the partly built Scope is returned uncached, so the next load of that path reads
                // the file again.
                Placement.scriptCache.put(path, scope);
                return scope;
            } catch (IOException ioexception) {
                return scope;
            }
        }
    }

    /**
     * Fills the arrays whose lengths load has just set, reading all strings before all ints to
     * match the file order. Nothing is read for a line whose two counts are zero.
     */
    private static void readLineArgs(Scope scope, int lineIndex, DataInputStream dis) throws IOException {
        for (int j = 0; j < scope.stringArgs[lineIndex].length; j++) {
            scope.stringArgs[lineIndex][j] = dis.readUTF();
            if (Settings.debug) {
                System.out.print((new StringBuffer()).append(scope.stringArgs[lineIndex][j]).append(" ").toString());
            }
        }
        for (int j = 0; j < scope.intArgs[lineIndex].length; j++) {
            scope.intArgs[lineIndex][j] = dis.readInt();
            if (Settings.debug) {
                System.out.print((new StringBuffer()).append(scope.intArgs[lineIndex][j]).append(" ").toString());
            }
        }
        if (Settings.debug) {
            System.out.println();
        }
    }

    /**
     * 让每个已注册的脚本向前推进一步。
     */
    public final void runAll() {
        // scriptsIdle is raised before the loop, and every step on a live Scope lowers it. After the
        // call it stays true only when no registered script was running.
        GameData.scriptsIdle = true;
        for (int r = 0; r < Placement.scripts.size(); r++) {
            Scope scope = (Scope) Placement.scripts.elementAt(r);
            step(scope);
            if (!Placement.scripts.contains(scope)) {
                r--;
            }
        }
    }

    /**
     * 执行脚本当前行的命令并推进程序计数器；若需等待（计时、对话、
     * 画面擦除、动画、角色移动或地图滚动），则直接返回。
     * 脚本已停止运行时将其从活跃列表中移除。
     *
     * @param scope 当前运行的脚本。
     */
    private void step(Scope scope) {
        // paramNum stays 0 and serves as the index of the first string argument in several
        // commands below.
        short paramNum = 0;
        if (scope.running) {
            GameData.scriptsIdle = false;
            if (scope.pc >= scope.lineCount - 1) {
                scope.running = false;
                if (Settings.debug)
                    System.out.println("\u811a\u672c\u7ed3\u675f");
                return;
            } else {
                scope.running = true;
                // The timer drops by Settings.tickMillis on each step and releases once it falls
                // below zero. For example, waitTime 100 with a decrement of 8 returns for twelve
                // steps, down to 4. On the thirteenth it reaches -4, clears timed and goes on to
                // the command.
                if (scope.timed) {// 倒计时
                    scope.waitTime -= Settings.tickMillis;
                    if (scope.waitTime >= 0)
                        return;
                    scope.timed = false;
                }
                // Unless the script is waitable (set together with loop by command 49), each gate
                // below returns without running a command, and the script retries on its next
                // step. choiceShowing and creditsShowing are raised by commands 15 and 11. Commands 16, 12 and 10
                // clear choiceShowing, creditsShowing and bubbleShowing.
                if (!scope.waitable) {
                    if (GameData.bubbleShowing || GameData.choiceShowing || GameData.creditsShowing) {
                        return;
                    }
                    if (GameData.scriptBattleActive) return;
                    if (SimpleGame.tutorialActive) return;

                    // The stage created by command 51 holds the script while it is active. Once
                    // inactive it is dropped, so later steps skip this check.
                    if (activeStage != null)
                        if (activeStage.active)
                            return;
                        else
                            activeStage = null;

                    // After command 72 sets a wipe target, the script waits until all four current
                    // wipe values match that target.
                    if (game.wipeTargetLeft != game.wipeLeft
                        || game.wipeTargetTop != game.wipeTop
                        || game.wipeTargetRight != game.wipeRight
                        || game.wipeTargetBottom != game.wipeBottom) {
                        return;
                    }

                    // When commands 38 and 59 are given their wait flag, they store the animation
                    // here. It holds the script until isDone reports true and is then dropped.
                    if (currentMedia != null)
                        if (!currentMedia.isFinished()) {
                            return;
                        } else
                            currentMedia = null;

                    // The last actor referenced by an actor command holds the script while it
                    // still has velocity or a path. Unlike the other gates this reference is never
                    // cleared here, so it is checked on every step until another command replaces
                    // it.
                    if (focusSprite != null)
                        if (focusSprite.dx != 0 ||
                            focusSprite.dy != 0 ||
                                focusSprite.hasPath())
                            return;
                    //地图滚动
                    if (((GameData.pendingScrollX != 0) || (GameData.pendingScrollY != 0)) && !GameData.customScrollSpeed) {
                        // pendingScrollX holds pending scroll that moves viewX, and pendingScrollY holds pending
                        // scroll that moves viewY. Each iteration moves a counter one unit toward
                        // zero and keeps the view between 0 and world size minus screen size. The
                        // counter is still consumed when the view is already at its limit. Without
                        // customScrollSpeed, up to 10 units drain per step, so pendingScrollX 25 takes three steps: 15,
                        // 5, 0.
                        Layout layout = game.worldState.layout;
                        for (int i = 0; i < 10; i++) {
                            if (GameData.pendingScrollX > 0) {
                                GameData.pendingScrollX--;
                                if (layout.viewX < (layout.worldWidth - GameData.screenWidth)) {
                                    layout.viewX++;
                                }
                            } else if (GameData.pendingScrollX < 0) {
                                GameData.pendingScrollX++;
                                if (layout.viewX > 0) {
                                    layout.viewX--;
                                }
                            }
                            if (GameData.pendingScrollY > 0) {
                                GameData.pendingScrollY--;
                                if (layout.viewY < (layout.worldHeight - GameData.screenHeight))
                                    layout.viewY++;
                            } else if (GameData.pendingScrollY < 0) {
                                GameData.pendingScrollY++;
                                if (layout.viewY > 0) {
                                    layout.viewY--;
                                }
                            }
                        }
                        // The step always returns after scrolling, so no command runs in a frame
                        // that moved the view. Commands resume only once both counters are zero.
                        layout.redraw = true;
                        layout.scrolled = false;
                        return;
                    } else if (((GameData.pendingScrollX != 0) || (GameData.pendingScrollY != 0)) && GameData.customScrollSpeed) {
                        // With customScrollSpeed set by system op 2 or 10, the units drained per step come
                        // from GameData.scrollSpeed, which op 2 stores as the scroll speed. With speed 3,
                        // pendingScrollX 7 drains in three steps: 4, 1, 0.
                        Layout layout = game.worldState.layout;
                        for (int i = 0; i < GameData.scrollSpeed; i++) {
                            if (GameData.pendingScrollX > 0) {
                                GameData.pendingScrollX--;
                                if (layout.viewX < (layout.worldWidth - GameData.screenWidth)) {
                                    layout.viewX++;
                                }
                            } else if (GameData.pendingScrollX < 0) {
                                GameData.pendingScrollX++;
                                if (layout.viewX > 0) {
                                    layout.viewX--;
                                }
                            }
                            if (GameData.pendingScrollY > 0) {
                                GameData.pendingScrollY--;
                                if (layout.viewY < (layout.worldHeight - GameData.screenHeight))
                                    layout.viewY++;
                            } else if (GameData.pendingScrollY < 0) {
                                GameData.pendingScrollY++;
                                if (layout.viewY > 0) {
                                    layout.viewY--;
                                }
                            }
                        }
                        layout.redraw = true;
                        layout.scrolled = false;
                        return;
                    }
                }

                // Each command reads its arguments through scope.stringArg and scope.intArg, which
                // index the argument arrays of the line at pc.
                final short cmd = scope.commands[scope.pc];   //当前命令
                System.out.println(
                    "cmd " + cmd
                        + " run. cmd " + scope.pc
                        + " " + commandNames[cmd]
                        + " " + scope.toString());

                switch (cmd) {
                    // If findInScope finds an entry, its value is updated in place. Otherwise the
                    // new entry goes only into GameData.variables, not onto the Scope's own lists.
                    case 0: { // 定义全局变量
                        String name = scope.stringArg(paramNum);
                        int varVal = scope.intArg(0);
                        NamedValue entry = GameHelper.findInScope(scope, name);
                        if (entry == null) {
                            entry = new NamedValue(name, varVal);
                            GameData.variables.put(name, entry);
                        } else {
                            entry.setValue(varVal);
                        }
                        if (Settings.debug)
                            System.out.println("def " + name + " " + varVal);
                        break;
                    }
                    // All comparison jumps share one lookup order: a variable visible from the
                    // Scope, then a CG item by name (its position), then a task by name (its
                    // state). A name that matches none of them always jumps. This command jumps
                    // when the value differs, so a variable at 2 compared with 3 jumps.
                    case 1: { // 不等于时跳转
                        try {
                            String name = scope.stringArg(paramNum);
                            int varVal = scope.intArg(0);
                            int target = scope.intArg(1);
                            NamedValue entry;
                            Item item;
                            TaskItem ti;
                            if ((entry = GameHelper.findInScope(scope, name)) != null) {
                                if (Settings.debug)
                                    System.out.println(entry.name + "=" + entry.getValue() + "?" + varVal);
                                if (entry.getValue() != varVal)
                                    scope.pc = target - 1;
                            } else if ((item = GameHelper.findItemByName(name)) != null) {
                                if (item.count != varVal)
                                    scope.pc = target - 1;
                            } else if ((ti = GameHelper.findTaskByTitle(name)) != null) {
                                if (ti.state != varVal)
                                    scope.pc = target - 1;
                            } else {
                                scope.pc = target - 1;
                            }
                        } catch (RuntimeException re) {
                            // Any runtime exception while reading the arguments or resolving the
                            // name is printed, and the line falls through without jumping.
                            re.printStackTrace();
                        }
                        break;
                    }
                    // Same lookup order as the not-equal jump, but it jumps when the value is at
                    // most the given number, so 5 against 5 jumps.
                    case 2: { // 小于等于时跳转
                        String name = scope.stringArg(paramNum);
                        int varVal = scope.intArg(0);
                        int target = scope.intArg(1);
                        NamedValue entry;
                        Item item;
                        TaskItem ti;
                        if ((entry = GameHelper.findInScope(scope, name)) != null) {
                            System.out.println(entry.name + "=" + entry.getValue() + "?" + varVal);
                            if (entry.getValue() <= varVal) {
                                scope.pc = target - 1;
                                System.out.println("jump to line " + scope.pc);
                            }
                        } else if ((item = GameHelper.findItemByName(name)) != null) {
                            if (item.count <= varVal) {
                                scope.pc = target - 1;
                            }
                        } else if ((ti = GameHelper.findTaskByTitle(name)) != null) {
                            if (ti.state <= varVal) {
                                scope.pc = target - 1;
                            }
                        } else {
                            scope.pc = target - 1;
                        }
                        break;
                    }
                    // Jumps when the found value is at least the given number; for example, a task
                    // state of 2 against 1 jumps, while 0 against 1 falls through.
                    case 3: { // 大于等于时跳转
                        String name = scope.stringArg(paramNum);
                        int varVal = scope.intArg(0);
                        int target = scope.intArg(1);
                        if (Settings.debug)
                            System.out.println("jms " + name + " " + varVal + " " + target);
                        NamedValue entry;
                        Item item;
                        TaskItem ti;
                        if ((entry = GameHelper.findInScope(scope, name)) != null) {
                            if (Settings.debug)
                                System.out.println(entry.name + "=" + entry.getValue() + "?" + varVal);
                            if (entry.getValue() >= varVal) {
                                scope.pc = target - 1;
                                if (Settings.debug)
                                    System.out.println("jump to line " + scope.pc);
                            }
                        } else if ((item = GameHelper.findItemByName(name)) != null) {
                            if (item.count >= varVal) {
                                scope.pc = target - 1;
                            }
                        } else if ((ti = GameHelper.findTaskByTitle(name)) != null) {
                            if (ti.state >= varVal) {
                                scope.pc = target - 1;
                            }
                        } else {
                            scope.pc = target - 1;
                        }
                        break;
                    }
                    // The whole string-argument array of the line is passed. The first element
                    // names the variable that receives the result, and the remaining elements form
                    // a postfix expression.
                    case 4: // 计算表达式
                        calculate(scope, scope.stringArgs[scope.pc]);
                        break;
                    // Script coordinates are offsets from the centre of Layout's width and height,
                    // so with a width of 240 an x of 10 places the actor at 130. The actor also
                    // becomes focusSprite, so the wait gate watches its movement.
                    case 5: // place actor
                        focusSprite = game.worldState.layout.actors.get(scope.intArg(0));
                        if (focusSprite != null) {
                            if (Settings.debug)
                                System.out.println("setpos owner=" + focusSprite.actorType);
                            focusSprite.x = (scope.intArg(1) + (Layout.getWidth() >> 1));
                            focusSprite.y = (scope.intArg(2) + (Layout.getHeight() >> 1));
                            game.worldState.layout.markDirty();

                            if (Settings.debug)
                                System.out.println("setpos loc=" + focusSprite.x + " " + focusSprite.y);
                        }
                        break;
                    // The velocity set here keeps a non-waitable script waiting, through
                    // focusSprite, until the actor's dx and dy are both back to zero.
                    case 6: // set actor velocity
                        focusSprite = game.worldState.layout.actors.get(scope.intArg(0));
                        focusSprite.dx = scope.intArg(1);
                        focusSprite.dy = scope.intArg(2);
                        break;
                    case 7: // turn actor
                        focusSprite = game.worldState.layout.actors.get(scope.intArg(0));
                        if (focusSprite != null) {
                            focusSprite.setFacing(scope.intArg(1));
                        }
                        break;
                    // The move is given as the full remaining distance in dx and dy, using the
                    // same centred coordinates as placement. From x 100 to a centred target of
                    // 130, dx becomes 30.
                    case 8: // move actor
                        focusSprite = game.worldState.layout.actors.get(scope.intArg(0));
                        if (focusSprite != null) {
                            int newX = scope.intArg(1) + (Layout.getWidth() >> 1);
                            int newY = scope.intArg(2) + (Layout.getHeight() >> 1);
                            int deltaX = newX - focusSprite.x;
                            int deltaY = newY - focusSprite.y;
                            focusSprite.dx = deltaX;
                            focusSprite.dy = deltaY;
                            if (Settings.debug)
                                System.out.println("move x=" + deltaX + " y=" + deltaY);
                        }
                        break;
                    // The text goes through a fixed series of literal substring replacements
                    // before display. Keys that contain a later, shorter key are replaced first,
                    // so the shorter rule cannot split them. The first int is the speaker
                    // and the second the bubble style, both passed to GameHelper.showDialog.
                    case 9: { // show dialogue
                        String content = scope.stringArg(paramNum);//要显示的文字
                        // When this phrase occurs anywhere, the first character of the whole text
                        // is dropped and one fixed character takes its place.
                        if (content.indexOf("\u627e\u4f60\u8fd9\u4e48\u8bf4\u7684\u8bdd") != -1) {
                            String rest = content.substring(1);
                            System.out.println("param :" + rest);
                            content = "\u7167" + rest;
                            System.out.println("---param :" + content);
                        }
                        System.out.println("------------------------- param : " + content);
                        if (content.indexOf("\u73b0\u5728\u6751\u91cc\u8f6c\u8f6c") != -1) content = replaceText(content, "\u73b0\u5728\u6751\u91cc\u8f6c\u8f6c", "\u5148\u5728\u6751\u91cc\u8f6c\u8f6c");
                        if (content.indexOf("\u6c88\u6d69\u8f69") != -1) content = replaceText(content, "\u6c88\u6d69\u8f69", "\u7384\u5929\u5b97");
                        if (content.indexOf("\u6c88\u7693\u8f69") != -1) content = replaceText(content, "\u6c88\u7693\u8f69", "\u7384\u5929\u5b97");
                        if (content.indexOf("\u6c88\u5929\u5b97") != -1) content = replaceText(content, "\u6c88\u5929\u5b97", "\u7384\u5929\u5b97");
                        if (content.indexOf("\u6c88\u516c\u5b50") != -1) content = replaceText(content, "\u6c88\u516c\u5b50", "\u7384\u516c\u5b50");
                        if (content.indexOf("\u77f3\u71d5") != -1) content = replaceText(content, "\u77f3\u71d5", "\u71d5\u5357\u5929");
                        if (content.indexOf("\u6d69\u8f69") != -1) content = replaceText(content, "\u6d69\u8f69", "\u5929\u5b97");
                        if (content.indexOf("\u7693\u8f69") != -1) content = replaceText(content, "\u7693\u8f69", "\u5929\u5b97");
                        if (content.indexOf("\u77f3\u957f\u8001") != -1) content = replaceText(content, "\u77f3\u957f\u8001", "\u71d5\u5357\u5929");
                        if (content.indexOf("\u7eee\u8299") != -1) {
                            System.out.println("+++++++++++");
                            content = replaceText(content, "\u7eee\u8299", "\u537f\u6f2a");
                        }
                        if (content.indexOf("\u738b\u751f") != -1) content = replaceText(content, "\u738b\u751f", "\u738b\u5b89\u65ed");
                        System.out.println("========================== param : " + content);
                        GameHelper.showDialog(scope, scope.intArg(0), scope.intArg(1), content);
                        break;
                    }
                    // Clears bubbleShowing, one of the flags the wait gate checks, so a script blocked
                    // on it can continue.
                    case 10:
                        GameData.bubbleShowing = false;
                        break;
                    // An empty file name keeps the current message box image. The text is laid out
                    // to the screen width less twice leftX, and creditsShowing is raised, so a non-waitable
                    // script waits until creditsShowing is cleared, for example by command 12. scrollX and
                    // scrollY are reset to 20 and the screen height.
                    case 11: { // 显示过场文字
                        String fileName = scope.stringArg(0);
                        if (!fileName.equals(""))
                            game.creditsSprite = new SpriteSheet("/" + fileName);
                        GameHelper.layoutText(scope, scope.stringArg(1), GameData.screenWidth - (SimpleGame.leftX << 1));
                        GameData.creditsShowing = true;
                        GameData.scrollX = 20;
                        GameData.scrollY = GameData.screenHeight;
                        break;
                    }
                    // Clears creditsShowing, which releases scripts held by the caption text that command
                    // 11 started.
                    case 12:
                        GameData.creditsShowing = false;
                        break;
                    // Combined with the check after the switch, this command always ends the
                    // current step even in loop mode. The countdown starts on the next step.
                    case 13: { // set delay timer
                        int delay = scope.intArg(0);
                        scope.timed = true;
                        scope.waitTime = delay;
                        break;
                    }
                    case 14: { // jmp
                        int lineNumber = scope.intArg(0);
                        scope.pc = lineNumber - 1;
                        break;
                    }
                    // The options dialog raises choiceShowing, which holds non-waitable scripts until
                    // command 16 or other code clears it.
                    case 15: // 显示选项
                        showChoices(scope);
                        break;
                    // Clears choiceShowing, which releases scripts held by the options dialog.
                    case 16:
                        GameData.choiceShowing = false;
                        break;
                    // The first string is laid out as text, and the second and third become the
                    // current name and text. The shown-character count restarts at zero, and
                    // bottomTextShowing stays set until command 18 clears it.
                    case 17: { // show message
                        String text = scope.stringArg(0);
                        final String nameStr = scope.stringArg(1);
                        final String contentStr = scope.stringArg(2);
                        GameHelper.layoutText(scope, text, GameData.screenWidth - (SimpleGame.leftX << 1));
                        GameData.currentName = nameStr;
                        GameData.currentText = contentStr;
                        GameData.bottomTextShowing = true;
                        SimpleGame.charsShown = 0;
                        break;
                    }
                    case 18:
                        GameData.bottomTextShowing = false;
                        break;
                    // While no matching key has been seen, waitKey steps pc back. With the
                    // increment after the switch, this same line runs again on the next step.
                    case 19: // get key
                        waitKey(scope);
                        break;
                    // The reward is claimed only while the task state is 0. Any other state is
                    // left as it is, and only a debug message is printed.
                    case 20: { // 领取任务
                        final TaskItem entry = GameHelper.getTask(scope.intArg(0));//(要领取的任务的code)
                        if (entry != null && entry.state == 0) {
                            entry.claimReward();
                        } else {
                            if (Settings.debug)
                                System.out.println("\u811a\u672c\u903b\u8f91\u9519\u8bef\uff1a\u5df2\u7ecf\u9886\u53d6\u4efb\u52a1\uff01");
                        }
                        break;
                    }
                    case 21: { // 完成任务
                        final TaskItem mission = GameHelper.getTask(scope.intArg(0));
                        if (mission != null) {
                            mission.complete();
                        } else {
                            if (Settings.debug)
                                System.out.println("\u811a\u672c\u903b\u8f91\u9519\u8bef\uff1a\u672a\u9886\u53d6\u6b64\u4efb\u52a1\uff01");
                        }
                        break;
                    }
                    case 22: {
                        int state = scope.intArg(0);
                        game.setGameState(state, -1);
                        if (Settings.debug)
                            System.out.println("\u4e0d\u5efa\u8bae\u4f7f\u7528!");
                        break;
                    }
                    case 23:
                        startEncounter(scope);
                        break;
                    case 24: // spawn on layer
                        addMapEvent(scope);
                        break;
                    // centerView sets the pending scroll counters, which the wait gate drains
                    // before the next command runs.
                    case 26: { //scrollMap
                        GameHelper.centerView(game, scope.intArg(0), scope.intArg(1));
                        if (Settings.debug)
                            System.out.println("Global.focusMoveX=" + GameData.pendingScrollX);
                        if (Settings.debug)
                            System.out.println("Global.focusMoveY=" + GameData.pendingScrollY);
                        break;
                    }
                    // The map name is the first string, and the start position is the first two
                    // ints.
                    case 27: { //loadScene
                        String name = scope.stringArg(0);//地图的名字
                        int startX = scope.intArg(0);
                        int startY = scope.intArg(1);
                        GameHelper.loadMapAt(game, name, startX, startY);
                        break;
                    }
                    case 28: // target
                        focusSprite = game.worldState.layout.actors.get(scope.intArg(0));
                        if (focusSprite != null) {
                            focusSprite.setTarget(game.worldState.layout.actors.get(scope.intArg(1)));
                        }
                        break;
                    // The value is drawn by Util.nextRange from the first two ints and written
                    // into the variable found by the first string.
                    case 30: { // random
                        String name = scope.stringArg(0);
                        int min = scope.intArg(0);
                        int max = scope.intArg(1);
                        NamedValue entry;
                        if ((entry = GameHelper.findInScope(scope, name)) == null) {
                            entry = new NamedValue(name, 0);
                            GameData.variables.put(name, entry);
                        }
                        entry.setValue(Util.nextRange(min, max));
                        if (Settings.debug)
                            System.out.println("random " + entry.getValue());
                        break;
                    }
                    case 31:
                        scope.intArg(0);
                        if (Settings.debug)
                            System.out.println("\u5c1a\u672a\u7f16\u5199");
                        break;
                    case 32:
                        scope.intArg(0);
                        if (Settings.debug)
                            System.out.println("\u5c1a\u672a\u7f16\u5199");
                        break;
                    case 33:
                        GameHelper.saveEmptySlots(game, -1);
                        break;
                    case 34: {
                        int slot = scope.intArg(0);//要读取的存档的id
                        GameHelper.loadGameState(game, slot);
                        break;
                    }
                    // The literal "0" and one other fixed text are never queued. Every other
                    // message gets the same replacements as dialogue and is queued on
                    // GameData.toastQueue, and a non-zero first int marks it as stopping.
                    case 35: { // 提示信息
                        String mess = scope.stringArg(0);

                        if (!mess.equals("0") && !mess.equals("\u8bd5\u7528\u7248\u7ed3\u675f")) { //屏蔽试用版的结束显示
                            if (mess.indexOf("\u6c88\u6d69\u8f69") != -1) mess = replaceText(mess, "\u6c88\u6d69\u8f69", "\u7384\u5929\u5b97");
                            if (mess.indexOf("\u6c88\u7693\u8f69") != -1) mess = replaceText(mess, "\u6c88\u7693\u8f69", "\u7384\u5929\u5b97");
                            if (mess.indexOf("\u6c88\u5929\u5b97") != -1) mess = replaceText(mess, "\u6c88\u5929\u5b97", "\u7384\u5929\u5b97");
                            if (mess.indexOf("\u6c88\u516c\u5b50") != -1) mess = replaceText(mess, "\u6c88\u516c\u5b50", "\u7384\u516c\u5b50");
                            if (mess.indexOf("\u77f3\u71d5") != -1) mess = replaceText(mess, "\u77f3\u71d5", "\u71d5\u5357\u5929");
                            if (mess.indexOf("\u6d69\u8f69") != -1) mess = replaceText(mess, "\u6d69\u8f69", "\u5929\u5b97");
                            if (mess.indexOf("\u7693\u8f69") != -1) mess = replaceText(mess, "\u7693\u8f69", "\u5929\u5b97");
                            if (mess.indexOf("\u77f3\u957f\u8001") != -1) mess = replaceText(mess, "\u77f3\u957f\u8001", "\u71d5\u5357\u5929");
                            if (mess.indexOf("\u7eee\u8299") != -1) mess = replaceText(mess, "\u7eee\u8299", "\u537f\u6f2a");
                            if (mess.indexOf("\u738b\u751f") != -1) mess = replaceText(mess, "\u738b\u751f", "\u738b\u5b89\u65ed");

                            boolean wouldStop = scope.intArg(0) != 0;

                            GameData.toastQueue.addElement(new MessageDialog(mess, wouldStop));
                        }
                        break;
                    }
                    case 36:
                        SimpleGame.showNextMessage();
                        if (Settings.debug)
                            System.out.println("\u4e0d\u5efa\u8bae\u4f7f\u7528");
                        break;
                    case 37: {
                        int listType = scope.intArg(0);
                        GameHelper.openItemList(game, listType);
                        break;
                    }
                    // The animation is positioned by the second and third ints, then added at the
                    // depth given by the fourth. A non-zero sixth int makes the script wait until
                    // the sprite sheet reports done.
                    case 38: { // 在层上播放动画
                        String animName = scope.stringArg(0);
                        int loops = scope.intArg(0);
                        int posX = scope.intArg(1);
                        int posY = scope.intArg(2);
                        int depth = scope.intArg(3);
                        int action = scope.intArg(4);
                        final boolean wait = scope.intArg(5) == 0 ? false : true;

                        AnimatedSprite sprite = new AnimatedSprite(animName, action, loops);
                        sprite.setPosition(posX, posY);

                        game.worldState.layout.addSprite(sprite, depth);
                        if (wait) currentMedia = sprite.sprite;
                        break;
                    }
                    // Element kind 0 addresses layout sprites, 1 items and 2 boxes, and any other
                    // kind does nothing. The index must lie inside the chosen array.
                    case 39: { // 设置地图元素是否可见
                        final int elementType = scope.intArg(0);
                        final int elementIndex = scope.intArg(1);
                        final boolean enabled = scope.intArg(2) != 0;
                        switch (elementType) {
                            case 0:
                                game.worldState.layout.sprites[elementIndex].visible = enabled;
                                break;
                            case 1:
                                game.worldState.layout.items[elementIndex].visible = enabled;
                                break;
                            case 2:
                                game.worldState.layout.boxes[elementIndex].visible = enabled;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // The current player is stopped and closed, then replaced by a new MidiPlayer
                    // for the named resource with the loop argument, and started.
                    case 40: { // 播放音乐
                        if (Settings.debug)
                            System.out.println("ScInterPreter.PlaySound()");
                        String musicName = scope.stringArg(0);
                        int loop = scope.intArg(0);
                        game.stopMusic();
                        if (GameData.musicEnabled) {
                            game.music = new MidiPlayer(musicName, loop);
                            game.music.start();
                        }
                        break;
                    }
                    case 41: // 停止音乐
                        if (game.music != null)
                            game.music.stop();
                        break;
                    case 42: { // 设置角色是否可见
                        int actorId = scope.intArg(0);
                        boolean visible = scope.intArg(1) != 0;
                        Character actor = game.worldState.layout.actors.get(actorId);
                        if (actor != null)
                            actor.visible = visible;
                        break;
                    }
                    // Sets focusActorId and marks the layout as scrolled. The scroll gate in step clears
                    // that mark again when it drains pending scroll.
                    case 43:
                        GameData.focusActorId = scope.intArg(0);
                        game.worldState.layout.scrolled = true;
                        break;
                    // A negative effect id, or no actor for the given id, leaves everything
                    // unchanged. Otherwise the effect frame is stored and showingEmote is raised.
                    case 44: { // showeff
                        int actorId = scope.intArg(0);
                        int effectId = scope.intArg(1);
                        Character actor;
                        if (effectId > -1 && (actor = game.worldState.layout.actors.get(actorId)) != null) {
                            actor.showingEmote = true;
                            actor.emoteAction = effectId;
                        }
                        break;
                    }
                    // Feeds a key press to the game as if a player made it, then runs
                    // updateCurrentState at once instead of waiting for the next update.
                    case 45: { // press
                        int key = scope.intArg(0);
                        game.keyPressed(key);
                        if (Settings.debug)
                            System.out.println("press " + key);
                        game.updateCurrentState();
                        break;
                    }
                    // Unlike command 8, the target goes to requestDirection. The actor becomes
                    // focusSprite, so the script waits while it still has a path.
                    case 46: // 角色走到指定位置
                        focusSprite = game.worldState.layout.actors.get(scope.intArg(0));
                        if (focusSprite != null) {
                            int newX = scope.intArg(1) + (Layout.getWidth() >> 1);
                            int newY = scope.intArg(2) + (Layout.getHeight() >> 1);
                            focusSprite.requestPath(newX, newY);
                        }
                        break;
                    // An abandoned task gets state 3, which the state-based jumps can test. Only
                    // tasks of kind 0 queue a notice.
                    case 47: { // 放弃任务
                        final TaskItem task = GameHelper.getTask(scope.intArg(0));
                        if (task != null) {
                            task.state = 3;
                            if (task.kind == 0) {
                                GameData.toastQueue.addElement(new WrappedText("\u653e\u5f03\u4efb\u52a1\uff1a" + task.title));
                            }
                        } else {
                            if (Settings.debug)
                                System.out.println("\u811a\u672c\u903b\u8f91\u9519\u8bef\uff1a\u672a\u9886\u53d6\u6b64\u4efb\u52a1\uff01");
                        }
                        break;
                    }
                    case 48:
                        game.worldState.setMainHero(scope.intArg(0));
                        break;
                    // One flag sets both loop mode and the skipping of the wait gates. With 1,
                    // following lines run within the same step with no waiting except the timer.
                    // With 0, each step runs one line and obeys every gate.
                    case 49: {
                        boolean loopMode = scope.intArg(0) != 0;
                        scope.loop = loopMode;
                        scope.waitable = loopMode;
                        break;
                    }
                    case 50: {
                        int type = scope.intArg(0);
                        int density = scope.intArg(1);
                        int strength = scope.intArg(2);
                        game.worldState.setEffect(type, density, strength);
                        break;
                    }
                    // The new stage becomes activeStage, which holds non-waitable scripts while it is
                    // active.
                    case 51:
                        activeStage = GameHelper.loadScene(game, scope.stringArg(0));
                        break;
                    // Stops immediately. The return skips the pc increment, and the next step
                    // removes the Scope from the active list.
                    case 52:
                        scope.running = false;
                        return;
                    case 53: {
                        int actorId = scope.intArg(0);
                        int action = scope.intArg(1);
                        game.worldState.layout.actors.get(actorId).setMoveMode(action);
                        break;
                    }
                    case 54:
                        game.menuState.state = 16;
                        game.setGameState(1, -1);
                        break;
                    case 55:
                        if (Settings.debug)
                            System.out.println("\u5c1a\u672a\u7f16\u5199");
                        break;
                    case 56:
                        game.menuState.state = 13;
                        game.setGameState(1, -1);
                        break;
                    case 57:
                        scope.intArg(0);
                        scope.intArg(1);
                        scope.intArg(2);
                        scope.intArg(3);
                        scope.intArg(4);
                        scope.intArg(5);
                        scope.intArg(6);
                        scope.intArg(7);
                        scope.intArg(8);
                        scope.intArg(9);
                        scope.intArg(10);
                        new SpriteSheet("/" + scope.stringArg(0));
                        break;
                    case 58: { // fire
                        boolean freeze = scope.intArg(0) != 0;
                        game.setPaused(freeze);
                        break;
                    }
                    // The effect's caption is the key that command 74 uses to find and remove it.
                    // With the fifth int non-zero, the script waits until the effect's animation
                    // is done.
                    case 59: { // 播放带文字的动画
                        String animFile = scope.stringArg(0);
                        String caption = scope.stringArg(1);
                        int loops = scope.intArg(0);
                        int x = scope.intArg(1);
                        int y = scope.intArg(2);
                        int action = scope.intArg(3);
                        final boolean wait = scope.intArg(4) != 0;

                        SpriteSheet sheet = new SpriteSheet("/" + animFile);
                        AnimatedEffect effect = new AnimatedEffect(sheet, x, y, action, loops);
                        effect.caption = caption;
                        GameData.effects.addElement(effect);
                        if (wait)
                            currentMedia = effect.animation;
                        break;
                    }
                    // Locals are looked up with scope.findVariable, and new ones are added only to
                    // scope.locals, never to GameData.variables. Command 66 clears them.
                    case 60: { // 定义局部变量
                        String name = scope.stringArg(0);
                        int value = scope.intArg(0);
                        NamedValue var = scope.findVariable(name);
                        if (var == null) {
                            var = new NamedValue(name, value);
                            scope.locals.addElement(var);
                        } else
                            var.setValue(value);
                        if (Settings.debug)
                            System.out.println("def local " + name + " " + value);
                        break;
                    }
                    // A token that parses as an integer is pushed as that number, and any other
                    // token is looked up as a variable. The stack belongs to this Placement, so
                    // all running scripts share it.
                    case 61: { // push
                        int value = 0;
                        String token = scope.stringArg(0);
                        try {
                            value = Integer.parseInt(token);
                        } catch (Exception ex) {
                            value = GameHelper.findInScope(scope, token).getValue();
                        }
                        valueStack.push(new Integer(value));//将值压入堆栈中
                        break;
                    }
                    // The popped value updates the local of that name, or becomes a new NamedValue
                    // added to both locals and variables.
                    case 62: { // pop
                        String name = scope.stringArg(0);//变量名称
                        int value = (Integer) valueStack.pop();
                        NamedValue var = scope.findVariable(name);
                        if (var != null) {
                            var.setValue(value);
                            break;
                        }
                        var = new NamedValue(name, value);
                        scope.locals.addElement(var);
                        scope.variables.addElement(var);
                        break;
                    }
                    case 63: // 返回
                        if (valueStack.isEmpty()) {
                            scope.running = false;
                            if (Settings.debug)
                                System.out.println("script end!");
                        } else {
                            scope.returnFromCall();
                            int lineNum = (Integer) valueStack.pop();//返回的行数
                            scope.pc = lineNum - 1;
                        }
                        break;
                    case 65:
                        scope.intArg(0);
                        break;
                    // Empties the Scope's locals, including values stored by pop and by the
                    // local-definition command.
                    case 66:
                        scope.clearLocals();
                        break;
                    // Removes a global entry by name; a later global definition of that name
                    // creates a new entry.
                    case 67:
                        GameData.variables.remove(scope.stringArg(0));
                        break;
                    case 68:
                        GameHelper.startShake(scope.intArg(0), scope.intArg(1));
                        break;
                    // Colours are hexadecimal strings, so "FF0000" parses to 16711680. The flash
                    // timer is twice the first int, so 15 gives 30.
                    case 69: { // 闪屏
                        int duration = scope.intArg(0);
                        int startColor = Integer.parseInt(scope.stringArg(0), 16);//起始颜色
                        int endColor = Integer.parseInt(scope.stringArg(1), 16);//结束颜色
                        SimpleGame.flashTimer = duration << 1;
                        SimpleGame.flashColorA = startColor;
                        SimpleGame.flashColorB = endColor;
                        break;
                    }
                    case 70: {
                        boolean blocked = scope.boolArg(0);
                        game.worldState.layout.blocked = blocked;
                        break;
                    }
                    case 71:
                        handleSystem(scope);
                        break;
                    // Arguments are percentages of the screen: on a 240 pixel wide screen, a left
                    // of 25 gives 60. The wait gate then holds non-waitable scripts until the wipe
                    // reaches all four values.
                    case 72: { // 设置画面擦除的目标区域（百分比）
                        int left = scope.intArg(0);
                        int top = scope.intArg(1);
                        int right = scope.intArg(2);
                        int bottom = scope.intArg(3);
                        game.wipeTargetLeft = left * GameData.screenWidth / 100;
                        game.wipeTargetTop = top * GameData.screenHeight / 100;
                        game.wipeTargetRight = right * GameData.screenWidth / 100;
                        game.wipeTargetBottom = bottom * GameData.screenHeight / 100;
                        break;
                    }
                    // Same lookup order as the other comparison jumps, but it jumps only when the
                    // found value equals the given number.
                    case 73: { // 等于时跳转
                        String name = scope.stringArg(paramNum);
                        int varVal = scope.intArg(0);
                        int target = scope.intArg(1);
                        if (Settings.debug)
                            System.out.println("jms " + name + " " + varVal + " " + target);
                        NamedValue entry;
                        Item item;
                        TaskItem ti;
                        if ((entry = GameHelper.findInScope(scope, name)) != null) {
                            if (Settings.debug)
                                System.out.println(entry.name + "=" + entry.getValue() + "?" + varVal);
                            if (entry.getValue() == varVal) {
                                scope.pc = target - 1;
                                if (Settings.debug)
                                    System.out.println("jump to line " + scope.pc);
                            }
                        } else if ((item = GameHelper.findItemByName(name)) != null) {
                            if (item.count == varVal) {
                                scope.pc = target - 1;
                            }
                        } else if ((ti = GameHelper.findTaskByTitle(name)) != null) {
                            if (ti.state == varVal) {
                                scope.pc = target - 1;
                            }
                        } else {
                            scope.pc = target - 1;
                        }
                        break;
                    }
                    // Updates and then removes every effect whose caption matches the first
                    // string, ending effects started by command 59.
                    case 74:
                        endEffects(scope);
                        break;
                    // Same lookup order as the other comparison jumps, but it jumps when the value
                    // is strictly less than the given number, so 5 against 5 does not jump.
                    case 76: { // 小于时跳转
                        String name = scope.stringArg(paramNum);
                        int varVal = scope.intArg(0);
                        int target = scope.intArg(1);
                        if (Settings.debug)
                            System.out.println("jms " + name + " " + varVal + " " + target);
                        NamedValue entry;
                        Item item;
                        TaskItem ti;
                        if ((entry = GameHelper.findInScope(scope, name)) != null) {
                            if (Settings.debug)
                                System.out.println(entry.name + "=" + entry.getValue() + "?" + varVal);
                            if (entry.getValue() < varVal) {
                                scope.pc = target - 1;
                                if (Settings.debug)
                                    System.out.println("jump to line " + scope.pc);
                            }
                        } else if ((item = GameHelper.findItemByName(name)) != null) {
                            if (item.count < varVal) {
                                scope.pc = target - 1;
                            }
                        } else if ((ti = GameHelper.findTaskByTitle(name)) != null) {
                            if (ti.state < varVal) {
                                scope.pc = target - 1;
                            }
                        } else {
                            scope.pc = target - 1;
                        }
                        break;
                    }
                    // Same lookup order as the other comparison jumps, but it jumps when the value
                    // is strictly greater than the given number.
                    case 77: { // 大于时跳转
                        String name = scope.stringArg(paramNum);
                        int varVal = scope.intArg(0);
                        int target = scope.intArg(1);
                        if (Settings.debug)
                            System.out.println("jms " + name + " " + varVal + " " + target);
                        NamedValue entry;
                        Item item;
                        TaskItem ti;
                        if ((entry = GameHelper.findInScope(scope, name)) != null) {
                            if (Settings.debug)
                                System.out.println(entry.name + "=" + entry.getValue() + "?" + varVal);
                            if (entry.getValue() > varVal) {
                                scope.pc = target - 1;
                                if (Settings.debug)
                                    System.out.println("jump to line " + scope.pc);
                            }
                        } else if ((item = GameHelper.findItemByName(name)) != null) {
                            if (item.count > varVal) {
                                scope.pc = target - 1;
                            }
                        } else if ((ti = GameHelper.findTaskByTitle(name)) != null) {
                            if (ti.state > varVal) {
                                scope.pc = target - 1;
                            }
                        } else {
                            scope.pc = target - 1;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // pc advances after every command that did not return, which is why jumps store
                // target - 1. In loop mode the next line runs through a recursive call that checks
                // running, the end of the script and the wait gates again. Command 13 breaks the
                // chain so its countdown starts on the next step.
                ++scope.pc;
                if ((!scope.loop) || (cmd == 13))
                    return;
                step(scope);
            }
        } else {
            // A stopped Scope leaves the active list here and its variables list is emptied. The
            // same object may still be in the cache, so a later load of that path returns it with
            // an empty variables list.
            scripts.removeElement(scope);
            scope.variables.removeAllElements();
        }
    }

    /**
     * Walks the effects list, updating and then removing every effect whose caption equals the
     * first string argument. i is stepped back after each removal so the element shifted into slot
     * i is still checked. An effect with a null caption never matches.
     */
    private static void endEffects(Scope scope) {
        String name = scope.stringArg(0);

        for (int i = 0; i < GameData.effects.size(); i++) {
            Renderable effect = (Renderable) GameData.effects.elementAt(i);
            if (name.equals(effect.caption)) {
                effect.release();
                GameData.effects.removeElementAt(i);
                i--;
            }
        }
    }

    /**
     * Evaluates a postfix token list. Operands are pushed as strings, and each operator pops b
     * then a, resolves both with evaluateOperand and pushes the result back as a decimal string.
     * For example, tokens a 3 + 2 * with a = 4 give (4 + 3) * 2 = 14, and division is integer
     * division. The target is resolved before evaluation, and if it is null the result is
     * discarded.
     */
    private static void calculate(Scope scope, String[] tokens) {
        Stack operands = new Stack();
        Reference targetRef = GameHelper.findInScopeOrGlobal(scope, tokens[0]);
        for (int i = 1; i < tokens.length; i++) {
            String token = tokens[i];
            boolean isOperator = (token.equals("+") || token.equals("-")
                || token.equals("*") || token.equals("/") ? true : false);
            if (isOperator) {
                int b = evaluateOperand(scope, (String) operands.pop());
                int a = evaluateOperand(scope, (String) operands.pop());
                int result = 0;
                if (token.equals("+")) {
                    result = a + b;
                } else if (token.equals("-")) {
                    result = a - b;
                } else if (token.equals("*")) {
                    result = a * b;
                } else {
                    result = a / b;
                }
                operands.push(new Integer(result).toString());
            } else {
                operands.push(token);
            }
        }
        if (targetRef == null) {
            System.out.println("calc == null");
            return;
        }
        targetRef.set(evaluateOperand(scope, (String) operands.pop()));
    }

    /**
     * A token starting with a digit, or a minus sign and more, is parsed as a number. Any other token is looked up as a
     * scoped variable, then as a CG item's position, and 0 is returned when neither exists.
     */
    private static int evaluateOperand(Scope scope, String name) {
        if (java.lang.Character.isDigit(name.charAt(0)) || name.charAt(0) == '-' && name.length() > 1)
            return Integer.parseInt(name);
        NamedValue var = null;
        Item item;
        if ((var = GameHelper.findInScope(scope, name)) != null)
            return var.getValue();
        else if ((item = GameHelper.findItemByName(name)) != null)
            return item.count;
        else {
            if (Settings.debug)
                System.out.println("get null of calc var");
            return 0;
        }
    }

    /**
     * Starts an encounter battle with the monster id and level given as the first two ints. The
     * third int is the battle kind, replaced by the kind of the last MonsRefresh entry for the
     * current map.
     */
    private void startEncounter(Scope scope) {

        int encounterId = scope.intArg(0);
        int level = scope.intArg(1);
        int kind = scope.intArg(2);

        for (int i = 0; i < Resources.monsters.length; i++) {
            final ItemData entry = Resources.monsters[i];
            if (entry.name.equals(game.worldState.layout.encounterKey)) {
                kind = entry.kind;
            }
        }
        GameHelper.startEncounter(game.worldState, encounterId, level, kind);
    }

    private void addMapEvent(Scope scope) {

        // The int arguments are trigger type, x, y, width and height, then at index 5 whether the
        // role can be passed through, at 6 its actor id, and at 7 the loop flag of its script.
        int triggerType = scope.intArg(0);
        int posX = scope.intArg(1);
        int posY = scope.intArg(2);
        int width = scope.intArg(3);
        int height = scope.intArg(4);
        // 坐标为 -1 时随机选一个没有阻挡的格子
        if (posX == -1 || posY == -1) {
            // The random cell is drawn within half the grid width and half the grid height, and
            // drawn again until collision is 0 there. Both coordinates are rerolled even when only
            // one of them was -1.
            do {
                posX = Util.nonNegative() % (game.worldState.layout.cols >> 1);
                posY = Util.nonNegative() % (game.worldState.layout.rows >> 1);
            } while (game.worldState.layout.collision[posY][posX] != 0);
            if (Settings.debug)
                System.out.println("x=" + posX + " y=" + posY);
        }
        String scriptName = scope.stringArg(0);
        boolean intersectable = scope.intArg(5) != 0; //是否可以穿越
        int actorId = scope.intArg(6);
        boolean loop = scope.intArg(7) != 0; //是否可以被阻挡

        GameHelper.addScriptEvent(game.worldState.layout, posX, posY, width, height, triggerType, intersectable, scriptName, actorId, loop);
        if (Settings.debug)
            System.out.println(scriptName);

    }

    /**
     * 等待按键：没有参数时等待任意键，否则等待参数中列出的键之一。
     * 尚未按下时回退程序计数器，下一次再检查。
     */
    private static void waitKey(Scope scope) {
        // The number of int arguments on the current line selects the mode: none means any key,
        // otherwise one of the listed codes.
        final int argCount = scope.intArgs[scope.pc].length;

        // waitingForKey stays raised while waiting and is lowered only when a key is accepted.
        GameData.waitingForKey = true;
        NamedValue var;
        if (argCount == 0) {
            // With no keys listed, any non-zero capturedKey is accepted. It is written into the
            // variable named ScriptNames.names[0] and published to GameData.variables, and capturedKey
            // is reset to 0 so the same press is not read twice.
            if (GameData.capturedKey != 0) {
                int key = GameData.capturedKey;
                if ((var = GameHelper.findInScope(scope, ScriptNames.names[0])) == null)
                    var = new NamedValue(ScriptNames.names[0], key);
                else
                    var.setValue(key);
                GameData.variables.put(ScriptNames.names[0], var);
                GameData.waitingForKey = false;
                GameData.capturedKey = 0;
            } else {
                --scope.pc;
            }
        } else {
            // With keys 5 and 8 and capturedKey 8, the code is stored and the wait ends. With
            // capturedKey 3, pc is stepped back so this line runs again.
            final int[] keys = new int[argCount];
            for (int n = 0; n < keys.length; ++n)
                keys[n] = scope.intArg(n);
            boolean keyMatched = false;
            for (int n = 0; n < keys.length; ++n)
                if (GameData.capturedKey == keys[n])
                    keyMatched = true;
            if (!keyMatched) {
                --scope.pc;
            } else {
                int key = GameData.capturedKey;
                if ((var = GameHelper.findInScope(scope, ScriptNames.names[0])) == null)
                    var = new NamedValue(ScriptNames.names[0], key);
                else
                    var.setValue(key);
                GameData.variables.put(ScriptNames.names[0], var);
                GameData.waitingForKey = false;
                GameData.capturedKey = 0;
            }
        }
        if (Settings.debug)
            System.out.println("scan key=" + GameData.capturedKey);
    }

    /**
     * Replaces the first occurrence, then recurses while the key is still present, so every
     * occurrence ends up replaced: "abab" with "ab" to "x" becomes "xab", then "xx". Callers check
     * that the key occurs, because the first indexOf must find it.
     */
    private String replaceText(String text, String orig, String replace) {
        String before = null;
        String after = null;
        String replaced = null;
        before = text.substring(0, text.indexOf(orig));
        after = text.substring(text.indexOf(orig) + orig.length(), text.length());
        replaced = before + replace + after;
        if (replaced.indexOf(orig) != -1) {
            replaced = replaceText(replaced, orig, replace);
        }
        return replaced;
    }

    /**
     * The first string is the prompt and every later string is a choice, so a line with n strings
     * yields n - 1 choices in GameData.menuOptions.
     */
    private static void showChoices(Scope scope) {
        String speaker = scope.stringArg(0);//说话人的名称
        String[] choices = new String[scope.stringArgs[scope.pc].length - 1];//选项列表
        for (int n = 0; n < choices.length; n++)
            choices[n] = scope.stringArg(n + 1);

        String text = speaker;
        boolean needColor = true;
        // The prompt must be non-empty, because its first character is compared with
        // ColorPalette.colorCodes. When no code matches, "D" is prepended.
        for (int i = 0; i < ColorPalette.colorCodes.length; i++) {
            if (text.charAt(0) == ColorPalette.colorCodes[i]) {
                needColor = false;
                break;
            }
        }
        // 没有颜色前缀时补上默认的 'D'
        if (needColor) text = "D" + text;
        // The width is three quarters of the screen less twice leftX: a 240 pixel screen with
        // leftX 8 gives 180 - 16 = 164.
        GameHelper.layoutText(scope,
            text,
            ((GameData.screenWidth >> 2) * 3) - (SimpleGame.leftX << 1));
        //设置选项
        GameData.menuOptions = choices;
        // Raising choiceShowing holds non-waitable scripts until command 16 or other code clears it.
        GameData.choiceShowing = true;
    }

    /**
     * 执行系统命令，第一个整数参数为操作码。
     */
    private void handleSystem(Scope scope) {
        // For every operation, the remaining int arguments of the line start at index 1.
        final int op = scope.intArg(0);
        switch (op) {
            // The actor becomes focusSprite, so non-waitable scripts wait until its walk to the
            // target point has finished.
            case 0: { // 设置角色速度并让它走向指定点
                focusSprite = game.worldState.layout.actors.get(scope.intArg(1));
                int targetX = scope.intArg(2);
                int targetY = scope.intArg(3);
                focusSprite.setSpeed(scope.intArg(4));
                focusSprite.requestPath(targetX, targetY);
                return;
            }
            case 1:
                GameData.hideNames = (scope.intArg(1) != 0);
                return;
            // Stores the speed in GameData.scrollSpeed and sets customScrollSpeed, so the scroll gate drains that many
            // units per step instead of 10. The counters themselves come from centerView.
            case 2: // 设置焦点移动速度并开始移动
                GameData.customScrollSpeed = true;
                GameData.scrollSpeed = (scope.intArg(3));//速度
                GameHelper.centerView(game, scope.intArg(1), scope.intArg(2));
                return;
            case 3:
                scope.intArg(1);
                return;
            case 4:
                return;
            case 5:
                GameData.turn = scope.intArg(1);
                return;
            case 6:
                return;
            case 7: // 画面过渡
                game.transitionActive = true;
                game.transitionLimit = scope.intArg(1);
                game.transitionStep = scope.intArg(2);
                game.transitionIn = (scope.intArg(3) != 0);
                return;
            case 8:
                System.out.println("*******************************************************");
                System.out.println("InfoManager.checkFirst : " + InfoManager.checkFirst);
                System.out.println("*******************************************************");
                System.out.println("*******************************************************");
                if (InfoManager.checkFirst) {
                    return;
                }
                break;
            // Nothing happens when the active units list is empty. Otherwise the monster id comes
            // from MonsterTables.monsters at the first argument, the battle state spawns it, and the
            // game switches to state 10. scriptBattleActive then holds every non-waitable script until it is
            // cleared. A message is queued only for a winnable battle when the task at index 3 has
            // a non-zero state.
            case 9: {
                if (MonsterData.activeUnits.size() == 0) {
                    return;
                }
                int entryIndex = scope.intArg(1);
                int monsterId = MonsterTables.monsters[entryIndex].id;
                int level = scope.intArg(2);
                int unusedValue = scope.intArg(3);
                boolean catchable = scope.intArg(4) != 0;
                boolean unusedFlag = scope.intArg(5) != 0;
                SimpleGame.instance.battleState.startScriptBattle(monsterId, level, catchable, unusedFlag, unusedValue);
                SimpleGame.instance.setGameState(10, 1);
                GameData.scriptBattleActive = true;
                if (!catchable) {
                    return;
                }
                if (GameData.tasks[3].state != 0) {
                    GameData.toastQueue.addElement(new MessageDialog("\u6b64\u9b3c\u9b45\u53ef\u4ee5\u6355\u6349\uff0c\u7528\u6765\u6253\u540e\u9762\u7684boss",
                            true));
                    return;
                }
                break;
            }
            // Sets or clears customScrollSpeed, choosing whether the scroll gate drains 10 units per step or
            // GameData.scrollSpeed units.
            case 10:
                GameData.customScrollSpeed = (scope.intArg(1) != 0);
                return;
            // Copies the actor's x, y, originX and originY into the entries named by
            // ScriptNames.names at indexes 3 to 6, and into GameData.focusX, focusY, focusOriginX and focusOriginY.
            // Those entries exist because initDefaults seeds every name in ScriptNames.names.
            case 11: { // 把某个角色的坐标写入变量
                focusSprite = game.worldState.layout.actors.get(scope.intArg(1));
                NamedValue curX = GameHelper.getVariable(ScriptNames.names[3]);
                curX.setValue(focusSprite.x);
                NamedValue curY = GameHelper.getVariable(ScriptNames.names[4]);
                curY.setValue(focusSprite.y);
                NamedValue origX = GameHelper.getVariable(ScriptNames.names[5]);
                origX.setValue(focusSprite.originX);
                NamedValue origY = GameHelper.getVariable(ScriptNames.names[6]);
                origY.setValue(focusSprite.originY);
                GameData.focusX = focusSprite.x;
                GameData.focusY = focusSprite.y;
                GameData.focusOriginX = focusSprite.originX;
                GameData.focusOriginY = focusSprite.originY;
                return;
            }
            // The actor becomes focusSprite, and its speed is set to the fixed value 4.
            case 12:
                focusSprite = game.worldState.layout.actors.get(scope.intArg(1));
                focusSprite.setSpeed(4);
                return;
            // Writes 1 or 0 into the entry named by ScriptNames.names[12], depending on
            // InfoManager.checkFirst, so scripts can branch on it with the comparison jumps.
            case 13: {
                final NamedValue var = GameHelper.getVariable(ScriptNames.names[12]);
                var.setValue(InfoManager.checkFirst ? 1 : 0);
                System.out.println("********************************");
                System.out.println("con4 : " + var.name + " : " + var.getValue());
                System.out.println("********************************");
                return;
            }
            // The overlay is loaded from "/cg" + the first int + ".png", so 3 loads "/cg3.png".
            // The first two strings are hexadecimal text offsets. The third is wrapped to three
            // quarters of the screen height and stored in GameData.dialogLines.
            case 14: { // 背景图
                SimpleGame.overlayImage = Util.loadImage("/cg" + scope.intArg(1) + ".png");
                SimpleGame.introOutlineColor = Integer.parseInt(scope.stringArg(0), 16);
                SimpleGame.introTextColor = Integer.parseInt(scope.stringArg(1), 16);
                String text = scope.stringArg(2);
                GameData.dialogLines = Util.wrapToWidth(GameData.smallFont, text, GameData.screenHeight * 3 / 4);
                GameData.introShowing = true;
                SimpleGame.introFrameCount = 0;
                GameData.scrollX = 20;
                GameData.scrollY = GameData.screenHeight;
                SimpleGame.charsShown = 0;
                return;
            }
            // A pet is added only while the list is below MonsterData.slotCount. The first argument
            // picks the template from MonsterTables.monsters and the second sets its level.
            case 15: { // 加入宠物
                if (MonsterData.activeUnits.size() == MonsterData.slotCount) {
                    return;
                }
                int level = scope.intArg(2);
                int id = scope.intArg(1);
                final Hero hero = new Hero(MonsterTables.monsters[id], 0);
                hero.setLevel(level);
                MonsterData.activeUnits.addElement(hero);
                return;
            }
            // Starts the tutorial at the given stage and prepares it. Stage 1 opens state 6 on the
            // first unit. Stage 2 adds level-1 units from templates 21 and 15 and opens state 6 on
            // the first of them. Stage 0 adds a template-28 unit, selects it, starts a battle as
            // op 9 does and raises turn by 1000. Every stage raises tutorialActive, which holds
            // non-waitable scripts.
            case 16: {
                int stage = scope.intArg(1);
                game.startTutorial(stage);
                switch (stage) {
                    case 1:
                        game.setGameState(6, -1);
                        game.petMenuState.state = 2;
                        game.petMenuState.petCursor = 0;
                        game.petMenuState.openPetList();
                        break;
                    case 2:
                        Hero hero21 = new Hero(MonsterTables.monsters[21], 0);
                        hero21.setLevel(1);
                        MonsterData.activeUnits.addElement(hero21);
                        Hero hero15 = new Hero(MonsterTables.monsters[15], 0);
                        hero15.setLevel(1);
                        MonsterData.activeUnits.addElement(hero15);
                        game.setGameState(6, -1);
                        game.petMenuState.state = 2;
                        // size - 2 is the index of the first of the two units just appended.
                        game.petMenuState.petCursor = MonsterData.activeUnits.size() - 2;
                        game.petMenuState.openPetList();
                        break;
                    case 0:
                        Hero hero28 = new Hero(MonsterTables.monsters[28], 0);
                        hero28.setLevel(1);
                        MonsterData.activeUnits.addElement(hero28);
                        SimpleGame.tutorialPetIndex = MonsterData.activeUnits.size() - 1;
                        game.battleState.startScriptBattle(1, 5, true, false, 0);
                        game.setGameState(10, 1);
                        GameData.scriptBattleActive = true;
                        GameData.turn += 1000;
                        break;
                    default:
                        break;
                }
                SimpleGame.tutorialActive = true;
                return;
            }
            // The entry named by ScriptNames.names[13] is reset to 0 and set to 1 on the first
            // unit whose template id matches, giving scripts a flag to test.
            case 17: { // 是否有此宠物
                int pet_id = scope.intArg(1);
                Hero pets[] = new Hero[MonsterData.activeUnits.size()];
                MonsterData.activeUnits.copyInto(pets);
                final NamedValue hasPet = GameHelper.getVariable(ScriptNames.names[13]);
                hasPet.setValue(0);
                for (int t = 0; t < pets.length; t++) {
                    if (pets[t].template.id == pet_id) {
                        hasPet.setValue(1);
                        return;
                    }
                }
                return;
            }
            // Removes only the first unit with the given template id. The copy gives a stable
            // array for the scan, and the method returns right after the single removal.
            case 18: { // 移除宠物
                int pet_id = scope.intArg(1);
                Hero pets[] = new Hero[MonsterData.activeUnits.size()];
                MonsterData.activeUnits.copyInto(pets);
                for (int t = 0; t < pets.length; t++) {
                    if (pets[t].template.id == pet_id) {
                        MonsterData.activeUnits.removeElementAt(t);
                        return;
                    }
                }
                return;
            }
            // Swaps the first unit with the given template id into index 0. If it is already
            // first, the swap writes it back to itself.
            case 19: { // 把指定宠物换到第一位
                int pet_id = scope.intArg(1);
                for (int t = 0; t < MonsterData.activeUnits.size(); t++) {
                    if (pet_id == ((Hero) (MonsterData.activeUnits.elementAt(t))).template.id) {
                        Hero hero_zero = (Hero) MonsterData.activeUnits.elementAt(0);
                        Hero hero_found = (Hero) MonsterData.activeUnits.elementAt(t);
                        MonsterData.activeUnits.setElementAt(hero_zero, t);
                        MonsterData.activeUnits.setElementAt(hero_found, 0);
                        return;
                    }
                }
                return;
            }
            // Queues a notice, then saves into the first slot whose slotExists is false and sets
            // slotClears for that slot to its own index. When every slot exists, it saves into
            // GameMenuScreen.currentSlot instead.
            case 20: // 通关存档
                GameData.toastQueue.addElement(new MessageDialog("\u901a\u5173\u5b58\u6863\uff01", true));
                for (int slot = 0; slot < GameData.slotExists.length; slot++) {
                    if (!GameData.slotExists[slot]) {
                        GameData.clearedSlot = slot;
                        GameData.slotClears[slot] = slot;
                        game.gameSaver.save(slot);
                        return;
                    }
                }
                GameData.clearedSlot = GameMenuScreen.currentSlot;
                GameData.slotClears[GameData.clearedSlot] = GameData.clearedSlot;
                game.gameSaver.save(GameMenuScreen.currentSlot);
                break;
            default:
                break;
        }
    }
}
