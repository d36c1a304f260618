/*
 * Loads the monster template table from a bundled resource, and saves and restores the player's
 * units. loadData fills MonsterTables.indexes and MonsterTables.monsters, then loads skills and
 * other resources, and sizes the encountered flags to the monster count, so it must run before
 * read or write. read and write share one layout: for the active units and then the reserve units,
 * a count byte followed by each unit's fields; then one flag per monster; then the lead index
 * byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class MonsterData implements Savable {
  public static int slotCount = 6;
  public static Vector activeUnits = new Vector();
  public static Vector reserveUnits = new Vector();
  public static int leadIndex;
  public static boolean[] encountered;

  public static void loadData()
  {
    String path = "/Guaiwu.bin";
    try {
      DataInputStream stream;
      // Any exception while reading is printed and swallowed, which leaves the tables filled only
      // as far as the read got.
      stream = new DataInputStream(path.getClass().getResourceAsStream(path));

      int i = stream.readInt();
      MonsterTables.indexes = new int[i];
      // Each index is stored as one signed byte, so a stored value lies between -128 and 127.
      for (int j = 0; j < MonsterTables.indexes.length; j++) MonsterTables.indexes[j] = stream.readByte();

      int count = stream.readInt();
      MonsterTables.monsters = new MonsterInfo[count];
      // i held the index count above and is reused here as the loop counter.
      for (i = 0; i < count; i++) {
        MonsterInfo info = new MonsterInfo();
        info.id = stream.readInt();
        info.name = stream.readUTF();
        info.description = stream.readUTF();
        info.baseHp = stream.readInt();
        info.baseAttack = stream.readInt();
        info.baseDefense = stream.readInt();
        info.baseMp = stream.readInt();
        info.baseSpeed = stream.readInt();
        info.hpGrowth = stream.readInt();
        info.mpGrowth = stream.readInt();
        info.attackGrowth = stream.readInt();
        info.defenseGrowth = stream.readInt();
        info.skills[0] = stream.readInt();
        info.skills[1] = stream.readInt();
        info.skills[2] = stream.readInt();
        info.drops[0] = stream.readInt();
        info.drops[1] = stream.readInt();
        info.drops[2] = stream.readInt();
        info.attackEffect = stream.readInt();
        info.spriteName = stream.readUTF();
        info.title = stream.readUTF();
        // The title picks a starting rank and potential from four known titles; any other title
        // keeps the MonsterInfo defaults for both.
        if (info.title.equals("散魔期")) {
          info.startRank = 0;
          info.potential = 10;
        }
        else if (info.title.equals("鬼魔期")) {
          info.startRank = 1;
          info.potential = 20;
        }
        else if (info.title.equals("天魔期")) {
          info.startRank = 2;
          info.potential = 40;
        }
        else if (info.title.equals("玄魔期")) {
          info.startRank = 3;
          info.potential = 160;
        }

        info.tier = 0;
        MonsterTables.monsters[i] = info;
      }
      stream.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // These loads run whether or not the reading above succeeded.
    SkillLoader.load();
    Resources.load();
    encountered = new boolean[MonsterTables.monsters.length];
  }

  public final void read(DataInputStream dataInputStream)
    throws IOException
  {
    // Pass 0 fills activeUnits and pass 1 fills reserveUnits, matching the order write uses.
    for (int n = 0; n < 2; n++) {
      Vector units = n == 0 ? activeUnits : reserveUnits;
      byte count = dataInputStream.readByte();
      units.removeAllElements();
      for (int i = 0; i < count; i++) {
        byte templateId = dataInputStream.readByte();
        // The template id indexes MonsterTables.monsters, so loadData must have run first; the
        // saved potential and base stats are then written into hero.template.
        Hero hero = new Hero(MonsterTables.monsters[templateId]);
        hero.hp = dataInputStream.readInt();
        hero.mp = dataInputStream.readInt();
        hero.expPoints = dataInputStream.readInt();
        hero.level = dataInputStream.readInt();
        hero.boosted = dataInputStream.readBoolean();
        hero.template.potential = dataInputStream.readInt();

        hero.template.baseHp = dataInputStream.readInt();
        hero.template.baseAttack = dataInputStream.readInt();
        hero.template.baseDefense = dataInputStream.readInt();
        hero.template.baseMp = dataInputStream.readInt();

        int skillCount = dataInputStream.readInt();
        for (int k = 0; k < skillCount; k++) {
          int skillId = dataInputStream.readInt();
          // Each saved skill id is rebuilt as a Skill whose second argument is always 10; write
          // saves only the type.
          hero.effects.addElement(new Skill(skillId, 10));
        }
        units.addElement(hero);
      }
    }
    // One flag is read per monster template, so the table must be the same size it was when the
    // data was saved.
    for (int i = 0; i < encountered.length; i++) {
      encountered[i] = dataInputStream.readBoolean();
    }

    leadIndex = dataInputStream.readByte();
  }

  public final void write(RecordStorage recordStorage)
  {
    for (int n = 0; n < 2; n++) {
      Vector units = n == 0 ? activeUnits : reserveUnits;
      // The unit count and template id are cast to byte, to match the readByte calls in read.
      recordStorage.writeByte((byte)units.size());
      for (int i = 0; i < units.size(); i++) {
        recordStorage.writeByte((byte)((Hero)units.elementAt(i)).template.id);
        recordStorage.writeInt(((Hero)units.elementAt(i)).hp);
        recordStorage.writeInt(((Hero)units.elementAt(i)).mp);
        recordStorage.writeInt(((Hero)units.elementAt(i)).expPoints);
        recordStorage.writeInt(((Hero)units.elementAt(i)).level);
        recordStorage.writeBoolean(((Hero)units.elementAt(i)).boosted);
        recordStorage.writeInt(((Hero)units.elementAt(i)).template.potential);
        recordStorage.writeInt(((Hero)units.elementAt(i)).template.baseHp);
        recordStorage.writeInt(((Hero)units.elementAt(i)).template.baseAttack);
        recordStorage.writeInt(((Hero)units.elementAt(i)).template.baseDefense);
        recordStorage.writeInt(((Hero)units.elementAt(i)).template.baseMp);

        // Writes the effect count and then each Skill's type, which read passes back to the Skill
        // constructor.
        recordStorage.writeInt(((Hero)units.elementAt(i)).effects.size());
        for (int j = 0; j < ((Hero)units.elementAt(i)).effects.size(); j++) {
          recordStorage.writeInt(((Skill)((Hero)units.elementAt(i)).effects.elementAt(j)).type);
        }
      }
    }
    for (int i = 0; i < encountered.length; i++) {
      recordStorage.writeBoolean(encountered[i]);
    }

    recordStorage.writeByte((byte)leadIndex);
  }
}
