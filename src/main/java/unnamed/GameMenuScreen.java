/*
 * Runs the title flow as one integer state machine shared by update and paint: logo animation (0),
 * music prompt (14), the seven-item main menu (2–8), slot selection (9), help (10), about (11),
 * exit confirm (12), game-over screens (13, 16) and a more-games page (17). The constructor loads
 * the UI_CON sheet and pre-wraps the help and about text, and load() fetches the images and hit
 * boxes the menu paints. Each tick, update reads key flags, moves between states, then clears
 * keys. paint draws the current state, and the logo case also advances frames and moves on to the
 * music prompt. release() drops images and sprite sheets before play starts, and load() rebuilds
 * UI_CON if it was released.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuScreen
        implements Screen {

    /**
     * Number of logo frames actually found; loadLogoFrames overwrites it, and the logo case uses
     * it to know when the last frame has been shown.
     */
    private static int logoCount = 1;

    private SimpleGame game;
    /**
     * Current screen or menu item; update and paint both switch on it, so a new screen needs
     * matching cases in both.
     */
    public int state;
    /**
     * Slot chosen for play: 0 for a new game, or the cursor value when a save is loaded.
     */
    public static int currentSlot;
    /**
     * Highlighted save slot while in state 9, kept within 0..2 by update.
     */
    public int slotCursor;

    private Image[] logoFrames;

    private Image menuImage;

    /* ---------- 各界面图片 ---------- */
    private Image coverImage;      // 封面
    private Image moreGameImage;   // 更多游戏
    private Image moreGameBgImage; // 更多游戏页背景

    private SpriteSheet uiSprites;
    private SpriteSheet conSprites;
    private int logoIndex;

    /**
     * Hit boxes from UI_CON frame 3, shifted to screen centre; slot i uses box i<<1 for its first
     * text line, (i<<1)+1 for its second, and i+6 for its background.
     */
    private ColorFilter[] slotButtons;
    private ColorFilter[] exitButtons;
    /**
     * Help text rectangle from UI_CON frame 8, relative to screen centre; right and bottom are
     * used as width and height, so it sets both the wrap width and the lines per page.
     */
    private ColorFilter textArea;

    /**
     * Paint calls spent on the current logo frame; compared against frameDelay.
     */
    private int frameTimer;
    private static int frameDelay = 30;

    /* ---------- 关于 ---------- */
    private static String[] aboutLines;
    /**
     * Left x of each about line, and half the width taken off the wrap width, so the text keeps 25
     * pixels free on both sides.
     */
    private static int margin = 25;
    /**
     * Y of the first about line; it starts just below the title and moves up by scrollSpeed on
     * each paint.
     */
    private int aboutScrollY = GameData.screenHeight -
                               titleH - GameData.fontHeight;
    private int scrollSpeed = 2;

    /* ---------- 帮助 ---------- */
    public static String[] helpLines;
    /**
     * Zero-based help page shown; update keeps it within 0..pageCount-1.
     */
    private int helpPage;
    /**
     * Help pages, computed in loadHelpLines by rounding up lines divided by lines per page.
     */
    public static int pageCount;

    /* ---------- 更多游戏 ---------- */
    private ColorFilter moreGameButton;
    /**
     * Set when more-games is reached from the exit confirm, so its right soft key quits instead of
     * returning to the menu.
     */
    private boolean fromExit;

    /**
     * One sprite sheet per petal, parallel to the petal position and speed arrays.
     */
    private SpriteSheet flowerSprites[];
    //花瓣坐标
    private int[] petalX;
    private int[] petalY;
    //花瓣速度
    private int[] petalSpeedY;
    private int[] petalSpeedX;
    //花瓣数量
    private int petalCount;
    //花瓣预备速度
    private int petalBaseSpeed = 2;
    //花瓣定时器
    private int petalTimer;

    /**
     * Y of the about title; aboutScrollY's start and the about clip both leave room for it.
     */
    private static int titleH = 10;
    private int[] rateTable = new int[]{47, 45, 35, 35, 25, 20, 15, 10, 7, 5};

    public static Image picture1Image;
    public static Image picture2Image;

    public static Image moneyImage;

    /**
     * Builds only what the help and about text need; the rest waits for load().
     */
    public GameMenuScreen(SimpleGame game) {
        int[] swayOffsets = {1, 1, 2, 2, 2, 2, 1, 1,
                             0, 0, -1, -1, -2, -2, -2, -2, -1, -1,
                             0, 0};
        this.game = game;

        // Must be created before loadHelpLines, since the help wrap width comes from this sheet's
        // frame 8.
        conSprites = new SpriteSheet("/UI_CON");

        // 读取帮助文本
        Frame frame = conSprites.getFrame(8);
        textArea = frame.getHitBox(0);
        helpLines = loadHelpLines();
        aboutLines = loadAboutLines();
    }

    /**
     * Splits the help text on "|" into paragraphs and wraps each to the help box width, then
     * stores the page count in the static pageCount as a side effect. With 25 lines and 8 lines
     * per page, 25/8 = 3 with remainder 1, so pageCount is 4. Depends on textArea already being
     * set.
     */
    private String[] loadHelpLines() {
        String text = "操作说明|左软键：确定、系统菜单|右软键：商店、返回|" +
                      "上下左右导航键和对应的2、8、4、6数字键控制人物移动|" +
                      "5键、导航中键：确定|*键查看任务：可以看当前任务|" +
                      "购买隐形斗篷之后:9键开启不遇敌|" +
                      "鬼魅壶：查看拥有的鬼魅和鬼魅壶等级 |" +
                      "包裹：查看包裹中的道具|" +
                      "鬼魅图鉴：查看遇到过的鬼魅|" +
                      "保存：保存当前进度|" +
                      "帮助：游戏说明内容|" +
                      "回主菜单：返回主菜单";
        String[] paragraphs = Util.split(text, "|");
        Vector<String> lines = new Vector<String>();

        for (int i = 0; i < paragraphs.length; i++) {
            String[] wrapped = Util.wrapToWidth(
                GameData.smallFont, paragraphs[i], textArea.right);
            for (int j = 0; j < wrapped.length; j++) {
                String line = wrapped[j];
                lines.addElement(line);
                System.err.println(line);
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        // Lines per page equal the box height divided by font height, rounded down; paintHelp uses
        // the same formula, so the pages match.
        int linesPerPage = textArea.bottom / GameData.fontHeight;
        GameMenuScreen.pageCount = result.length / linesPerPage + (result.length %
                                                                   linesPerPage == 0 ? 0 : 1);
        return result;
    }

    /**
     * Splits the about text on "|" and wraps each piece to the screen width minus 2*margin.
     * Because the text ends with "|", the last piece is whatever Util.split yields after it.
     */
    private static String[] loadAboutLines() {
        String text = "青鸟游戏中国|地区独家发行|" +
                      "青鸟游戏是青鸟传媒旗|" +
                      "下知名手机游戏品牌|" +
                      "青鸟传媒(Nasdaq:EXMP)|" +
                      "是中国手机娱乐先锋|" +
                      "门户和中国领先的2.5G|" +
                      "无线增值服务提供商|" +
                      "www.games.example|" +
                      "客服电话：|" +
                      "000-00000000 |" +
                      "service@games.example|" +
                      "示例软件工作室|" +
                      "为异次元诛鬼传说游戏|" +
                      "的软件著作权人。示例|" +
                      "软件工作室授权|" +
                      "示例互动运营中心|" +
                      "在中国大陆从|" +
                      "事本游戏的商业运营。|" +
                      "示例互动运营中心|" +
                      "同时负责处理|" +
                      "本游戏运营的相关客|" +
                      "户服务及技术支持。|";
        String[] paragraphs = Util.split(text, "|");

        Vector<String> lines = new Vector<String>();
        for (int i = 0; i < paragraphs.length; i++) {
            String[] wrapped = Util.wrapToWidth(GameData.smallFont, paragraphs[i],
                GameData.screenWidth - (margin << 1));
            for (int j = 0; j < wrapped.length; j++) {
                lines.addElement(wrapped[j]);
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Loads cover images, static picture and money images, and the UI sheets, then turns frame hit
     * boxes into screen coordinates by adding the screen centre. Any exception is printed and the
     * rest of the loading is skipped, so later fields may stay null.
     */
    public void load() {
        try {
            // 加载封面相关图片
            coverImage = Util.loadImage("/fengmian.png");
            moreGameImage = Util.loadImage("/moreGame.png");
            moreGameBgImage = Util.loadImage("/last.png");
            menuImage = Util.loadImage("/UI_fengmian.png");

            moneyImage = Util.loadImage("/moneyImg.png");

            picture1Image = Util.loadImage("/picture01.png");
            picture2Image = Util.loadImage("/picture02.png");

            uiSprites = new SpriteSheet("/UI_00");
            // release() nulls conSprites before play starts, so coming back to the menu rebuilds
            // it here.
            if (conSprites == null) {
                conSprites = new SpriteSheet("/UI_CON");
            }
            // 存档按钮框
            slotButtons = Frame.offsetBoxes(conSprites.getFrame(3).
                                            getHitBoxRange(0, 8),
                                            GameData.screenWidth >> 1,
                                            GameData.screenHeight >> 1);
            // 退出游戏按钮
            exitButtons = Frame.offsetBoxes(conSprites.getFrame(27).
                                            getHitBoxRange(0, 3),
                                            GameData.screenWidth >> 1,
                                            GameData.screenHeight >> 1);
            // 更多游戏按钮
            moreGameButton = Frame.offsetBox(uiSprites.getFrame(9).
                                             getHitBox(0),
                                             GameData.screenWidth >> 1,
                                             GameData.screenHeight >> 1);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Loads logo0.png, logo1.png and so on, up to 99 frames, stopping at the first missing frame
     * after frame 0. createImage throws IOException for a missing resource, which leaves image
     * null. If frame 0 is missing, state becomes 14, so paint skips straight to the music prompt.
     */
    private void loadLogoFrames() {
        Vector<Image> frames = new Vector<Image>();
        for (int i = 0; i < 99; i++) { // 最多99帧
            Image image = null;
            try {
                image = Image.createImage("/logo" + i + ".png");
            } catch (IOException e) {
            }
            if (image == null) {
                if (i != 0) { // 遇到缺失的帧即结束
                    break;
                } else { // 连第一帧都没有，直接进入音乐询问
                    state = 14;
                }
            } else {
                frames.addElement(image);
            }
        }
        // Resizes the static count to the frames found; the Vector is emptied because only the
        // array is kept.
        logoCount = frames.size();
        logoFrames = new Image[logoCount];
        frames.copyInto(logoFrames);
        frames.removeAllElements();
    }

    /**
     * Runs one input step for the current state. Each state reacts only to its own keys, and
     * clearKeys at the end makes sure a press is handled in a single tick.
     */
    public void update() {
        switch (state) {
            case 1:
                if (GameData.isRightSoftPressed()) {
                    menuImage.getWidth();
                    state = 2;
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // Menu items 2..8 wrap around: Up on 2 goes to 8, and Down on 8 goes back to 2.
                if (GameData.isLeftPressed() || GameData.isUpPressed()) {
                    state--;
                    if (state < 2) {
                        state = 8;
                    }
                } else if (GameData.isRightPressed() || GameData.isDownPressed()) {
                    state++;
                    if (state > 8) {
                        state = 2;
                    }
                } else if (GameData.isFirePressed() || GameData.isConfirmPressed()) {
                    // Confirm leads from each item to its action or sub-screen: 2 new game, 3 slot
                    // list, 4 more games, 5 music toggle, 6 help, 7 about, 8 exit confirm.
                    switch (state) {
                        case 2:
                            currentSlot = 0;
                            GameData.clearedSlot = -1;

                            // A new game marks every slot as not cleared by setting -1, the same
                            // value paint checks before showing the cleared label.
                            for (int i = 0; i < GameData.slotClears.length;
                                           i++) {
                                GameData.slotClears[i] = -1;
                            }

                            PetMenuScreen.selectedTaskIds.removeAllElements();

                            // Frees the menu images and sheets before the world is set up; load()
                            // must run again before the menu is painted.
                            release();

                            game.petMenuState.loadSettings();
                            game.worldState.initDefaultStart();
                            game.worldState.reset();
                            break;
                        case 3:
                            state = 9; // 选择档位
                            // Opens the slot list with the cursor on the most recently used slot.
                            slotCursor = GameData.latestSlot;
                            break;
                        case 4:
                            // More-games from the menu leaves fromExit as it is, so right soft
                            // normally goes back to item 4.
                            state = 17;

                            GameCanvas.popupOpen = true;
                            break;
                        case 5:
                            GameData.musicEnabled = !GameData.musicEnabled;
                            if (GameData.musicEnabled) {
                                game.playMusic();
                            } else {
                                game.stopMusic();

                            }
                            break;
                        case 6:
                            state = 10;
                            break;
                        case 7:
                            state = 11;

                            break;
                        case 8:
                            state = 12;

                            GameCanvas.popupOpen = true;
                            break;
                    }
                }
                break;
            // 选择档位
            case 9:
                if (GameData.isLeftPressed() || GameData.isUpPressed()) {
                    // Cursor stops at both ends instead of wrapping; 2 is the last slot index used
                    // here.
                    if (slotCursor > 0) {
                        slotCursor--;
                    }
                } else if (GameData.isRightPressed() || GameData.isDownPressed()) {
                    if (slotCursor < 2) {
                        slotCursor++;
                    }
                } else if (GameData.isFirePressed() || GameData.isConfirmPressed()) {
                    // Only slots marked as existing load; an empty slot shows a toast and the list
                    // stays open.
                    if (GameData.slotExists[slotCursor]) {
                        release();

                        currentSlot = slotCursor;

                        PetMenuScreen.selectedTaskIds.removeAllElements();
                        GameData.clearedSlot = -1;

                        game.petMenuState.loadSettings();
                        GameHelper.loadGameState(game, slotCursor);
                    } else {
                        GameData.toastQueue.addElement(
                            new MessageDialog("无存档！", true));
                    }
                } else if (GameData.isRightSoftPressed()) {
                    state = 3;
                }

                break;

            // 帮助
            case 10:

                // Help paging stops at the first and last page rather than wrapping.
                if (GameData.isLeftPressed() || GameData.isUpPressed()) {
                    if (helpPage > 0) {
                        helpPage--;
                    }
                } else if (GameData.isDownPressed() || GameData.isRightPressed()) {
                    if (helpPage < pageCount - 1) {
                        helpPage++;
                    }
                } else if (GameData.isFirePressed() || GameData.isConfirmPressed() ||
                           GameData.isRightSoftPressed()) {
                    // Leaving help resets the page, so the next visit starts on page 1.
                    helpPage = 0;
                    state = 6;
                }
                break;

            // 关于
            case 11:

                if (GameData.isConfirmPressed() || GameData.isRightSoftPressed()) {
                    state = 7;
                    // Resets the scroll to its start position, so the about text restarts from the
                    // bottom on the next visit.
                    aboutScrollY = GameData.screenHeight -
                                   titleH - GameData.fontHeight;
                    scrollSpeed = 2;
                }
                break;

            // 退出游戏
            case 12:

                if (GameData.isConfirmPressed()) {
                    // Marks the more-games page as reached from exit, which changes its right soft
                    // key to quit.
                    fromExit = true;

                    state = 17;
                } else if (GameData.isRightSoftPressed()) {
                    state = 8;
                    // Clears the popup flag that was set when the exit confirm opened.
                    GameCanvas.popupOpen = false;
                }
                break;

            // 游戏结束
            case 13:

                if (GameData.isConfirmPressed()) {
                    state = 2;
                } else if (GameData.isRightSoftPressed()) {
                    SimpleGame.instance.quit();
                }
                break;

            // 开启音乐
            case 14:
                if (GameData.isFirePressed() || GameData.isConfirmPressed()) {
                    // Petals are set up here and also lazily in initAndUpdateAndDrawPetals; either
                    // way the menu has them by its first paint.
                    initPetals();
                    GameData.musicEnabled = true;
                    game.playMusic();
                    state = 2;
                } else if (GameData.isRightSoftPressed()) {
                    initPetals();
                    GameData.musicEnabled = false;
                    game.stopMusic();
                    state = 2;
                }
                break;

            // 游戏结束
            case 16:

                if (GameData.isConfirmPressed()) {
                    state = 2;
                } else if (GameData.isRightSoftPressed()) {
                    SimpleGame.instance.quit();
                }
                break;

            // 更多游戏
            case 17:
                // Confirm stops the music, asks the platform to open the more-games page, then
                // quits; a failure is only printed and the page stays open.
                if (GameData.isConfirmPressed()) {
                    try {
                        game.stopMusic();
                        String url =
                            "http://wap.games.example/gamecms/go/jpgd?cpId=CP_ID&contentID=CONTENT_ID";
                        MainLet.instance.platformRequest(url);

                        SimpleGame.instance.quit();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (GameData.isRightSoftPressed()) {
                    if (fromExit) {
                        SimpleGame.instance.quit();
                    } else {
                        state = 4;
                    }
                    GameCanvas.popupOpen = false;
                }
                break;
        }

        SimpleGame.clearKeys();
    }

    /*
     * (非 Javadoc)
     * @see unnamed.Screen#paint(javax.microedition.lcdui.Graphics)
     */
    public void paint(Graphics g) {

        switch (state) {

            // 开机logo
            case 0:

                // Frames load lazily on the first logo paint; loadLogoFrames may switch state to
                // 14 when there is no logo.
                if (logoFrames == null) {
                    loadLogoFrames();
                }
                if (state != 0) { // 没有logo帧
                    break;
                }
                /* 清屏 */
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, GameData.screenWidth,
                           GameData.screenHeight);
                /* 绘制动画 */
                g.drawImage(logoFrames[logoIndex],
                            GameData.screenWidth >> 1,
                            GameData.screenHeight >> 1,
                            Graphics.HCENTER | Graphics.VCENTER);

                /* 切帧计时 */
                if (frameTimer < frameDelay) {
                    frameTimer++;
                } else {
                    frameTimer = 0;
                    if (logoIndex < logoCount - 1) {
                        /* 释放已播放的帧，省内存 */
                        logoFrames[logoIndex] = null;
                        logoIndex++;
                    } else {
                        /* 播放结束 */
                        logoFrames = null;

                        state = 14; // 开启音乐
                    }
                }
                break;

            case 1:
                break;

            // 选项
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:

                // 背景
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.drawImage(coverImage,
                            GameData.screenWidth / 2,
                            GameData.screenHeight / 2,
                            Graphics.HCENTER | Graphics.VCENTER);

                // Frame 8 is the shared menu panel; the switch below draws the highlight for the
                // selected item over it.
                Frame frame = uiSprites.getFrame(8);
                frame.paint(g, GameData.screenWidth >> 1,
                            GameData.screenHeight >> 1);

                switch (state) {
                    case 2:
                        uiSprites.getFrame(0).paint(g, GameData.screenWidth >> 1,
                                                    GameData.screenHeight >> 1);
                        break;
                    case 3:
                    case 9:
                        uiSprites.getFrame(1).paint(g, GameData.screenWidth >> 1,
                                                    GameData.screenHeight >> 1);
                        break;
                    case 4:
                        // Centres the more-games image in its hit box; right and bottom act as
                        // width and height, so the centre is left + right/2.
                        g.drawImage(moreGameImage,
                                    moreGameButton.left +
                                    moreGameButton.right / 2,
                                    moreGameButton.top +
                                    moreGameButton.bottom / 2,
                                    Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 5:
                        // The music item's frame depends on the current music setting, so toggling
                        // updates the label at once.
                        uiSprites.getFrame(GameData.musicEnabled ? 6 : 5).
                            paint(g, GameData.screenWidth >> 1,
                                  GameData.screenHeight >> 1);
                        break;
                    case 6:
                    case 10:
                        uiSprites.getFrame(3).paint(g, GameData.screenWidth >> 1,
                                                    GameData.screenHeight >> 1);
                        break;
                    case 7:
                    case 11:
                        uiSprites.getFrame(2).paint(g, GameData.screenWidth >> 1,
                                                    GameData.screenHeight >> 1);
                        break;
                    case 8:
                    case 12:
                        uiSprites.getFrame(7).paint(g, GameData.screenWidth >> 1,
                                                    GameData.screenHeight >> 1);
                        break;
                }

                // Petals are drawn last, so they fall in front of the menu.
                initAndUpdateAndDrawPetals(g);

                return;

            // 选择档位
            case 9:
                // Draws the slot panel, then fills each slot's background box, with the
                // highlighted slot in the lighter colour.
                frame = conSprites.getFrame(3);
                frame.paint(g, GameData.screenWidth >> 1,
                            GameData.screenHeight >> 1);

                for (int i = 0; i < GameData.slotCount; i++) {
                    if (i == slotCursor) {
                        g.setColor(0xca825d);
                    } else {
                        g.setColor(0x9e3b1f);
                    }
                    g.fillRect(slotButtons[i + 6].left,
                               slotButtons[i + 6].top,
                               slotButtons[i + 6].right,
                               slotButtons[i + 6].bottom);
                }

                g.setColor(0);
                for (int i = 0; i < GameData.slotExists.length; i++) {
                    if (GameData.slotExists[i]) {
                        // A slot with a cleared value other than -1 shows one cleared label; other
                        // saved slots show a pet count and a map name on two lines, and empty
                        // slots show UI_CON frame 4.
                        if (GameData.slotClears[i] != -1) {
                            g.drawString("通关存档",
                                         getCenter(slotButtons[i << 1])[0],
                                         getCenter(slotButtons[i << 1])[1],
                                         Graphics.HCENTER | Graphics.TOP);
                        } else {
                            g.setColor(0);
                            g.drawString("拥有鬼魅" + GameData.slotPetCounts[i] + "只",
                                         getCenter(slotButtons[i << 1])[0],
                                         slotButtons[i << 1].top,
                                         Graphics.HCENTER | Graphics.TOP);
                            g.drawString(GameData.slotMapNames[i],
                                         getCenter(slotButtons[(i << 1) + 1])[0],
                                         slotButtons[(i << 1) + 1].top,
                                         Graphics.HCENTER | Graphics.TOP);
                        }
                    } else {
                        conSprites.getFrame(4).
                            paint(g,
                                  getCenter(slotButtons[(i << 1) + 1])[0],
                                  slotButtons[(i << 1) + 1].top);
                    }
                }
                return;

            // 帮助
            case 10:
                paintHelp(g);
                return;

            case 11:
                paintAbout(g);
                return;

            // 退出游戏
            case 12:

                g.setColor(0);
                g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.setColor(0x9e3b1f);
                // Backing panel height is four times the height of exit box 0.
                g.fillRect(exitButtons[0].left, exitButtons[0].top,
                           exitButtons[0].right, exitButtons[0].bottom << 2);

                conSprites.getFrame(27).paint(g, GameData.screenWidth >> 1,
                                              GameData.screenHeight >> 1);

                g.drawString("退出游戏",
                             exitButtons[1].left + exitButtons[1].right / 2,
                             exitButtons[1].top + exitButtons[1].bottom / 2,
                             Graphics.HCENTER | Graphics.TOP);
                return;

            // 游戏结束
            case 13:
                g.setColor(0xFF000000);
                g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.setColor(0xFFFFFFFF);
                Renderer.drawText(g, "游戏结束！", GameData.screenWidth >> 1,
                                  GameData.screenHeight >> 1,
                                  Graphics.HCENTER | Graphics.BOTTOM);
                Renderer.drawText(g, "返回菜单", 0, GameData.screenHeight,
                                  Graphics.LEFT | Graphics.BOTTOM);
                Renderer.drawText(g, "退出游戏", GameData.screenWidth,
                                  GameData.screenHeight,
                                  Graphics.RIGHT | Graphics.BOTTOM);
                return;

            // 开启音乐
            case 14:
                g.setColor(0xFF000000);
                g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.setColor(0xFFFFFFFF);
                g.drawString("是否开启音乐？",
                             GameData.screenWidth >>
                             1, GameData.screenHeight >> 1,
                             Graphics.HCENTER | Graphics.BASELINE);
                g.drawString("是", 0,
                             GameData.screenHeight,
                             Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("否",
                             GameData.screenWidth,
                             GameData.screenHeight,
                             Graphics.RIGHT | Graphics.BOTTOM);
                return;

            // 游戏结束
            case 16:
                g.setColor(0xFF000000);
                g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.setColor(0xFFFFFFFF);
                Renderer.drawText(g, "游戏结束",
                                  GameData.screenWidth / 2,
                                  GameData.screenHeight / 2,
                                  Graphics.HCENTER | Graphics.BOTTOM);
                Renderer.drawText(g, "返回菜单", 0, GameData.screenHeight,
                                  Graphics.LEFT | Graphics.BOTTOM);
                Renderer.drawText(g, "退出游戏", GameData.screenWidth,
                                  GameData.screenHeight,
                                  Graphics.RIGHT | Graphics.BOTTOM);
                return;

            // 更多游戏
            case 17:
                g.setColor(0x000000);
                g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.setFont(GameData.smallFont);
                g.setColor(0xFFFFFF);
                g.drawImage(moreGameBgImage, GameData.screenWidth / 2,
                            GameData.screenHeight / 2,
                            Graphics.HCENTER | Graphics.VCENTER);
                // The three lines are spaced two small-font heights apart, the last one a font
                // height above screen centre, all moved down by 12 pixels.
                g.drawString("更多精彩游戏", GameData.screenWidth >> 1,
                             (GameData.screenHeight >> 1) -
                             5 * GameData.smallFont.getHeight() + 12,
                             Graphics.HCENTER | Graphics.BASELINE);
                g.drawString("尽在游戏频道", GameData.screenWidth >> 1,
                             (GameData.screenHeight >> 1) -
                             3 * GameData.smallFont.getHeight() +
                             12,
                             Graphics.HCENTER | Graphics.BASELINE);
                g.drawString("wap.games.example", GameData.screenWidth >> 1,
                             (GameData.screenHeight >> 1) -
                             1 * GameData.smallFont.getHeight() + 12,
                             Graphics.HCENTER | Graphics.BASELINE);

                // Right soft key label follows fromExit, matching what update does with that key
                // in this state.
                if (!fromExit) {
                    g.drawString("确定", 0, GameData.screenHeight,
                                 Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("返回",
                                 GameData.screenWidth,
                                 GameData.screenHeight,
                                 Graphics.RIGHT | Graphics.BOTTOM);
                } else {
                    g.drawString("确定", 0, GameData.screenHeight,
                                 Graphics.LEFT | Graphics.BOTTOM);
                    g.drawString("退出", GameData.screenWidth,
                                 GameData.screenHeight,
                                 Graphics.RIGHT | Graphics.BOTTOM);
                }
                break;
        }

    }

    /**
     * Returns the centre of a box whose right and bottom hold width and height. For left 10, top
     * 20, right 40 and bottom 16 it gives (30, 28). Each call allocates a new array.
     */
    private static int[] getCenter(ColorFilter rect) {
        int[] center = new int[2];
        center[0] = rect.left + rect.right / 2;
        center[1] = rect.top + rect.bottom / 2;
        return center;
    }

    /**
     * Scrolls the about text up by scrollSpeed per paint. Once the whole block has passed, so that
     * the first line's y is below -fontHeight*lines, it restarts at the bottom of the screen.
     */
    private void paintAbout(Graphics g) {
        // 背景
        Frame background = conSprites.getFrame(23);
        background.paint(g, GameData.screenWidth >> 1,
                         GameData.screenHeight >> 1);

        g.setFont(GameData.smallFont);
        g.setColor(0x9e3b1f);

        aboutScrollY -= scrollSpeed;
        if (aboutScrollY < -GameData.fontHeight * aboutLines.length) {
            aboutScrollY = GameData.screenHeight;
        }

        g.setColor(0);
        g.drawString("关于", GameData.screenWidth >> 1, titleH,
                     Graphics.HCENTER | Graphics.TOP);

        // Clip starts below the title, so lines scrolling upward vanish under it rather than
        // drawing over it.
        g.setClip(0, titleH + GameData.fontHeight, GameData.screenWidth,
                  GameData.screenHeight);
        int y = aboutScrollY;
        for (int i = 0; i < aboutLines.length; i++) {
            // Only lines fully inside the visible band are drawn; the first line past the bottom
            // ends the loop, since every later line is lower still.
            if (y > 0 && y < GameData.screenHeight - GameData.fontHeight) {
                g.drawString(aboutLines[i], margin, y,
                             Graphics.LEFT | Graphics.TOP);
            } else if (y > GameData.screenHeight - GameData.fontHeight) {
                break;
            }
            y += GameData.fontHeight;
        }

        // Restores the full clip so later painting isn't cut off.
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Draws help page helpPage into textArea, offset from screen centre and clipped to that box.
     * Page p covers lines p*linesInPage up to, but not including, (p+1)*linesInPage, limited by
     * the line count.
     */
    private void paintHelp(Graphics g) {
        conSprites.getFrame(8).
            paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

        g.setFont(GameData.smallFont);
        g.setColor(0x9e3b1f);
        g.setClip(textArea.left + (GameData.screenWidth >> 1),
                  textArea.top + (GameData.screenHeight >> 1),
                  textArea.right, textArea.bottom);
        int linesInPage = textArea.bottom / GameData.fontHeight;
        for (int i = helpPage * linesInPage;
                      i < helpLines.length && i < (helpPage + 1) * linesInPage;
                      i++) {
            g.drawString(helpLines[i],
                         textArea.left + (GameData.screenWidth >> 1),
                         textArea.top + (GameData.screenHeight >> 1) +
                         (i - helpPage * linesInPage) * GameData.fontHeight,
                         Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * 初始化花瓣
     */
    public void initPetals() {
        //初始化花瓣数量
        petalCount = 20;
        flowerSprites = new SpriteSheet[petalCount];
        for (int i = 0; i < flowerSprites.length; i++) {
            flowerSprites[i] = new SpriteSheet("/Sprite_huaban");
            flowerSprites[i].setAction(0, -1);
        }

        //初始位置在屏幕上方
        petalX = new int[petalCount];
        petalY = new int[petalCount];
        petalSpeedY = new int[petalCount];
        petalSpeedX = new int[petalCount];
        for (int i = 0; i < petalX.length; i++) {
            // Util.nonNegative is taken modulo the screen width to give a start x in
            // 0..screenWidth-1.
            petalX[i] = Util.nonNegative() % GameData.screenWidth;
            petalY[i] = -(GameData.screenHeight / 5 * 1);

            petalSpeedY[i] = 1 + Util.nonNegative() % 2;
            petalSpeedX[i] = 1 + Util.nonNegative() % 2;
        }
    }

    /**
     * 更新和绘制花瓣
     * @param g Graphics
     */
    void initAndUpdateAndDrawPetals(Graphics g) {
        //初始化花瓣
        if (flowerSprites == null) {
            initPetals();
        }
        //更新和绘制花瓣
        int i;
        for (i = 0; i < petalCount; i++) {
            //绘制花瓣
            flowerSprites[i < flowerSprites.length ? i : 0].
                setAction(0, -1);
            flowerSprites[i < flowerSprites.length ? i : 0].
                draw(g, petalX[i], petalY[i]);
        }

        //花瓣下落
        petalTimer = (petalTimer + 20) % 19;
        //下落加速度
        if (petalTimer == 0) {
            // Re-rolls a strided subset starting at index 0..9 with a step of 1..10; start 3 with
            // step 4 changes petals 3, 7, 11, 15 and 19.
            int start = Util.nonNegative() % 10;
            int step = Util.nonNegative() % 10 + 1;
            //随机改变花瓣下落速度
            for (int j = start; j < petalX.length; j += step) {
                // New vertical speed is petalBaseSpeed plus 0 or 1, which is 2 or 3 with a base of
                // 2.
                petalSpeedY[j] =
                    petalBaseSpeed + Util.nonNegative() % 2;
                // Horizontal speed becomes -(2 - r) for r in 0..4, so it lies in -2..2 and petals
                // can drift either way.
                petalSpeedX[j] =
                    -(petalBaseSpeed - Util.nonNegative() % 5);
            }
        }

        //移动花瓣
        for (int j = 0; j < petalX.length; j++) {
            petalY[j] += petalSpeedY[j];
            petalX[j] += petalSpeedX[j];

            //花瓣移出屏幕底部则从顶部开始下落
            if (petalY[j] > GameData.screenHeight) {
                // Respawned petals start at y 0 and keep their current horizontal speed; only x
                // and the vertical speed are re-rolled.
                petalY[j] = 0;
                petalX[j] = Util.nonNegative() %
                            GameData.screenWidth;
                petalSpeedY[j] = 1 + Util.nonNegative() % 2;
                flowerSprites[j].setAction(0, -1);
            }
        }
    }

    /**
     * Any mode lands on the first menu item, state 2.
     */
    public void returnToMenu(int mode) {
        state = 2;
    }

    /**
     * Drops the logo frames, the menu image, both sprite sheets and the slot and exit boxes. The
     * cover, more-games and static images are kept. Painting the menu again needs load() first,
     * which recreates the sheets and boxes.
     */
    public void release() {
        logoFrames = null;

        menuImage = null;

        if (uiSprites != null) {
            uiSprites.release();
            uiSprites = null;
        }

        if (conSprites != null) {
            conSprites.release();
            conSprites = null;
        }

        slotButtons = null;
        exitButtons = null;
    }

    /**
     * Writes nothing; the menu keeps no state in saves.
     */
    public void write(RecordStorage recordStorage) {
    }

    /**
     * Reads nothing, to match write.
     */
    public void read(DataInputStream stream) {
    }

}
