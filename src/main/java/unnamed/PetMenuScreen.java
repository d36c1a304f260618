/*
 * Runs the in-game pause menu as a state machine keyed on `state`. update() reads one frame of key
 * presses, changes cursors and moves between sub-screens: main menu, task list, pet grid and
 * details, bag, album, save slots, help, fusion, feeding, lead slot, chart and paid settings.
 * paint() first draws the world and then the overlay for the same `state`, so the two switches
 * must keep matching state numbers. load() must run before either, because it builds the sprite
 * sheet, the dialog and menu boxes, the local `pets` copy of MonsterData.activeUnits and the bag
 * vector; release() drops them. Each change to activeUnits is followed by rebuilding `pets` from
 * it. saveSettings() and loadSettings() keep three static flags in a record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class PetMenuScreen implements Screen {

    /**
     * Current sub-screen. update() and paint() both switch on it: 0 main menu, 1 tasks, 2 pet
     * grid, 3 pet detail, 7 bag, 8 item tabs, 9 album, 10 save slots, 13 help, 14 quantity, 15
     * target pet, 16 pet action menu, 17 and 18 confirm popups, 19 fusion partner, 20 fusion
     * confirm, 21 and 22 feeding, 23 lead slot, 24 chart, 25 paid settings.
     */
    public int state;
    private SimpleGame game;
    public SpriteSheet uiSprites;
    /**
     * Row in the pet action menu, kept between 0 and 2: 0 leads to fusion partner selection (19),
     * 1 to lead-slot setting (23) and 2 to feeding (21).
     */
    public int actionIndex;
    /**
     * Hero built by handleFusionSelect when the two chosen kinds match a fusionTable row; on
     * success it takes the place of the selected pet.
     */
    private Hero mergedPet;
    /**
     * Index into MonsterData.activeUnits for state 15; up and down wrap around the vector's size.
     */
    private int targetPetIndex;
    /**
     * Number of units to sell or discard in state 14, kept from 0 up to the selected item's count.
     */
    private int quantity;
    /**
     * Main menu row, wrapped modulo menuCount; the eight rows match the eight labels built in
     * load() and the eight cases of the confirm switch.
     */
    private int menuCursor;
    private int menuCount = 8;
    /**
     * Index into `pets` of the selected pet; petPage is the six-cell grid row that holds it, so
     * normally petPage == petCursor / 6.
     */
    public int petCursor;
    private int petPage;
    /**
     * itemCursor indexes `items`; itemViewOffset is the cursor's row among the itemsPerView
     * visible rows, so the first visible item is itemCursor - itemViewOffset.
     */
    private int itemCursor;
    private int itemViewOffset;
    private int itemsPerView = 4;
    /**
     * Bag contents: load() adds each GameData.shopItems entry with a positive count. Entries are
     * removed as soon as their count reaches 0, so list code can assume a non-zero count.
     */
    private Vector items;
    /**
     * Set when a bag item needs a target pet; while true, confirm in the pet detail screen applies
     * the item instead of opening the action menu, and back goes to the bag.
     */
    private boolean useItemMode;

    /**
     * Set when the bag item checked by name in state 7 is used; loadSettings() clears it.
     */
    public static boolean exorcismActive;
    /**
     * albumIndex indexes petTypes and is kept between visits; albumDetailShown switches the album
     * between the name list and the stats page.
     */
    private int albumIndex;
    private boolean albumDetailShown;
    /**
     * Save slot under the cursor, kept between 0 and 2.
     */
    private int saveSlot;
    private String[] settingLabels;
    private String[] dialogLines;
    private int settingCursor;
    /**
     * Two-step purchase flag for state 25: the first confirm fills dialogLines and sets it, the
     * second confirm charges gold and clears it.
     */
    private boolean confirmPending;
    /**
     * These three statics are written and read by saveSettings()/loadSettings() in this exact
     * order; changing the order breaks reading existing records.
     */
    public static boolean featureFlagA = true;
    public static boolean doubleExpUnlocked = false;
    public static boolean stealthUnlocked = false;
    private ColorFilter[] settingRects;
    /**
     * Name of the record store that holds the three settings flags.
     */
    private String saveStoreName = "lz_big_sms";
    /**
     * Hit boxes of frame 29, filled by layoutChart(); chartSlot() gives the box for each name and
     * box 18 holds the name label.
     */
    public ColorFilter[] chartRects;
    /**
     * Row of ghostNamesByTier shown in the chart (0 to 3) and index of the name within that row.
     */
    private int chartTier;
    private int chartIndex;
    /**
     * Left x of the scrolling chart hint; paint() moves it 2 pixels left per frame until the text
     * has fully left the screen, and outside code can reset it.
     */
    public int hintX;
    private String hintText = "\u4e0a\u4e0b\u5de6\u53f3\u79fb\u52a8\u5149\u6807\u53ef\u67e5\u770b\u56fe\u8c31\u4e0a\u9b3c\u9b45\u7684\u540d\u79f0";
    /**
     * Measured once when the object is built, so GameData.smallFont must already exist when this
     * screen is constructed.
     */
    private int hintWidth = GameData.smallFont.stringWidth(hintText);
    /**
     * Pet chosen as fusion or feeding partner; partnerPage is its grid row. Navigation keeps it
     * different from petCursor.
     */
    private int partnerIndex;
    private int partnerPage;
    /**
     * Result kind from fusionTable for the current pair, or -1 when the pair has no row.
     */
    private int fusionResultKind;

    // Each row: two kinds that can be fused, and the kind they produce
    private static int[][] fusionTable = new int[][]{
            {21, 15, 26},
            {5, 9, 24},
            {7, 18, 23},
            {10, 12, 25},
            {13, 20, 27},
            {25, 26, 28},
            {23, 27, 29},
            {28, 29, 30}};

    /**
     * Four rows of 10, 5, 2 and 1 names used by the chart screen. chartSlot() turns (tier, index)
     * into one of 18 boxes by adding 0, 10, 15 or 17, which are the running totals of these row
     * lengths.
     */
    private static String[][] ghostNamesByTier = {
            new String[]{"\u957f\u9752\u86c7", "\u8840\u9e1f", "\u767d\u864e", "\u725b\u9b3c",
                    "\u821e\u9b3c", "\u5c38\u9b3c", "\u8c7a\u602a", "\u8c7a\u8c79\u517d", "\u732a\u602a", "\u7fe0\u7fe1\u96d5"},
            new String[]{"\u6d77\u86c7\u7cbe", "\u6740\u730e\u9b54", "\u503e\u57ce\u5996\u59ec", "\u4e5d\u5c3e\u72d0",
                    "\u5f69\u732c\u602a"},
            new String[]{"\u591c\u9b54\u517d", "\u5996\u9b45\u5a18"},
            new String[]{"\u591c\u8840\u72c2\u9b54"}};

    private String fusionResultName;
    private boolean fusionConfirm;
    /**
     * Number of fusion stones committed in state 20; each adds chancePerStone (10) percentage
     * points to fusionChance.
     */
    private int fusionStoneCount;
    private int chancePerStone = 10;
    private int fusionChance;
    /**
     * Gold needed for a fusion: handleFusionSelect sets 1000, or 0 during the first fusion while
     * task 5 is active.
     */
    private int fusionCost;
    /**
     * Bag entry found by name in handleFusionSelect; its count limits fusionStoneCount.
     */
    private Item fusionStone;
    /**
     * False until the first fusion is done while task 5 is active; loadSettings() resets it.
     */
    public static boolean fusionUnlocked;
    private ColorFilter[] fusionRects;
    /**
     * Feeding price popup flag and the price shown in it, computed from the pet's tier when the
     * partner is confirmed.
     */
    private boolean priceShown;
    private int priceQuote;
    private ColorFilter[] actionRects;
    private ColorFilter[] extraRectsA;
    private ColorFilter[] extraRectsB;
    private String[] menuLabels;
    private ColorFilter[] menuRectsMain;
    private ColorFilter[] taskRects;
    private int taskCursor;
    private int taskViewIndex;
    private int tasksPerView = 4;
    /**
     * Ids of shown tasks; each element's toString() must parse as an int index into
     * GameData.tasks.
     */
    public static Vector selectedTaskIds = new Vector();
    private String[] taskNames;
    private String[] taskDescriptions;
    private ColorFilter[] infoRects;
    private ColorFilter[] detailRects;
    /**
     * Pet cell boxes by grid row and column, six by six, filled by layoutPetGrid().
     */
    private ColorFilter[][] petGridRects = new ColorFilter[6][6];
    /**
     * Portrait sheet of the pet shown in detail; setPetDetail and the fusion code build a new
     * sheet from the previous one each time.
     */
    public SpriteSheet petSprite;
    private SpriteSheet secondPetSprite;
    /**
     * Grid slot (0 to 5, first row only) chosen in state 23 as the place to swap the selected pet
     * into.
     */
    private int leadSlot;
    /**
     * Local copy of MonsterData.activeUnits; code that changes the vector rebuilds this array
     * right after, so indexes into both agree.
     */
    private Hero[] pets;
    private String[] detailLines;
    private String[] skillLines;
    public String gradeText;
    /**
     * Experience gauge data: [0] current experience, [1] amount needed for the next level.
     */
    private int[] expGauge = new int[2];
    private ColorFilter[] priceRects;
    private ColorFilter[] itemRects;
    private ColorFilter[] moneyRects;
    private ColorFilter itemDescRect;
    private ColorFilter itemScrollRect;
    private int descScroll;
    /**
     * Selected tab in the item menu, kept from 0 to 2: use, sell, discard.
     */
    private int itemTab;
    private ColorFilter[] tabRects;
    private String[] tabLabels = new String[]{"\u4f7f\u7528", "\u53d8\u5356", "\u4e22\u5f03"};
    /**
     * Templates of each monster kind marked as encountered, in MonsterTables order, built in
     * load().
     */
    private MonsterInfo[] petTypes;
    /**
     * Hero built only to show album stats; it is released before each replacement.
     */
    private Hero previewPet;
    private ColorFilter[] albumRects;
    private ColorFilter albumScrollRect;
    private int albumViewOffset;
    private int albumPerView = 8;
    /**
     * Portrait frame index: 4 for template ids 34 and 38, 0 for every other id.
     */
    private int sideSpriteIndex;
    private ColorFilter[] savedSlotRects;
    private ColorFilter helpRect;
    private int helpPage;
    private ColorFilter[] dialogRects;

    /**
     * Stores only the game; load() must run before update() or paint() is used.
     */
    public PetMenuScreen(SimpleGame game) {
        this.game = game;
    }

    public final void update() {
        // Returns before clearing keys, so presses made while the tutorial runs are left for the
        // tutorial code.
        if (SimpleGame.tutorialActive) {
            return;
        }
        switch (this.state) {
            case 0:
                if (GameData.isUpPressed()) {
                    // Adding menuCount - 1 before the modulo keeps the value non-negative: cursor
                    // 0 goes to (0 + 8 - 1) % 8 = 7.
                    this.menuCursor = (this.menuCursor + this.menuCount - 1) % this.menuCount;
                } else if (GameData.isDownPressed()) {
                    this.menuCursor = (this.menuCursor + 1) % this.menuCount;
                } else if (GameData.isLeftPressed() || GameData.isRightPressed()) {

                } else if (GameData.isConfirmPressed()) {
                    switch (this.menuCursor) {
                        case 0: { // 查看任务
                            Vector taskTitles = new Vector();
                            Vector taskTexts = new Vector();

                            // Builds the task list from selectedTaskIds, skipping titles that
                            // contain the marker string, adding a suffix to tasks in state 2 and
                            // passing titles and texts through localizeName.
                            for (int i = 0; i < selectedTaskIds.size(); i++) {
                                String title = GameData.tasks[Integer.parseInt(selectedTaskIds.elementAt(i).toString())].title;
                                String desc = GameData.tasks[Integer.parseInt(selectedTaskIds.elementAt(i).toString())].text;
                                if (title.indexOf("\u6b63\u7248\u9a8c\u8bc1") != -1)
                                    continue;
                                title = localizeName(GameData.tasks[Integer.parseInt(selectedTaskIds.elementAt(i).toString())].state == 2
                                        ? title + "(\u5b8c)" : title);
                                desc = localizeName(desc);
                                taskTitles.addElement(title);
                                taskTexts.addElement(desc);
                            }
                            // Hit boxes are stored relative to the frame, which is painted at the
                            // screen centre, so they are shifted by half the screen size; the same
                            // holds for each offsetBoxes call below.
                            this.taskRects = Frame.offsetBoxes(this.uiSprites.getFrame(34).getHitBoxes(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                            this.moneyRects = Frame.offsetBoxes(this.uiSprites.getFrame(2).getHitBoxRange(6, 7), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                            this.taskNames = new String[taskTitles.size()];
                            taskTitles.copyInto(this.taskNames);
                            this.taskDescriptions = new String[taskTexts.size()];
                            taskTexts.copyInto(this.taskDescriptions);

                            // Must come after taskNames is filled, because currentTaskIndex()
                            // searches that array.
                            this.taskCursor = this.currentTaskIndex();
                            // Puts the cursor row on screen: cursor 6 with four rows gives view
                            // row 3, so tasks 3 to 6 are visible; cursor 2 gives view row 2 and
                            // the list starts at 0.
                            if (this.taskCursor >= this.tasksPerView) {
                                this.taskViewIndex = this.tasksPerView - 1;
                            } else {
                                this.taskViewIndex = this.taskCursor;
                            }
                            this.state = 1;
                            break;
                        }
                        case 1: // 鬼魅壶
                            // The pet grid needs at least one pet, because setPetDetail reads
                            // pets[0].
                            if (this.pets.length > 0) {
                                this.layoutPetGrid();
                                this.layoutFusionRects();
                                this.petCursor = 0;
                                this.petPage = 0;
                                this.setPetDetail(this.pets[this.petCursor]);
                                this.state = 2;
                            } else {
                                GameData.toastQueue.addElement(new MessageDialog("\u60a8\u8fd8\u6ca1\u6709\u9b3c\u9b45\uff01", true));
                            }
                            break;
                        case 2: // 包裹
                            if (this.items.size() > 0) {
                                this.itemRects = Frame.offsetBoxes(this.uiSprites.getFrame(2).getHitBoxRange(0, 3), GameData.screenWidth >> 1, GameData.screenHeight >> 1);

                                this.moneyRects = Frame.offsetBoxes(this.uiSprites.getFrame(2).getHitBoxRange(6, 7), GameData.screenWidth >> 1, GameData.screenHeight >> 1);

                                this.itemDescRect = Frame.offsetBox(this.uiSprites.getFrame(2).getHitBox(4), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                                // Unary minus binds before the shift, so a box height of 60 gives
                                // -30; the text is drawn at top - descScroll, which starts it 30
                                // pixels below the box top before it scrolls up.
                                this.descScroll = -this.itemDescRect.bottom >> 1;

                                this.itemScrollRect = Frame.offsetBox(this.uiSprites.getFrame(2).getHitBox(5), GameData.screenWidth >> 1, GameData.screenHeight >> 1);

                                this.itemCursor = 0;
                                this.itemViewOffset = 0;
                                this.useItemMode = false;
                                this.state = 7;

                            } else {
                                GameData.toastQueue.addElement(new MessageDialog("\u60a8\u8fd8\u6ca1\u6709\u7269\u54c1\uff01", true));
                            }

                            break;
                        case 3: // 鬼魅图鉴

                            // An album with no encountered kinds only shows a toast.
                            if (this.petTypes.length == 0) {
                                GameData.toastQueue.addElement(new MessageDialog("\u602a\u7269\u56fe\u9274\u4e3a\u7a7a\uff01", true));
                            } else {
                                this.layoutPetGrid();
                                this.layoutFusionRects();

                                this.albumRects = Frame.offsetBoxes(this.uiSprites.getFrame(22).getHitBoxRange(0, 7), GameData.screenWidth >> 1, GameData.screenHeight >> 1);

                                this.albumScrollRect = Frame.offsetBox(this.uiSprites.getFrame(22).getHitBox(8), GameData.screenWidth >> 1, GameData.screenHeight >> 1);

                                // Releases the previous preview before a new one is built from
                                // albumIndex, which is kept from the last visit.
                                if (this.previewPet != null) {
                                    this.previewPet.release();
                                    this.previewPet = null;
                                }
                                this.previewPet = new Hero(this.petTypes[this.albumIndex], 1);
                                this.previewPet.setLevel(1);

                                this.setPetDetail(this.previewPet);

                                this.albumDetailShown = false;
                                this.state = 9;
                            }

                            break;
                        case 4: // 保存
                            // Saving stays disabled until task 3 leaves state 0.
                            if (GameData.tasks[3].state == 0) {
                                GameData.toastQueue.addElement(new MessageDialog("\u529f\u80fd\u672a\u5f00\u542f", true));
                            } else {
                                this.savedSlotRects = Frame.offsetBoxes(this.uiSprites.getFrame(3).getHitBoxRange(0, 8), GameData.screenWidth >> 1, GameData.screenHeight >> 1);

                                this.state = 10;
                            }
                            break;
                        case 5: // 音乐
                            // Toggles music and rewrites the label in place, so the menu shows the
                            // new setting without a reload.
                            GameData.musicEnabled = !GameData.musicEnabled;
                            this.menuLabels[5] = GameData.musicEnabled ? "\u97f3\u4e50 \u5f00" : "\u97f3\u4e50 \u5173";
                            if (GameData.musicEnabled) {
                                this.game.playMusic();
                            } else {
                                this.game.stopMusic();
                            }
                            break;
                        case 6: // 帮助
                            this.helpPage = 0;
                            // Stored without the half-screen offset; renderHelp adds it when
                            // drawing.
                            this.helpRect = this.uiSprites.getFrame(8).getHitBox(0);

                            this.state = 13;
                            break;
                        case 7: // 回主菜单
                            // The return-to-menu popup is flagged open on the canvas; both of its
                            // exits clear the flag.
                            this.state = 18;
                            GameCanvas.popupOpen = true;
                            break;
                        default:
                            break;
                    }
                } else if (GameData.isRightSoftPressed()) {
                    this.game.revertState(-1);
                }
                break;
            case 1:
                if (GameData.isUpPressed()) {
                    // Task scrolling: the cursor moves one step and the view row follows it up to
                    // the top or bottom edge of the four visible rows.
                    if (this.taskCursor > 0) {
                        this.taskCursor--;
                        if (this.taskViewIndex > 0) {
                            --this.taskViewIndex;
                        }
                    }
                } else if (GameData.isDownPressed()) {
                    if (this.taskCursor < this.taskNames.length - 1) {
                        this.taskCursor++;
                        if (this.taskViewIndex < this.tasksPerView - 1) {
                            ++this.taskViewIndex;
                        }
                    }
                } else if (GameData.isRightSoftPressed()) {
                    // Leaving the task list drops its arrays so they are rebuilt fresh next time.
                    this.taskRects = null;
                    this.taskNames = null;
                    this.taskDescriptions = null;
                    this.state = 0;
                }
                break;
            case 2:
                // Up and down move a whole page of six and put the cursor on its first cell; down
                // needs a pet at the next page's first cell, e.g. 7 pets on page 0 passes since 6
                // >= 6.
                if (GameData.isUpPressed()) {
                    if (this.petPage > 0) {
                        this.petPage--;

                        this.petCursor = this.petPage * 6;
                        this.setPetDetail(this.pets[this.petCursor]);
                    }
                } else if (GameData.isDownPressed()) {
                    if (this.pets.length - 1 >= (this.petPage + 1) * 6) {
                        this.petPage++;

                        this.petCursor = this.petPage * 6;
                        this.setPetDetail(this.pets[this.petCursor]);
                    }
                } else if (GameData.isLeftPressed()) {
                    if (this.petCursor > 0) {
                        this.petCursor--;

                        // The page follows the cursor when it steps back from a page's first cell,
                        // e.g. cursor 6 on page 1 goes to 5 and the page goes to 0.
                        if (this.petCursor < this.petPage * 6) {
                            if (this.petCursor == this.petPage * 6 - 1) {
                                this.petPage--;
                            }
                        }

                        this.setPetDetail(this.pets[this.petCursor]);
                    }
                } else if (GameData.isRightPressed()) {
                    // Last valid cell on this page, capped at the last pet: page 1 with 9 pets
                    // gives min(11, 8) = 8.
                    int lastOnPage = this.petPage * 6 + 5;
                    if (lastOnPage >= this.pets.length - 1) {
                        lastOnPage = this.pets.length - 1;
                    }

                    if (this.petCursor < this.pets.length - 1) {
                        this.petCursor++;

                        // The page advances only when the cursor steps to the next page's first
                        // cell.
                        if (this.petCursor > lastOnPage) {
                            if (this.pets.length - 1 >= (this.petPage + 1) * 6) {
                                if (this.petCursor == (this.petPage + 1) * 6) {
                                    this.petPage++;
                                }
                            }
                        }

                        this.setPetDetail(this.pets[this.petCursor]);
                    }

                } else if (GameData.isConfirmPressed()) {
                    // Confirm opens the detail screen; a second confirm there either applies the
                    // pending item or opens the action menu.
                    this.state = 3;
                } else if (GameData.isRightSoftPressed()) {
                    this.petCursor = 0;
                    this.useItemMode = false;
                    this.state = 0;
                }
                break;
            case 3:
                if (GameData.isUpPressed() || GameData.isDownPressed() || GameData.isLeftPressed() || GameData.isRightPressed()) {
                    // do nothing
                } else if (GameData.isConfirmPressed()) {
                    if (this.useItemMode) {
                        // Applies the chosen bag item to the selected pet, drops it from the bag
                        // once its count reaches 0 and reads then resets the static
                        // Hero.itemApplied flag to decide on the success toast.
                        Hero pet = this.pets[this.petCursor];
                        ShopItem item = (ShopItem) this.items.elementAt(this.itemCursor);
                        pet.applyAction(item);
                        if (item.count == 0) {
                            this.items.removeElement(item);
                        }
                        if (Hero.itemApplied) {
                            Hero.itemApplied = false;
                            GameData.toastQueue.addElement(new MessageDialog("\u4f7f\u7528\u6210\u529f\uff01", true));
                        }
                        this.state = 7;
                        this.useItemMode = false;
                    } else {
                        this.state = 16;
                    }
                } else if (GameData.isRightSoftPressed()) {
                    if (this.useItemMode) {
                        this.state = 7;
                        this.useItemMode = false;
                    } else {
                        this.state = 2;
                    }
                }
                break;
            // State 4 only waits for the back key, which returns to the action menu.
            case 4:
                if (GameData.isUpPressed() || GameData.isDownPressed() || GameData.isLeftPressed() || GameData.isRightPressed()) {
                    // do nothing
                } else if (GameData.isConfirmPressed()) {
                    // do nothing
                } else if (GameData.isRightSoftPressed()) {
                    this.state = 16;
                }
                break;
            case 7: // 物品列表
                // When the last bag item has been used up, the bag's boxes are released and the
                // main menu is shown again.
                if (this.items.size() == 0) {
                    this.releaseItemRects();
                    this.state = 0;
                }
                if (GameData.isUpPressed()) {
                    if (this.itemCursor > 0) {
                        this.itemCursor--;
                        if (this.itemViewOffset > 0) {
                            --this.itemViewOffset;
                        }
                        // Each cursor move restarts the description marquee from below the box.
                        this.descScroll = -this.itemDescRect.bottom >> 1;
                    }
                } else if (GameData.isDownPressed()) {
                    if (this.itemCursor < this.items.size() - 1) {
                        this.itemCursor++;
                        if (this.itemViewOffset < this.itemsPerView - 1) {
                            ++this.itemViewOffset;
                        }
                        this.descScroll = -this.itemDescRect.bottom >> 1;
                    }
                } else if (GameData.isLeftPressed() || GameData.isRightPressed()) {

                } else if (GameData.isConfirmPressed()) {
                    ShopItem item = (ShopItem) this.items.elementAt(this.itemCursor);
                    // 驱魔香
                    if (item.name.equals("\u9a71\u9b54\u9999")) {
                        exorcismActive = true;
                        item.removeCount(1);
                        if (item.count == 0) {
                            this.items.removeElement(item);
                        }
                        GameData.toastQueue.addElement(new MessageDialog("\u4f7f\u7528\u6210\u529f\uff01", true));
                    } else {
                        // 其他物品需要选择宠物
                        if (this.pets.length > 0) {
                            this.layoutPetGrid();
                            this.setPetDetail(this.pets[0]);
                            this.petCursor = 0;
                            this.state = 2;
                            this.useItemMode = true;
                        } else {
                            GameData.toastQueue.addElement(new MessageDialog("\u60a8\u8fd8\u6ca1\u6709\u9b3c\u9b45\uff01", true));
                        }
                    }
                } else if (GameData.isRightSoftPressed()) {
                    this.releaseItemRects();
                    this.state = 0;
                }
                break;
            case 8:
                if (GameData.isUpPressed()) {
                    if (this.itemTab > 0) {
                        this.itemTab--;
                    }
                } else if (GameData.isDownPressed()) {
                    if (this.itemTab < 2) {
                        this.itemTab++;
                    }
                } else if (GameData.isLeftPressed() || GameData.isRightPressed()) {
                    // do nothing
                } else if (GameData.isConfirmPressed()) {
                    switch (this.itemTab) {
                        case 0: // 使用道具
                            // Only ShopItem entries can be used; they go on to target pet
                            // selection (15).
                            Item item = (Item) this.items.elementAt(this.itemCursor);
                            if (item instanceof ShopItem) {
                                this.state = 15;
                            }
                            break;
                        case 1: // 变卖
                            Item saleItem = (Item) this.items.elementAt(this.itemCursor);
                            // Items with no price show a toast instead of opening the quantity
                            // screen.
                            if (saleItem.price > 0) {
                                this.quantity = 0;
                                this.state = 14;
                            } else {
                                GameData.toastQueue.addElement(new MessageDialog("\u4e0d\u53ef\u53d8\u5356\uff01", true));
                            }
                            break;
                        case 2: // 丢弃
                            this.quantity = 0;
                            this.state = 14;
                            break;
                        default:
                            break;
                    }
                } else if (GameData.isRightSoftPressed()) {
                    this.state = 7;
                }
                break;
            case 9: // 鬼魅图鉴
                // Moving up stops at the first kind; moving down past the last kind wraps to the
                // first and resets the view row.
                if (GameData.isUpPressed()) {
                    if (this.albumIndex > 0) {
                        this.albumIndex--;
                        if (this.albumViewOffset > 0) {
                            --this.albumViewOffset;
                        }

                        this.previewPet.release();
                        this.previewPet = new Hero(this.petTypes[this.albumIndex], 1);
                        this.previewPet.setLevel(1);

                        this.setPetDetail(this.previewPet);
                    }
                } else if (GameData.isDownPressed()) {
                    if (this.albumIndex + 1 >= this.petTypes.length) { // 已到达末尾，回到第一个
                        this.albumIndex = 0;
                        this.albumViewOffset = 0;

                        this.previewPet.release();
                        this.previewPet = new Hero(this.petTypes[this.albumIndex], 1);
                        this.previewPet.setLevel(1);

                        this.setPetDetail(this.previewPet);
                    } else if (this.albumIndex < this.petTypes.length - 1) {
                        this.albumIndex++;
                        if (this.albumViewOffset < this.albumPerView - 1) {
                            ++this.albumViewOffset;
                        }

                        this.previewPet.release();
                        this.previewPet = new Hero(this.petTypes[this.albumIndex], 1);
                        this.previewPet.setLevel(1);

                        this.setPetDetail(this.previewPet);
                    }
                } else if (GameData.isLeftPressed() || GameData.isRightPressed()) {
                    // do nothing
                } else if (GameData.isConfirmPressed()) {
                    // Confirm first opens the detail page and, on a second press, leaves the
                    // album; back closes the detail page first.
                    if (!this.albumDetailShown) {
                        this.albumDetailShown = true;
                    } else {
                        this.state = 0;
                        this.releaseAlbumRects();
                    }
                } else if (GameData.isRightSoftPressed()) {
                    if (this.albumDetailShown) {
                        this.albumDetailShown = false;
                    } else {
                        this.state = 0;
                        this.releaseAlbumRects();
                    }
                }
                break;
            case 10: // 存档菜单
                if (GameData.isUpPressed()) {
                    if (this.saveSlot > 0) {
                        this.saveSlot--;
                    }
                } else if (GameData.isDownPressed()) {
                    if (this.saveSlot < 2) {
                        this.saveSlot++;
                    }
                } else if (GameData.isLeftPressed() || GameData.isRightPressed()) {

                } else if (GameData.isConfirmPressed()) {
                    // An occupied slot asks before overwriting (17); an empty one is marked with
                    // -1 in slotClears and saved at once, with the result shown in a toast.
                    if (GameData.slotExists[this.saveSlot]) {
                        this.state = 17;  // 存档确认提示
                        GameCanvas.popupOpen = true;
                    } else {
                        GameData.slotClears[this.saveSlot] = -1;
                        GameData.toastQueue.addElement(new MessageDialog(this.game.gameSaver.save(this.saveSlot) ? "\u5b58\u6863\u6210\u529f\uff01" : "\u5b58\u6863\u5931\u8d25\uff01", true));
                    }
                } else if (GameData.isRightSoftPressed()) {
                    this.saveSlot = 0;

                    this.savedSlotRects = null;

                    this.state = 0;
                }
                break;
            case 13: // 帮助
                // Help pages run from 0 to GameMenuScreen.pageCount - 1.
                if (GameData.isUpPressed() || GameData.isLeftPressed()) {
                    if (this.helpPage > 0) {
                        this.helpPage--;
                    }
                } else if (GameData.isDownPressed() || GameData.isRightPressed()) {
                    if (this.helpPage < GameMenuScreen.pageCount - 1) {
                        this.helpPage++;
                    }
                } else if (GameData.isRightSoftPressed()) {
                    this.helpRect = null;
                    this.state = 0;
                }
                break;
            case 14: // 丢弃/变卖 物品选择数量
                if (GameData.isUpPressed() || GameData.isDownPressed()) {
                } else if (GameData.isLeftPressed()) {
                    if (this.quantity > 0) {
                        this.quantity--;
                    }
                } else if (GameData.isRightPressed()) {
                    Item selectedItem = (Item) this.items.elementAt(this.itemCursor);
                    // Quantity can reach the item's full count; one more press shows a toast.
                    if (this.quantity < selectedItem.count) {
                        this.quantity++;
                    } else {
                        GameData.toastQueue.addElement(new MessageDialog("\u6ca1\u6709\u66f4\u591a\u7269\u54c1\uff01", true));
                    }
                } else if (GameData.isConfirmPressed()) {
                    Item item = (Item) this.items.elementAt(this.itemCursor);
                    // Removes the chosen units and drops the entry once empty; on the sell tab,
                    // price times quantity is added to GameData.turn, which is used as the gold
                    // total, e.g. 3 units at 40 add 120.
                    item.removeCount(this.quantity);
                    if (item.count == 0) {
                        this.items.removeElement(item);
                    }
                    if (this.itemTab == 1) {
                        GameData.turn += item.price * this.quantity;
                    }
                    this.state = 7;
                } else if (GameData.isRightSoftPressed()) {
                    this.state = 8;
                }
                break;

            case 15: // 对宠物使用道具
                this.handlePetSelect();
                break;
            case 16: // 宠物菜单
                if (GameData.isUpPressed()) {
                    if (this.actionIndex > 0) {
                        this.actionIndex--;
                    }
                } else if (GameData.isDownPressed()) {
                    if (this.actionIndex < 2) {
                        this.actionIndex++;
                    }
                } else if (GameData.isLeftPressed() || GameData.isRightPressed()) {

                } else if (GameData.isConfirmPressed()) {
                    // Fusion needs tutorialDone[1] and at least two pets. While task 5 is active
                    // and fusion is still locked, holding kind 26, which the first fusionTable row
                    // produces, blocks it with a toast.
                    if (this.actionIndex == 0) { // 灵交

                        if (SimpleGame.tutorialDone[1]) {
                            if (this.pets.length > 1) {
                                if (!fusionUnlocked && isTaskActive(5) && this.hasPetOfKind(26)) {
                                    GameData.toastQueue.addElement(new MessageDialog("\u8bf7\u5148\u53bb\u6311\u6218\u83ab\u9065\uff01", true));
                                } else {
                                    // The partner starts at pet 0, or at pet 1 when the selected
                                    // pet is 0, so the two never match.
                                    this.partnerIndex = 0;
                                    if (this.petCursor == 0) {
                                        this.partnerIndex = 1;
                                    }
                                    this.setPetDetail(this.pets[this.partnerIndex]);

                                    this.state = 19;
                                }
                            } else {
                                GameData.toastQueue.addElement(new MessageDialog("\u6ca1\u6709\u9b3c\u9b45\uff01", true));
                            }
                        } else {
                            GameData.toastQueue.addElement(new MessageDialog("\u8fd8\u6ca1\u5f00\u542f\u7075\u4ea4\uff01", true));
                        }

                    } else if (this.actionIndex == 1) { // 设置
                        // The lead-slot picker starts at slot 0 and shows that pet.
                        this.leadSlot = 0;
                        this.setPetDetail(this.pets[0]);

                        this.state = 23;
                    } else { // 喂养
                        // Feeding needs tutorialDone[0] and a second pet to use up.
                        if (SimpleGame.tutorialDone[0]) {
                            if (this.pets.length > 1) {
                                this.partnerIndex = 0;
                                if (this.petCursor == 0) {
                                    this.partnerIndex = 1;
                                }
                                this.setFeedingDetail(this.pets[this.petCursor], this.pets[this.partnerIndex]);

                                this.state = 21;
                            } else {
                                GameData.toastQueue.addElement(new MessageDialog("\u6ca1\u6709\u9b3c\u9b45\uff01", true));
                            }
                        } else {
                            GameData.toastQueue.addElement(new MessageDialog("\u8fd8\u6ca1\u5f00\u542f\u5582\u517b\uff01", true));
                        }

                    }
                } else if (GameData.isRightSoftPressed()) {
                    this.state = 3;
                }

                break;
            case 17: // 替换存档确认
                // Overwrites the occupied slot and returns to the slot list; either key closes the
                // popup flag.
                if (GameData.isConfirmPressed()) {
                    GameData.toastQueue.addElement(new MessageDialog(this.game.gameSaver.save(this.saveSlot) ? "\u5b58\u6863\u6210\u529f\uff01" : "\u5b58\u6863\u5931\u8d25\uff01", true));
                    this.state = 10;
                    GameCanvas.popupOpen = false;

                } else if (GameData.isRightSoftPressed()) {
                    this.state = 10;
                    GameCanvas.popupOpen = false;
                }
                break;
            case 18: // 返回主菜单确认
                if (GameData.isConfirmPressed()) {

                    // Going back to the main menu sets the menu screen's state and slot cursor,
                    // marks the current slot with -1, autosaves when saving is enabled, releases
                    // the world and switches the game state.
                    this.game.menuState.state = 3;
                    this.game.menuState.slotCursor = GameData.latestSlot;
                    GameData.slotClears[GameMenuScreen.currentSlot] = -1;

                    if (GameData.tasks[3].state != 0) {
                        this.game.gameSaver.save(GameMenuScreen.currentSlot);
                    }

                    this.game.worldState.release();

                    this.game.setGameState(1, -1);

                    GameCanvas.popupOpen = false;

                } else if (GameData.isRightSoftPressed()) {
                    this.state = 0;
                    GameCanvas.popupOpen = false;
                }
                break;
            case 19:
                this.handleFusionSelect();
                break;
            case 20:
                // Up and down change the stones committed, from 0 to the stone's count, each
                // moving fusionChance by 10: a base of 40 with 3 stones gives 70.
                if (GameData.isUpPressed()) {
                    if (this.fusionStone != null) {
                        if (this.fusionStone.count > 0) {
                            if (this.fusionStoneCount > 0) {
                                this.fusionStoneCount--;
                                this.fusionChance -= this.chancePerStone;
                            }
                        }
                    }
                } else if (GameData.isDownPressed()) {
                    if (this.fusionStone != null) {
                        if (this.fusionStone.count > 0) {
                            if (this.fusionStoneCount < this.fusionStone.count) {
                                this.fusionStoneCount++;
                                this.fusionChance += this.chancePerStone;
                            }
                        }
                    }
                } else if (GameData.isLeftPressed() || GameData.isRightPressed()) {

                } else if (GameData.isConfirmPressed()) {
                    // Confirm works in two steps: the first press checks that gold covers
                    // fusionCost and opens the popup, the second runs the fusion.
                    if (this.fusionConfirm) {
                        // The first fusion while task 5 is active cannot fail: no stones or gold
                        // are taken, and a matched pair puts its result into grid slot 0.
                        if (!fusionUnlocked && isTaskActive(5)) {
                            fusionUnlocked = true;
                            if (this.fusionResultKind != -1) {
                                // The result takes the partner's effects and replaces the selected
                                // pet in both the local array and activeUnits, so the rebuild in
                                // removeFusedPet keeps it.
                                this.mergedPet.mergeEffects(this.pets[this.partnerIndex]);
                                // 替换鬼魅壶中的宠物
                                this.pets[this.petCursor].release();
                                this.pets[this.petCursor] = null;
                                this.pets[this.petCursor] = this.mergedPet;
                                MonsterData.activeUnits.setElementAt(this.mergedPet, this.petCursor);

                                // Removing the partner may shift petCursor down by one before the
                                // swap uses it.
                                this.removeFusedPet(1);
                                this.swapPets(this.petCursor, 0);

                                this.petCursor = 0;
                                this.state = 3;
                                GameData.toastQueue.addElement(new MessageDialog("\u7075\u4ea4\u6210\u529f\uff01", true));
                            } else {
                                this.performFusion();
                                this.removeFusedPet(1);

                            }

                            break;
                        }
                        // A fusion chance of -1 marks a pet that can go no higher, and nothing is
                        // spent.
                        if (this.pets[this.petCursor].getFusionChance() != -1) {
                            if (this.fusionStone != null) {
                                if (this.fusionStone.count > 0) {
                                    // Stones and gold are spent before the roll, so a failed
                                    // fusion still uses them up.
                                    this.fusionStone.removeCount(this.fusionStoneCount);
                                    if (this.fusionStone.count == 0) {
                                        this.items.removeElement(this.fusionStone);
                                    }
                                }
                            }

                            GameData.turn -= this.fusionCost;
                            // For a pet that can rank up, a successful roll on a matched pair
                            // replaces it with mergedPet, and one on an unmatched pair strengthens
                            // it; a failed roll still removes the partner.
                            if (this.pets[this.petCursor].canRankUp()) {
                                if (Util.chance(this.fusionChance, 100)) {
                                    if (this.fusionResultKind != -1) {
                                        this.mergedPet.mergeEffects(this.pets[this.partnerIndex]);
                                        // 替换鬼魅壶中的宠物
                                        this.pets[this.petCursor].release();
                                        this.pets[this.petCursor] = null;
                                        this.pets[this.petCursor] = this.mergedPet;
                                        MonsterData.activeUnits.setElementAt(this.mergedPet, this.petCursor);

                                        this.removeFusedPet(1);

                                        this.state = 3;
                                        GameData.toastQueue.addElement(new MessageDialog("\u7075\u4ea4\u6210\u529f\uff01", true));
                                    } else {
                                        this.performFusion();
                                        this.removeFusedPet(1);
                                    }

                                } else {
                                    this.removeFusedPet(0);
                                }
                            } else {
                                // For a pet that cannot rank up, only the stat transfer of
                                // performFusion is possible; the partner is removed either way.
                                if (Util.chance(this.fusionChance, 100)) {
                                    this.performFusion();
                                    this.removeFusedPet(1);
                                } else {
                                    this.removeFusedPet(0);
                                }
                            }
                        } else {
                            GameData.toastQueue.addElement(new MessageDialog("\u4e0d\u80fd\u7075\u4ea4\uff01\u5df2\u6700\u9ad8\u7ea7\uff01", true));
                        }
                        this.partnerIndex = 0;
                        this.fusionConfirm = false;
                    } else {
                        if (GameData.turn >= this.fusionCost) {
                            this.fusionConfirm = true;
                        } else {
                            GameData.toastQueue.addElement(new MessageDialog("\u91d1\u94b1\u4e0d\u8db3\uff01", true));
                        }
                    }
                } else if (GameData.isRightSoftPressed()) {
                    // Back first cancels the popup, then returns to partner selection.
                    if (this.fusionConfirm) {
                        this.fusionConfirm = false;
                    } else {
                        this.setPetDetail(this.pets[this.partnerIndex]);

                        this.state = 19;
                    }
                }
                break;
            case 21: // 喂养选择
                // Partner paging: the partner jumps to the page's first cell and moves one past it
                // if that cell is the selected pet.
                if (GameData.isUpPressed()) {
                    if (this.partnerPage > 0) {
                        this.partnerPage--;
                    }
                    this.partnerIndex = this.partnerPage * 6;
                    if (this.partnerIndex == this.petCursor) {
                        ++this.partnerIndex;
                    }
                    this.setFeedingDetail(this.pets[this.petCursor], this.pets[this.partnerIndex]);
                } else if (GameData.isDownPressed()) {
                    if (this.pets.length - 1 >= (this.partnerPage + 1) * 6) {
                        // Does not page when the next page's only pet is the selected one: with 7
                        // pets and petCursor 6, page 1 would offer no partner.
                        if (this.pets.length - 1 == (this.partnerPage + 1) * 6 && this.petCursor == (this.partnerPage + 1) * 6) {
                            break;
                        }
                        this.partnerPage++;
                        this.partnerIndex = this.partnerPage * 6;
                        if (this.partnerIndex == this.petCursor) {
                            ++this.partnerIndex;
                        }
                    }
                    this.setFeedingDetail(this.pets[this.petCursor], this.pets[this.partnerIndex]);

                } else if (GameData.isLeftPressed()) {
                    // Left skips over the selected pet, or steps back right when the skipped cell
                    // would fall before the page start.
                    if (this.partnerIndex > this.partnerPage * 6) {
                        this.partnerIndex--;
                        if (this.partnerIndex == this.petCursor) {
                            if (this.partnerIndex > this.partnerPage * 6) {
                                this.partnerIndex--;
                            } else {
                                ++this.partnerIndex;
                            }
                        }
                        this.setFeedingDetail(this.pets[this.petCursor], this.pets[this.partnerIndex]);
                    }
                } else if (GameData.isRightPressed()) {
                    // Last valid cell on the partner's page; a step that lands on the selected pet
                    // at that cell goes back one.
                    int lastOnPage = this.partnerPage * 6 + 5;
                    if (lastOnPage >= this.pets.length) {
                        lastOnPage = this.pets.length - 1;
                    }
                    if (this.partnerIndex < lastOnPage) {
                        this.partnerIndex++;
                        if (this.partnerIndex == this.petCursor) {
                            if (this.partnerIndex < lastOnPage) {
                                this.partnerIndex++;
                            } else {
                                this.partnerIndex--;
                            }
                        }
                    }
                    this.setFeedingDetail(this.pets[this.petCursor], this.pets[this.partnerIndex]);
                } else if (GameData.isConfirmPressed()) {
                    // Price grows by 250 per tier (the +1 and -1 cancel): tier 0 costs 500, tier 2
                    // costs 1000.
                    this.priceQuote = 500 + (this.pets[this.petCursor].template.tier + 1 - 1) * 250;
                    this.state = 22;
                } else if (GameData.isRightSoftPressed()) {
                    this.setPetDetail(this.pets[this.petCursor]);
                    this.state = 16;
                }
                break;
            case 22: // 喂养价格确认
                if (GameData.isConfirmPressed()) {
                    // The first confirm shows the price; the second checks and takes the gold,
                    // raises the pet's tier and adds a share of the food pet's stats.
                    if (this.priceShown) {
                        if (GameData.turn >= this.priceQuote) {
                            GameData.turn -= this.priceQuote;
                            this.pets[this.petCursor].template.tier++;
                            Hero pet = this.pets[this.petCursor];
                            Hero food = this.pets[this.partnerIndex];
                            // A tenth of the food's max HP, max MP and attack, and 3% of its
                            // defense, go to both base and current values: food with 480 max HP
                            // adds 48.
                            pet.template.baseHp += food.getMaxHp() / 10;
                            pet.template.baseMp += food.getMaxMp() / 10;
                            pet.hp += food.getMaxHp() / 10;
                            pet.mp += food.getMaxMp() / 10;
                            pet.template.baseAttack += food.getAttack() / 10;
                            pet.template.baseDefense += food.getDefense() * 3 / 100;

                            // remove the fed pet
                            MonsterData.activeUnits.removeElement(this.pets[this.partnerIndex]);
                            this.pets = null;
                            this.pets = new Hero[MonsterData.activeUnits.size()];
                            MonsterData.activeUnits.copyInto(this.pets);

                            if (this.partnerIndex < this.petCursor) {
                                this.petCursor--;
                            }
                            if (this.petCursor < this.petPage * 6) {
                                this.petPage--;
                            }
                            this.setPetDetail(this.pets[this.petCursor]);
                            this.state = 3;
                            this.partnerIndex = 0;
                        } else {
                            GameData.toastQueue.addElement(new MessageDialog("\u91d1\u94b1\u4e0d\u8db3\uff01", true));
                        }
                        this.priceShown = false;
                    } else {
                        this.priceShown = true;
                    }
                } else if (GameData.isRightSoftPressed()) {
                    if (this.priceShown) {
                        this.priceShown = false;
                    } else {
                        this.state = 21;
                    }
                }
                break;
            case 23: // 设置出战位置
                // The lead slot moves within the first grid row only, capped at the last pet: 4
                // pets allow slots 0 to 3.
                if (GameData.isLeftPressed()) {
                    if (this.leadSlot > 0) {
                        this.leadSlot--;
                    }
                    this.setPetDetail(this.pets[this.leadSlot]);
                } else if (GameData.isRightPressed()) {
                    int lastSlot = 5;
                    if (5 > this.pets.length - 1) {
                        lastSlot = this.pets.length - 1;
                    }
                    if (this.leadSlot < lastSlot) {
                        this.leadSlot++;
                    }
                    this.setPetDetail(this.pets[this.leadSlot]);
                } else if (GameData.isConfirmPressed()) {
                    // Swaps the selected pet into the chosen slot and records that slot as the
                    // lead index, then returns to the main menu.
                    this.swapPets(this.petCursor, this.leadSlot);
                    GameData.toastQueue.addElement(new MessageDialog("\u8bbe\u7f6e\u6210\u529f\uff01", true));
                    this.state = 0;
                    this.petCursor = 0;
                    this.leadSlot = 0;
                } else if (GameData.isRightSoftPressed()) {
                    this.leadSlot = 0;
                    this.state = 16;
                }

                break;
            case 24: // 鬼魅图谱
                // Up and down stay within the current tier's names.
                if (GameData.isUpPressed()) {
                    if (this.chartIndex > 0) {
                        this.chartIndex--;
                    }
                } else if (GameData.isDownPressed()) {
                    if (this.chartIndex < ghostNamesByTier[this.chartTier].length - 1) {
                        this.chartIndex++;
                    }
                } else if (GameData.isLeftPressed()) {
                    // Moving between tiers doubles the index going left and halves it going right,
                    // because each tier has about half the names of the one before: tier 1 index 2
                    // goes to tier 0 index 4, and tier 0 index 9 goes to tier 1 index 4.
                    if (this.chartTier > 0) {
                        this.chartTier--;
                        this.chartIndex <<= 1;
                    }
                } else if (GameData.isRightPressed()) {
                    // Right is blocked from the last name of tier 1 and from the last tier.
                    if (!(this.chartTier == 1 && this.chartIndex == ghostNamesByTier[1].length - 1) && !(this.chartTier >= ghostNamesByTier.length - 1)) {
                        this.chartTier++;
                        this.chartIndex /= 2;
                    }
                } else if (GameData.isConfirmPressed() || GameData.isRightSoftPressed() || GameData.pressedDigit() == 0) {
                    this.game.revertState(-1);
                    this.chartRects = null;
                }
                break;
            case 25: // 付费功能
                if (GameData.isUpPressed()) {
                    // The settings cursor wraps at both ends of the three labels.
                    --this.settingCursor;
                    if (this.settingCursor < 0) {
                        this.settingCursor = this.settingLabels.length - 1;
                    }
                } else if (GameData.isDownPressed()) {
                    ++this.settingCursor;
                    if (this.settingCursor >= this.settingLabels.length) {
                        this.settingCursor = 0;
                    }
                } else if (GameData.isConfirmPressed()) {
                    switch (this.settingCursor) {
                        case 0: // 双倍经验
                            // Double experience costs 5000 gold; the first press shows the dialog
                            // and the second buys it and saves the flags. Once bought, a press
                            // only shows a toast.
                            if (this.confirmPending) {
                                if (GameData.turn >= 5000) {
                                    GameData.turn -= 5000;
                                    doubleExpUnlocked = true;
                                    this.saveSettings();
                                    GameData.toastQueue.addElement(new MessageDialog("\u5f00\u542f\u6210\u529f\uff01", true));
                                } else {
                                    GameData.toastQueue.addElement(new MessageDialog("\u5bf9\u4e0d\u8d77\u60a8\u7684\u91d1\u5e01\u4e0d\u591f\uff01", true));
                                }
                                this.confirmPending = false;
                            } else {
                                if (doubleExpUnlocked) {
                                    GameData.toastQueue.addElement(new MessageDialog("\u60a8\u5df2\u7ecf\u5f00\u542f\u6b64\u529f\u80fd\uff01", true));
                                } else {
                                    this.dialogLines = new String[]{"\u5f00\u542f\u53cc\u500d\u7ecf\u9a8c\u529f\u80fd",
                                            "\u9700\u8981\u82b1\u8d395000\u91d1\u5e01\uff0c",
                                            "\u60a8\u786e\u5b9a\u5f00\u542f\u5417\uff1f"};
                                    this.confirmPending = true;
                                }
                            }
                            break;
                        case 1: // 隐身斗篷
                            // The stealth option costs 5000 gold; once bought, each press toggles
                            // GameData.flagK and rewrites its label.
                            if (this.confirmPending) {
                                if (GameData.turn >= 5000) {
                                    GameData.turn -= 5000;
                                    stealthUnlocked = true;
                                    this.saveSettings();
                                    GameData.toastQueue.addElement(new MessageDialog("\u5f00\u542f\u6210\u529f,\u63099\u952e\u4f7f\u7528\u3001\u5173\u95ed\u6b64\u529f\u80fd", true));
                                } else {
                                    GameData.toastQueue.addElement(new MessageDialog("\u5bf9\u4e0d\u8d77\u60a8\u7684\u91d1\u5e01\u4e0d\u591f\uff01", true));
                                }
                                this.confirmPending = false;
                            } else {
                                if (stealthUnlocked) {
                                    if (GameData.flagK) {
                                        this.settingLabels[1] = "\u9690\u8eab\u6597\u7bf7\u5173";
                                    } else {
                                        this.settingLabels[1] = "\u9690\u8eab\u6597\u7bf7\u5f00";
                                    }
                                    GameData.flagK = !GameData.flagK;
                                } else {
                                    this.dialogLines = new String[]{"\u5f00\u542f\u9690\u8eab\u6597\u7bf7\u529f\u80fd",
                                            "\u9700\u8981\u82b1\u8d395000\u91d1\u5e01\uff0c",
                                            "\u60a8\u786e\u5b9a\u5f00\u542f\u5417\uff1f"};
                                    this.confirmPending = true;
                                }
                            }
                            break;
                        case 2: // 升级鬼魅壶
                            // Each purchase adds 6 pet slots for 3000 gold; at 36 slots the offer
                            // is refused.
                            if (this.confirmPending) {
                                if (GameData.turn >= 3000) {
                                    MonsterData.slotCount += 6;
                                    GameData.turn -= 3000;
                                    this.saveSettings();
                                    GameData.toastQueue.addElement(new MessageDialog("\u5347\u7ea7\u6210\u529f", true));
                                } else {
                                    GameData.toastQueue.addElement(new MessageDialog("\u5bf9\u4e0d\u8d77\u60a8\u7684\u91d1\u5e01\u4e0d\u591f\uff01", true));
                                }
                                this.confirmPending = false;
                            } else {
                                if (MonsterData.slotCount == 36) {
                                    GameData.toastQueue.addElement(new MessageDialog("\u60a8\u7684\u9b3c\u9b45\u58f6\u5df2\u7ecf\u4e0d\u80fd\u518d\u63d0\u5347\u4e86\uff01", true));
                                } else {
                                    this.dialogLines = new String[]{"\u82b1\u8d393000\u91d1\u5e01\u5c31\u53ef\u4ee5",
                                            "\u6269\u5145\u9b3c\u9b45\u58f66\u4e2a\u5bb9\u91cf\uff0c",
                                            "\u60a8\u786e\u5b9a\u6269\u5145\u5417\uff1f"};
                                    this.confirmPending = true;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else if (GameData.isRightSoftPressed()) {
                    // Back first cancels a pending purchase dialog, then leaves the screen and
                    // resets the cursor.
                    if (this.confirmPending) {
                        this.confirmPending = false;
                        GameCanvas.popupOpen = false;
                    } else {
                        this.settingCursor = 0;
                        this.confirmPending = false;
                        this.game.revertState(-1);
                    }
                }
                // Runs on every update in state 25, whatever key was pressed.
                GameData.resetState();
                break;
            default:
                break;
        }
        // Reached after every state handler, except when the tutorial returned early.
        SimpleGame.clearKeys();
    }

    /**
     * Target pet picker for using a ShopItem: the cursor wraps over activeUnits, and confirm
     * applies the item only to a pet with hp above 0.
     */
    private void handlePetSelect() {
        if (GameData.isUpPressed()) {
            this.targetPetIndex = (this.targetPetIndex + MonsterData.activeUnits.size() - 1) % MonsterData.activeUnits.size();
        } else if (GameData.isDownPressed()) {
            this.targetPetIndex = (this.targetPetIndex + 1) % MonsterData.activeUnits.size();
        } else if (GameData.isLeftPressed() || GameData.isRightPressed()) {
        } else if (GameData.isConfirmPressed()) {
            Hero pet = (Hero) MonsterData.activeUnits.elementAt(this.targetPetIndex);
            ShopItem item = (ShopItem) this.items.elementAt(this.itemCursor);
            // 还活着才可以使用道具
            if (pet.hp > 0) {
                pet.applyAction(item);
                if (item.count == 0) {
                    this.items.removeElement(item);
                }
                // After applyAction, the items checked by name add 5 to each entry of the pet's
                // stats array, or add 1000 or 3000 experience points through gainExp.
                if (item.name.equals("\u7075\u829d")) {
                    for (int i = 0; i < pet.stats.length; ++i) {
                        pet.stats[i] += 5;
                    }
                    GameData.toastQueue.addElement(new MessageDialog("\u6280\u80fd\u70b9\u6570\u4e0a\u9650\u63d0\u9ad85\uff01", true));
                } else if (item.name.equals("\u6021\u6c14\u4e39")) {
                    pet.gainExp(1000);
                } else if (item.name.equals("\u7b51\u57fa\u4e39")) {
                    pet.gainExp(3000);
                }
                this.state = 7;
            } else {
                GameData.toastQueue.addElement(new MessageDialog("\u8be5\u5ba0\u7269\u5df2\u7ecf\u6b7b\u4ea1\uff01", true));
            }
        } else if (GameData.isRightSoftPressed()) {
            this.state = 8;
        }
    }

    // Replaces character names in task texts with their display names
    private String localizeName(String desc) {
        if (desc.indexOf("\u6c88\u6d69\u8f69") != -1) {
            desc = replaceName(desc, "\u6c88\u6d69\u8f69", "\u7384\u5929\u5b97");
        }
        if (desc.indexOf("\u6c88\u7693\u8f69") != -1) {
            desc = replaceName(desc, "\u6c88\u7693\u8f69", "\u7384\u5929\u5b97");
        }
        if (desc.indexOf("\u6c88\u5929\u5b97") != -1) {
            desc = replaceName(desc, "\u6c88\u5929\u5b97", "\u7384\u5929\u5b97");
        }
        if (desc.indexOf("\u6c88\u516c\u5b50") != -1) {
            desc = replaceName(desc, "\u6c88\u516c\u5b50", "\u7384\u516c\u5b50");
        }
        if (desc.indexOf("\u77f3\u71d5") != -1) {
            desc = replaceName(desc, "\u77f3\u71d5", "\u71d5\u5357\u5929");
        }
        if (desc.indexOf("\u6d69\u8f69") != -1) {
            desc = replaceName(desc, "\u6d69\u8f69", "\u5929\u5b97");
        }
        if (desc.indexOf("\u7693\u8f69") != -1) {
            desc = replaceName(desc, "\u7693\u8f69", "\u5929\u5b97");
        }
        if (desc.indexOf("\u77f3\u957f\u8001") != -1) {
            desc = replaceName(desc, "\u77f3\u957f\u8001", "\u71d5\u5357\u5929");
        }
        if (desc.indexOf("\u7eee\u8299") != -1) {
            desc = replaceName(desc, "\u7eee\u8299", "\u537f\u6f2a");
        }
        if (desc.indexOf("\u738b\u751f") != -1) {
            desc = replaceName(desc, "\u738b\u751f", "\u738b\u5b89\u65ed");
        }
        return desc;
    }

    /**
     * Replaces the first occurrence, then calls itself on the result until the key is gone:
     * "aXbXc" with key "X" takes two calls. The key must be present when this is called, which
     * each caller checks with indexOf first.
     */
    private String replaceName(String text, String key, String repl) {
        String prefix = text.substring(0, text.indexOf(key));
        String suffix = text.substring(text.indexOf(key) + key.length(), text.length());
        String ret = prefix + repl + suffix;
        if (ret.indexOf(key) != -1) {
            ret = replaceName(ret, key, repl);
        }
        return ret;
    }

    /**
     * True when some task in state 1 has the given taskId.
     */
    public static boolean isTaskActive(int taskId) {
        for (int i = 0; i < GameData.tasks.length; ++i) {
            if (GameData.tasks[i].state == 1 && GameData.tasks[i].taskId == taskId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the title of the first task in state 1 and returns its position in taskNames, or 0
     * when there is no match. Titles that localizeName changed or that got a suffix do not match,
     * and these give 0.
     */
    private int currentTaskIndex() {
        String currentTitle = "";
        for (int i = 0; i < GameData.tasks.length; ++i) {
            if (GameData.tasks[i].state == 1) {
                currentTitle = GameData.tasks[i].title;
                break;
            }
        }

        for (int i = 0; i < this.taskNames.length; ++i) {
            if (this.taskNames[i].equals(currentTitle)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Scans the local pets copy by template id.
     */
    public final boolean hasPetOfKind(int kindId) {
        for (int i = 0; i < this.pets.length; ++i) {
            if (this.pets[i].template.id == kindId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the settings frame, a background box per label, the cursor frame at the centre of the
     * selected box and the label text; while a purchase is pending it adds the dialog.
     */
    private void renderSettings(Graphics g) {
        this.uiSprites.getFrame(6).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        for (int i = 0; i < this.settingLabels.length; ++i) {
            ColorFilter cf = this.settingRects[i];
            g.setColor(158, 59, 31);
            g.fillRect(cf.left, cf.top, cf.right, cf.bottom);
        }

        this.uiSprites.getFrame(30).paint(g, this.settingRects[this.settingCursor].left + this.settingRects[this.settingCursor].right / 2, this.settingRects[this.settingCursor].top + this.settingRects[this.settingCursor].bottom / 2);

        for (int i = 0; i < this.settingLabels.length; ++i) {
            ColorFilter cf = this.settingRects[i];
            g.setColor(0xffff00);
            FontRenderer.drawMenuText(g, this.settingLabels[i], cf.left + (cf.right >> 1), cf.top + (cf.bottom >> 1), 1, 2);
        }

        if (this.confirmPending) {
            g.setColor(158, 59, 31);
            g.setFont(GameData.smallFont);
            // The background height is four times the first dialog row, covering all four dialog
            // rows.
            g.fillRect(this.dialogRects[0].left, this.dialogRects[0].top, this.dialogRects[0].right, this.dialogRects[0].bottom << 2);
            this.uiSprites.getFrame(27).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            for (int i = 0; i < this.dialogLines.length; ++i) {
                // Anchor 0x11 is HCENTER | TOP in MIDP Graphics.
                g.drawString(this.dialogLines[i], centerOf(this.dialogRects[i])[0], centerOf(this.dialogRects[i])[1], 0x11);
            }
        }
    }

    /**
     * Writes the three flags as booleans into record 1, updating it when a record exists and
     * adding it to a new store otherwise; any exception is printed and the save is skipped.
     */
    private void saveSettings() {
        try {
            RecordStore rs = RecordStore.openRecordStore(this.saveStoreName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(PetMenuScreen.featureFlagA);
            dos.writeBoolean(PetMenuScreen.doubleExpUnlocked);
            dos.writeBoolean(PetMenuScreen.stealthUnlocked);
            byte[] data = baos.toByteArray();
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            dos.close();
            baos.close();
            rs.closeRecordStore();
            System.out.println("savesms");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadSettings() {
        // Resets the session flags, pet capacity (6), encountered kinds and reserve units before
        // reading, so these values do not carry over between saves.
        SimpleGame.tutorialDone[0] = SimpleGame.tutorialDone[1] = fusionUnlocked = exorcismActive = false;
        MonsterData.slotCount = 6;
        MonsterData.encountered = new boolean[MonsterData.encountered.length];
        MonsterData.reserveUnits.removeAllElements();
        String n = this.saveStoreName;
        String[] stores = RecordStore.listRecordStores();
        boolean found = false;
        if (stores != null) {
            int n2 = stores.length;
            // Searches the store list by name; when the store is missing, the three static flags
            // keep their current values.
            while (--n2 >= 0) {
                if (!stores[n2].equals(n)) {
                    continue;
                }
                found = true;
                break;
            }
        }
        if (!found) {
            return;
        }
        try {
            RecordStore rs = RecordStore.openRecordStore(this.saveStoreName, true);
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            // Reads in the order saveSettings() writes.
            featureFlagA = dis.readBoolean();
            doubleExpUnlocked = dis.readBoolean();
            stealthUnlocked = dis.readBoolean();
            System.out.println("loadsms");
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
        // The world is drawn first so every sub-screen appears over it.
        this.game.worldState.paint(g);

        switch (this.state) {
            case 0:
                this.renderMainMenu(g);
                break;
            case 1: { // 查看任务
                // An empty task list is found here: paint() draws the main menu, switches back to
                // state 0 and shows a toast.
                if (this.taskNames.length == 0) {
                    this.renderMainMenu(g);
                    this.state = 0;
                    GameData.toastQueue.addElement(new MessageDialog("\u6ca1\u6709\u4efb\u52a1\uff01", true));
                    break;
                }

                if (this.taskCursor > this.taskNames.length - 1) {
                    this.taskCursor = this.taskNames.length - 1;
                }

                this.uiSprites.getFrame(34).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

                this.uiSprites.getFrame(30).paint(g, centerOf(this.taskRects[this.taskViewIndex])[0], centerOf(this.taskRects[this.taskViewIndex])[1]);

                // Scroll thumb offset, proportional to the cursor: 5 tasks, a track 100 high and
                // cursor 2 give 50.
                int scrollY = this.taskNames.length <= 1 ? 0 : this.taskRects[5].bottom * this.taskCursor / (this.taskNames.length - 1);
                this.uiSprites.getFrame(33).paint(g, this.taskRects[5].left + this.taskRects[5].right / 2, this.taskRects[5].top + scrollY);

                int topIndex = this.taskCursor - this.taskViewIndex;

                g.setColor(0xffff00);
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                FontRenderer.drawMenuText(g, "\u91d1\u5e01", centerOf(this.moneyRects[0])[0], this.moneyRects[0].top, 1, 16);
                FontRenderer.drawMoneyNumber(g, GameData.turn + "", centerOf(this.moneyRects[1])[0], centerOf(this.moneyRects[1])[1], 1, 2);

                for (int i = topIndex; i < this.taskNames.length && i < topIndex + this.tasksPerView; ++i) {
                    ColorFilter cf = this.taskRects[i - topIndex];
                    g.setColor(0);
                    g.drawString(this.taskNames[i], centerOf(cf)[0], centerOf(cf)[1] - GameData.fontHeight / 2, 17);
                }

                // Clips to the description box and scrolls the wrapped text up one pixel per
                // frame; once it has passed the text height it restarts at minus the box height,
                // so the text comes in again from below. descScroll is shared with the bag screen.
                g.setClip(this.taskRects[4].left, this.taskRects[4].top, this.taskRects[4].right, this.taskRects[4].bottom);
                String[] lines = Util.wrapToWidth(g.getFont(), this.taskDescriptions[this.taskCursor], this.taskRects[4].right);

                int totalHeight = lines.length * g.getFont().getHeight();

                if (this.descScroll < totalHeight) {
                    this.descScroll++;
                } else {
                    this.descScroll = -this.taskRects[4].bottom;
                }

                for (int i = 0; i < lines.length; ++i) {
                    g.drawString(lines[i], this.taskRects[4].left, this.taskRects[4].top - this.descScroll + g.getFont().getHeight() * i, 20);
                }

                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

                break;
            }
            case 2: // 鬼魅壶
                // The pet grid and its selection are drawn with the selected pet's portrait.
                this.renderPetGrid(g, this.petCursor, true, false);
                break;
            case 3:
                this.renderPetDetail(g, true);
                break;
            case 4:
                this.petSprite.setAction(0, -1);
                g.setClip(((ColorFilter) null).left, ((ColorFilter) null).top, ((ColorFilter) null).right, ((ColorFilter) null).bottom);
                this.petSprite.draw(g,
                        GameData.screenWidth / 2 - ((ColorFilter) null).left - ((ColorFilter) null).right / 2 + ((ColorFilter) null).left + ((ColorFilter) null).right / 2,
                        GameData.screenHeight / 2 - ((ColorFilter) null).top - ((ColorFilter) null).bottom / 2 + ((ColorFilter) null).top + ((ColorFilter) null).bottom / 2);
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

                ((SpriteSheet) null).setAction(0, -1);
                g.setClip(((ColorFilter) null).left, ((ColorFilter) null).top, ((ColorFilter) null).right, ((ColorFilter) null).bottom);
                ((SpriteSheet) null).draw(g,
                        GameData.screenWidth / 2 - ((ColorFilter) null).left - ((ColorFilter) null).right / 2 + ((ColorFilter) null).left + ((ColorFilter) null).right / 2,
                        GameData.screenHeight / 2 - ((ColorFilter) null).top - ((ColorFilter) null).bottom / 2 + ((ColorFilter) null).top + ((ColorFilter) null).bottom / 2);
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

                FontRenderer.drawMenuText(g, this.mergedPet.template.name, ((ColorFilter) null).left + ((ColorFilter) null).right / 2, ((ColorFilter) null).top, 1, 16);

                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

                break;
            case 7: // 道具列表
                this.renderItemList(g);
                break;
            case 8: // 道具菜单
                this.renderItemMenu(g);
                break;
            case 9:
                this.renderGhostAlbum(g);
                break;
            case 10:
                this.renderSavedSlots(g);
                break;
            case 13:
                this.renderHelp(g);
                break;
            case 14: {
                this.renderItemMenu(g);

                this.uiSprites.getFrame(12).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

                Item selectedItem = (Item) this.items.elementAt(this.itemCursor);
                FontRenderer.drawMenuText(g, selectedItem.name, ((ColorFilter) null).left, ((ColorFilter) null).top, 4, 16);

                FontRenderer.drawMenuText(g, "\u5355\u4ef7", ((ColorFilter) null).left, ((ColorFilter) null).top, 4, 16);
                FontRenderer.drawUiNumber(g, "" + selectedItem.price, ((ColorFilter) null).left, ((ColorFilter) null).top, 4, 16);

                FontRenderer.drawMenuText(g, "\u6570\u91cf", ((ColorFilter) null).left, ((ColorFilter) null).top, 4, 16);
                FontRenderer.drawUiNumber(g, "" + this.quantity, ((ColorFilter) null).left, ((ColorFilter) null).top, 4, 16);

                FontRenderer.drawMenuText(g, "\u603b\u4ef7", ((ColorFilter) null).left, ((ColorFilter) null).top, 4, 16);
                FontRenderer.drawUiNumber(g, "" + (this.quantity * selectedItem.price), ((ColorFilter) null).left, ((ColorFilter) null).top, 4, 16);

                FontRenderer.drawMenuText(g, "\u786e\u5b9a", ((ColorFilter) null).left, ((ColorFilter) null).top, 4, 16);
                FontRenderer.drawMenuText(g, "\u53d6\u6d88", ((ColorFilter) null).left, ((ColorFilter) null).top, 4, 16);

                break;
            }
            case 15:
                this.renderPetSelect(g);
                break;
            case 16:
                // Draws the detail screen, then the action menu's background, cursor and frame
                // over it.
                this.renderPetDetail(g, true);

                g.setColor(158, 59, 31);
                g.fillRect(this.uiSprites.getFrame(1).bounds().left + GameData.screenWidth / 2, this.uiSprites.getFrame(1).bounds().top + GameData.screenHeight / 2, this.uiSprites.getFrame(1).bounds().width, this.uiSprites.getFrame(1).bounds().height);

                this.uiSprites.getFrame(30).paint(g, centerOf(this.actionRects[this.actionIndex])[0], centerOf(this.actionRects[this.actionIndex])[1]);

                this.uiSprites.getFrame(1).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

                break;
            case 17:
                this.renderSavedSlots(g);

                g.setColor(158, 59, 31);
                // The overwrite question is drawn over the slot list.
                g.fillRect(this.dialogRects[0].left, this.dialogRects[0].top, this.dialogRects[0].right, this.dialogRects[0].bottom << 2);
                this.uiSprites.getFrame(27).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

                g.drawString("\u662f\u5426\u66ff\u6362\u5b58\u6863\uff1f", centerOf(this.dialogRects[1])[0], centerOf(this.dialogRects[1])[1], 0x11);

                break;
            case 18:
                // Blacks out the screen behind the return-to-menu popup.
                g.setColor(0);
                g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);

                g.setColor(158, 59, 31);
                g.fillRect(this.dialogRects[0].left, this.dialogRects[0].top, this.dialogRects[0].right, this.dialogRects[0].bottom << 2);
                this.uiSprites.getFrame(27).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

                g.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355", this.dialogRects[1].left + this.dialogRects[1].right / 2, this.dialogRects[1].top + this.dialogRects[1].bottom / 2, 0x11);

                break;
            case 19:
                this.renderPetGrid(g, this.partnerIndex, true, false);
                break;
            case 20:
                this.uiSprites.getFrame(17).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

                // The fusion panel shows the result portrait and name, the stones committed, the
                // success chance and the gold cost; the confirm popup names the partner pet that
                // the fusion uses up.
                this.petSprite.getFrame(0).paint(g, centerOf(this.infoRects[0])[0], centerOf(this.infoRects[0])[1]);

                FontRenderer.drawMonsterName(g, this.fusionResultName, centerOf(this.fusionRects[4])[0], this.fusionRects[4].top, 1, 16);

                FontRenderer.drawUiNumber(g, "" + this.fusionStoneCount, centerOf(this.fusionRects[1])[0], this.fusionRects[1].top, 1, 16);
                FontRenderer.drawUiNumber(g, "" + this.fusionChance, centerOf(this.fusionRects[2])[0], this.fusionRects[2].top, 1, 16);
                FontRenderer.drawUiNumber(g, "" + this.fusionCost, centerOf(this.fusionRects[3])[0], this.fusionRects[3].top, 1, 16);

                if (this.fusionConfirm) {
                    g.setColor(158, 59, 31);
                    g.fillRect(this.dialogRects[0].left, this.dialogRects[0].top, this.dialogRects[0].right, this.dialogRects[0].bottom << 2);
                    this.uiSprites.getFrame(27).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

                    g.drawString("\u786e\u5b9a\u8fd9\u6837\u7075\u4ea4\u5417\uff1f", centerOf(this.dialogRects[0])[0], centerOf(this.dialogRects[0])[1], 0x11);
                    g.drawString("\u5982\u679c\u5931\u8d25\u5c06\u5931\u53bb", centerOf(this.dialogRects[1])[0], centerOf(this.dialogRects[1])[1], 0x11);
                    g.drawString("" + this.pets[this.partnerIndex].template.name, centerOf(this.dialogRects[2])[0], centerOf(this.dialogRects[2])[1], 0x11);
                }

                break;
            case 21:
                // The feeding grid shows the food pet's portrait from secondPetSprite.
                this.renderPetGrid(g, this.partnerIndex, false, false);
                break;
            case 22:
                // Feeding preview, with the price popup on the second step.
                this.renderPetDetail(g, true);

                if (this.priceShown) {
                    g.setColor(158, 59, 31);
                    g.fillRect(this.dialogRects[0].left, this.dialogRects[0].top, this.dialogRects[0].right, this.dialogRects[0].bottom << 2);
                    this.uiSprites.getFrame(27).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

                    g.drawString("\u9700\u8981\u82b1\u8d39" + this.priceQuote, centerOf(this.dialogRects[1])[0], centerOf(this.dialogRects[1])[1], 0x11);
                }

                break;
            case 23:
                this.renderPetGrid(g, this.leadSlot, true, true);
                break;
            case 24:
                this.uiSprites.getFrame(23).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

                this.uiSprites.getFrame(29).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

                FontRenderer.drawMonsterName(g, ghostNamesByTier[this.chartTier][this.chartIndex], centerOf(this.chartRects[18])[0], this.chartRects[18].top, 1, 16);

                // The marker is drawn at the bottom-right corner of the current name's box, since
                // right and bottom are the box's size.
                this.uiSprites.getFrame(38).paint(g, this.chartRects[this.chartSlot()].left + this.chartRects[this.chartSlot()].right, this.chartRects[this.chartSlot()].top + this.chartRects[this.chartSlot()].bottom);

                // scrolling hint text
                if (this.hintX > -this.hintWidth) {
                    // Scrolls the hint 2 pixels per frame until hintX <= -hintWidth, then stops
                    // drawing it.
                    this.hintX -= 2;
                    g.setColor(0x00000000);
                    g.fillRect(0, 5, GameData.screenWidth, GameData.fontHeight * 3 / 2);
                    g.setColor(0x00ffffff);
                    g.drawString(this.hintText, this.hintX, 7, 0x11);
                }

                break;
            case 25:
                this.renderSettings(g);
                break;
            default:
                break;
        }
    }

    /**
     * Must run before state 24 is painted, since chartRects is only filled here.
     */
    public final void layoutChart() {
        this.chartRects = Frame.offsetBoxes(this.uiSprites.getFrame(29).getHitBoxes(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
    }

    /**
     * Tier offsets 0, 10, 15 and 17 are the total lengths of the earlier tiers, so tier 2 index 1
     * maps to box 16.
     */
    private int chartSlot() {
        switch (this.chartTier) {
            case 0:
                return this.chartIndex;
            case 1:
                return this.chartIndex + 10;
            case 2:
                return this.chartIndex + 15;
            case 3:
                return this.chartIndex + 17;
            default:
                return 0;
        }
    }

    /**
     * Draws the pot: frame 10 background, portrait in infoRects[0], grade in infoRects[1], a row
     * marker in infoRects[row + 2] and six cells per row. The cell of selectedPetIndex is raised 3
     * pixels. The portrait comes from petSprite when usePetSprite is true, from secondPetSprite
     * otherwise.
     */
    private void renderPetGrid(Graphics g, int selectedPetIndex, boolean usePetSprite, boolean firstRowOnly) {
        this.uiSprites.getFrame(10).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        g.setColor(158, 59, 31);
        g.fillRect(this.uiSprites.getFrame(37).bounds().left + GameData.screenWidth / 2, this.uiSprites.getFrame(37).bounds().top + GameData.screenHeight / 2, this.uiSprites.getFrame(37).bounds().width, this.uiSprites.getFrame(37).bounds().height);

        this.uiSprites.getFrame(37).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        if (usePetSprite) {
            this.petSprite.getFrame(this.sideSpriteIndex).paint(g, centerOf(this.infoRects[0])[0], centerOf(this.infoRects[0])[1]);
        } else {
            this.secondPetSprite.getFrame(0).paint(g, centerOf(this.infoRects[0])[0], centerOf(this.infoRects[0])[1]);
        }

        FontRenderer.drawGradeText(g, this.gradeText, centerOf(this.infoRects[1])[0], this.infoRects[1].top, 1, 16);
        for (int row = 0; row < 6; ++row) {
            // With firstRowOnly, rows 1 to 5 get the locked marker and the loop returns at row 1,
            // so the final clip reset and frame 40 are skipped in that mode.
            if (firstRowOnly) {
                for (int c = 1; c < 6; ++c) {
                    this.uiSprites.getFrame(13).paint(g, centerOf(this.infoRects[c + 2])[0], centerOf(this.infoRects[c + 2])[1]);
                }
                if (row > 0) {
                    return;
                }
            }
            if (this.pets.length > row * 6) {
                this.uiSprites.getFrame(11).paint(g, centerOf(this.infoRects[row + 2])[0], centerOf(this.infoRects[row + 2])[1]);
                // A full row draws six pet cells; a partly filled row draws pet cells up to the
                // pet count and empty cells after that.
                if (this.pets.length > row * 6 + 5) {
                    for (int c = 0; c < 6; ++c) {
                        if (row * 6 + c == selectedPetIndex) {
                            this.uiSprites.getFrame(12).paint(g, centerOf(this.petGridRects[row][c])[0], centerOf(this.petGridRects[row][c])[1] - 3);
                        } else {
                            this.uiSprites.getFrame(12).paint(g, centerOf(this.petGridRects[row][c])[0], centerOf(this.petGridRects[row][c])[1]);
                        }
                    }
                } else {
                    for (int c = 0; c < 6; ++c) {
                        if (c < this.pets.length - row * 6) {
                            if (row * 6 + c == selectedPetIndex) {
                                this.uiSprites.getFrame(12).paint(g, centerOf(this.petGridRects[row][c])[0], centerOf(this.petGridRects[row][c])[1] - 3);
                            } else {
                                this.uiSprites.getFrame(12).paint(g, centerOf(this.petGridRects[row][c])[0], centerOf(this.petGridRects[row][c])[1]);
                            }
                        } else {
                            this.uiSprites.getFrame(14).paint(g, centerOf(this.petGridRects[row][c])[0], centerOf(this.petGridRects[row][c])[1]);
                        }
                    }
                }
            } else {
                // rows still within the pot's capacity are shown as empty, the rest as locked
                if (row < (MonsterData.slotCount % 6 == 0 ? (MonsterData.slotCount / 6) : (MonsterData.slotCount / 6 + 1))) {
                    // Open rows are ceil(slotCount / 6): 14 slots give 3 rows of empty cells, and
                    // the rows after them get the locked marker.
                    this.uiSprites.getFrame(11).paint(g, centerOf(this.infoRects[row + 2])[0], centerOf(this.infoRects[row + 2])[1]);
                    for (int c = 0; c < 6; ++c) {
                        this.uiSprites.getFrame(14).paint(g, centerOf(this.petGridRects[row][c])[0], centerOf(this.petGridRects[row][c])[1]);
                    }
                } else {
                    this.uiSprites.getFrame(13).paint(g, centerOf(this.infoRects[row + 2])[0], centerOf(this.infoRects[row + 2])[1]);
                }
            }
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);

        this.uiSprites.getFrame(40).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
    }

    /**
     * Fusion panel boxes and the three action menu boxes, both shifted to the screen centre.
     */
    private void layoutFusionRects() {
        this.fusionRects = Frame.offsetBoxes(this.uiSprites.getFrame(17).getHitBoxes(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.actionRects = Frame.offsetBoxes(this.uiSprites.getFrame(1).getHitBoxRange(0, 2), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
    }

    /**
     * Partner selection for fusion: navigation matches feeding's (state 21) but shows only the
     * partner's details. Confirm prepares state 20.
     */
    private void handleFusionSelect() {
        if (GameData.isUpPressed()) {
            if (this.partnerPage > 0) {
                this.partnerPage--;
            }
            this.partnerIndex = this.partnerPage * 6;
            if (this.partnerIndex == this.petCursor) {
                this.partnerIndex++;
            }
            this.setPetDetail(this.pets[this.partnerIndex]);
            return;
        }
        if (GameData.isDownPressed()) {
            if (this.pets.length - 1 >= (this.partnerPage + 1) * 6) {
                if (this.pets.length - 1 == (this.partnerPage + 1) * 6 && this.petCursor == (this.partnerPage + 1) * 6) {
                    return;
                }
                this.partnerPage++;
                this.partnerIndex = this.partnerPage * 6;
                if (this.partnerIndex == this.petCursor) {
                    this.partnerIndex++;
                }
            }
            this.setPetDetail(this.pets[this.partnerIndex]);
            return;
        }
        if (GameData.isLeftPressed()) {
            if (this.partnerIndex > this.partnerPage * 6) {
                this.partnerIndex--;
                if (this.partnerIndex == this.petCursor) {
                    if (this.partnerIndex > this.partnerPage * 6) {
                        this.partnerIndex--;
                    } else {
                        this.partnerIndex++;
                    }
                }
                this.setPetDetail(this.pets[this.partnerIndex]);
            }
            return;
        }
        if (GameData.isRightPressed()) {
            int lastOnPage = this.partnerPage * 6 + 5;
            if (lastOnPage >= this.pets.length) {
                lastOnPage = this.pets.length - 1;
            }
            if (this.partnerIndex < lastOnPage) {
                this.partnerIndex++;
                if (this.partnerIndex == this.petCursor) {
                    if (this.partnerIndex < lastOnPage) {
                        this.partnerIndex++;
                    } else {
                        this.partnerIndex--;
                    }
                }
            }
            this.setPetDetail(this.pets[this.partnerIndex]);
            return;
        }
        if (GameData.isConfirmPressed()) {
            // look up the fusion stone in the bag
            for (int i = 0; i < this.items.size(); ++i) {
                if (((ShopItem) this.items.elementAt(i)).name.equals("\u51dd\u9b44\u5143\u6676")) {
                    this.fusionStone = (Item) this.items.elementAt(i);
                    this.fusionStoneCount = 0;
                    break;
                }
            }

            int kindA = this.pets[this.petCursor].template.id;
            int kindB = this.pets[this.partnerIndex].template.id;
            int resultKind = -1;
            // Matches the pair in either order, so {21, 15} and {15, 21} both give kind 26.
            for (int i = 0; i < fusionTable.length; ++i) {
                if ((fusionTable[i][0] == kindA && fusionTable[i][1] == kindB) || (fusionTable[i][1] == kindA && fusionTable[i][0] == kindB)) {
                    resultKind = fusionTable[i][2];
                    break;
                }
            }

            this.fusionResultKind = resultKind;
            if (this.fusionResultKind != -1) {
                // The result starts at the average level, rounded down (levels 10 and 15 give 12),
                // and gets the same effects object as the selected pet.
                this.mergedPet = new Hero(MonsterTables.monsters[this.fusionResultKind], 0);
                this.mergedPet.setLevel((this.pets[this.petCursor].level + this.pets[this.partnerIndex].level) / 2);
                this.mergedPet.effects = this.pets[this.petCursor].effects;
                this.petSprite = new SpriteSheet(this.petSprite, "/" + this.mergedPet.template.spriteName);
                this.fusionResultName = this.mergedPet.template.name;
                if (this.mergedPet.template.id != 34 && this.mergedPet.template.id != 38) {
                    this.sideSpriteIndex = 0;
                } else {
                    this.sideSpriteIndex = 4;
                }
            } else {
                this.fusionResultName = this.pets[this.petCursor].template.name;
                if (this.pets[this.petCursor].template.id != 34 && this.pets[this.petCursor].template.id != 38) {
                    this.sideSpriteIndex = 0;
                } else {
                    this.sideSpriteIndex = 4;
                }
                this.petSprite = new SpriteSheet(this.petSprite, "/" + this.pets[this.petCursor].template.spriteName);
            }

            // Uses the rank-up chance when the pet can rank up, the plain fusion chance otherwise;
            // with -1 the previous value stays, and the confirm step refuses the fusion.
            if (this.pets[this.petCursor].getFusionChance() != -1) {
                if (this.pets[this.petCursor].canRankUp()) {
                    this.fusionChance = this.pets[this.petCursor].getRankUpChance();
                } else {
                    this.fusionChance = this.pets[this.petCursor].getFusionChance();
                }
            }

            this.fusionConfirm = false;
            this.fusionCost = 1000;
            // During the first fusion while task 5 is active, a player holding neither kind 21 nor
            // kind 15 is sent back to the main menu. An unmatched pair keeps them on this screen,
            // and a matched pair costs no gold.
            if (!fusionUnlocked && isTaskActive(5)) {
                if (!this.hasPetOfKind(21) && !this.hasPetOfKind(15)) {
                    GameData.toastQueue.addElement(new MessageDialog("\u8bf7\u6355\u6349\u8840\u9e1f\u548c\u957f\u9752\u86c7\u7075\u4ea4\uff01", true));
                    this.state = 0;
                    return;
                }
                if (this.fusionResultKind == -1) {
                    GameData.toastQueue.addElement(new MessageDialog("\u8bf7\u7528R\u8840\u9e1fD\u548cR\u5e38\u9752\u86c7D\u7075\u4ea4\uff01", true));
                    this.setPetDetail(this.pets[this.partnerIndex]);
                    return;
                }
                this.fusionCost = 0;
            }

            this.state = 20;
            return;
        }
        if (GameData.isRightSoftPressed()) {
            this.setPetDetail(this.pets[this.petCursor]);
            this.state = 16;
        }
    }

    /**
     * Strengthens the selected pet with the partner: the partner's effects are merged, its
     * potential is added, and 30% of its base HP, MP and attack and 5% of its defense are added,
     * e.g. base attack 57 adds 17. It must run before removeFusedPet, while partnerIndex still
     * points to the partner.
     */
    private void performFusion() {
        System.out.println("\u7075\u4ea4\u6210\u529f\uff01");
        this.state = 3;
        this.pets[this.petCursor].mergeEffects(this.pets[this.partnerIndex]);
        Hero pet = this.pets[this.petCursor];
        Hero other = this.pets[this.partnerIndex];
        pet.template.potential += other.template.potential;
        pet.template.baseHp += other.template.baseHp * 30 / 100;
        pet.template.baseMp += other.template.baseMp * 30 / 100;
        pet.template.baseAttack += other.template.baseAttack * 30 / 100;
        pet.template.baseDefense += other.template.baseDefense * 5 / 100;
        this.setPetDetail(this.pets[this.petCursor]);
        GameData.toastQueue.addElement(new MessageDialog("\u7075\u4ea4\u6210\u529f\uff01", true));
    }

    /**
     * Removes the partner from activeUnits, rebuilds the array and keeps petCursor on the same
     * pet: cursor 7 with partner 2 becomes 6. Moving the cursor from 6 to 5 also moves the page
     * back. A success value of 0 adds the failure toast.
     */
    private void removeFusedPet(int success) {
        MonsterData.activeUnits.removeElement(this.pets[this.partnerIndex]);
        this.pets = null;
        this.pets = new Hero[MonsterData.activeUnits.size()];
        MonsterData.activeUnits.copyInto(this.pets);
        this.state = 3;
        if (this.partnerIndex < this.petCursor) {
            this.petCursor--;
        }
        if (this.petCursor < this.petPage * 6) {
            this.petPage--;
        }
        this.setPetDetail(this.pets[this.petCursor]);
        if (success == 0) {
            GameData.toastQueue.addElement(new MessageDialog("\u7075\u4ea4\u5931\u8d25\uff01", true));
        }
    }

    /**
     * Entry point for feeding from outside; partnerIndex is set to 1 only when petCursor is 0 and
     * otherwise keeps its last value.
     */
    public final void startFeeding() {
        if (this.petCursor == 0) {
            this.partnerIndex = 1;
        }
        this.setFeedingDetail(this.pets[this.petCursor], this.pets[this.partnerIndex]);
        this.state = 21;
    }

    /**
     * Sets up the tutorial fusion on the last two pets: the second to last is the selected pet and
     * the last is the partner, which overrides the first assignment.
     */
    public final void startTutorialFusion() {
        if (this.petCursor == 0) {
            this.partnerIndex = 1;
        }
        this.petCursor = this.pets.length - 2;
        this.partnerIndex = this.pets.length - 1;
        this.setPetDetail(this.pets[this.partnerIndex]);
        this.fusionResultName = this.pets[this.petCursor].template.name;

        this.state = 19;
    }

    /**
     * Builds a level 1 kind 26 hero just to fill the detail lines and result name.
     */
    public final void previewTutorialPet() {
        Hero hero = new Hero(MonsterTables.monsters[26], 0);
        hero.setLevel(1);
        this.setPetDetail(hero);
        this.fusionResultName = hero.template.name;
    }

    private void renderPetSelect(Graphics g) {
        this.renderItemMenu(g);
        this.uiSprites.getFrame(24).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.uiSprites.getFrame(25 + this.targetPetIndex).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        for (int i = 0; i < MonsterData.activeUnits.size(); ++i) {
            FontRenderer.drawMenuText(g, ((Hero) MonsterData.activeUnits.elementAt(i)).template.name, ((ColorFilter) null).left + ((ColorFilter) null).right / 2, ((ColorFilter) null).top + ((ColorFilter) null).bottom / 2, 1, 2);
        }
    }

    private void renderMainMenu(Graphics g) {
        // Draws the menu frame, a background box per label, the cursor frame at the selected row's
        // centre and the label text on top.
        this.uiSprites.getFrame(7).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        for (int i = 0; i < this.menuLabels.length; ++i) {
            ColorFilter cf = this.menuRectsMain[i];
            g.setColor(158, 59, 31);
            g.fillRect(cf.left, cf.top, cf.right, cf.bottom);
        }

        this.uiSprites.getFrame(30).paint(g, this.menuRectsMain[this.menuCursor].left + this.menuRectsMain[this.menuCursor].right / 2, this.menuRectsMain[this.menuCursor].top + this.menuRectsMain[this.menuCursor].bottom / 2);

        for (int i = 0; i < this.menuLabels.length; ++i) {
            ColorFilter cf = this.menuRectsMain[i];
            g.setColor(0xffff00);
            FontRenderer.drawMenuText(g, this.menuLabels[i], cf.left + (cf.right >> 1), cf.top + (cf.bottom >> 1), 1, 2);
        }
    }

    /**
     * Frame 10's hit boxes are interleaved: rows 0 to 2 use boxes 8-13, 20-25 and 32-37, while
     * rows 3 to 5 use 14-19, 26-31 and 38-43. infoRects takes boxes 0 to 7 (portrait, grade and
     * six row markers).
     */
    private void layoutPetGrid() {
        this.infoRects = Frame.offsetBoxes(this.uiSprites.getFrame(10).getHitBoxRange(0, 7), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.detailRects = Frame.offsetBoxes(this.uiSprites.getFrame(0).getHitBoxRange(0, 11), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.petGridRects[0] = Frame.offsetBoxes(this.uiSprites.getFrame(10).getHitBoxRange(8, 13), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.petGridRects[1] = Frame.offsetBoxes(this.uiSprites.getFrame(10).getHitBoxRange(20, 25), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.petGridRects[2] = Frame.offsetBoxes(this.uiSprites.getFrame(10).getHitBoxRange(32, 37), GameData.screenWidth >> 1, GameData.screenHeight >> 1);

        this.petGridRects[3] = Frame.offsetBoxes(this.uiSprites.getFrame(10).getHitBoxRange(14, 19), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.petGridRects[4] = Frame.offsetBoxes(this.uiSprites.getFrame(10).getHitBoxRange(26, 31), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.petGridRects[5] = Frame.offsetBoxes(this.uiSprites.getFrame(10).getHitBoxRange(38, 43), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
    }

    /**
     * Opens the pet grid from outside, keeping petCursor as it is; pets must not be empty.
     */
    public final void openPetList() {
        this.layoutPetGrid();
        this.layoutFusionRects();
        this.setPetDetail(this.pets[this.petCursor]);
        this.state = 2;
    }

    /**
     * Writes both pets into activeUnits using the old local array, then rebuilds the array;
     * MonsterData.leadIndex is set from leadSlot, not from the given indexes.
     */
    private void swapPets(int indexA, int indexB) {
        MonsterData.activeUnits.setElementAt(this.pets[indexA], indexB);
        MonsterData.activeUnits.setElementAt(this.pets[indexB], indexA);
        // Refresh pet list
        this.pets = null;
        this.pets = new Hero[MonsterData.activeUnits.size()];
        MonsterData.activeUnits.copyInto(this.pets);

        MonsterData.leadIndex = this.leadSlot;
    }

    /**
     * ColorFilter's right and bottom are used as width and height here and in every fillRect call:
     * left 10 and right 40 give an x of 30.
     */
    private static int[] centerOf(ColorFilter c) {
        int[] pos = new int[2];
        pos[0] = c.left + c.right / 2;
        pos[1] = c.top + c.bottom / 2;
        return pos;
    }

    private void releaseItemRects() {
        this.itemRects = null;
        this.itemDescRect = null;
        this.itemScrollRect = null;
        this.moneyRects = null;
    }

    private void renderItemList(Graphics g) {
        // Clamps the cursor after items have been removed: with 3 items left and cursor 3, it
        // becomes 2 and the view row also moves up one.
        if (this.itemCursor > this.items.size() - 1) {
            this.itemCursor = this.items.size() - 1;
            if (this.itemViewOffset > 0) {
                --this.itemViewOffset;
            }
        }
        this.uiSprites.getFrame(2).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.uiSprites.getFrame(30).paint(g, centerOf(this.itemRects[this.itemViewOffset])[0], centerOf(this.itemRects[this.itemViewOffset])[1]);

        // Scroll thumb offset, proportional to the cursor, as in the task list.
        int scrollY = this.items.size() <= 1 ? 0 : this.itemScrollRect.bottom * this.itemCursor / (this.items.size() - 1);
        this.uiSprites.getFrame(33).paint(g, this.itemScrollRect.left + this.itemScrollRect.right / 2, this.itemScrollRect.top + scrollY);

        if (this.items.size() == 0) {
            return;
        }

        // Reset to 0 with a debug print when the cursor and view row disagree.
        int topIndex = this.itemCursor - this.itemViewOffset;
        if (topIndex < 0) {
            System.out.println("------------------------selectedItem : " + this.itemCursor + " onShowItem : " + this.itemViewOffset);
            topIndex = 0;
        }

        g.setColor(0);
        for (int i = topIndex; i < this.items.size() && i < topIndex + this.itemsPerView; ++i) {
            ColorFilter cf = this.itemRects[i - topIndex];
            // Subtraction binds before the shift, so a 30-pixel row with a 16-pixel font gives a
            // top offset of 7, centring the text.
            int textY = cf.top + (cf.bottom - g.getFont().getHeight() >> 1);
            FontRenderer.drawInfoText(g, ((Item) this.items.elementAt(i)).name, cf.left + 20, textY, 4, 16);
            FontRenderer.drawUiNumber(g, "" + ((Item) this.items.elementAt(i)).count, cf.left + cf.right - 20, textY, 8, 16);
        }

        FontRenderer.drawMenuText(g, "\u91d1\u5e01", centerOf(this.moneyRects[0])[0], this.moneyRects[0].top, 1, 16);
        FontRenderer.drawMoneyNumber(g, GameData.turn + "", centerOf(this.moneyRects[1])[0], centerOf(this.moneyRects[1])[1], 1, 2);

        // description
        g.setClip(this.itemDescRect.left, this.itemDescRect.top, this.itemDescRect.right, this.itemDescRect.bottom);

        // The selected item's description is wrapped to the box width and scrolled like the task
        // description, sharing descScroll.
        String[] lines = Util.wrapToWidth(g.getFont(), ((Item) this.items.elementAt(this.itemCursor)).description, this.itemDescRect.right);

        int totalHeight = lines.length * g.getFont().getHeight();

        if (this.descScroll < totalHeight) {
            this.descScroll++;
        } else {
            this.descScroll = -this.itemDescRect.bottom;
        }
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], this.itemDescRect.left, this.itemDescRect.top - this.descScroll + g.getFont().getHeight() * i, 20);
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    private void renderItemMenu(Graphics g) {
        // Draws the bag list first, then the tab frame and the highlight for the tab in itemTab.
        this.renderItemList(g);
        this.uiSprites.getFrame(20).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

        this.uiSprites.getFrame(21 + this.itemTab).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

        for (int i = 0; i < ((Object[]) null).length; ++i) {
            FontRenderer.drawMenuText(g, this.tabLabels[i], ((ColorFilter) null).left + ((ColorFilter) null).right / 2, ((ColorFilter) null).top + ((ColorFilter) null).bottom / 2, 1, 2);
        }
    }

    /**
     * Drops the album boxes; previewPet stays until the next album visit or release().
     */
    private void releaseAlbumRects() {
        this.albumRects = null;
        this.albumScrollRect = null;
    }

    /**
     * Shows either the selected kind's stats or a list of up to albumPerView names, with the
     * cursor row at albumViewOffset and a scroll thumb proportional to albumIndex.
     */
    private void renderGhostAlbum(Graphics g) {
        if (this.albumDetailShown) {
            this.renderPetDetail(g, false);
        } else {
            this.uiSprites.getFrame(22).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            this.uiSprites.getFrame(30).paint(g, centerOf(this.albumRects[this.albumViewOffset])[0], centerOf(this.albumRects[this.albumViewOffset])[1]);

            int scrollY = this.petTypes.length <= 1 ? 0 : this.albumScrollRect.bottom * this.albumIndex / (this.petTypes.length - 1);

            this.uiSprites.getFrame(33).paint(g, this.albumScrollRect.left + this.albumScrollRect.right / 2, this.albumScrollRect.top + scrollY);

            if (this.petTypes.length == 0) {
                return;
            }

            int topIndex = this.albumIndex - this.albumViewOffset;

            g.setColor(0xffff00);
            for (int i = topIndex; i < this.petTypes.length && i < topIndex + this.albumPerView; ++i) {
                ColorFilter cf = this.albumRects[i - topIndex];
                FontRenderer.drawMonsterName(g, this.petTypes[i].name, centerOf(cf)[0], centerOf(cf)[1], 1, 2);
            }
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    private void renderPetDetail(Graphics g, boolean showSkills) {
        this.uiSprites.getFrame(0).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        this.petSprite.getFrame(this.sideSpriteIndex).paint(g, centerOf(this.detailRects[0])[0], centerOf(this.detailRects[0])[1]);

        for (int i = 0; i < this.detailLines.length; ++i) {
            if (i == 5) {
                // experience gauge
                g.setClip(this.detailRects[i + 1].left, this.detailRects[i + 1].top, this.detailRects[i + 1].right, this.detailRects[i + 1].bottom);
                // Slides frame 39 left by the missing share of the gauge inside a clip: 30 of 120
                // experience in a box 80 wide gives 30*80/120 - 80 = -60 from the centre.
                this.uiSprites.getFrame(39).paint(g, centerOf(this.detailRects[i + 1])[0] + this.expGauge[0] * this.detailRects[i + 1].right / this.expGauge[1] - this.detailRects[i + 1].right, centerOf(this.detailRects[i + 1])[1]);
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            } else if (i == 4) {
                FontRenderer.drawMonsterName(g, this.detailLines[i], centerOf(this.detailRects[i + 1])[0], this.detailRects[i + 1].top, 1, 16);
            } else {
                FontRenderer.drawUiNumberWithBonus(g, this.detailLines[i], centerOf(this.detailRects[i + 1])[0], this.detailRects[i + 1].top, 1, 16);
            }
        }

        if (showSkills) {
            for (int i = 0; i < this.skillLines.length && i < 3; ++i) {
                g.setColor(0);
                FontRenderer.drawAttributeText(g, this.skillLines[i], centerOf(this.detailRects[i + 9])[0], this.detailRects[i + 9].top, 1, 16);
            }
        }
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    /**
     * Fills everything renderPetDetail and renderPetGrid read for one hero: portrait, stat lines
     * in the order level, HP, attack, defense, name, experience, MP, agility, the gauge, skill
     * names and the title without its last character.
     */
    public final void setPetDetail(Hero hero) {
        if (hero.template.id != 34 && hero.template.id != 38) {
            this.sideSpriteIndex = 0;
        } else {
            this.sideSpriteIndex = 4;
        }

        this.petSprite = new SpriteSheet(this.petSprite, "/" + hero.template.spriteName);

        this.detailLines = new String[]{
                "" + hero.level,
                "" + hero.hp,
                "" + hero.getAttack(),
                "" + hero.getDefense(),
                hero.template.name,
                "" + hero.expPoints,
                "" + hero.mp,
                "" + hero.agility};

        this.expGauge[0] = hero.expPoints;
        this.expGauge[1] = hero.getExpToNextLevel();

        this.skillLines = new String[hero.effects.size()];
        for (int i = 0; i < this.skillLines.length; ++i) {
            this.skillLines[i] = Skill.names[((Skill) hero.effects.elementAt(i)).type];
        }

        this.gradeText = hero.template.title.substring(0, hero.template.title.length() - 1);
    }

    /**
     * Like setPetDetail, but the HP, attack, defense and MP lines show the stats after feeding,
     * with the same shares as state 22 (a tenth, or 3% for defense); the food's portrait goes into
     * secondPetSprite. The two formulas must stay in sync.
     */
    private void setFeedingDetail(Hero hero, Hero food) {
        if (hero.template.id != 34 && hero.template.id != 38) {
            this.sideSpriteIndex = 0;
        } else {
            this.sideSpriteIndex = 4;
        }

        this.petSprite = new SpriteSheet(this.petSprite, "/" + hero.template.spriteName);
        this.secondPetSprite = new SpriteSheet(this.secondPetSprite, "/" + food.template.spriteName);

        this.detailLines = new String[]{
                "" + hero.level,
                "+" + (hero.hp + food.getMaxHp() / 10),
                "+" + (hero.getAttack() + food.getAttack() / 10),
                "+" + (hero.getDefense() + food.getDefense() * 3 / 100),
                hero.template.name,
                "" + hero.expPoints,
                "+" + (hero.mp + food.getMaxMp() / 10),
                "" + hero.agility};

        this.expGauge[0] = hero.expPoints;
        this.expGauge[1] = hero.getExpToNextLevel();

        this.skillLines = new String[hero.effects.size()];
        for (int i = 0; i < this.skillLines.length; ++i) {
            this.skillLines[i] = Skill.names[((Skill) hero.effects.elementAt(i)).type];
        }

        this.gradeText = hero.template.title.substring(0, hero.template.title.length() - 1);
    }

    private void renderSavedSlots(Graphics g) {
        this.uiSprites.getFrame(3).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

        // Boxes 6 to 8 are slot backgrounds, lighter for the slot under the cursor; boxes 2i and
        // 2i + 1 hold slot i's text.
        for (int i = 0; i < GameData.slotCount; ++i) {
            if (i == this.saveSlot) {
                g.setColor(202, 130, 93);
                g.fillRect(this.savedSlotRects[i + 6].left, this.savedSlotRects[i + 6].top, this.savedSlotRects[i + 6].right, this.savedSlotRects[i + 6].bottom);
            } else {
                g.setColor(158, 59, 31);
                g.fillRect(this.savedSlotRects[i + 6].left, this.savedSlotRects[i + 6].top, this.savedSlotRects[i + 6].right, this.savedSlotRects[i + 6].bottom);
            }
        }

        g.setColor(0);

        for (int i = 0; i < GameData.slotExists.length; ++i) {
            if (GameData.slotExists[i]) {
                // A slot whose slotClears entry is not -1 shows one line; other saved slots show
                // the pet count and map name; empty slots show frame 4.
                if (GameData.slotClears[i] != -1) {
                    g.drawString("\u901a\u5173\u5b58\u6863", centerOf(this.savedSlotRects[(i << 1)])[0], centerOf(this.savedSlotRects[(i << 1)])[1], 0x11);
                } else {
                    g.setColor(0);
                    g.drawString("\u62e5\u6709\u9b3c\u9b45" + GameData.slotPetCounts[i] + "\u53ea", centerOf(this.savedSlotRects[(i << 1)])[0], this.savedSlotRects[(i << 1)].top, 0x11);

                    g.drawString(GameData.slotMapNames[i], centerOf(this.savedSlotRects[(i << 1) + 1])[0], this.savedSlotRects[(i << 1) + 1].top, 0x11);
                }
            } else {
                this.uiSprites.getFrame(4).paint(g, centerOf(this.savedSlotRects[(i << 1) + 1])[0], this.savedSlotRects[(i << 1) + 1].top);
            }
        }
    }

    private void renderHelp(Graphics g) {
        this.uiSprites.getFrame(8).paint(g, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        g.setFont(GameData.smallFont);
        g.setColor(158, 59, 31);
        g.setClip(this.helpRect.left + GameData.screenWidth / 2, this.helpRect.top + GameData.screenHeight / 2, this.helpRect.right, this.helpRect.bottom);
        int linesPerPage = this.helpRect.bottom / GameData.fontHeight;
        for (int i = this.helpPage * linesPerPage; i < GameMenuScreen.helpLines.length && i < (this.helpPage + 1) * linesPerPage; ++i) {
            g.drawString(GameMenuScreen.helpLines[i], this.helpRect.left + GameData.screenWidth / 2, this.helpRect.top + GameData.screenHeight / 2 + (i - this.helpPage * linesPerPage) * GameData.fontHeight, 20);
        }
    }

    /**
     * Builds everything the screen reads: the sprite sheet first, since every box comes from its
     * frames, then the dialog boxes, the pets copy, the encountered kinds and the bag. The bag
     * holds the GameData.shopItems objects themselves, so count changes here affect the shop data.
     */
    public final void load() {
        this.state = 0;
        this.menuCursor = 0;
        this.uiSprites = new SpriteSheet("/UI_CON");

        this.dialogRects = Frame.offsetBoxes(this.uiSprites.getFrame(27).getHitBoxRange(0, 3), GameData.screenWidth >> 1, GameData.screenHeight >> 1);

        this.pets = new Hero[MonsterData.activeUnits.size()];
        MonsterData.activeUnits.copyInto(this.pets);

        Vector seenKinds = new Vector();
        for (int i = 0; i < MonsterData.encountered.length; ++i) {
            if (MonsterData.encountered[i]) {
                seenKinds.addElement(MonsterTables.monsters[i]);
            }
        }
        this.petTypes = new MonsterInfo[seenKinds.size()];
        seenKinds.copyInto(this.petTypes);

        this.items = new Vector();
        for (int i = 0; i < GameData.shopItems.length; ++i) {
            if (GameData.shopItems[i].count > 0) {
                this.items.addElement(GameData.shopItems[i]);
            }
        }

        // The label order must match the main menu's confirm switch, cases 0 to 7.
        this.menuLabels = new String[]{"\u67e5\u770b\u4efb\u52a1", "\u9b3c\u9b45\u58f6", "\u5305\u88f9", "\u9b3c\u9b45\u56fe\u9274",
                "\u4fdd\u5b58", GameData.musicEnabled ? "\u97f3\u4e50 \u5f00" : "\u97f3\u4e50 \u5173", "\u5e2e\u52a9",
                "\u56de\u4e3b\u83dc\u5355"};
        this.menuRectsMain = Frame.offsetBoxes(this.uiSprites.getFrame(7).getHitBoxRange(0, 7), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        // The stealth label shows its on or off state only once it has been bought.
        if (stealthUnlocked) {
            this.settingLabels = new String[]{"\u53cc\u500d\u7ecf\u9a8c",
                    GameData.flagK ? "\u9690\u8eab\u6597\u7bf7\u5f00" : "\u9690\u8eab\u6597\u7bf7\u5173",
                    "\u5347\u7ea7\u9b3c\u9b45\u58f6"};
        } else {
            this.settingLabels = new String[]{"\u53cc\u500d\u7ecf\u9a8c", "\u9690\u8eab\u6597\u7bf7",
                    "\u5347\u7ea7\u9b3c\u9b45\u58f6"};
        }
        this.settingRects = Frame.offsetBoxes(this.uiSprites.getFrame(6).getHitBoxes(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
    }

    /**
     * Resets the selection indexes, releases the sprite sheets and the album preview, and drops
     * the arrays and boxes; load() must run again before the screen is used.
     */
    public final void release() {
        this.petCursor = 0;
        this.partnerIndex = 0;
        this.uiSprites.release();
        this.uiSprites = null;
        this.menuRectsMain = null;
        this.menuLabels = null;

        this.items = null;
        this.itemRects = null;
        this.itemDescRect = null;
        this.itemScrollRect = null;

        this.pets = null;
        this.helpRect = null;

        this.infoRects = null;
        this.tabRects = null;
        this.extraRectsA = null;
        this.extraRectsB = null;
        this.priceRects = null;
        this.taskRects = null;
        this.dialogRects = null;

        this.petTypes = null;
        if (this.previewPet != null) {
            this.previewPet.release();
            this.previewPet = null;
        }
        if (this.petSprite != null) {
            this.petSprite.release();
            this.petSprite = null;
        }
        if (this.secondPetSprite != null) {
            this.secondPetSprite.release();
            this.secondPetSprite = null;
        }

        this.actionRects = null;
        this.fusionRects = null;
        this.menuRectsMain = null;
        this.menuLabels = null;
        this.settingRects = null;
        this.settingLabels = null;
    }

    public final void write(RecordStorage storage) {
    }

    public final void read(DataInputStream dis) {
    }
}
