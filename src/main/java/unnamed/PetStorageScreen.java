/*
 * Screen that moves units between the two MonsterData lists, activeUnits and reserveUnits. The
 * state field selects a three-entry menu (0), a list of activeUnits whose chosen entry moves into
 * reserveUnits (1), or a list of reserveUnits whose chosen entry moves into activeUnits (2).
 * update reads keys and changes the state or the lists, and paint draws the world and then the
 * panel for the current state. load must run before paint because it creates the sprite sheet and
 * the boxes that paint uses, and release drops them again.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class PetStorageScreen
implements Screen
{
    /**
     * 0 is the menu, 1 the activeUnits list and 2 the reserveUnits list.
     */
    private int state;
    private SimpleGame game;
    /**
     * Menu entry 0 to 2: entry 0 opens state 1, entry 1 opens state 2, and entry 2 leaves the
     * screen.
     */
    private int selected;
    private ColorFilter[] menuRects;
    private String[] menuLabels;
    /**
     * Absolute index into the shown list; cursorRow is its row on screen, from 0 to visibleRows -
     * 1, so the first visible entry is petCursor - cursorRow.
     */
    private int petCursor;
    private int cursorRow;
    private int visibleRows = 4;
    private ColorFilter[] titleRects;
    private ColorFilter[] itemRects;
    private ColorFilter boxRect;
    /**
     * Kept relative to the panel centre, unlike the other boxes, which load shifts to screen
     * coordinates; paint adds the centre itself.
     */
    private ColorFilter scrollBar;
    private SpriteSheet sprites;


    public PetStorageScreen(SimpleGame game)
    {
	this.menuLabels = new String[] {
	    "\u5bc4\u5b58", "\u9886\u53d6", "\u8fd4\u56de"
	};
	this.game = game;
    }



    /**
     * Nothing is read here; the lists this screen edits live in MonsterData.
     */
    public final void read(DataInputStream dis)
    {
    }


    public final void update()
    {
	switch (this.state) {
	    case 0:
		if (GameData.isUpPressed()){
		    // Adding 2 mod 3 steps up with wrap-around, e.g. 0 becomes 2; the down branch adds 1,
		    // so 2 becomes 0.
		    this.selected = (this.selected + 2) % 3;

		}
		else if (GameData.isDownPressed() ){
		    this.selected = (this.selected + 1) % 3;

		}else if (GameData.isLeftPressed() ||
			GameData.isRightPressed())
		{
		}else if (GameData.isFirePressed() ||
			GameData.isLeftSoftPressed()
			)
		{
		    switch (this.selected){
			case 0:
			    // A list opens only when it has entries; otherwise a modal message is queued and
			    // the menu stays.
			    if (MonsterData.activeUnits.size() > 0) {
				this.state = 1;
				this.petCursor = 0;
				this.cursorRow = 0;
			    } else {
				GameData.toastQueue.addElement(new MessageDialog("\u60a8\u8fd8\u6ca1\u6709\u62e5\u6709\u5ba0\u7269\uff01", true));
			    }
			    break;
			case 1:
			    if (MonsterData.reserveUnits.size() > 0) {
				this.state = 2;
				this.petCursor = 0;
				this.cursorRow = 0;
			    } else {
				GameData.toastQueue.addElement(new MessageDialog("\u60a8\u6ca1\u6709\u5728\u8fd9\u91cc\u5bc4\u5b58\u5ba0\u7269\uff01", true));
			    }
			    break;
			case 2:
			    this.game.revertState(-1);
		    }
		}else if(GameData.isRightSoftPressed()){
		    this.game.revertState(-1);
		}
		break;
	    case 1:
		if (GameData.isUpPressed()){
		    // Up decrements the absolute index and moves the highlight up only while it is below
		    // the top row; at row 0 the window scrolls instead, e.g. petCursor 4 with cursorRow 0
		    // becomes 3 with row 0, showing entries 3 to 6.
		    if (this.petCursor > 0) {
			this.petCursor--;
			if (this.cursorRow > 0) {
			    this.cursorRow--;
			}
		    }
		}
		else if(GameData.isDownPressed()){
		    if (this.petCursor < MonsterData.activeUnits.size() - 1) {
			this.petCursor++;
			// The highlight stops at the last visible row and the window scrolls after that; with
			// four rows, going down to petCursor 5 keeps cursorRow at 3 and shows entries 2 to 5.
			if (this.cursorRow < this.visibleRows - 1) {
			    this.cursorRow++;
			}
		    }
		}else if (GameData.isLeftPressed() ||
			GameData.isRightPressed()) 
		{
		}else if (GameData.isFirePressed() ||
			GameData.isLeftSoftPressed() 
			)
		{
		    // reserveUnits holds at most 10 entries. After a move, both cursors reset to 0 because
		    // the shrunk list may no longer contain the old index. When the list is empty the
		    // press is ignored with no message.
		    if (MonsterData.activeUnits.size() > 0 && MonsterData.reserveUnits.size() < 10) {
			MonsterData.reserveUnits.addElement(MonsterData.activeUnits.elementAt(this.petCursor));
			MonsterData.activeUnits.removeElementAt(this.petCursor);
			this.petCursor = 0;
			this.cursorRow = 0;
		    } else if (MonsterData.activeUnits.size() > 0) {
			GameData.toastQueue.addElement(new MessageDialog("\u4ed3\u5e93\u4f4d\u7f6e\u5df2\u6ee1\uff01", true));
		    }
		}else if(GameData.isRightSoftPressed()){
		    this.state = 0;
		}
		break;
	    case 2:
		if (GameData.isUpPressed()){
		    if (this.petCursor > 0) {
			this.petCursor--;
			if (this.cursorRow > 0) {
			    this.cursorRow--;
			}
		    }
		}
		else if (GameData.isDownPressed()){
		    if (this.petCursor < MonsterData.reserveUnits.size() - 1) {
			this.petCursor++;
			if (this.cursorRow < this.visibleRows - 1) {
			    this.cursorRow++;
			}
		    }
		}else if (GameData.isLeftPressed() ||
			GameData.isRightPressed() 
			)
		{
		}else if (GameData.isFirePressed() ||
			GameData.isLeftSoftPressed() )
		{
		    // Mirrors state 1 in the other direction, but capped by MonsterData.slotCount instead
		    // of 10.
		    if (MonsterData.reserveUnits.size() > 0 && MonsterData.activeUnits.size() < MonsterData.slotCount) {
			MonsterData.activeUnits.addElement(MonsterData.reserveUnits.elementAt(this.petCursor));
			MonsterData.reserveUnits.removeElementAt(this.petCursor);
			this.petCursor = 0;
			this.cursorRow = 0;
		    } else if (MonsterData.reserveUnits.size() > 0) {
			GameData.toastQueue.addElement(new MessageDialog("\u5ba0\u7269\u4f4d\u7f6e\u5df2\u6ee1\uff01", true));
		    }
		}else if(GameData.isRightSoftPressed()){
		    this.state = 0;
		}
	}
	// Runs once per update in every state, after the press has been acted on.
	SimpleGame.clearKeys();
    }


    public final void paint(Graphics gr)
    {
	int textY;
	Hero hero;
	int centerX;
	int centerY;
	// The world is drawn first, so the panel overlays it.
	this.game.worldState.paint(gr);
	switch (this.state) {
	    case 0:
		centerX = GameData.screenWidth >> 1;
		centerY = GameData.screenHeight >> 1;
		this.sprites.getFrame(20).paint(gr, centerX, centerY);
		// Frame 21 + selected highlights the chosen entry, so entries 0 to 2 use frames 21 to 23.
		this.sprites.getFrame(21 + this.selected).paint(gr, centerX, centerY);
		int i = 0;
		while (i < this.menuLabels.length) {
		    // The boxes are used as left, top, width and height: the label centre is left + right
		    // / 2 and top + bottom / 2.
		    FontRenderer.drawMenuText(gr, this.menuLabels[i], this.menuRects[i].left + this.menuRects[i].right / 2,
			    this.menuRects[i].top + this.menuRects[i].bottom / 2, Graphics.HCENTER, Graphics.VCENTER);
		    ++i;
		}
		break;
	    case 1:
		centerX = GameData.screenWidth >> 1;
		centerY = GameData.screenHeight >> 1;
		this.sprites.getFrame(13).paint(gr, centerX, centerY);
		FontRenderer.drawMenuText(gr, "\u5bc4\u5b58\u5b88\u62a4\u517d", this.titleRects[0].left + this.titleRects[0].right / 2,
			this.titleRects[0].top + this.titleRects[0].bottom / 2, Graphics.HCENTER, Graphics.VCENTER);
		this.sprites.getFrame(15 + this.cursorRow).paint(gr, centerX, centerY);
		// The thumb position scales the cursor over the list length, e.g. bottom 60, petCursor 2
		// and five entries give 60 * 2 / 4 = 30. With one entry or none it stays at 0, which
		// avoids a division by zero.
		int activeThumbOffset = MonsterData.activeUnits.size() <= 1 ? 0 : this.scrollBar.bottom * this.petCursor / (MonsterData.activeUnits.size() - 1);
		this.sprites.getFrame(19).paint(gr, centerX + this.scrollBar.left, centerY + this.scrollBar.top + activeThumbOffset);
		// An empty list draws only the panel, highlight and thumb.
		if (MonsterData.activeUnits.size() == 0) break;
		int startIdx = this.petCursor - this.cursorRow;
		gr.setColor(0xFFFF00);
		int idx = startIdx;
		while (idx < MonsterData.activeUnits.size() && idx < startIdx + this.visibleRows) {
		    hero = (Hero)MonsterData.activeUnits.elementAt(idx);
		    // idx - startIdx runs from 0 to visibleRows - 1 and picks that row's box.
		    ColorFilter itemBox = this.itemRects[idx - startIdx];
		    // Subtraction binds before the shift, so this is top + (height - font height) / 2;
		    // e.g. top 100, height 30 and font 14 give 108, centring the name vertically.
		    textY = itemBox.top + (itemBox.bottom - gr.getFont().getHeight() >> 1);
		    FontRenderer.drawMenuText(gr, hero.template.name, itemBox.left + 20, textY, Graphics.LEFT, Graphics.TOP);
		    ++idx;
		}
		// Resets the clip to the whole screen after the list is drawn.
		gr.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		break;
	    case 2:
		centerX = GameData.screenWidth >> 1;
		centerY = GameData.screenHeight >> 1;
		this.sprites.getFrame(13).paint(gr, centerX, centerY);
		FontRenderer.drawMenuText(gr, "\u9886\u53d6\u5b88\u62a4\u517d", this.titleRects[0].left + this.titleRects[0].right / 2,
			this.titleRects[0].top + this.titleRects[0].bottom / 2, Graphics.HCENTER, Graphics.VCENTER);
		this.sprites.getFrame(15 + this.cursorRow).paint(gr, centerX, centerY);
		// Same thumb scaling as in state 1, over reserveUnits.
		int reserveThumbOffset = MonsterData.reserveUnits.size() <= 1 ? 0 : this.scrollBar.bottom * this.petCursor / (MonsterData.reserveUnits.size() - 1);
		this.sprites.getFrame(19).paint(gr, centerX + this.scrollBar.left, centerY + this.scrollBar.top + reserveThumbOffset);
		if (MonsterData.reserveUnits.size() == 0) break;
		startIdx = this.petCursor - this.cursorRow;
		gr.setColor(0xFFFF00);
		idx = startIdx;
		while (idx < MonsterData.reserveUnits.size() && idx < startIdx + this.visibleRows) {
		    hero = (Hero)MonsterData.reserveUnits.elementAt(idx);
		    ColorFilter itemBox = this.itemRects[idx - startIdx];
		    textY = itemBox.top + (itemBox.bottom - gr.getFont().getHeight() >> 1);
		    FontRenderer.drawMenuText(gr, hero.template.name, itemBox.left + 20, textY, Graphics.LEFT, Graphics.TOP);
		    ++idx;
		}
	}
    }


    public final void write(RecordStorage storage)
    {
    }


    public final void load()
    {
	// Every box below is taken from hit boxes of frames in this sheet, so the sheet must be
	// created first.
	this.sprites = new SpriteSheet("/U02");
	// Shifted by the screen centre, where paint draws frames 20 and 13, which turns frame-relative
	// boxes into screen positions.
	this.menuRects = Frame.offsetBoxes(this.sprites.getFrame(20).getHitBoxes(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
	this.titleRects = Frame.offsetBoxes(this.sprites.getFrame(13).getHitBoxes(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
	this.boxRect = Frame.offsetBox(this.sprites.getFrame(13).getHitBox(7), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
	this.scrollBar = this.sprites.getFrame(13).getHitBox(8);
	this.itemRects = Frame.offsetBoxes(this.sprites.getFrame(13).getHitBoxRange(3, 6), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
    }


    public final void release()
    {
	// Because of the null check, a second release call does not release the sheet again.
	if (this.sprites != null) {
	    this.sprites.release();
	    this.sprites = null;
	}
	this.menuRects = null;
	this.titleRects = null;
	this.boxRect = null;
	this.scrollBar = null;
	this.itemRects = null;
    }
}
