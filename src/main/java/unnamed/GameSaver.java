/*
 * Serializes the game's progress into one save slot: a RecordStorage named from
 * GameData.savePrefix plus the slot number buffers each value through a DataOutputStream, and the
 * finished bytes go into record 1 of that record store. Values come from static state in GameData,
 * MonsterData, PetMenuScreen, SimpleGame and GameHelper, followed by every Savable registered in
 * savables. The write order is the record format, so a loader must read the fields back in exactly
 * this sequence.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class GameSaver {
    public SimpleGame game;
    /**
     * Objects added here are written after all built-in fields, in index order, each given the
     * same RecordStorage.
     */
    public Vector savables = new Vector();

    public GameSaver(SimpleGame game) {
        this.game = game;
    }

    public final boolean save(int slot) {
        // The new stamp is one above the newest existing one, e.g. 7 becomes 8; it and latestSlot
        // are set before writing, so they stay changed even when save returns false.
        GameData.saveStamp0 = GameData.latestSaveStamp() + 1;
        // Constructing the storage also sets the static RecordStorage.databaseName that is opened
        // below, e.g. the prefix followed by 2 for slot 2.
        RecordStorage storage = new RecordStorage(new StringBuffer().append(GameData.savePrefix).append(slot).toString());
        // The pet count is stored as a string, the same form later kept in slotPetCounts.
        storage.writeString(new StringBuffer().append("").append(MonsterData.activeUnits.size()).toString());
        storage.writeString(this.game.worldState.layout.mapName);
        storage.writeInt(GameData.saveStamp0);
        GameData.latestSlot = slot;
        storage.writeInt(GameData.clearedSlot);
        storage.writeInt(GameData.shopItems.length);

        for (int i = 0; i < GameData.shopItems.length; ++i) {
            Item item = GameData.shopItems[i];
            storage.writeInt(item.id);
            storage.writeInt(item.count);
        }

        storage.writeInt(GameData.turn);
        if (Settings.debug) {
            System.out.println(new StringBuffer().append("put money").append(GameData.turn).toString());
        }

        storage.writeBoolean(SimpleGame.tutorialDone[0]);
        storage.writeBoolean(SimpleGame.tutorialDone[1]);
        storage.writeBoolean(PetMenuScreen.fusionUnlocked);
        storage.writeInt(GameHelper.getVariable(ScriptNames.names[14]).getValue());
        storage.writeInt(MonsterData.slotCount);
        storage.writeInt(PetMenuScreen.selectedTaskIds.size());

        for (int i = 0; i < PetMenuScreen.selectedTaskIds.size(); ++i) {
            storage.writeString(PetMenuScreen.selectedTaskIds.elementAt(i).toString());
        }

        // Task states have no count before them, so reading them back depends on GameData.tasks
        // having the same length.
        for (int i = 0; i < GameData.tasks.length; ++i) {
            storage.writeInt(GameData.tasks[i].state);
        }

        int variableCount = GameData.variables.size();
        if (Settings.debug) {
            System.out.println(new StringBuffer().append("saved const = ").append(variableCount).toString());
        }

        storage.writeInt(variableCount);

        Enumeration enumeration = GameData.variables.elements();
        while (enumeration.hasMoreElements()) {
            NamedValue variable = (NamedValue) enumeration.nextElement();
            storage.writeString(variable.name);
            storage.writeInt(variable.getValue());
        }

        for (int k = 0; k < GameData.boxes.length; ++k) {
            storage.writeBoolean(GameData.boxes[k].opened);
        }

        for (int i = 0; i < this.savables.size(); ++i) {
            ((Savable) this.savables.elementAt(i)).write(storage);
        }

        try {
            storage.dataOut.flush();
            byte[] bytes = storage.byteBuffer.toByteArray();
            if (Settings.debug) {
                System.out.println(new StringBuffer().append("len=").append(bytes.length).toString());
            }

            storage.recordStore = RecordStore.openRecordStore(RecordStorage.databaseName, true);
            if (Settings.debug) {
                System.out.println(new StringBuffer().append("databaseName=").append(RecordStorage.databaseName).toString());
            }

            // A store that already holds records has record 1 overwritten; an empty one gets its
            // first record through addRecord.
            if (storage.recordStore.getNumRecords() > 0) {
                storage.recordStore.setRecord(1, bytes, 0, bytes.length);
            } else {
                storage.recordStore.addRecord(bytes, 0, bytes.length);
            }

            storage.recordStore.closeRecordStore();
            storage.byteBuffer.reset();
        } catch (Exception exception) {
            // On any failure the store is closed if possible and false is returned before the slot
            // tables below change.
            try {
                storage.recordStore.closeRecordStore();
            } catch (Exception closeError) {
            }
            return false;
        }

        // The per-slot tables copy header values just written, such as the cleared slot and map
        // name.
        GameData.slotExists[slot] = true;
        GameData.slotClears[slot] = GameData.clearedSlot;
        GameData.slotPetCounts[slot] = new StringBuffer().append("").append(MonsterData.activeUnits.size()).toString();
        GameData.slotMapNames[slot] = this.game.worldState.layout.mapName;
        return true;
    }
}
