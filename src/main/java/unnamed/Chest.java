/*
 * A map chest read from a stream and drawn with a sprite shared by all chests; opening it hands
 * out its items and a random amount of gold. Its own x and y hold the cell read by load, while the
 * inherited position is where the sprite is drawn. setOpened picks the closed or open frame that
 * paint shows.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Chest extends Character {

	private static String[] chestNames;
	private static String imagePath;
	private int frame;
	public String name;
	private byte kind;
	public boolean opened;
	/**
	 * Cell coordinates from load; they shadow the inherited pixel position that is used for
	 * drawing.
	 */
	public int x, y;
	private ChestItem[] items;

	private int goldMin;
	private int goldMax;

	public boolean locked;

	public final void setActorType(int type) {
		actorType = type;
		sprite = new SpriteSheet(imagePath);

		sprite.setAction(0, -1);
		updateSize();
	}

	public Chest() {
		super(-2, null, null, null);

		// kind is still 0 when this runs, so the inherited name always comes from the first entry;
		// load later fills this class's own name field.
		super.name = chestNames[kind];
	}

	public final void paint(Graphics g, int viewportX, int viewportY) {
		// debug outline around the chest's cell
		if (Settings.verbose) {
			g.setColor(0, 255, 0);
			g.fillRect(x * Layout.cellSize - viewportX - 2, y * Layout.cellSize
					- viewportY - 2, Layout.cellSize + 4, Layout.cellSize + 4);
		}

		if (visible) {
			sprite.setAction(frame, -1);
			sprite.draw(g, super.x - viewportX, super.y - viewportY);
		}
	}

	public final void update(Layout map) {

	}

	/**
	 * Record layout: a UTF name, a kind byte, cell x and y ints, a locked flag, an item-count byte
	 * followed by that many item entries, then minimum and maximum gold ints.
	 */
	public final void load(DataInputStream stream) throws IOException {
		name = stream.readUTF();
		kind = stream.readByte();
		x = stream.readInt();
		y = stream.readInt();
		locked = stream.readBoolean();
		byte itemCount = stream.readByte();
		items = new ChestItem[itemCount];

		for (int i = 0; i < itemCount; ++i) {
			ChestItem item = new ChestItem();
			item.itemId = stream.readInt();
			item.type = stream.readByte();
			item.quality = stream.readByte();
			item.count = stream.readByte();
			item.flag = stream.readByte();
			items[i] = item;
		}

		goldMin = stream.readInt();
		goldMax = stream.readInt();
	}

	public final void open() {
		if (opened) {
			GameData.toastQueue.addElement(new MessageDialog("D箱子是开着的", 1500, true));
			SimpleGame.clearKeys();
		} else {
			// Kind 1 only logs in debug mode and leaves the chest closed, so it can be opened
			// again. Kind 2 grants its items without a reward dialog.
			if (kind == 1) {
				if (Settings.debug)
					System.out.println("收费");
			} else {
				if (kind == 2) {
					for (int i = 0; i < items.length; ++i) {
						items[i].grant();
					}
				} else {
					Vector names = new Vector();
					Vector counts = new Vector();

					for (int i = 0; i < items.length; ++i) {
						String itemName;
						if ((itemName = items[i].grant()) != null) {
							names.addElement(itemName);
							counts.addElement(new Integer(items[i].count));
						}
					}

					int gold;
					// A roll of 0 leaves gold out of the reward list; any other amount is added to
					// GameData.turn.
					if ((gold = Util.nextRange(goldMin, goldMax)) != 0) {
						names.addElement("金钱");
						counts.addElement(new Integer(gold));
						GameData.turn += gold;
					}

					GameData.toastQueue.addElement(new RewardDialog(names, counts,
							10000, true));
				}

				setOpened(true);
			}

			SimpleGame.clearKeys();
		}
	}

	public final void setOpened(boolean opened) {
		this.opened = opened;
		if (opened) {
			frame = 1;
		} else {
			frame = 0;
		}
	}

	public final void updateAnimation() {
	}

	static {
		chestNames = (new String[] { "宝箱", "宝箱", "宝箱" });
		imagePath = "/" + Settings.boxSpriteName;
	}
}
