/*
 * Runs the start-up screen in two phases. Phase 0 shows the game logos, waits a fixed number of
 * updates and then asks whether to play sound; the answer sets the music flag and moves to the
 * animated logo phase. In that phase each update advances a frame counter that selects a row of
 * LOGO_FRAME_DATA for paint, and after the last row control passes to the menu state. load must
 * run before paint, and release drops the images afterwards.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen {
    /**
     * The state field starts at its default of 0, which is the sound prompt phase; PLAY_STATE is
     * the animated logo phase.
     */
    private static final int PLAY_STATE = 1;
    /**
     * The prompt appears once frameCounter exceeds 20, which is after 21 updates in phase 0.
     */
    private static final int LOGO_SHOW_FRAMES = 20;
    private static final int BUTTON_HEIGHT = 60;
    /**
     * Left x positions of the three logo slots; each frame adds a small offset to these.
     */
    private static final int[] LOGO_SPACING = new int[]{42, 94, 146};
    /**
     * One row per animation frame, holding three (x offset, tile index) pairs, one pair per slot
     * in LOGO_SPACING. A tile index of -1 leaves that slot empty. Example: {2, 2, 1, 0, 1, 1}
     * draws tile 2 at x 44, tile 0 at 95 and tile 1 at 147.
     */
    private static final int[][] LOGO_FRAME_DATA = new int[][]{
        {2, 2, 1, 0, 1, 1}, {2, 2, 1, 0, 1, 1}, {2, 2, 1, 0, 1, 1},
        {2, 2, 1, 0, 1, 1}, {2, 2, 1, 0, 1, 1}, {2, 2, 1, 0, 1, 1},
        {2, 2, 1, 0, 1, 1}, {2, 2, 1, 0, 1, 1}, {2, 2, 1, 0, 1, 1},
        {2, 2, 1, 0, 1, 1}, {0, -1, 0, -1, 0, -1}, {0, -1, 1, 5, 0, -1},
        {0, -1, 0, -1, 0, -1}, {0, -1, 1, 5, 0, 6}, {0, 6, 0, -1, 0, 7},
        {0, 7, 1, 5, 0, 6}, {0, 6, 0, -1, 0, 7}, {0, -1, 1, 5, 0, -1},
        {0, -1, 0, -1, 0, -1}, {0, -1, 1, 5, 0, 6}, {0, 6, 0, -1, 0, 7},
        {0, 7, 1, 5, 0, 6}, {0, 6, 0, -1, 0, 7}, {0, -1, 1, 5, 0, -1},
        {0, -1, 0, -1, 0, -1}, {0, -1, 1, 5, 0, 6}, {0, 6, 0, -1, 0, 7},
        {0, 7, 1, 5, 0, 6}, {0, 6, 0, -1, 0, 7}, {0, -1, 2, 2, 1, 5},
        {1, 5, 2, 2, 0, -1}, {0, -1, 2, 2, 1, 5}, {1, 3, 2, 2, 0, -1},
        {1, 3, 2, 2, 1, 5}, {1, 4, 2, 2, 1, 3}, {1, 4, 2, 2, 1, 3},
        {1, 4, 2, 2, 1, 3}, {1, 4, 2, 2, 1, 3}, {1, 4, 2, 2, 1, 3},
        {1, 4, 2, 2, 1, 3}, {1, 4, 2, 2, 1, 3}, {1, 4, 2, 2, 1, 3},
        {1, 4, 2, 2, 1, 3}, {1, 4, 2, 2, 1, 3}, {1, 4, 2, 2, 1, 3},
        {1, 4, 2, 2, 1, 3}, {1, 4, 2, 2, 1, 3}, {1, 4, 2, 2, 1, 3},
        {1, 4, 2, 2, 1, 3}, {1, 4, 2, 2, 1, 3}, {1, 4, 2, 2, 1, 3},
        {1, 4, 2, 2, 1, 3}
    };
    private SimpleGame game;
    private int state;
    private Image[] logoImages;
    private Image soundAskImage;
    private Image bgImage;
    private Image[] logoTiles;
    private int frameCounter;
    private boolean ready;
    
    /**
     * Keeps only the game reference, which update uses to start or stop music and to switch to the
     * menu. Images are loaded separately by load.
     */
    public SplashScreen(SimpleGame game) {
        int[][] softKeyAreas = {
            {0, GameData.canvasHeight - BUTTON_HEIGHT, BUTTON_HEIGHT, GameData.canvasHeight},
            {GameData.canvasWidth - BUTTON_HEIGHT, GameData.canvasHeight - BUTTON_HEIGHT, GameData.canvasWidth, GameData.canvasHeight}
        };
        this.game = game;
    }
    
    /**
     * Clears each array slot and then the arrays and single images, so this screen holds no image
     * references afterwards.
     */
    public final void release() {
        if (this.logoImages != null) {
            for (int i = 0; i < this.logoImages.length; i++) {
                this.logoImages[i] = null;
            }
        }
        this.logoImages = null;
        this.soundAskImage = null;
        this.bgImage = null;
        
        if (this.logoTiles != null) {
            for (int i = 0; i < this.logoTiles.length; i++) {
                this.logoTiles[i] = null;
            }
        }
        this.logoTiles = null;
    }
    
    public final void load() {
        System.out.println("======================showTiger init=======================");
        this.logoImages = new Image[2];
        for (int i = 0; i < this.logoImages.length; i++) {
            this.logoImages[i] = Util.loadImage("/gameLogo" + i + ".png");
        }
        this.soundAskImage = Util.loadImage("/soundAsk.png");
        this.bgImage = Util.loadImage("/bg.png");
        
        // Tiles 0 to 5 come from numbered logo files, while the last two slots (6 and 7) hold
        // logo51 and logo52, which the frame table refers to by index.
        this.logoTiles = new Image[8];
        for (int i = 0; i < this.logoTiles.length; i++) {
            if (i < this.logoTiles.length - 2) {
                this.logoTiles[i] = Util.loadImage("/logo" + i + ".png");
            } else if (i == this.logoTiles.length - 2) {
                this.logoTiles[i] = Util.loadImage("/logo51.png");
            } else if (i == this.logoTiles.length - 1) {
                this.logoTiles[i] = Util.loadImage("/logo52.png");
            }
        }
        // Hides the sound prompt until update counts past LOGO_SHOW_FRAMES. frameCounter is not
        // reset here, so a counter already past 20 shows the prompt on the next update.
        this.ready = false;
    }
    
    /**
     * Whatever value is passed in, state becomes PLAY_STATE and frameCounter restarts at 0, so the
     * animation always begins at row 0.
     */
    private void setState(int newState) {
        this.state = PLAY_STATE;
        switch (this.state) {
            case 0:
                this.frameCounter = 0;
                break;
            case PLAY_STATE:
                this.frameCounter = 0;
                break;
        }
    }
    
    public final void update() {
        switch (this.state) {
            case 0:
                if (!this.ready) {
                    this.frameCounter++;
                    if (this.frameCounter > LOGO_SHOW_FRAMES) {
                        this.ready = true;
                    }
                } else {
                    // Confirm turns music on and starts playback, while the right soft key turns
                    // it off. Either answer then starts the logo animation.
                    if (GameData.isConfirmPressed()) {
                        GameData.musicEnabled = true;
                        this.game.music = new MidiPlayer("sound", 1);
                        this.game.music.start();
                        this.setState(PLAY_STATE);
                        GameData.resetState();
                    } else if (GameData.isRightSoftPressed()) {
                        GameData.musicEnabled = false;
                        this.game.stopMusic();
                        this.setState(PLAY_STATE);
                        GameData.resetState();
                    }
                }
                break;
            case PLAY_STATE:
                // The counter moves one row per update. Once it reaches the table length, the game
                // switches state and the menu is prepared.
                this.frameCounter++;
                if (this.frameCounter < LOGO_FRAME_DATA.length) {
                    break;
                }
                
                this.game.setGameState(1, -1);
                this.game.menuState.initPetals();
                this.game.menuState.returnToMenu(2);
                break;
            default:
                break;
        }
    }
    
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameData.canvasWidth, GameData.canvasHeight);
        
        switch (this.state) {
            case 0:
                // Anchor 17 is horizontal centre plus top. The second logo is placed 10 pixels
                // below the bottom of the first.
                g.drawImage(this.logoImages[0], GameData.canvasWidth >> 1, 0, 17);
                g.drawImage(this.logoImages[1], GameData.canvasWidth >> 1, this.logoImages[0].getHeight() + 10, 17);
                if (this.ready) {
                    // Anchor 33 is horizontal centre plus bottom, so the prompt sits against the
                    // bottom edge of the screen.
                    g.drawImage(
                        this.soundAskImage,
                        GameData.canvasWidth >> 1,
                        GameData.canvasHeight,
                        33
                    );
                }
                break;
            case PLAY_STATE:
                // The background is centred with anchor 3. Each tile uses anchor 6 (left plus
                // vertical centre), so its left edge is at the slot x and it is centred on the
                // screen's mid-height.
                g.drawImage(this.bgImage, GameData.canvasWidth >> 1, GameData.canvasHeight >> 1, 3);
                if (LOGO_FRAME_DATA[this.frameCounter][1] != -1) {
                    g.drawImage(
                        this.logoTiles[LOGO_FRAME_DATA[this.frameCounter][1]],
                        LOGO_SPACING[0] + LOGO_FRAME_DATA[this.frameCounter][0],
                        GameData.canvasHeight >> 1,
                        6
                    );
                }
                if (LOGO_FRAME_DATA[this.frameCounter][3] != -1) {
                    g.drawImage(
                        this.logoTiles[LOGO_FRAME_DATA[this.frameCounter][3]],
                        LOGO_SPACING[1] + LOGO_FRAME_DATA[this.frameCounter][2],
                        GameData.canvasHeight >> 1,
                        6
                    );
                }
                if (LOGO_FRAME_DATA[this.frameCounter][5] != -1) {
                    g.drawImage(
                        this.logoTiles[LOGO_FRAME_DATA[this.frameCounter][5]],
                        LOGO_SPACING[2] + LOGO_FRAME_DATA[this.frameCounter][4],
                        GameData.canvasHeight >> 1,
                        6
                    );
                }
                break;
        }
    }
    
    /**
     * The splash screen has no state to save or restore, so read and write do nothing.
     */
    public final void read(DataInputStream is) {
    }
    
    public final void write(RecordStorage rs) {
    }
}
