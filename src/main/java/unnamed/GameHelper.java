package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class GameHelper {
	public static Item findItemByName(String name) {
		for (int i = 0; i < GameData.stages.length; i++) {
			if (GameData.stages[i] != null && GameData.stages[i].name.equals(name)) {
				return GameData.stages[i];
			}
		}
		return null;
	}

	public static TaskItem findEntryByName(String name) {
		for (int i = 0; i < GameData.items.length; i++) {
			if (GameData.items[i].title.equals(name)) {
				return GameData.items[i];
			}
		}
		return null;
	}

	public static TaskItem getEntry(int count) {
		if (count < GameData.items.length) {
			return GameData.items[count];
		} else {
			return null;
		}
	}

	public static NamedValue getNamedEntry(String str) {
		return (NamedValue) GameData.cache.get(str);
	}

	protected static NamedValue findInScope(final Scope scope, String name) {
		NamedValue e;
		if ((e = getNamedEntry(name)) == null) {
			int i = 0;
			String s = name;
			Scope stack = scope;
			while (i < stack.locals.size()) {
				if (((NamedValue) stack.locals.elementAt(i)).name.equals(s)) {
					return (NamedValue) stack.locals.elementAt(i);
				}
				i++;
			}
			for (int i2 = 0; i2 < stack.outerValues.size(); i2++) {
				if (((NamedValue) stack.outerValues.elementAt(i2)).name.equals(s)) {
					return (NamedValue) stack.outerValues.elementAt(i2);
				}
			}
			return null;
		}
		return e;
	}

	public static Reference findInScopeOrGlobal(final Scope scope, String name) {
		Reference p;
		if ((p = findInScope(scope, name)) == null) {
			p = findItemByName(name);
		}
		return p;
	}

	public static void openItemList(final SimpleGame game, int listType) {
		Item[] arr = new Item[GameData.stages.length];
		switch (listType) {
		case 0:
			for (int i2 = 0; i2 < GameData.stages.length; i2++) {
				arr[i2] = GameData.stages[i2];
			}
			break;
		}
		game.setGameState(5, -1);
		ShopScreen s = game.pauseState;
		s.items = arr;
	}

	public static void layoutText(final Scope scope, String raw, int maxWidth) {
		String s = expandReferences(scope, raw);
		System.out.println("param = " + s);
		int wrapWidth = maxWidth;
		int markerCount = 0;
		for (int i = 0; i < s.length(); i++) {
			char c;
			if (ColorPalette.indexOfCode(c = s.charAt(i)) != -1) {
				markerCount++;
			}
		}
		GameData.saveIds = new int[markerCount];
		GameData.saveLevels = new int[markerCount];
		int j = 0;
		StringBuffer sb = new StringBuffer();
		for (int k = 0; k < s.length(); k++) {
			char c2;
			int colorIndex;
			if ((colorIndex = ColorPalette.indexOfCode(c2 = s.charAt(k))) != -1) {
				GameData.saveIds[j] = ColorPalette.colors[colorIndex];
				GameData.saveLevels[j] = (k - j);
				j++;
			} else {
				sb.append(c2);
			}
		}
		GameData.saveNames = Util.wrapToWidth(GameData.smallFont, sb.toString(), wrapWidth);
		for (int l = 0; l < GameData.saveNames.length; l++) {
			if (Settings.debug)
				System.out.println(GameData.saveNames[l]);
		}
	}

	public static String expandReferences(final Scope scope, String text) {
		if (text.indexOf('[') == -1) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		int i = text.indexOf('[');
		int lastClosePos = 0;
		sb.append(text.substring(0, i));
		for (int cursor = i + 1; cursor < text.length(); cursor++) {
			if (text.charAt(cursor) == ']') {
				lastClosePos = cursor;
				sb.append(findInScope(scope, text.substring(i + 1, lastClosePos)).valueText());
			}
			if (text.charAt(cursor) == '[') {
				i = cursor;
				sb.append(text.substring(lastClosePos + 1, i));
			}
		}
		sb.append(text.substring(text.lastIndexOf(']') + 1));
		return sb.toString();
	}

	public static void showDialog(final Scope scope, int index, int style, String text) {
		int bIndex;
		if ((bIndex = index) > -1) {
			SimpleGame.buttonLabel = GameData.texts[bIndex].title;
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
				SimpleGame.buttons = SimpleGame.speechBubble.getFrame(style).getHitBoxes();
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
				SimpleGame.buttons = SimpleGame.speechBubble.getFrame(style).getHitBoxes();
				prepareDialog(scope, text, GameData.screenWidth - (SimpleGame.leftX << 1));
			}
		}
		GameData.musicOn = true;
		SimpleGame.charsShown = 0;
	}

	public static void showDialogText(int index, int style, String text) {
		int bIndex;
		if ((bIndex = index) > -1) {
			SimpleGame.buttonLabel = GameData.texts[bIndex].title;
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
				SimpleGame.buttons = SimpleGame.speechBubble.getFrame(frameIndex).getHitBoxes();
				GameData.saveNames = wrapText(text, GameData.screenWidth - (SimpleGame.leftX << 1));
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
				SimpleGame.buttons = SimpleGame.speechBubble.getFrame(frameIndex).getHitBoxes();
				GameData.saveNames = wrapText(text, GameData.screenWidth - (SimpleGame.leftX << 1));
			}
		}
		GameData.musicOn = true;
		SimpleGame.charsShown = 0;
	}

	private static void prepareDialog(final Scope scope, String text, int width) {
		text = expandReferences(scope, text);
		GameData.saveNames = wrapText(text, width);
	}

	private static String[] wrapText(String input, int maxLineWidth) {
		int cc = 0;
		for (int i = 0; i < input.length(); i++) {
			char c;
			if (ColorPalette.indexOfCode(c = input.charAt(i)) != -1) {
				cc++;
			}
		}
		GameData.saveIds = new int[cc];
		GameData.saveLevels = new int[cc];
		int j = 0;
		StringBuffer bf = new StringBuffer();
		for (int l = 0; l < input.length(); l++) {
			char c2;
			int cidx;
			if ((cidx = ColorPalette.indexOfCode(c2 = input.charAt(l))) != -1) {
				GameData.saveIds[j] = ColorPalette.colors[cidx];
				GameData.saveLevels[j] = (l - j);
				j++;
			} else {
				bf.append(c2);
			}
		}
		return Util.wrapAuto(GameData.smallFont, bf.toString());
	}

	public static void addRoleToScene(Layout scene, int x, int y, int width, int height, int type, boolean preset, String event, int listIndex, boolean loadScript) {
		Character role = scene.actors.get(listIndex);
		Placement.load(event, role, loadScript);
		if (Settings.debug)
			System.out.println("find role " + role.name);
		ScriptEvent evt = new ScriptEvent(preset, role);
		evt.script = event;
		evt.rect = new Rect(x, y, width, height);
		evt.persistent = loadScript;
		evt.stype = type;
		scene.events.addElement(evt);
	}

	public static void loadMapAt(final SimpleGame game, String filePath, int x, int y) {
		game.worldState.layout.loadMap(filePath, x, y, false, true);
	}

	public static void loadGameState(final SimpleGame game, int slot) {
		final GameSaver dm = game.stateList;
		RecordStorage db = new RecordStorage(GameData.savePrefix + slot);
		byte[] b = db.readRecord();
		DataInputStream ds = new DataInputStream(new ByteArrayInputStream(b));
		try {
			dm.game.worldState.resetWorld();
			// header fields that are read and skipped
			ds.readUTF();
			ds.readUTF();
			ds.readInt();
			GameData.selected = ds.readInt();
			int n = ds.readInt();
			for (int j = 0; j < n; j++) {
				int k = ds.readInt();
				Item item = GameData.stages[k];
				item.setPosition(ds.readInt());
			}
			GameData.turn = ds.readInt();
			SimpleGame.tutorialDone[0] = ds.readBoolean();
			SimpleGame.tutorialDone[1] = ds.readBoolean();
			PetMenuScreen.fusionUnlocked = ds.readBoolean();
			NamedValue sc = getNamedEntry(ScriptNames.names[14]);
			sc.setValue(ds.readInt());
			MonsterData.slotCount = ds.readInt();
			int k1 = ds.readInt();
			PetMenuScreen.selectedTaskIds.removeAllElements();
			for (int l = 0; l < k1; l++) {
				PetMenuScreen.selectedTaskIds.addElement(ds.readUTF());
			}
			for (int m = 0; m < GameData.items.length; m++) {
				TaskItem qi = GameData.items[m];
				qi.state = ds.readInt();
			}
			n = ds.readInt();
			GameData.cache.clear();
			for (int i2 = 0; i2 < n; i2++) {
				String var = ds.readUTF();
				int j2 = ds.readInt();
				NamedValue cv = new NamedValue(var, j2);
				GameData.cache.put(var, cv);
			}
			for (int k2 = 0; k2 < GameData.boxes.length; k2++) {
				GameData.boxes[k2].setOpened(ds.readBoolean());
			}
			for (int l2 = 0; l2 < dm.extras.size(); l2++) {
				Savable bs = (Savable) dm.extras.elementAt(l2);
				bs.read(ds);
			}
			ds.close();
		} catch (IOException exc) {
			GameData.pending.addElement(new MessageDialog("\u8bfb\u6863\u5931\u8d25\uff01", true));
			game.setGameState(1, -1);
			return;
		}
		game.setGameState(2, 0);
	}

	public static void clearUnused(SimpleGame game, int mode) {
		for (int n = 0; n < GameData.slotExists.length; n++) {
			if (!GameData.slotExists[n]) {
				game.stateList.save(n);
			}
		}
	}

	public static Stage loadScene(final SimpleGame game, String filename) {
		Stage sp = game.saveState;
		String fileName = filename;
		if (!fileName.endsWith(".scene")) {
			fileName = fileName + ".scene";
		}
		try {
			DataInputStream ds = Util.openStream("/" + fileName);
			sp.delayLimit = ds.readShort();
			String mapFile = ds.readUTF();
			if (mapFile.equals("")) {
				sp.phase = 0;
				sp.finished = false;
			} else {
				sp.phase = 1;
				if (!mapFile.endsWith(".map")) {
					mapFile = mapFile + ".map";
				}
				if (sp.owner.worldState.layout == null || !mapFile.equals(sp.owner.worldState.layout.fileName)) {
					sp.map = new Layout(sp.owner.worldState);
					System.out.println("==============" + mapFile);
					sp.map.loadMap(mapFile, 0, 0, true, false);
					sp.finished = true;
				} else {
					sp.map = sp.owner.worldState.layout;
					sp.finished = false;
				}
			}
			int i = ds.readByte();
			PathSprite[] arr = new PathSprite[i];
			int i2 = 0;
			int j = 0;
			int k = 0;
			for (int m = 0; m < i; m++) {
				PathSprite ps = new PathSprite(m, sp);
				ps.readFrom(ds);
				arr[m] = ps;
				if (ps.stageIndex == 0) {
					j++;
				} else if (ps.stageIndex == 1) {
					k++;
				} else {
					i2++;
				}
			}
			sp.layerA = arr;
			sp.layerB = new PathSprite[k];
			sp.layerC = new PathSprite[j];
			sp.layerD = new PathSprite[i2];
			int n = 0;
			int n2 = 0;
			int n3 = 0;
			for (int i3 = 0; i3 < i; i3++) {
				if (arr[i3].stageIndex == 1) {
					sp.layerB[n] = arr[i3];
					n++;
				} else if (arr[i3].stageIndex == 0) {
					sp.layerC[n2] = arr[i3];
					n2++;
				} else {
					sp.layerD[n3] = arr[i3];
					n3++;
				}
			}
			if (sp.phase == 1) {
				sp.map.setLayer(sp.layerC, 0);
				sp.map.setLayer(sp.layerB, 1);
				sp.map.setLayer(sp.layerD, 2);
			}
			int i4 = ds.readByte();
			sp.effects = new Action[i4];
			for (int i5 = 0; i5 < i4; i5++) {
				Action ac = null;
				switch (ds.readByte()) {
				case 0:
					ac = new ScriptCommand();
					ac.readFrom(ds);
					break;
				case 1:
					ac = new SettingsRecord();
					ac.readFrom(ds);
					break;
				}
				sp.effects[i5] = ac;
			}
			sp.section = new ObjectList();
			sp.section.read(ds, sp);
			ds.close();
		} catch (Exception exc) {
		}

		Stage stage;
		(stage = game.saveState).active = true;
		stage.delay = 0;
		if (stage.finished) {
			stage.owner.setGameState(7, 0);

		} else {
			stage.owner.setGameState(7, -1);
		}
		Settings.fontSize = 50;
		System.out.println("game.movie.start.........");
		return game.saveState;

	}

	public static void triggerEvent(Controller input, int targetId, int frame, int mode) {
		input.game.townState.startPetBattle(targetId, frame, mode);
		input.game.setGameState(10, 1);
	}

	public static void setScrollPos(int val, int mode) {
		SimpleGame.shakeTimer = val << 1;
		SimpleGame.shakeMode = (byte) mode;
	}

	public static void centerView(final SimpleGame game, int mapW, int mapH) {
		Layout map = game.worldState.layout;
		GameData.mapY = mapW - (GameData.screenWidth - Layout.getWidth() >> 1) - map.viewX;
		GameData.mapWidth = mapH - (GameData.screenHeight - Layout.getHeight() >> 1) - map.viewY;
	}
}
