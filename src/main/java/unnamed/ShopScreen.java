/*
 * Runs an in-game shop as a two-state screen: state 0 browses a scrolling item list, and state 1
 * is a quantity dialog for buying the selected item. load must run before update or paint, since
 * it builds the sprite atlas and every screen-space box they read; release drops them again.
 * update turns key presses into changes of selected, cursorRow, quantity and state, and a purchase
 * spends GameData.turn and adds to the item's count. paint draws the world first, then the list
 * and, in state 1, the dialog on top. Nothing is saved or restored.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen implements Screen {

    /**
     * 0 shows the item list and 1 the quantity dialog; any other value leaves update doing nothing
     * but clearing keys, and paint drawing only the world.
     */
    private int state;
    private SimpleGame manager;
    /**
     * Same array as GameData.shopItems, so purchases change the shared items.
     */
    public Item[] items;
    private int quantity;
    private int selected;
    /**
     * Row within the visible window where selected sits; the first visible item is always selected
     * - cursorRow.
     */
    private int cursorRow;
    private int visibleRows = 4;
    /**
     * Screen-space boxes built in load; their right and bottom are used as width and height
     * throughout.
     */
    private ColorFilter[] coinArea;
    private ColorFilter[] rowAreas;
    private ColorFilter infoArea;
    private ColorFilter scrollBar;
    /**
     * Vertical pixel offset of the description text; it grows by one per paint, and negative
     * values push the text down.
     */
    private int descScroll;
    private ColorFilter[] buyDialogRects;
    private SpriteSheet uiAtlas;

        public ShopScreen(SimpleGame manager) {
            this.manager = manager;
            items = GameData.shopItems;
        }

        public final void update() {
            switch (this.state) {
                case 0:
                    if (GameData.isUpPressed()) {
                        if (this.selected > 0) {
                            this.selected--;
                            // The cursor only moves up while it is not on the top row; otherwise
                            // the window scrolls, since selected - cursorRow drops by one.
                            if (this.cursorRow > 0) {
                                this.cursorRow--;
                            }
                        } else {
                            // Moving up from the first item wraps to the last and puts it in the
                            // bottom visible row: with 6 items and 4 rows, selected becomes 5 and
                            // cursorRow 3, so the rows show items 2 to 5.
                            this.selected = this.items.length - 1;
                            this.cursorRow = Math.min(this.visibleRows - 1, this.items.length - 1);
                        }
                        // Restarts the description for the new item half an area height below the
                        // top: (-bottom) >> 1, so a 60-pixel area gives -30.
                        this.descScroll = -this.infoArea.bottom >> 1;
                    } else if (GameData.isDownPressed()) {
                        if (this.selected < this.items.length - 1) {
                            this.selected++;
                            if (this.cursorRow < this.visibleRows - 1) {
                                this.cursorRow++;
                            }
                        } else {
                            // Moving down from the last item wraps to the top of the list.
                            this.selected = 0;
                            this.cursorRow = 0;
                        }
                        this.descScroll = -this.infoArea.bottom >> 1;
                    } else if (!GameData.isLeftPressed() && !GameData.isRightPressed()) {
                        if (GameData.isConfirmPressed()) {
                            // open the quantity dialog for the selected item
                            this.quantity = 1;
                            this.state = 1;
                            GameCanvas.popupOpen = true;
                        } else if (GameData.isRightSoftPressed()) {
                            // Right soft leaves the shop through the manager.
                            this.manager.revertState(-1);
                        }
                    }
                    break;
                case 1:
                    if (GameData.isUpPressed()) {
                        // Steps of ten only apply when they keep quantity within 1..99: at 10, up
                        // does nothing, and at 95, down does nothing.
                        if (this.quantity > 10) {
                            this.quantity -= 10;
                        }
                    } else if (GameData.isDownPressed()) {
                        if (this.quantity < 90) {
                            this.quantity += 10;
                        }
                    } else if (GameData.isLeftPressed()) {
                        if (this.quantity > 1) {
                            this.quantity--;
                        }
                    } else if (GameData.isRightPressed()) {
                        if (this.quantity < 99) {
                            this.quantity++;
                        }
                    } else if (GameData.isConfirmPressed()) {
                        // Total cost is unit price times quantity, checked against GameData.turn,
                        // the balance drawn in the coin area; price 15 and quantity 12 cost 180.
                        int cost = this.items[this.selected].price * this.quantity;
                        if (cost <= GameData.turn) {
                            GameData.turn -= cost;
                            this.items[this.selected].addCount(this.quantity);
                            GameData.toastQueue.addElement(new MessageDialog("购买成功！", true));
                            // Both ways out of the dialog return to the list and clear the popup
                            // flag together.
                            this.state = 0;
                            GameCanvas.popupOpen = false;
                        } else {
                            // With too little money a toast is queued and the dialog stays open,
                            // so the quantity can be lowered.
                            GameData.toastQueue.addElement(new MessageDialog("金钱不足无法购买！", true));
                        }
                    } else if (GameData.isRightSoftPressed()) {
                        this.state = 0;
                        GameCanvas.popupOpen = false;
                    }
                    break;
                default:
                    break;
            }
            // Key state is cleared after every update, whichever branch ran.
            SimpleGame.clearKeys();
        }

        public final void paint(Graphics graphics) {
            this.manager.worldState.paint(graphics);
            switch (this.state) {
                case 0:
                    this.paintShop(graphics);
                    break;
                case 1:
                    this.paintShop(graphics);
                    graphics.setColor(158, 59, 31);
                    // Fills the dialog's backing rectangle from frame 35's bounds, whose left and
                    // top are relative to the screen center where the frame itself is drawn next.
                    graphics.fillRect(GameData.screenWidth / 2 + this.uiAtlas.getFrame(35).bounds().left, GameData.screenHeight / 2 + this.uiAtlas.getFrame(35).bounds().top, this.uiAtlas.getFrame(35).bounds().width, this.uiAtlas.getFrame(35).bounds().height);
                    this.uiAtlas.getFrame(35).paint(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                    graphics.setColor(0);
                    // buyDialogRects[0] holds the item name, [1] the quantity and [2] the total
                    // price.
                    FontRenderer.drawInfoText(graphics, this.items[this.selected].name, this.buyDialogRects[0].left, this.buyDialogRects[0].top, Graphics.LEFT, Graphics.TOP);
                    FontRenderer.drawUiNumber(graphics, new StringBuffer().append("").append(this.quantity).toString(), centerOf(this.buyDialogRects[1])[0], this.buyDialogRects[1].top, Graphics.HCENTER, Graphics.TOP);
                    FontRenderer.drawUiNumber(graphics, new StringBuffer().append("").append(this.quantity * this.items[this.selected].price).toString(), centerOf(this.buyDialogRects[2])[0], centerOf(this.buyDialogRects[2])[1], Graphics.HCENTER, Graphics.TOP);
                    break;
                default:
                    break;
            }

        }

        private void paintShop(Graphics graphics) {
            // Frame 36 is the shop backdrop drawn at screen center, and frame 30 is the highlight
            // over the cursor row.
            this.uiAtlas.getFrame(36).paint(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            this.uiAtlas.getFrame(30).paint(graphics, centerOf(this.rowAreas[this.cursorRow])[0], centerOf(this.rowAreas[this.cursorRow])[1]);
            // The thumb moves proportionally down the bar: with height 80 and 6 items, selected 2
            // gives 80*2/5 = 32 and the last item gives 80; one item or none gives 0, avoiding
            // division by zero.
            int thumbOffset = this.items.length <= 1 ? 0 : this.scrollBar.bottom * this.selected / (this.items.length - 1);
            this.uiAtlas.getFrame(33).paint(graphics, this.scrollBar.left + this.scrollBar.right / 2, this.scrollBar.top + thumbOffset);
            // With no items, only the backdrop, highlight and thumb are drawn.
            if (this.items.length == 0) {
                return;
            }

            // Resets the clip to the full screen before drawing text, since the description step
            // narrows it.
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            FontRenderer.drawMenuText(graphics, "金币", centerOf(this.coinArea[0])[0], this.coinArea[0].top, Graphics.HCENTER, Graphics.TOP);
            FontRenderer.drawMoneyNumber(graphics, new StringBuffer().append(GameData.turn).append("").toString(), centerOf(this.coinArea[1])[0], centerOf(this.coinArea[1])[1], Graphics.HCENTER, Graphics.VCENTER);

            graphics.setColor(0);
            // Draws the visible window starting at item selected - cursorRow, stopping after
            // visibleRows rows or at the end of the list.
            for (int i = this.selected - this.cursorRow; i < this.items.length && i < (this.selected - this.cursorRow) + this.visibleRows; ++i) {
                ColorFilter row = this.rowAreas[i - (this.selected - this.cursorRow)];
                // Centers the font vertically in the row: a 30-pixel row and a 12-pixel font give
                // top + 9.
                int textY = row.top + ((row.bottom - graphics.getFont().getHeight()) >> 1);
                FontRenderer.drawInfoText(graphics, this.items[i].name, row.left + 20, textY, Graphics.LEFT, Graphics.TOP);
                // The price is anchored at the row's bottom-right corner.
                FontRenderer.drawUiNumber(graphics, new StringBuffer().append(this.items[i].price).append("").toString(), row.left + row.right, row.top + row.bottom, Graphics.RIGHT, Graphics.BOTTOM);

            }

            // scroll the wrapped description through the info area
            graphics.setClip(this.infoArea.left, this.infoArea.top, this.infoArea.right, this.infoArea.bottom);
            // Lines are wrapped to the info area's width, recomputed on every paint.
            String[] lines = Util.wrapToWidth(graphics.getFont(), this.items[this.selected].description, this.infoArea.right);
            int textHeight = lines.length * graphics.getFont().getHeight();

            // The text rises one pixel per paint until it has scrolled fully above the area, then
            // restarts with its top at the area's bottom edge; a 60-pixel area with three 12-pixel
            // lines cycles descScroll from -60 up to 36.
            if (this.descScroll < textHeight) {
                ++this.descScroll;
            } else {
                this.descScroll = -this.infoArea.bottom;
            }

            for (int line = 0; line < lines.length; ++line) {
                graphics.drawString(lines[line], this.infoArea.left, this.infoArea.top - this.descScroll + graphics.getFont().getHeight() * line, Graphics.TOP | Graphics.LEFT);
            }
            // Restores the full-screen clip so later drawing is not cut to the info area.
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        }

        /**
         * Returns the midpoint of a box whose right and bottom hold width and height; left 10 and
         * width 40 give x 30.
         */
        private static int[] centerOf(ColorFilter box) {
            int[] center = new int[2];
            center[0] = box.left + box.right / 2;
            center[1] = box.top + box.bottom / 2;
            return center;
        }

        public final void load() {
            // Every box comes from hit boxes in the atlas frames, shifted by the screen center,
            // because those frames are painted centered.
            this.uiAtlas = new SpriteSheet("/UI_CON");
            this.coinArea = Frame.offsetBoxes(this.uiAtlas.getFrame(36).getHitBoxRange(6, 7), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            // Boxes 0 to 3 of frame 36 are the row areas indexed by cursorRow, so there must be at
            // least visibleRows of them.
            this.rowAreas = Frame.offsetBoxes(this.uiAtlas.getFrame(36).getHitBoxRange(0, 3), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            this.infoArea = Frame.offsetBox(this.uiAtlas.getFrame(36).getHitBox(4), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            // Starts the description half an area height below the top, as after each selection
            // change.
            this.descScroll = -this.infoArea.bottom >> 1;
            this.scrollBar = Frame.offsetBox(this.uiAtlas.getFrame(36).getHitBox(5), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            this.buyDialogRects = Frame.offsetBoxes(this.uiAtlas.getFrame(35).getHitBoxes(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        }

        public final void release() {
            // Guarded so that release can run when load never ran or release already has.
            if (this.uiAtlas != null) {
                this.uiAtlas.release();
                this.uiAtlas = null;
            }

            this.coinArea = null;
            this.rowAreas = null;
            this.infoArea = null;
            this.scrollBar = null;
            this.buyDialogRects = null;
        }

        /**
         * The shop keeps no saved state, so read and write do nothing.
         */
        public final void read(DataInputStream stream) {
        }

        public final void write(RecordStorage storage) {
        }
    }
