package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen implements Screen {

    private int state;
    private SimpleGame manager;
    public Item[] items;
    private int quantity;
    private int selected;
    private int scroll;
    private int visibleRows = 4;
    private ColorFilter[] coinArea;
    private ColorFilter[] rowAreas;
    private ColorFilter infoArea;
    private ColorFilter scrollBar;
    private int textOffset;
    private ColorFilter[] buttonAreas;
    private SpriteSheet uiAtlas;

        public ShopScreen(SimpleGame manager) {
            this.manager = manager;
            items = GameData.stages;
        }

        public final void update() {
            ShopScreen shop = this;
            switch (shop.state) {
                case 0:
                    if (GameData.isUpPressed()) {
                        if (shop.selected > 0) {
                            shop.selected--;
                            if (shop.scroll > 0) {
                                shop.scroll--;
                            }
                        } else {
                            shop.selected = shop.items.length - 1;
                            shop.scroll = Math.min(shop.visibleRows - 1, shop.items.length - 1);
                        }
                        shop.textOffset = -shop.infoArea.bottom >> 1;
                    } else if (GameData.isDownPressed()) {
                        if (shop.selected < shop.items.length - 1) {
                            shop.selected++;
                            if (shop.scroll < shop.visibleRows - 1) {
                                shop.scroll++;
                            }
                        } else {
                            shop.selected = 0;
                            shop.scroll = 0;
                        }
                        shop.textOffset = -shop.infoArea.bottom >> 1;
                    } else if (!GameData.isLeftPressed() && !GameData.isRightPressed()) {
                        if (GameData.isConfirmPressed()) {
                            // open the quantity dialog for the selected item
                            shop.quantity = 1;
                            shop.state = 1;
                            GameCanvas.debugMode = true;
                        } else if (GameData.isRightSoftPressed()) {
                            shop.manager.revertState(-1);
                        }
                    }
                    break;
                case 1:
                    if (GameData.isUpPressed()) {
                        if (shop.quantity > 10) {
                            shop.quantity -= 10;
                        }
                    } else if (GameData.isDownPressed()) {
                        if (shop.quantity < 90) {
                            shop.quantity += 10;
                        }
                    } else if (GameData.isLeftPressed()) {
                        if (shop.quantity > 1) {
                            shop.quantity--;
                        }
                    } else if (GameData.isRightPressed()) {
                        if (shop.quantity < 99) {
                            shop.quantity++;
                        }
                    } else if (GameData.isConfirmPressed()) {
                        int cost = shop.items[shop.selected].price * shop.quantity;
                        if (cost <= GameData.turn) {
                            GameData.turn -= cost;
                            shop.items[shop.selected].advance(shop.quantity);
                            GameData.pending.addElement(new MessageDialog("购买成功！", true));
                            shop.state = 0;
                            GameCanvas.debugMode = false;
                        } else {
                            GameData.pending.addElement(new MessageDialog("金钱不足无法购买！", true));
                        }
                    } else if (GameData.isRightSoftPressed()) {
                        shop.state = 0;
                        GameCanvas.debugMode = false;
                    }
                    break;
                default:
                    break;
            }
            SimpleGame.clearKeys();
        }

        public final void paint(Graphics graphics) {
            ShopScreen shop = this;
            shop.manager.worldState.paint(graphics);
            switch (shop.state) {
                case 0:
                    shop.paintShop(graphics);
                    break;
                case 1:
                    shop.paintShop(graphics);
                    graphics.setColor(158, 59, 31);
                    graphics.fillRect(GameData.screenWidth / 2 + shop.uiAtlas.getFrame(35).bounds().left, GameData.screenHeight / 2 + shop.uiAtlas.getFrame(35).bounds().top, shop.uiAtlas.getFrame(35).bounds().width, shop.uiAtlas.getFrame(35).bounds().height);
                    shop.uiAtlas.getFrame(35).paint(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
                    graphics.setColor(0);
                    FontRenderer.drawInfoText(graphics, shop.items[shop.selected].name, shop.buttonAreas[0].left, shop.buttonAreas[0].top, 4, 16);
                    FontRenderer.drawUiNumber(graphics, new StringBuffer().append("").append(shop.quantity).toString(), centerOf(shop.buttonAreas[1])[0], shop.buttonAreas[1].top, 1, 16);
                    FontRenderer.drawUiNumber(graphics, new StringBuffer().append("").append(shop.quantity * shop.items[shop.selected].price).toString(), centerOf(shop.buttonAreas[2])[0], centerOf(shop.buttonAreas[2])[1], 1, 16);
                    break;
                default:
                    break;
            }

        }

        private void paintShop(Graphics graphics) {
            ShopScreen shop = this;
            shop.uiAtlas.getFrame(36).paint(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            shop.uiAtlas.getFrame(30).paint(graphics, centerOf(shop.rowAreas[shop.scroll])[0], centerOf(shop.rowAreas[shop.scroll])[1]);
            int thumbOffset = shop.items.length <= 1 ? 0 : shop.scrollBar.bottom * shop.selected / (shop.items.length - 1);
            shop.uiAtlas.getFrame(33).paint(graphics, shop.scrollBar.left + shop.scrollBar.right / 2, shop.scrollBar.top + thumbOffset);
            if (shop.items.length == 0) {
                return;
            }

            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            FontRenderer.drawMenuText(graphics, "金币", centerOf(shop.coinArea[0])[0], shop.coinArea[0].top, 1, 16);
            FontRenderer.drawMoneyNumber(graphics, new StringBuffer().append(GameData.turn).append("").toString(), centerOf(shop.coinArea[1])[0], centerOf(shop.coinArea[1])[1], 1, 2);

            graphics.setColor(0);
            for (int i = shop.selected - shop.scroll; i < shop.items.length && i < (shop.selected - shop.scroll) + shop.visibleRows; ++i) {
                ColorFilter row = shop.rowAreas[i - (shop.selected - shop.scroll)];
                int textY = row.top + ((row.bottom - graphics.getFont().getHeight()) >> 1);
                FontRenderer.drawInfoText(graphics, shop.items[i].name, row.left + 20, textY, Graphics.LEFT, Graphics.TOP);
                FontRenderer.drawUiNumber(graphics, new StringBuffer().append(shop.items[i].price).append("").toString(), row.left + row.right, row.top + row.bottom, Graphics.RIGHT, Graphics.BOTTOM);

            }

            // scroll the wrapped description through the info area
            graphics.setClip(shop.infoArea.left, shop.infoArea.top, shop.infoArea.right, shop.infoArea.bottom);
            String[] lines = Util.wrapToWidth(graphics.getFont(), shop.items[shop.selected].description, shop.infoArea.right);
            int textHeight = lines.length * graphics.getFont().getHeight();

            if (shop.textOffset < textHeight) {
                ++shop.textOffset;
            } else {
                shop.textOffset = -shop.infoArea.bottom;
            }

            for (int line = 0; line < lines.length; ++line) {
                graphics.drawString(lines[line], shop.infoArea.left, shop.infoArea.top - shop.textOffset + graphics.getFont().getHeight() * line, Graphics.TOP | Graphics.LEFT);
            }
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        }

        private static int[] centerOf(ColorFilter box) {
            int[] center = new int[2];
            center[0] = box.left + box.right / 2;
            center[1] = box.top + box.bottom / 2;
            return center;
        }

        public final void load() {
            this.uiAtlas = new SpriteSheet("/UI_CON");
            this.coinArea = Frame.offsetBoxes(this.uiAtlas.getFrame(36).getHitBoxRange(6, 7), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            this.rowAreas = Frame.offsetBoxes(this.uiAtlas.getFrame(36).getHitBoxRange(0, 3), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            this.infoArea = Frame.offsetBox(this.uiAtlas.getFrame(36).getHitBox(4), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            this.textOffset = -this.infoArea.bottom >> 1;
            this.scrollBar = Frame.offsetBox(this.uiAtlas.getFrame(36).getHitBox(5), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            this.buttonAreas = Frame.offsetBoxes(this.uiAtlas.getFrame(35).getHitBoxes(), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
        }

        public final void release() {
            ShopScreen shop = this;
            if (shop.uiAtlas != null) {
                shop.uiAtlas.release();
                shop.uiAtlas = null;
            }

            shop.coinArea = null;
            shop.rowAreas = null;
            shop.infoArea = null;
            shop.scrollBar = null;
            shop.buttonAreas = null;
        }

        public final void read(DataInputStream stream) {
        }

        public final void handleEvent(RecordStorage storage) {
        }
    }
