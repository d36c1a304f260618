/*
 * Static helpers for the game's data and state. They look up shop items, tasks and named values in
 * GameData. They turn dialog text into wrapped lines with colour markers, swapping the shared
 * speech bubble sprite held in SimpleGame. They also open the item list, load a save slot or a
 * scene file, and start encounters, shakes and scrolls. Name lookups check the global variable
 * table, then a scope's locals, then its outer values, and last the shop items. The loaders read
 * binary streams field by field, so their read order is fixed by the data format.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class GameHelper {
	/**
	 * Skips null slots and returns the first item whose name equals the argument, or null if there
	 * is none.
	 */
	public static Item findItemByName(String name) {
		for (int i = 0; i < GameData.shopItems.length; i++) {
			if (GameData.shopItems[i] != null && GameData.shopItems[i].name.equals(name)) {
				return GameData.shopItems[i];
			}
		}
		return null;
	}

	/**
	 * Returns the first task with an equal title, or null; every tasks slot is dereferenced, so
	 * the array must hold no null entries.
	 */
	public static TaskItem findTaskByTitle(String name) {
		for (int i = 0; i < GameData.tasks.length; i++) {
			if (GameData.tasks[i].title.equals(name)) {
				return GameData.tasks[i];
			}
		}
		return null;
	}

	/**
	 * Only the upper bound is checked, so callers must pass a non-negative index.
	 */
	public static TaskItem getTask(int index) {
		if (index < GameData.tasks.length) {
			return GameData.tasks[index];
		} else {
			return null;
		}
	}

	public static NamedValue getVariable(String name) {
		return (NamedValue) GameData.variables.get(name);
	}

	/**
	 * The first match wins, in this order: the global table, then scope.locals by index, then
	 * scope.outerValues. A global therefore hides a local or outer value of the same name. Returns
	 * null when nothing matches.
	 */
	protected static NamedValue findInScope(final Scope scope, String name) {
		NamedValue global;
		if ((global = getVariable(name)) == null) {
			int i = 0;
			while (i < scope.locals.size()) {
				if (((NamedValue) scope.locals.elementAt(i)).name.equals(name)) {
					return (NamedValue) scope.locals.elementAt(i);
				}
				i++;
			}
			for (int i2 = 0; i2 < scope.outerValues.size(); i2++) {
				if (((NamedValue) scope.outerValues.elementAt(i2)).name.equals(name)) {
					return (NamedValue) scope.outerValues.elementAt(i2);
				}
			}
			return null;
		}
		return global;
	}

	/**
	 * Falls back to shop items only when no variable matches, so a name used by both a variable
	 * and an item resolves to the variable.
	 */
	public static Reference findInScopeOrGlobal(final Scope scope, String name) {
		Reference found;
		if ((found = findInScope(scope, name)) == null) {
			found = findItemByName(name);
		}
		return found;
	}

	/**
	 * Only listType 0 copies the shop items; any other type hands the shop an all-null array of
	 * the same length.
	 */
	public static void openItemList(final SimpleGame game, int listType) {
		Item[] list = new Item[GameData.shopItems.length];
		switch (listType) {
		case 0:
			for (int i = 0; i < GameData.shopItems.length; i++) {
				list[i] = GameData.shopItems[i];
			}
			break;
		}
		game.setGameState(5, -1);
		game.shopState.items = list;
	}

	/**
	 * Expands [name] references, then strips colour-code characters. For each code, markPositions
	 * records where the colour starts in the stripped text. Example: codes at indexes 2 and 4 of
	 * the input record 2 - 0 = 2 and 4 - 1 = 3. The stripped text is wrapped to maxWidth into
	 * dialogLines.
	 */
	public static void layoutText(final Scope scope, String raw, int maxWidth) {
		String text = expandReferences(scope, raw);
		System.out.println("param = " + text);
		// Counting first lets both marker arrays be allocated at their exact size.
		int markerCount = 0;
		for (int i = 0; i < text.length(); i++) {
			if (ColorPalette.indexOfCode(text.charAt(i)) != -1) {
				markerCount++;
			}
		}
		GameData.markColors = new int[markerCount];
		GameData.markPositions = new int[markerCount];
		int j = 0;
		StringBuffer sb = new StringBuffer();
		for (int k = 0; k < text.length(); k++) {
			char c;
			int colorIndex;
			if ((colorIndex = ColorPalette.indexOfCode(c = text.charAt(k))) != -1) {
				GameData.markColors[j] = ColorPalette.colors[colorIndex];
				GameData.markPositions[j] = (k - j);
				j++;
			} else {
				sb.append(c);
			}
		}
		GameData.dialogLines = Util.wrapToWidth(GameData.smallFont, sb.toString(), maxWidth);
		for (int l = 0; l < GameData.dialogLines.length; l++) {
			if (Settings.debug)
				System.out.println(GameData.dialogLines[l]);
		}
	}

	/**
	 * Replaces each [name] with the valueText of the value findInScope resolves. Text with no '['
	 * is returned unchanged. Trace for "a[x]b[y]c": "a" is copied, the first ']' adds x's value,
	 * the next '[' adds "b", the second ']' adds y's value, and the tail after the last ']' adds
	 * "c". Brackets must pair and every name must resolve.
	 */
	public static String expandReferences(final Scope scope, String text) {
		if (text.indexOf('[') == -1) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		int lastOpenPos = text.indexOf('[');
		int lastClosePos = 0;
		sb.append(text.substring(0, lastOpenPos));
		for (int cursor = lastOpenPos + 1; cursor < text.length(); cursor++) {
			if (text.charAt(cursor) == ']') {
				lastClosePos = cursor;
				sb.append(findInScope(scope, text.substring(lastOpenPos + 1, lastClosePos)).valueText());
			}
			if (text.charAt(cursor) == '[') {
				lastOpenPos = cursor;
				sb.append(text.substring(lastClosePos + 1, lastOpenPos));
			}
		}
		sb.append(text.substring(text.lastIndexOf(']') + 1));
		return sb.toString();
	}

	/**
	 * A negative speaker leaves the bubble and lines untouched, but the bubble is still marked
	 * showing. Speakers 0 to 3 get a sheet numbered speaker + 1, and 54 reuses speaker 2's sheet.
	 * Any other speaker gets a shared sheet with style -1 turned into 1. The old sheet is released
	 * before it is replaced.
	 */
	public static void showDialog(final Scope scope, int speaker, int style, String text) {
		int bIndex;
		if ((bIndex = speaker) > -1) {
			// The name is taken before 54 is remapped, so speaker 54 keeps its own name.
			SimpleGame.speakerName = GameData.npcs[bIndex].name;
			if (bIndex < 4 || bIndex == 54) {
				if (bIndex == 54)
					bIndex = 2;
				if (SimpleGame.speechBubble != null) {
					SimpleGame.speechBubble.release();
					SimpleGame.speechBubble = null;
				}
				SimpleGame.speechBubble = new SpriteSheet("/UI_duihua" + (bIndex + 1));
				SimpleGame.speechBubble.setAction(style, 1);
				Util.initLineWidths(SimpleGame.speechBubble, style);
				SimpleGame.bubbleBoxes = SimpleGame.speechBubble.getFrame(style).getHitBoxes();
				// The width is the screen width minus twice leftX; for example, 240 and 12 give
				// 216.
				prepareDialog(scope, text, GameData.screenWidth - (SimpleGame.leftX << 1));
			} else {
				if (SimpleGame.speechBubble != null) {
					SimpleGame.speechBubble.release();
					SimpleGame.speechBubble = null;
				}
				if (style == -1)
					style = 1;
				SimpleGame.speechBubble = new SpriteSheet("/UI_duihua4");
				SimpleGame.speechBubble.setAction(style, 1);
				Util.initLineWidths(SimpleGame.speechBubble, style);
				SimpleGame.bubbleBoxes = SimpleGame.speechBubble.getFrame(style).getHitBoxes();
				prepareDialog(scope, text, GameData.screenWidth - (SimpleGame.leftX << 1));
			}
		}
		GameData.bubbleShowing = true;
		// Resetting charsShown restarts the character-by-character reveal of the new lines.
		SimpleGame.charsShown = 0;
	}

	/**
	 * Picks bubbles like showDialog, but with two differences. While guideActive is set, one fixed
	 * sheet replaces the speaker's sheet. Frame 0 is always used and [name] references are not
	 * expanded.
	 */
	public static void showDialogText(int speaker, int style, String text) {
		int bIndex;
		if ((bIndex = speaker) > -1) {
			SimpleGame.speakerName = GameData.npcs[bIndex].name;
			if (bIndex < 4 || bIndex == 54) {
				if (bIndex == 54)
					bIndex = 2;
				if (SimpleGame.speechBubble != null) {
					SimpleGame.speechBubble.release();
					SimpleGame.speechBubble = null;
				}
				if (SimpleGame.guideActive) {
					SimpleGame.speechBubble = new SpriteSheet("/UI_duihua5");
				} else {
					SimpleGame.speechBubble = new SpriteSheet("/UI_duihua" + (bIndex + 1));
				}
				int frameIndex = 0;
				SimpleGame.speechBubble.setAction(frameIndex, 1);
				Util.initLineWidths(SimpleGame.speechBubble, frameIndex);
				SimpleGame.bubbleBoxes = SimpleGame.speechBubble.getFrame(frameIndex).getHitBoxes();
				GameData.dialogLines = wrapText(text, GameData.screenWidth - (SimpleGame.leftX << 1));
			} else {
				if (SimpleGame.speechBubble != null) {
					SimpleGame.speechBubble.release();
					SimpleGame.speechBubble = null;
				}
				if (SimpleGame.guideActive) {
					SimpleGame.speechBubble = new SpriteSheet("/UI_duihua5");
				} else {
					SimpleGame.speechBubble = new SpriteSheet("/UI_duihua4");
				}
				int frameIndex = 0;
				SimpleGame.speechBubble.setAction(frameIndex, 1);
				Util.initLineWidths(SimpleGame.speechBubble, frameIndex);
				SimpleGame.bubbleBoxes = SimpleGame.speechBubble.getFrame(frameIndex).getHitBoxes();
				GameData.dialogLines = wrapText(text, GameData.screenWidth - (SimpleGame.leftX << 1));
			}
		}
		GameData.bubbleShowing = true;
		SimpleGame.charsShown = 0;
	}

	/**
	 * References must be expanded before wrapping, because the expansion changes the text length
	 * and the marker positions.
	 */
	private static void prepareDialog(final Scope scope, String text, int width) {
		text = expandReferences(scope, text);
		GameData.dialogLines = wrapText(text, width);
	}

	/**
	 * Strips colour codes and records markers exactly as layoutText does, then wraps with
	 * wrapAuto.
	 */
	private static String[] wrapText(String input, int maxLineWidth) {
		int markerCount = 0;
		for (int i = 0; i < input.length(); i++) {
			if (ColorPalette.indexOfCode(input.charAt(i)) != -1) {
				markerCount++;
			}
		}
		GameData.markColors = new int[markerCount];
		GameData.markPositions = new int[markerCount];
		int j = 0;
		StringBuffer sb = new StringBuffer();
		for (int l = 0; l < input.length(); l++) {
			char c;
			int colorIndex;
			if ((colorIndex = ColorPalette.indexOfCode(c = input.charAt(l))) != -1) {
				GameData.markColors[j] = ColorPalette.colors[colorIndex];
				GameData.markPositions[j] = (l - j);
				j++;
			} else {
				sb.append(c);
			}
		}
		return Util.wrapAuto(GameData.smallFont, sb.toString());
	}

	/**
	 * Fetches the actor by actorId and has Placement load the script for it. It then adds to
	 * scene.events an event over the given rectangle; actorId must name an existing actor.
	 */
	public static void addScriptEvent(Layout scene, int x, int y, int width, int height, int triggerType, boolean unusedFlag, String scriptName, int actorId, boolean loop) {
		Character role = scene.actors.get(actorId);
		Placement.load(scriptName, role, loop);
		if (Settings.debug)
			System.out.println("find role " + role.name);
		ScriptEvent evt = new ScriptEvent(unusedFlag, role);
		evt.script = scriptName;
		evt.rect = new Rect(x, y, width, height);
		evt.loop = loop;
		evt.triggerType = triggerType;
		scene.events.addElement(evt);
	}

	public static void loadMapAt(final SimpleGame game, String filePath, int x, int y) {
		game.worldState.layout.loadMap(filePath, x, y, false, true);
	}

	/**
	 * Restores the save record stored under savePrefix + slot. A success switches to state 2. On
	 * an IOException a toast is queued and state 1 is set, but fields read before the failure stay
	 * applied.
	 */
	public static void loadGameState(final SimpleGame game, int slot) {
		final GameSaver saver = game.gameSaver;
		RecordStorage storage = new RecordStorage(GameData.savePrefix + slot);
		byte[] record = storage.readRecord();
		DataInputStream ds = new DataInputStream(new ByteArrayInputStream(record));
		try {
			// The world is reset before any field is read, so restored values are not overwritten
			// by the reset.
			saver.game.worldState.resetWorld();
			// header fields that are read and skipped
			ds.readUTF();
			ds.readUTF();
			ds.readInt();
			GameData.clearedSlot = ds.readInt();
			// The count is followed by that many (itemId, count) pairs.
			int n = ds.readInt();
			for (int j = 0; j < n; j++) {
				int itemId = ds.readInt();
				GameData.shopItems[itemId].setCount(ds.readInt());
			}
			GameData.turn = ds.readInt();
			SimpleGame.tutorialDone[0] = ds.readBoolean();
			SimpleGame.tutorialDone[1] = ds.readBoolean();
			PetMenuScreen.fusionUnlocked = ds.readBoolean();
			getVariable(ScriptNames.names[14]).setValue(ds.readInt());
			MonsterData.slotCount = ds.readInt();
			int taskIdCount = ds.readInt();
			PetMenuScreen.selectedTaskIds.removeAllElements();
			for (int l = 0; l < taskIdCount; l++) {
				PetMenuScreen.selectedTaskIds.addElement(ds.readUTF());
			}
			// Exactly one int per task and, below, one boolean per box are read, so the record
			// must match the current array lengths.
			for (int m = 0; m < GameData.tasks.length; m++) {
				GameData.tasks[m].state = ds.readInt();
			}
			n = ds.readInt();
			// The table is emptied and rebuilt, so variables missing from the save disappear.
			GameData.variables.clear();
			for (int i2 = 0; i2 < n; i2++) {
				String name = ds.readUTF();
				int value = ds.readInt();
				GameData.variables.put(name, new NamedValue(name, value));
			}
			for (int k2 = 0; k2 < GameData.boxes.length; k2++) {
				GameData.boxes[k2].setOpened(ds.readBoolean());
			}
			// Each Savable reads its own section in list order, which must match the order the
			// sections were written.
			for (int l2 = 0; l2 < saver.savables.size(); l2++) {
				((Savable) saver.savables.elementAt(l2)).read(ds);
			}
			ds.close();
		} catch (IOException exc) {
			GameData.toastQueue.addElement(new MessageDialog("\u8bfb\u6863\u5931\u8d25\uff01", true));
			game.setGameState(1, -1);
			return;
		}
		game.setGameState(2, 0);
	}

	/**
	 * Writes a save into every slot whose slotExists flag is false and leaves existing slots as
	 * they are.
	 */
	public static void saveEmptySlots(SimpleGame game, int mode) {
		for (int n = 0; n < GameData.slotExists.length; n++) {
			if (!GameData.slotExists[n]) {
				game.gameSaver.save(n);
			}
		}
	}

	/**
	 * Appends ".scene" when missing and reads the file from the resources. An empty map name gives
	 * kind 0 with no map. Otherwise ".map" is appended and the world's layout is reused if its
	 * file name matches; if not, a separate Layout is loaded and ownMap is set.
	 */
	public static Stage loadScene(final SimpleGame game, String filename) {
		Stage scene = game.sceneState;
		String fileName = filename;
		if (!fileName.endsWith(".scene")) {
			fileName = fileName + ".scene";
		}
		try {
			DataInputStream ds = Util.openStream("/" + fileName);
			scene.duration = ds.readShort();
			String mapFile = ds.readUTF();
			if (mapFile.equals("")) {
				scene.sceneKind = 0;
				scene.ownMap = false;
			} else {
				scene.sceneKind = 1;
				if (!mapFile.endsWith(".map")) {
					mapFile = mapFile + ".map";
				}
				if (scene.owner.worldState.layout == null || !mapFile.equals(scene.owner.worldState.layout.fileName)) {
					scene.map = new Layout(scene.owner.worldState);
					System.out.println("==============" + mapFile);
					scene.map.loadMap(mapFile, 0, 0, true, false);
					scene.ownMap = true;
				} else {
					scene.map = scene.owner.worldState.layout;
					scene.ownMap = false;
				}
			}
			// Sprites are sorted by drawLayer: 0 goes to the bottom, 1 to the middle and any other
			// value to the top. The first pass counts, so each array is exact, and file order is
			// kept within a layer. Example: layers 1,0,2,1 give bottom [s1], middle [s0,s3] and
			// top [s2].
			int spriteCount = ds.readByte();
			PathSprite[] sprites = new PathSprite[spriteCount];
			int layer2Count = 0;
			int layer0Count = 0;
			int layer1Count = 0;
			for (int m = 0; m < spriteCount; m++) {
				PathSprite ps = new PathSprite(m, scene);
				ps.readFrom(ds);
				sprites[m] = ps;
				if (ps.drawLayer == 0) {
					layer0Count++;
				} else if (ps.drawLayer == 1) {
					layer1Count++;
				} else {
					layer2Count++;
				}
			}
			scene.sprites = sprites;
			scene.middleLayer = new PathSprite[layer1Count];
			scene.bottomLayer = new PathSprite[layer0Count];
			scene.topLayer = new PathSprite[layer2Count];
			int layer1Index = 0;
			int layer0Index = 0;
			int layer2Index = 0;
			for (int i3 = 0; i3 < spriteCount; i3++) {
				if (sprites[i3].drawLayer == 1) {
					scene.middleLayer[layer1Index] = sprites[i3];
					layer1Index++;
				} else if (sprites[i3].drawLayer == 0) {
					scene.bottomLayer[layer0Index] = sprites[i3];
					layer0Index++;
				} else {
					scene.topLayer[layer2Index] = sprites[i3];
					layer2Index++;
				}
			}
			// Only a scene with a map gets the layer arrays attached.
			if (scene.sceneKind == 1) {
				scene.map.setLayer(scene.bottomLayer, 0);
				scene.map.setLayer(scene.middleLayer, 1);
				scene.map.setLayer(scene.topLayer, 2);
			}
			// Each cue starts with a type byte, 0 for a script command and 1 for a settings
			// record. Any other type stores null and reads nothing more for that cue.
			int actionCount = ds.readByte();
			scene.cues = new Action[actionCount];
			for (int i5 = 0; i5 < actionCount; i5++) {
				Action action = null;
				switch (ds.readByte()) {
				case 0:
					action = new ScriptCommand();
					action.readFrom(ds);
					break;
				case 1:
					action = new SettingsRecord();
					action.readFrom(ds);
					break;
				}
				scene.cues[i5] = action;
			}
			scene.cameraZones = new ObjectList();
			scene.cameraZones.read(ds, scene);
			ds.close();
		} catch (Exception exc) {
		}

		// The empty catch above swallows any read error, so the scene still starts with whatever
		// fields were filled.
		Stage stage;
		(stage = game.sceneState).active = true;
		stage.time = 0;
		// State 7 gets argument 0 when the scene loaded its own map and -1 when it shares the
		// world's map.
		if (stage.ownMap) {
			stage.owner.setGameState(7, 0);

		} else {
			stage.owner.setGameState(7, -1);
		}
		Settings.tickMillis = 50;
		System.out.println("game.movie.start.........");
		return game.sceneState;

	}

	public static void startEncounter(Controller controller, int monsterId, int level, int kind) {
		controller.game.battleState.startEncounterBattle(monsterId, level, kind);
		controller.game.setGameState(10, 1);
	}

	/**
	 * The timer is twice the duration, so 10 becomes 20, and mode is cast down to a byte.
	 */
	public static void startShake(int duration, int mode) {
		SimpleGame.shakeTimer = duration << 1;
		SimpleGame.shakeMode = (byte) mode;
	}

	/**
	 * Example: a screen width of 240 and a layout width of 200 give an offset of (240 - 200) >> 1
	 * = 20. With x = 150 and viewX = 30, pendingScrollX = 150 - 20 - 30 = 100.
	 */
	public static void centerView(final SimpleGame game, int x, int y) {
		Layout map = game.worldState.layout;
		GameData.pendingScrollX = x - (GameData.screenWidth - Layout.getWidth() >> 1) - map.viewX;
		GameData.pendingScrollY = y - (GameData.screenHeight - Layout.getHeight() >> 1) - map.viewY;
	}
}
