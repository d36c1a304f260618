/*
 * Holds the game's global state in static fields: fonts and screen sizes, dialog and scroll flags,
 * input keys, the toast queue, loaded data tables and save-slot summaries. The static initializer
 * sets defaults and loads settings. It then reads each data table from a binary resource named by
 * a Settings field, probes every save slot and finally loads monster data, so the first use of the
 * class performs all this loading. Each loader swallows any exception, which leaves its table
 * unassigned or partly filled. The key helpers compare currentKey against fixed key codes.
 */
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
    public static int canvasWidth;
    public static int canvasHeight;
    public static long toastStartTime;
    public static String dialogLines[];
    public static int markColors[];
    public static int markPositions[];
    public static boolean bubbleShowing;
    public static boolean choiceShowing;
    public static String menuOptions[];
    public static String currentName;
    public static String currentText;
    public static boolean bottomTextShowing;
    public static boolean creditsShowing;
    public static int scrollX;
    public static int scrollY;
    public static boolean introShowing;
    public static boolean waitingForKey;
    public static int capturedKey;
    public static boolean scriptsIdle;
    public static int currentKey;
    public static int screenWidth;
    public static int screenHeight;
    public static Vector effects;
    public static Vector toastQueue;
    public static TextBox currentToast;
    public static int toastDuration;
    public static boolean toastShowing;
    private static SkillTarget skills[];
    private static Label buffs[];
    public static LocalizedEntry npcs[];
    public static int focusActorId;
    public static int pendingScrollX;
    public static int pendingScrollY;
    public static boolean hideNames;
    public static boolean customScrollSpeed;
    public static int scrollSpeed;
    public static int focusX;
    public static int focusY;
    public static int focusOriginX;
    public static int focusOriginY;
    public static boolean flagK;
    public static boolean scriptBattleActive;
    public static int clearedSlot;
    public static boolean musicEnabled;
    public static int turn;
    public static Hashtable variables;
    public static TaskItem tasks[];
    public static ShopItem shopItems[];
    public static Chest boxes[];
    /**
     * The per-slot arrays are indexed by slot number 0 to slotCount - 1 and are filled by
     * loadSaveSlot during static initialization.
     */
    public static boolean slotExists[];
    public static String savePrefix;
    public static int slotCount;
    /**
     * Completion value read from each save record; it stays -1 for a slot whose record was never
     * read.
     */
    public static int slotClears[];
    public static String slotPetCounts[];
    public static String slotMapNames[];
    /**
     * Index of the slot with the highest save stamp; it is recomputed after each slot that loads.
     */
    public static int latestSlot;
    public static int saveStamp0;
    private static int saveStamp1;
    private static int saveStamp2;

    static {
        // These are MIDP font constants: face 0 is system, style 0 is plain, size 8 is small and
        // size 16 is large.
        smallFont = Font.getFont(0, 0, 8);
        fontHeight = GameData.smallFont.getHeight();
        smallFont.charWidth('\u554A');
        bigFont = Font.getFont(0, 0, 16);
        Font.getFont(0, 0, 0);
        screenWidth = 240;
        screenHeight = 320;
        effects = new Vector();
        toastQueue = new Vector();
        toastDuration = 2000;
        clearedSlot = -1;
        musicEnabled = false;
        variables = new Hashtable();
        savePrefix = "lzrpg_";
        slotCount = 3;
        // slotCount must be assigned before these arrays are sized. The slotClears literal holds
        // three entries, matching slotCount 3.
        slotExists = new boolean[slotCount];
        slotClears = (new int[]{
                -1, -1, -1
        });
        slotPetCounts = new String[slotCount];
        slotMapNames = new String[slotCount];
        latestSlot = 0;
        saveStamp0 = 0;
        saveStamp1 = 0;
        saveStamp2 = 0;
        // Settings are loaded first because every loader below builds its resource name from a
        // Settings field.
        Settings.loadSettings();
        loadSkills();
        loadShopItems();
        loadBuffs();
        loadTasks();
        loadNpcs();
        loadBoxes();
        // Slot i uses the record store named savePrefix plus i, so slot 1 reads lzrpg_1.
        for (int i = 0; i < slotCount; i++) {
            slotExists[i] = loadSaveSlot(i, (new StringBuffer()).append(savePrefix).append(i).toString());
        }
        MonsterData.loadData();
    }

    /**
     * Reads the item table in this order: an int giving a number of bytes to skip, then the item
     * count, then for each item an id, name, type, description, level, three stats, a string that
     * is read and dropped, and two further ints.
     */
    private static void loadShopItems() {
        try {
            DataInputStream dis = Util.openStream((new StringBuffer()).append("/").append(Settings.itemName).append(".bin").toString());
            int k = dis.readInt();
            for (int i = 0; i < k; i++) {
                dis.readByte();
            }

            shopItems = new ShopItem[dis.readInt()];
            for (int j = 0; j < shopItems.length; j++) {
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
                // Java evaluates arguments left to right, so the first of these two reads fills
                // the ninth constructor parameter and the second fills the tenth.
                shopItems[j] = new ShopItem(id, name, type, description, level, stat1, stat2, stat3, dis.readInt(), dis.readInt());
            }

            dis.close();
        } catch (Exception _ex) {
        }
    }

    /**
     * Reads the skill table: a header string that is read and dropped, an entry count, then 23
     * fields per entry passed to the constructor in stream order. These are two ints, two strings,
     * six ints, two booleans, nine ints and two strings.
     */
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

    /**
     * Reads a header string and an entry count, then three strings for each NPC entry.
     */
    private static void loadNpcs() {
        try {
            DataInputStream dis = Util.openStream((new StringBuffer()).append("/").append(Settings.npcName).append(".bin").toString());

            dis.readUTF();
            npcs = new LocalizedEntry[dis.readInt()];
            for (int i = 0; i < npcs.length; i++) {
                npcs[i] = new LocalizedEntry(dis.readUTF(), dis.readUTF(), dis.readUTF());
            }


            dis.close();
        } catch (Exception _ex) {
        }
    }

    /**
     * Each buff entry gets its array index as its first argument, followed from the stream by two
     * strings, four int pairs, one int and a string.
     */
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

    /**
     * After the header string and the count, each task entry is two ints followed by two strings.
     */
    private static void loadTasks() {
        try {
            DataInputStream dis = Util.openStream((new StringBuffer()).append("/").append(Settings.missionName).append(".bin").toString());
            dis.readUTF();
            tasks = new TaskItem[dis.readInt()];
            for (int i = 0; i < tasks.length; i++) {
                tasks[i] = new TaskItem(dis.readInt(), dis.readInt(), dis.readUTF(), dis.readUTF());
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
            // Each Chest consumes its own fields from the shared stream, so the entries must be
            // loaded in file order.
            for (int i = 0; i < boxes.length; i++) {
                (boxes[i] = new Chest()).load(dis);
            }


            dis.close();
        } catch (Exception _ex) {
        }
    }

    /**
     * Returns true only when record 1 of the slot's store is read in full. The record holds, in
     * order, a summary string kept in slotPetCounts, a map name, the save stamp and the completion
     * value. Any failure, including a missing store, sets a placeholder label and an empty map
     * name and returns false.
     */
    private static boolean loadSaveSlot(int slot, String storeName) {
        try {
            // throws when the store does not exist yet
            RecordStore.openRecordStore(storeName, false).closeRecordStore();
            RecordStore recordstore = RecordStore.openRecordStore(storeName, true);
            byte record[] = recordstore.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
            slotPetCounts[slot] = dis.readUTF();
            slotMapNames[slot] = dis.readUTF();
            if (slot == 0) {
                saveStamp0 = dis.readInt();
            } else if (slot == 1) {
                saveStamp1 = dis.readInt();
            } else if (slot == 2) {
                saveStamp2 = dis.readInt();
            }
            slotClears[slot] = dis.readInt();
            System.out.println((new StringBuffer()).append("gameFinished[").append(slot).append("] : ").append(slotClears[slot]).toString());
            // Picks the slot with the largest stamp, and ties go to the later slot. Stamps 5, 7, 3
            // give slot 1, and three equal stamps give slot 2.
            if (saveStamp0 > saveStamp1) {
                if (saveStamp0 > saveStamp2) {
                    latestSlot = 0;
                } else {
                    latestSlot = 2;
                }
            } else if (saveStamp1 > saveStamp2) {
                latestSlot = 1;
            } else {
                latestSlot = 2;
            }
            if (Settings.debug) {
                System.out.println((new StringBuffer()).append(storeName).append(" exists:").append(slotPetCounts[slot]).toString());
            }
            recordstore.closeRecordStore();
            return true;
        } catch (Exception _ex) {
            slotPetCounts[slot] = "\u65E0\u8BB0\u5F55";
            slotMapNames[slot] = "";
        }
        return false;
    }

    /**
     * Returns the largest of the three stamps, using the same comparison chain that sets
     * latestSlot.
     */
    public static int latestSaveStamp() {
        if (saveStamp0 > saveStamp1) {
            if (saveStamp0 > saveStamp2) {
                return saveStamp0;
            }
            return saveStamp2;
        }
        if (saveStamp1 > saveStamp2) {
            return saveStamp1;
        }
        return saveStamp2;
    }

    /**
     * Passes through the MIDP codes 48 to 57, 42 and 35 (keys 0 to 9, star and pound) and the
     * codes -1 to -7. Any other code becomes 0, which none of the key checks below accept.
     */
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

    /**
     * Each direction accepts either a negative code or the matching digit key: up is -1 or 2, down
     * is -2 or 8, left is -3 or 4, and right is -4 or 6.
     */
    public static final boolean isUpPressed() {
        return currentKey == -1 || currentKey == 50;
    }

    public static final boolean isDownPressed() {
        return currentKey == -2 || currentKey == 56;
    }

    public static final boolean isLeftPressed() {
        return currentKey == -3 || currentKey == 52;
    }

    public static final boolean isRightPressed() {
        return currentKey == -4 || currentKey == 54;
    }

    public static final boolean isFirePressed() {
        return currentKey == -5 || currentKey == 53;
    }

    /**
     * Confirm accepts everything fire does, plus -6, the code isLeftSoftPressed checks.
     */
    public static final boolean isConfirmPressed() {
        return currentKey == -5 || currentKey == 53 || currentKey == -6;
    }

    public static final boolean isLeftSoftPressed() {
        return currentKey == -6;
    }

    public static final boolean isRightSoftPressed() {
        return currentKey == -7;
    }

    public static final boolean isStarPressed() {
        return currentKey == 42;
    }

    /**
     * Returns the digit only for keys 0, 1, 3, 7 and 9. Every other key, including 2, 4, 5, 6 and
     * 8, yields -1.
     */
    public static final int pressedDigit() {
        switch (currentKey) {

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

    /**
     * Clears the shared pressed-key list and the current key, so no earlier press is seen by the
     * next check.
     */
    public static void resetState() {
        GameScreen.pressedKeys.removeAllElements();
        currentKey = 0;
    }
}
