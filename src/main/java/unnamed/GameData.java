package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class GameData {

    public static Font smallFont;
    public static int fontHeight;
    public static Font bigFont;
    public static int pendingCount;
    public static int frameCount;
    public static long startTime;
    public static String saveNames[];
    public static int saveIds[];
    public static int saveLevels[];
    public static boolean musicOn;
    public static boolean soundOn;
    public static String slotNames[];
    public static String currentName;
    public static String currentText;
    public static boolean paused;
    public static boolean dirty;
    public static int scrollX;
    public static int scrollY;
    public static boolean flagE;
    public static boolean flagF;
    public static int stateCode;
    public static boolean flagG;
    public static int state;
    public static int screenWidth;
    public static int screenHeight;
    public static Vector messages;
    public static Vector pending;
    public static TextBox menu;
    public static int maxTimer;
    public static boolean flagH;
    private static SkillTarget skills[];
    private static Label buffs[];
    public static LocalizedEntry texts[];
    public static int mapX;
    public static int mapY;
    public static int mapWidth;
    public static boolean flagI;
    public static boolean flagJ;
    public static int hp;
    public static int mp;
    public static int gold;
    public static int level;
    public static int exp;
    public static boolean flagK;
    public static boolean flagL;
    public static int selected;
    public static boolean flagM;
    public static int turn;
    public static Hashtable cache;
    public static TaskItem items[];
    public static ShopItem stages[];
    public static Chest boxes[];
    public static boolean slotExists[];
    public static String savePrefix;
    public static int slotCount;
    public static int slotClears[];
    public static String slotLabels[];
    public static String slotInfos[];
    public static int bestSlot;
    public static int score1;
    private static int score2;
    private static int score3;

    static {
        smallFont = Font.getFont(0, 0, 8);
        fontHeight = GameData.smallFont.getHeight();
        smallFont.charWidth('\u554A');
        bigFont = Font.getFont(0, 0, 16);
        Font.getFont(0, 0, 0);
        screenWidth = 240;
        screenHeight = 320;
        messages = new Vector();
        pending = new Vector();
        maxTimer = 2000;
        selected = -1;
        flagM = false;
        cache = new Hashtable();
        savePrefix = "lzrpg_";
        slotCount = 3;
        slotExists = new boolean[slotCount];
        slotClears = (new int[]{
                -1, -1, -1
        });
        slotLabels = new String[slotCount];
        slotInfos = new String[slotCount];
        bestSlot = 0;
        score1 = 0;
        score2 = 0;
        score3 = 0;
        Settings.loadSettings();
        loadSkills();
        loadShopItems();
        loadBuffs();
        loadTasks();
        loadTexts();
        loadBoxes();
        for (int i = 0; i < slotCount; i++) {
            slotExists[i] = loadSaveSlot(i, (new StringBuffer()).append(savePrefix).append(i).toString());
        }
        MonsterData.loadData();
    }

    private static void loadShopItems() {
        try {
            DataInputStream dis = Util.openStream((new StringBuffer()).append("/").append(Settings.itemName).append(".bin").toString());
            int k = dis.readInt();
            for (int i = 0; i < k; i++) {
                dis.readByte();
            }

            stages = new ShopItem[dis.readInt()];
            for (int j = 0; j < stages.length; j++) {
                int id = dis.readInt();
                String name = dis.readUTF();
                int type = dis.readInt();
                String description = dis.readUTF();
                int level = dis.readInt();
                int stat1 = dis.readInt();
                int stat2 = dis.readInt();
                int stat3 = dis.readInt();
                // skipped text field
                dis.readUTF();
                stages[j] = new ShopItem(id, name, type, description, level, stat1, stat2, stat3, dis.readInt(), dis.readInt());
            }

            dis.close();
        } catch (Exception _ex) {
        }
    }

    private static void loadSkills() {
        try {
            DataInputStream dis = Util.openStream((new StringBuffer()).append("/").append(Settings.magicName).append(".bin").toString());
            dis.readUTF();
            skills = new SkillTarget[dis.readInt()];
            for (int i = 0; i < skills.length; i++) {
                skills[i] = new SkillTarget(dis.readInt(), dis.readInt(), dis.readUTF(), dis.readUTF(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readBoolean(), dis.readBoolean(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readUTF(), dis.readUTF());
            }


            dis.close();
        } catch (Exception _ex) {
        }
    }

    private static void loadTexts() {
        try {
            DataInputStream dis = Util.openStream((new StringBuffer()).append("/").append(Settings.npcName).append(".bin").toString());

            dis.readUTF();
            texts = new LocalizedEntry[dis.readInt()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = new LocalizedEntry(dis.readUTF(), dis.readUTF(), dis.readUTF());
            }


            dis.close();
        } catch (Exception _ex) {
        }
    }

    private static void loadBuffs() {
        try {
            DataInputStream dis = Util.openStream((new StringBuffer()).append("/").append(Settings.bufName).append(".bin").toString());
            dis.readUTF();
            buffs = new Label[dis.readInt()];
            for (int i = 0; i < buffs.length; i++) {
                buffs[i] = new Label(i, dis.readUTF(), dis.readUTF(), new int[]{dis.readInt(), dis.readInt()}, new int[]{dis.readInt(), dis.readInt()}, new int[]{dis.readInt(), dis.readInt()}, new int[]{dis.readInt(), dis.readInt()}, dis.readInt(), dis.readUTF());
            }


            dis.close();
        } catch (Exception _ex) {
        }
    }

    private static void loadTasks() {
        try {
            DataInputStream dis = Util.openStream((new StringBuffer()).append("/").append(Settings.missionName).append(".bin").toString());
            dis.readUTF();
            items = new TaskItem[dis.readInt()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new TaskItem(dis.readInt(), dis.readInt(), dis.readUTF(), dis.readUTF());
            }


            dis.close();
        } catch (Exception _ex) {
        }
    }

    private static void loadBoxes() {
        try {
            DataInputStream dis = Util.openStream((new StringBuffer()).append("/").append(Settings.boxName).append(".bin").toString());
            dis.readUTF();
            boxes = new Chest[dis.readInt()];
            if (Settings.debug) {
                System.out.println((new StringBuffer()).append("load box sum ").append(boxes.length).toString());
            }
            for (int i = 0; i < boxes.length; i++) {
                (boxes[i] = new Chest()).load(dis);
            }


            dis.close();
        } catch (Exception _ex) {
        }
    }

    private static boolean loadSaveSlot(int slot, String storeName) {
        try {
            // throws when the store does not exist yet
            RecordStore.openRecordStore(storeName, false).closeRecordStore();
            RecordStore recordstore = RecordStore.openRecordStore(storeName, true);
            byte record[] = recordstore.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
            slotLabels[slot] = dis.readUTF();
            slotInfos[slot] = dis.readUTF();
            if (slot == 0) {
                score1 = dis.readInt();
            } else if (slot == 1) {
                score2 = dis.readInt();
            } else if (slot == 2) {
                score3 = dis.readInt();
            }
            slotClears[slot] = dis.readInt();
            System.out.println((new StringBuffer()).append("gameFinished[").append(slot).append("] : ").append(slotClears[slot]).toString());
            if (score1 > score2) {
                if (score1 > score3) {
                    bestSlot = 0;
                } else {
                    bestSlot = 2;
                }
            } else if (score2 > score3) {
                bestSlot = 1;
            } else {
                bestSlot = 2;
            }
            if (Settings.debug) {
                System.out.println((new StringBuffer()).append(storeName).append(" exists:").append(slotLabels[slot]).toString());
            }
            recordstore.closeRecordStore();
            return true;
        } catch (Exception _ex) {
            slotLabels[slot] = "\u65E0\u8BB0\u5F55";
            slotInfos[slot] = "";
        }
        return false;
    }

    public static int bestScore() {
        if (score1 > score2) {
            if (score1 > score3) {
                return score1;
            }
            return score3;
        }
        if (score2 > score3) {
            return score2;
        }
        return score3;
    }

    public static int normalizeKey(int keyCode) {
        switch (keyCode) {

            default:
                return 0;

            // button 0
            case 48:
                return 48;

            // button 1
            case 49:
                return 49;

            // button 2
            case 50:
                return 50;

            // button 3
            case 51:
                return 51;

            // button 4
            case 52:
                return 52;

            // button 5
            case 53:
                return 53;

            // button 6
            case 54:
                return 54;

            // button 7
            case 55:
                return 55;

            // button 8
            case 56:
                return 56;

            // button 9
            case 57:
                return 57;

            // button *
            case 42:
                return 42;

            // button #
            case 35:
                return 35;

            case -1:
                return -1;

            case -2:
                return -2;

            case -3:
                return -3;

            case -4:
                return -4;

            case -5:
                return -5;

            case -6:
                return -6;

            case -7:
                return -7;
        }
    }

    public static final boolean isUpPressed() {
        return state == -1 || state == 50;
    }

    public static final boolean isDownPressed() {
        return state == -2 || state == 56;
    }

    public static final boolean isLeftPressed() {
        return state == -3 || state == 52;
    }

    public static final boolean isRightPressed() {
        return state == -4 || state == 54;
    }

    public static final boolean isFirePressed() {
        return state == -5 || state == 53;
    }

    public static final boolean isConfirmPressed() {
        return state == -5 || state == 53 || state == -6;
    }

    public static final boolean isLeftSoftPressed() {
        return state == -6;
    }

    public static final boolean isRightSoftPressed() {
        return state == -7;
    }

    public static final boolean isStarPressed() {
        return state == 42;
    }

    public static final int stateToIndex() {
        switch (state) {

            default:
                return -1;

            case 48: // '0'
                return 0;

            case 49: // '1'
                return 1;

            case 51: // '3'
                return 3;

            case 55: // '7'
                return 7;

            case 57: // '9'
                return 9;
        }
    }

    public static void resetState() {
        GameScreen.pressedKeys.removeAllElements();
        state = 0;
    }
}
