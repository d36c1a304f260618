/*
 * Loads the monster table from a binary resource into static arrays: first a block of bytes, then
 * one ItemData record per monster holding its name, numeric stats, kind, level and rarity. Any
 * read or parse error is printed, and the arrays are left filled only as far as reading got.
 */
package unnamed;

import java.io.DataInputStream;

public final class Resources
{

    public static ItemData[] monsters;
    private static int[] data;
    public static void load()
    {
        String dataFile = "/MonsRefresh.bin";
        try
        {
            DataInputStream input = new DataInputStream( dataFile.getClass().getResourceAsStream( dataFile ) );
            data = new int[input.readInt()];
            for (int i = 0; i < data.length; i++)
            {
                // Bytes are sign-extended into the int array, so stored values above 127 come back
                // negative.
                data[i] = input.readByte();
            }
            monsters = new ItemData[input.readInt()];
            for (int i = 0; i < monsters.length; i++)
            {
                ItemData monster = new ItemData();
                monster.name = input.readUTF();
                String[] numbers = Util.split(input.readUTF(), " ");
                monster.stats = new int[numbers.length];
                for (int j = 0; j < numbers.length; j++)
                    monster.stats[j] = Integer.parseInt(numbers[j]);
                monster.kind    = input.readByte();
                monster.level   = input.readByte();
                monster.rarity  = input.readByte();
                // These fields are read only to move the stream on to the next record.
                input.readUTF();
                input.readShort();
                input.readShort();
                input.readByte();
                monsters[i] = monster;
            }
            input.close();
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }
}
