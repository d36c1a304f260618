package unnamed;

import java.io.DataInputStream;

public final class SkillLoader {
    private static int[] skillBytes;
    public static ItemData2[] skills;

    public static void load() {
        String path = "/jineng.bin";

        try {
            DataInputStream stream;
            skillBytes = new int[(stream = new DataInputStream(path.getClass().getResourceAsStream(path))).readInt()];

            for(int i = 0; i < skillBytes.length; ++i) {
                skillBytes[i] = stream.readByte();
            }

            int count;
            skills = new ItemData2[count = stream.readInt()];

            for(int i = 0; i < count; ++i) {
                ItemData2 skill = new ItemData2();
                skill.level = stream.readInt();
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
            e.printStackTrace();
        }
    }
}
