/*
 * Holds global configuration defaults and overwrites them from the /setting.ini resource.
 * loadSettings splits the file into lines on CRLF and each line on spaces; a line with at least
 * two parts is matched on its first word, which sets a named field, collects a voc or hero entry,
 * or is skipped. Unmatched lines of exactly two parts go into a private key/value table. After the
 * loop the collected voc and hero lists replace the arrays in ItemTypes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class Settings {
    /**
     * Both debug and verbose start on; a debug line in the file always sets the two together.
     */
    public static boolean debug = true;
    public static boolean verbose = false;
    public static boolean usePng = false;
    public static int tickMillis = 50;
    public static boolean showTips = false;
    public static boolean autoSave = false;
    public static String roleEmoteName = "Emo00";
    public static String mapLinkFile = "O_00";
    public static String initScriptName = "init";
    public static String defaultMap = "map01";
    public static String boxSpriteName = "Nxz";
    public static String magicName = "Magic";
    public static String itemName = "item";
    public static String bufName = "Buf";
    public static String missionName = "Mission";
    public static String npcName = "Npc";
    public static String boxName = "Box";
    /**
     * Keys and values from two-part lines that no other branch claims; e.g. a line "a b" maps a to
     * b.
     */
    private static Hashtable settingsMap = new Hashtable();

    public static void loadSettings() {
        DataInputStream stream;
        // On an IOException, fields set before the failure keep their new values, while ItemTypes
        // keeps its previous arrays.
        try {
            stream = Util.openStream("/setting.ini");
            // The buffer is sized by available() and filled in one readFully call.
            byte[] data = new byte[stream.available()];
            stream.readFully(data);
            String text = new String(data);
            String[] lines = Util.split(text, "\r\n");
            Vector vocNames = new Vector();
            Vector vocFlags = new Vector();
            Vector heroNames = new Vector();
            for (int i = 0; i < lines.length; ++i) {
                String[] parts = Util.split(lines[i], " ");
                // Lines with fewer than two parts are skipped.
                if (parts.length >= 2) {
                    if (parts[0].equals("magic")) {
                        magicName = parts[1];
                        continue;
                    }
                    if (parts[0].equals("item")) {
                        itemName = parts[1];
                        continue;
                    }
                    // enemy and roleTask lines are recognised but ignored, so they never reach
                    // settingsMap.
                    if (parts[0].equals("enemy")) {
                        continue;
                    }
                    if (parts[0].equals("mission")) {
                        Settings.missionName = parts[1];
                        continue;
                    }
                    if (parts[0].equals("npc")) {
                        npcName = parts[1];
                        continue;
                    }
                    if (parts[0].equals("box")) {
                        boxName = parts[1];
                        continue;
                    }
                    if (parts[0].equals("map")) {
                        defaultMap = parts[1];
                        continue;
                    }
                    // A voc line carries its flag as a third part; name and flag go into parallel
                    // vectors so the same index pairs them later.
                    if (parts[0].equals("voc")) {
                        vocNames.addElement(parts[1]);
                        vocFlags.addElement(parts[2]);
                        continue;
                    }
                    if (parts[0].equals("hero")) {
                        heroNames.addElement(parts[1]);
                        continue;
                    }
                    if (parts[0].equals("roleTask")) {
                        continue;
                    }
                    if (parts[0].equals("mapLink")) {
                        mapLinkFile = parts[1];
                        continue;
                    }
                    if (parts[0].equals("roleEmo")) {
                        roleEmoteName = parts[1];
                        continue;
                    }
                    if (parts[0].equals("initScript")) {
                        initScriptName = parts[1];
                        continue;
                    }
                    if (parts[0].equals("boxSpr")) {
                        boxSpriteName = parts[1];
                        continue;
                    }
                    // Any value other than true turns both debug and verbose off.
                    if (parts[0].equals("debug")) {
                        if (parts[1].equals("true")) {
                            debug = true;
                            verbose = true;
                            continue;
                        }
                        debug = false;
                        verbose = false;
                        continue;
                    }
                    if (parts[0].equals("usePng")) {
                        if (parts[1].equals("true")) {
                            usePng = true;
                            continue;
                        }
                        usePng = false;
                        continue;
                    }
                    // Only lines of exactly two parts reach the table; e.g. "key a b" is dropped.
                    if (parts.length != 2) continue;
                    settingsMap.put(parts[0], parts[1]);
                }
            }
            // These arrays are replaced even when the file has no voc or hero lines, which leaves
            // them empty.
            ItemTypes.itemTypeNames = new String[vocNames.size()];
            ItemTypes.itemTypeFlags = new boolean[vocNames.size()];
            for (int j = 0; j < vocNames.size(); ++j) {
                ItemTypes.itemTypeNames[j] = vocNames.elementAt(j).toString();
                // A flag is set only for the exact text true.
                ItemTypes.itemTypeFlags[j] = vocFlags.elementAt(j).toString().equals("true");
            }
            ItemTypes.playerNames = new String[heroNames.size()];
            for (int k = 0; k < heroNames.size(); ++k) {
                ItemTypes.playerNames[k] = heroNames.elementAt(k).toString();
            }
            stream.close();
        } catch (IOException exception) {
        }
    }
}
