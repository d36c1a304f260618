/*
 * Loads skill data from the /jineng.bin resource into the static skills array. The file starts
 * with an int count and that many bytes, kept as ints in skillBytes, then an int skill count and
 * one record per skill, read field by field in file order.
 */
package unnamed;

import java.io.DataInputStream;

public final class SkillLoader {
    private static int[] skillBytes;
    public static SkillData[] skills;

    public static void load() {
        String path = "/jineng.bin";

        try {
            DataInputStream stream;
            skillBytes = new int[(stream = new DataInputStream(path.getClass().getResourceAsStream(path))).readInt()];

            for(int i = 0; i < skillBytes.length; ++i) {
                // readByte is signed, so each stored value lies between -128 and 127.
                skillBytes[i] = stream.readByte();
            }

            int count;
            skills = new SkillData[count = stream.readInt()];

            for(int i = 0; i < count; ++i) {
                SkillData skill = new SkillData();
                skill.powerTier = stream.readInt();
                skill.title = stream.readUTF();
                skill.requiredLevel = stream.readInt();
                skill.mpCost = stream.readInt();
                // fields present in the file but not kept, but for the effect sheet
                stream.readInt();
                skill.effectName = stream.readUTF();
                stream.readInt();
                skill.description = stream.readUTF();
                skill.animIndex = stream.readInt();
                skills[i] = skill;
            }
            stream.close();
        } catch (Exception e) {
            // On any failure the trace is printed and skills keeps whatever entries were filled
            // before it, the rest left null.
            e.printStackTrace();
        }
    }
}
