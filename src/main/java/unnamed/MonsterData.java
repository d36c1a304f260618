package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class MonsterData implements Savable {
  public static int slotCount = 6;
  public static Vector activeUnits = new Vector();
  public static Vector reserveUnits = new Vector();
  public static int mode;
  public static boolean[] flags;

  public static void loadData()
  {
    String str = "/Guaiwu.bin";
    try {
      DataInputStream stream;
      stream = new DataInputStream(str.getClass().getResourceAsStream(str));

      int i = stream.readInt();
      MonsterTables.indexes = new int[i];
      for (int j = 0; j < MonsterTables.indexes.length; j++) MonsterTables.indexes[j] = stream.readByte();

      int k = stream.readInt();
      MonsterTables.monsters = new MonsterInfo[k];
      for (i = 0; i < k; i++) {
        MonsterInfo info = new MonsterInfo();
        info.id = stream.readInt();
        info.name = stream.readUTF();
        info.description = stream.readUTF();
        info.family = stream.readInt();
        info.attack = stream.readInt();
        info.defense = stream.readInt();
        info.agility = stream.readInt();
        stream.readInt();
        info.hpBase = stream.readInt();
        info.mpBase = stream.readInt();
        info.expBase = stream.readInt();
        info.goldBase = stream.readInt();
        info.elements[0] = stream.readInt();
        info.elements[1] = stream.readInt();
        info.elements[2] = stream.readInt();
        info.resistances[0] = stream.readInt();
        info.resistances[1] = stream.readInt();
        info.resistances[2] = stream.readInt();
        info.rank = stream.readInt();
        stream.readUTF();
        info.stageName = stream.readUTF();
        if (info.stageName.equals("散魔期")) {
          info.stageIndex = 0;
          info.expMultiplier = 10;
        }
        else if (info.stageName.equals("鬼魔期")) {
          info.stageIndex = 1;
          info.expMultiplier = 20;
        }
        else if (info.stageName.equals("天魔期")) {
          info.stageIndex = 2;
          info.expMultiplier = 40;
        }
        else if (info.stageName.equals("玄魔期")) {
          info.stageIndex = 3;
          info.expMultiplier = 160;
        }

        info.flagValue = 0;
        MonsterTables.monsters[i] = info;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    SkillLoader.load();
    Resources.load();
    flags = new boolean[MonsterTables.monsters.length];
  }

  public final void read(DataInputStream dataInputStream)
    throws IOException
  {
    byte b = dataInputStream.readByte();
    activeUnits.removeAllElements();
    for (int i = 0; i < b; i++) {
      byte pos = dataInputStream.readByte();
      Hero hero = new Hero(MonsterTables.monsters[pos]);
      hero.hp = dataInputStream.readInt();
      hero.mp = dataInputStream.readInt();
      hero.totalExp = dataInputStream.readInt();
      hero.level = dataInputStream.readInt();
      hero.boosted = dataInputStream.readBoolean();
      hero.template.expMultiplier = dataInputStream.readInt();

      hero.template.family = dataInputStream.readInt();
      hero.template.attack = dataInputStream.readInt();
      hero.template.defense = dataInputStream.readInt();
      hero.template.agility = dataInputStream.readInt();

      int j = dataInputStream.readInt();
      for (int k = 0; k < j; k++) {
        int skillId = dataInputStream.readInt();
        hero.effects.addElement(new Skill(skillId, 10));
      }
      activeUnits.addElement(hero);
    }
    for (int i = 0; i < flags.length; i++) {
      flags[i] = dataInputStream.readBoolean();
    }

    mode = dataInputStream.readByte();
  }

  public final void handleEvent(RecordStorage recordStorage)
  {
    recordStorage.writeByte((byte)activeUnits.size());
    for (int i = 0; i < activeUnits.size(); i++) {
      recordStorage.writeByte((byte)((Hero)activeUnits.elementAt(i)).template.id);
      recordStorage.writeInt(((Hero)activeUnits.elementAt(i)).hp);
      recordStorage.writeInt(((Hero)activeUnits.elementAt(i)).mp);
      recordStorage.writeInt(((Hero)activeUnits.elementAt(i)).totalExp);
      recordStorage.writeInt(((Hero)activeUnits.elementAt(i)).level);
      recordStorage.writeBoolean(((Hero)activeUnits.elementAt(i)).boosted);
      recordStorage.writeInt(((Hero)activeUnits.elementAt(i)).template.expMultiplier);
      recordStorage.writeInt(((Hero)activeUnits.elementAt(i)).template.family);
      recordStorage.writeInt(((Hero)activeUnits.elementAt(i)).template.attack);
      recordStorage.writeInt(((Hero)activeUnits.elementAt(i)).template.defense);
      recordStorage.writeInt(((Hero)activeUnits.elementAt(i)).template.agility);

      recordStorage.writeInt(((Hero)activeUnits.elementAt(i)).effects.size());
      for (int j = 0; j < ((Hero)activeUnits.elementAt(i)).effects.size(); j++) {
        recordStorage.writeInt(((Skill)((Hero)activeUnits.elementAt(i)).effects.elementAt(j)).id);
      }
    }
    for (int i = 0; i < flags.length; i++) {
      recordStorage.writeBoolean(flags[i]);
    }

    recordStorage.writeByte((byte)mode);
  }
}
