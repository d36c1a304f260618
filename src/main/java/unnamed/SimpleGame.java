/*
 * Acts as the top-level game screen: it owns one instance of each sub-screen, switches between
 * them, and paints the shared overlays on top of whichever screen is current. setGameState records
 * the previous screen, releases and loads screens as the target id requires, starts a transition
 * effect and picks a music track. Each frame, tick either runs the script runner or handles
 * dialog, choice, credits and intro input, then lets the current screen update; render paints that
 * screen and then the overlays. Most overlay state lives in GameData statics that scripts set, so
 * this class reads those flags rather than owning them. attach must be called before quit or
 * forceRepaint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SimpleGame extends GameScreen
{

	/**
	 * Assigned only at the end of a constructor that did not throw, after every sub-screen exists.
	 */
	public static SimpleGame instance;
	public Controller worldState;
	public BattleScreen battleState;
	private PetStorageScreen storageState;
	/**
	 * tick calls its runAll each frame when no dialog, choice, credits or intro overlay is open
	 * and no modal toast is showing.
	 */
	public Placement scriptRunner;
	private SplashScreen titleState;
	public GameMenuScreen menuState;
	public PetMenuScreen petMenuState;
	/**
	 * Its savables list gets the world controller and a fresh MonsterData in the constructor.
	 */
	public GameSaver gameSaver;
	public ShopScreen shopState;
	public Stage sceneState;
	public MidiPlayer music;
	private DataHelper dataHelper;
	/**
	 * Animated and drawn while GameData.bubbleShowing is set; released and nulled when the last
	 * page of a bubble is dismissed.
	 */
	public static SpriteSheet speechBubble;
	/**
	 * Text origins relative to the canvas centre. Entries from 0 upward hold one origin per bubble
	 * line, and entry 2 also places the speaker name.
	 */
	public static ColorFilter bubbleBoxes[];
	public static String speakerName;
	private Screen currentState;
	/**
	 * Kept so setGameState can release it after the switch, and so the case for id 2 can see which
	 * screen it came from.
	 */
	private Screen previousState;
	/**
	 * Curtain transition: black bars grow from the top and bottom edges while transitionIn is set,
	 * then shrink again when it is cleared.
	 */
	public boolean transitionActive;
	public boolean transitionIn;
	public int transitionLimit;
	public int transitionStep;
	public static Image overlayImage;
	public static boolean tutorialActive;
	public static boolean guideActive;
	/**
	 * Index 0 is set when the feeding tutorial (stage 1) ends and index 1 when the fusion tutorial
	 * (stage 2) ends.
	 */
	public static boolean tutorialDone[] = new boolean[2];
	/**
	 * When the battle tutorial ends, this becomes MonsterData.leadIndex and that unit is removed
	 * from activeUnits before the capture starts.
	 */
	public static int tutorialPetIndex;
	/**
	 * 0 selects battleHints, 1 feedHints and 2 fusionHints; tick also uses it to choose which
	 * screen to drive for each step.
	 */
	private static int tutorialStage;
	/**
	 * Index into currentHints; tick raises it each time a hint bubble is fully dismissed.
	 */
	private int tutorialStep;
	private String currentHints[];
	/**
	 * One bubble per entry. The array length sets the number of steps, and tick acts on steps 2,
	 * 3, 6 and 7 of this stage.
	 */
	private String battleHints[] = {
		"\u4E0B\u8FB9\u6211\u5C31\u5148\u6559\u4F60\u600E\u4E48\u6218\u6597\uFF0C\u8FD9\u4E2A\u662F\u6210\u4E3A\u5C01\u9B3C\u5E08\u7684\u7B2C\u4E00\u6B65\u3002", "\u9009\u62E9R\u653BD\u53EF\u4EE5\u653B\u51FB\u654C\u4EBA", "\u5F53\u9047\u5230\u5371\u9669\u53EF\u4EE5\u9009\u62E9R\u7269D\u6765\u4F7F\u7528\u9053\u5177", "\u540C\u65F6\u4F60\u4E5F\u53EF\u4EE5\u9009\u62E9R\u9B3C\u9B45D\u6765\u66F4\u6362\u4F60\u62E5\u6709\u7684\u9B3C\u9B45\u4E0A\u573A", "\u4F46\u662F\u9700\u8981\u6CE8\u610F\u7684\u662F\u4F60\u53EA\u80FD\u591F\u5229\u7528\u9B3C\u9B45\u58F6\u91CCR\u524D\u516D\u53EAD\u9B3C\u9B45\u66FF\u4F60\u6218\u6597\u3002", "\u5728\u5E73\u65F6\u5229\u7528R\u9B3C\u9B45\u5C5E\u6027\u754C\u9762D\u9009\u62E9\u51FA\u573A\u7684\u9B3C\u9B45\u3002", "\u5F53\u9047\u5230\u5FC3\u4EEA\u7684\u9B3C\u9B45\uFF0C\u4F60\u53EF\u4EE5\u5229\u7528R\u6349D\u6765\u76F4\u63A5\u6349\u5230\u4ED6\u4E3A\u81EA\u5DF1\u4F7F\u7528\uFF0C\u4F46\u662F\u4F1AR\u8017\u8D39\u91D1\u94B1D\u3002", "\u4F5C\u4E3A\u7ED9\u4F60\u7684\u793C\u7269\u6211\u73B0\u5728\u5C31\u514D\u8D39\u4E3A\u4F60\u6349\u4E00\u53EA\u9B3C\u9001\u7ED9\u4F60\uFF01"
	};
	/**
	 * For the feeding stage, tick sets the pet menu state on steps 1 to 4.
	 */
	private String feedHints[] = {
		"\u9996\u5148\u5728\u9B3C\u9B45\u58F6\u91CC\u9009\u62E9R\u8981\u63D0\u9AD8\u5C5E\u6027D\u7684\u9B3C\u9B45",
		"\u7136\u540E\u5728\u8FD9\u91CC\u6309R\u786E\u8BA4\u952ED",
		"\u9009\u62E9R\u5582\u517BD",
		"\u7136\u540E\u518D\u9009\u62E9\u53E6\u4E00\u4E2AR\u9B3C\u9B45D",
		"\u73B0\u5728\u4F60\u53EF\u4EE5\u770B\u5230\u9B3C\u9B45\u7684\u5582\u517B\u540E\u7684\u6570\u503C\u4E86\uFF0C\u518D\u786E\u5B9A\u60A8\u5C31\u53EF\u4EE5R\u82B1\u8D39\u4E00\u4E9B\u91D1\u5E01D\u7136\u540E\u63D0\u5347\u7B2C\u4E00\u53EA\u9B3C\u7684\u5C5E\u6027\u4E86\u3002\u4F46\u662FR\u5582\u517B\u6389\u7684\u9B3C\u9B45\u5C06\u4F1A\u5931\u53BBD\uFF0C\u4E00\u5B9A\u8981\u6CE8\u610F\u3002"
	};
	/**
	 * For the fusion stage, tick sets the pet menu state on steps 1 to 4.
	 */
	private String fusionHints[] = {
		"\u9009\u62E9\u8981\u7075\u4EA4\u7684R\u9B3C\u9B45D",
		"\u7136\u540E\u6309R\u786E\u8BA4\u952ED",
		"\u9009\u62E9R\u7075\u4EA4D",
		"\u7136\u540E\u9009\u62E9R\u53E6\u4E00\u4E2A\u9700\u8981\u7075\u4EA4\u7684\u9B3C\u9B45D",
		"\u8FD9\u65F6\u5019\u770B\u5230\u7075\u4EA4\u6210\u529F\u540E\u751F\u6210\u7684R\u65B0\u9B3C\u9B45D\uFF0C\u8FD8\u6709\u6210\u529FR\u51E0\u7387\u548C\u8D39\u7528D\u3002\u5229\u7528\u4E0A\u4E0B\u952E\u53EF\u4EE5\u6DFB\u52A0R\u51DD\u9B44\u5143\u6676D\u63D0\u9AD8R\u6210\u529F\u51E0\u7387D\uFF0C\u6309R\u786E\u8BA4D\u952E\u5F39\u51FA\u786E\u8BA4\u754C\u9762\u3002", "\u4ECE\u8FD9\u91CC\u53EF\u4EE5\u770B\u5230\u5982\u679C\u5931\u8D25\u60A8\u5C06R\u5931\u53BBD\u7684\u9B3C\u9B45\u6240\u4EE5\u7075\u4EA4\u8BF7\u4E09\u601D\u3002\u518D\u6B21\u786E\u8BA4\u5C31\u53EF\u4EE5\u7075\u4EA4\u4E86\u3002"
	};
	/**
	 * Target edges of the visible window; drawWipe moves the current edges below one pixel per
	 * call toward these.
	 */
	public int wipeTargetLeft;
	public int wipeTargetTop;
	public int wipeTargetRight;
	public int wipeTargetBottom;
	public int wipeLeft;
	public int wipeTop;
	public int wipeRight;
	public int wipeBottom;
	/**
	 * Frames of shaking left; render lowers it by one each frame. shakeMode 1 adds horizontal
	 * movement, and any other value shakes vertically only.
	 */
	public static int shakeTimer;
	public static byte shakeMode;
	private int shakeOffsetY;
	private int shakeOffsetX;
	private boolean shakeUp;
	private boolean shakeFlip;
	/**
	 * Frames of full-screen flash left; even counts paint flashColorA and odd counts paint
	 * flashColorB.
	 */
	public static int flashTimer;
	public static int flashColorA;
	public static int flashColorB;
	/**
	 * 100 means no loading screen. Below 100, render shows only the loading screen and returns
	 * early, so nothing else is painted.
	 */
	public static int loadProgress = 100;
	/**
	 * loadProgress climbs one per frame only while it is below this value, and the value is reset
	 * to 0 once progress reaches 100.
	 */
	public static int loadTarget;
	private int tipIndex;
	private String tipTexts[] = {
		"\u8BF7\u5B9A\u65F6\u4FDD\u5B58\u6E38\u620F\u5B58\u6863\u4EE5\u514D\u9020\u6210\u635F\u5931(\u6E38\u620F \u4E2D\u9000\u51FA\u8FD4\u56DE\u6E38\u620F\u4E3B\u83DC\u5355\u8FDB\u5EA6\u81EA\u52A8\u4FDD\u5B58)", "\u5F97\u5230\u7075\u4EA4\u56FE\u8C31\u540E\u53EF\u6309\u6570\u5B570\u952E\u67E5\u770B", "\u5982\u679C\u4E0D\u77E5\u9053\u8981\u505A\u4EC0\u4E48\uFF0C\u53EF\u4EE5\u6309*\u952E\u67E5\u770B\u4EFB\u52A1", "\u6309\u7075\u4EA4\u56FE\u8C31\u6307\u793A\u8FDB\u884C\u7075\u4EA4\u80FD\u83B7\u5F97\u66F4\u9AD8\u54C1\u8D28\u7684\u9B3C\u9B45", "\u5582\u517B\u80FD\u63D0\u9AD8\u9B3C\u9B45\u7684\u5404\u9879\u5C5E\u6027\u503C", "\u9B3C\u9B45\u5206\u4E3A\u6563\u9B54\u671F\uFF0C\u9B3C\u9B54\u671F\uFF0C\u5929\u9B54\u671F\uFF0C\u7384\u9B54\u671F\u56DB\u79CD\u54C1\u7EA7,\u54C1\u7EA7\u8D8A\u9AD8\u5C5E\u6027\u8D8A\u5F3A", "\u6E38\u620F\u4E2D\u9047\u5230\u7684\u6240\u6709\u9B3C\u9B45\u5747\u53EF\u6355\u6349", "\u5F53\u9047\u5230\u65B0\u9B3C\u9B45\u65F6\u8BF7\u591A\u591A\u67E5\u770B\u7075\u4EA4\u56FE\u8C31\u4EE5\u514D\u9519\u8FC7\u7075\u4EA4\u51FA\u9AD8\u54C1\u7EA7\u9B3C\u9B45\u7684\u673A\u4F1A", "\u5F53\u9B3C\u9B45\u5230\u8FBE\u4E00\u5B9A\u7EA7\u522B\u5C31\u80FD\u9886\u609F\u8D85\u7EA7\u5F3A\u529B\u7684\u653B\u51FB\u6280\u80FD", "\u6E38\u620F\u4E2D\u9047\u5230\u7684\u91CE\u751F\u602A\u7269\u54C1\u7EA7\u8F83\u5DEE\uFF0C\u9AD8\u54C1\u7EA7\u9B3C\u9B45\u5FC5\u987B\u901A\u8FC7\u7075\u4EA4\u83B7\u5F97", "\u6E38\u620F\u4E2D\u53EF\u8D2D\u4E70\u9B3C\u9B45\u58F6\u5BB9\u91CF\u4E0A\u9650\u4ECE\u800C\u80FD\u6355\u6349\u66F4\u591A\u7684\u9B3C\u9B45", "\u6BCF\u573A\u6218\u6597\u4E3B\u89D2\u53EA\u80FD\u643A\u5E26\u524D6\u53EA\u9B3C\u9B45\u53C2\u6218\uFF0C\u8BF7\u5C06\u9AD8\u54C1\u7EA7\u9B3C\u9B45\u6392\u5728\u524D6\u4F4D", "\u7B49\u7EA7\u4F4E\u4E8E\u654C\u4EBA\u592A\u591A\u7684\u8BDD\uFF0C\u6218\u6597\u96BE\u5EA6\u4F1A\u52A0\u5927", "\u7B49\u7EA7\u9AD8\u4E8E\u654C\u4EBA\u592A\u591A\u7684\u8BDD\uFF0C\u83B7\u5F97\u7ECF\u9A8C\u4F1A\u51CF\u5C11"
	};
	/**
	 * Wrapped lines of the current loading tip. When the list is empty, render picks a new random
	 * tip.
	 */
	private Vector wrappedLines;
	private int previousStateId;
	private int stateId;
	/**
	 * When true, render skips painting the current screen, but overlays are still drawn and tick
	 * still runs.
	 */
	private boolean scriptFrozen;
	/**
	 * Each Rect reuses width and height as per-frame x and y velocity for the shatter effect.
	 */
	private Rect tiles[][];
	private Image tileImage;
	private int tileSize;
	/**
	 * While true, updateCurrentState does not update the current screen, and render calls
	 * drawEffect each frame.
	 */
	public boolean effectActive;
	/**
	 * Side of each black square in the dissolve effect (style 0), shrinking from 40.
	 */
	private int effectRadius;
	/**
	 * Sweep in degrees of each of the five black sectors in the pinwheel effects (styles 1 and
	 * 100).
	 */
	private int effectAngle;
	private int effectStyle;
	/**
	 * Credits text rises this many pixels every scrollFrames frames.
	 */
	private int scrollSpeed;
	private int scrollFrame;
	private int scrollFrames;
	private Image creditsImage;
	private int scrollX;
	public SpriteSheet creditsSprite;
	private int unusedCounter;
	/**
	 * Index of the first dialog line on the current page; earlier lines' characters are counted so
	 * colour marks keep their absolute positions.
	 */
	private int textLineStart;
	/**
	 * Lines per dialog page. drawMenu raises it for one call and then sets it back to 2.
	 */
	private static int maxLines = 2;
	/**
	 * Typewriter counter: each text draw raises it by one and stops drawing after that many
	 * characters, so text appears one character per frame.
	 */
	public static int charsShown;
	private static int margin = 5;
	/**
	 * Height of the bottom text area, fixed once in the static block.
	 */
	private static int bottomOffset;
	public static int leftX = 25;
	/**
	 * The intro reveals one more character every fourth value of this counter.
	 */
	public static int introFrameCount;
	public static int introOutlineColor;
	public static int introTextColor;
	private boolean introTextDone;
	private Refreshable canvas;
	/**
	 * Set by pause; while true, tick does nothing.
	 */
	private boolean suspended;

	public SimpleGame()
	{
		// The wipe window starts as the full screen, so drawWipe blacks out nothing until a target
		// is changed.
		wipeTargetRight = GameData.screenWidth;
		wipeTargetBottom = GameData.screenHeight;
		wipeRight = GameData.screenWidth;
		wipeBottom = GameData.screenHeight;
		shakeUp = true;
		shakeFlip = true;
		tipIndex = 0;
		wrappedLines = new Vector();
		previousStateId = 0;
		stateId = 0;
		tileSize = 24;
		scrollSpeed = 1;
		scrollFrame = 0;
		scrollFrames = 2;
		unusedCounter = 0;
		try
		{
			// Every sub-screen is created before setGameState, because the switch and later calls
			// read these fields.
			titleState = new SplashScreen(this);
			menuState = new GameMenuScreen(this);
			petMenuState = new PetMenuScreen(this);
			worldState = new Controller(this);
			battleState = new BattleScreen(this);
			gameSaver = new GameSaver(this);
			shopState = new ShopScreen(this);
			sceneState = new Stage(this);
			scriptRunner = new Placement(this);
			storageState = new PetStorageScreen(this);
			gameSaver.savables.addElement(worldState);
			// previousState is still null here, so nothing is released; the title screen is loaded
			// with no transition effect.
			setGameState(13, -1);
			gameSaver.savables.addElement(new MonsterData());
			new GameSetup();
			new DataHelper();
			dataHelper = dataHelper;
			// Skipped if any constructor above throws, so instance then stays unset.
			instance = this;
			return;
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	public final void render(Graphics graphics)
	{
		graphics.setFont(GameData.smallFont);
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		// Vertical offset bounces 2 pixels per frame. In mode 0 it runs 0, -2, 0, 2, 0, -2 and so
		// on; in mode 1 it turns back at 0, so it alternates 0 and -2.
		if(shakeTimer > 0)
		{
			shakeTimer--;
			if(shakeUp)
			{
				shakeOffsetY -= 2;
				if(shakeOffsetY < 0)
				{
					shakeUp = false;
					shakeFlip = !shakeFlip;
				}
			} else
			{
				shakeOffsetY += 2;
				if(shakeMode == 1)
				{
					if(shakeOffsetY >= 0)
						shakeUp = true;
				} else
				if(shakeOffsetY > 0)
					shakeUp = true;
			}
			// In mode 1, x mirrors y with a sign chosen by the direction and by shakeFlip, which
			// toggles at each top turn, giving a diagonal jitter.
			if(shakeMode == 1)
				if(shakeFlip)
					shakeOffsetX = shakeUp ? shakeOffsetY : -shakeOffsetY;
				else
					shakeOffsetX = shakeUp ? -shakeOffsetY : shakeOffsetY;
			graphics.translate(shakeOffsetX, shakeOffsetY);
		}
		// If loadTarget is not above loadProgress, the frame is only the black fill from above,
		// until something raises the target.
		if(loadProgress < 100)
		{
			if(loadProgress < loadTarget)
			{
				loadProgress++;
				graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
				graphics.setColor(0xffffff);
				Renderer.drawText(graphics, (new StringBuffer()).append("\u8F7D\u5165\u4E2D").append(loadProgress).append("%").toString(), GameData.screenWidth, GameData.screenHeight - 30, 24);
				if(wrappedLines.size() == 0)
				{
					// The random value modulo the tip count selects the tip; for example, 14 tips
					// and a value of 31 give tip 3.
					tipIndex = Math.abs(Util.nonNegative() % tipTexts.length);
					wrapText(tipTexts[tipIndex], GameData.canvasWidth - 30);
				}
				for(int i = 0; i < wrappedLines.size(); i++)
					Renderer.drawText(graphics, (String)wrappedLines.elementAt(i), GameData.screenWidth >> 1, (GameData.screenHeight >> 1) - 80 + i * GameData.fontHeight, 65);

				// On reaching 100, the next tip is wrapped in advance and the target is cleared so
				// the next load starts from a new target.
				if(loadProgress == 100)
				{
					tipIndex = Math.abs(Util.nonNegative() % tipTexts.length);
					wrapText(tipTexts[tipIndex], GameData.canvasWidth - 30);
					loadTarget = 0;
					if(effectStyle == 2)
					{
						Image image = Image.createImage(GameData.screenWidth, GameData.screenHeight);
						currentState.paint(image.getGraphics());
						Util.resample(image, 256, 256);
					}
				}
			}
			return;
		}
		// The current screen is painted first, so every overlay below is drawn over it.
		if(!scriptFrozen)
			currentState.paint(graphics);
		if(currentState instanceof Controller)
		{
			// Two calls per frame move each wipe edge two pixels per frame.
			drawWipe(graphics);
			drawWipe(graphics);
		}
		if(transitionActive)
		{
			graphics.setColor(0);
			// Bars open by transitionStep pixels, and the step doubles each frame; for example, a
			// step of 2 gives bars of 2, 4, 8 and 16 until they reach transitionLimit and stay
			// there.
			if(transitionIn)
				if(transitionStep < transitionLimit)
				{
					graphics.fillRect(0, 0, GameData.screenWidth, transitionStep);
					graphics.fillRect(0, GameData.screenHeight - transitionStep, GameData.screenWidth, transitionStep);
					transitionStep += transitionStep;
				} else
				{
					graphics.fillRect(0, 0, GameData.screenWidth, transitionLimit);
					graphics.fillRect(0, GameData.screenHeight - transitionLimit, GameData.screenWidth, transitionLimit);
				}
			else
			if(transitionLimit > 0)
			{
				graphics.fillRect(0, 0, GameData.screenWidth, transitionLimit);
				graphics.fillRect(0, GameData.screenHeight - transitionLimit, GameData.screenWidth, transitionLimit);
				transitionLimit -= transitionStep;
			} else
			{
				transitionActive = false;
			}
		}
		// Only one text overlay is drawn per frame, in this priority order: bubble, bottom text,
		// choice, credits, intro.
		if(GameData.bubbleShowing)
		{
			if(speechBubble != null)
			{
				speechBubble.animate();
				speechBubble.draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
			}
			graphics.setColor(0xffffff);
			// The speaker name is centred on bubble box 2 and left out during tutorials.
			if(!tutorialActive)
				graphics.drawString(speakerName, bubbleBoxes[2].left + bubbleBoxes[2].right / 2 - GameData.smallFont.stringWidth(speakerName) / 2 + GameData.canvasWidth / 2, bubbleBoxes[2].top + GameData.canvasHeight / 2, 0);
			drawBubbleText(graphics);
		} else
		if(GameData.bottomTextShowing)
		{
			// The typewriter text is placed above the bottom edge; the name is anchored
			// bottom-left and currentText bottom-right.
			drawTypewriterText(graphics, leftX, GameData.screenHeight - bottomOffset + margin);
			Renderer.drawText(graphics, GameData.currentName, leftX, GameData.screenHeight - margin, 36);
			Renderer.drawText(graphics, GameData.currentText, GameData.screenWidth - leftX, GameData.screenHeight - margin, 40);
		} else
		if(GameData.choiceShowing)
			drawMenu(graphics);
		else
		if(GameData.creditsShowing)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
			drawCredits(graphics);
		} else
		if(GameData.introShowing)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
			drawIntroText(graphics, GameData.screenWidth, 10);
		}
		// World effects are drawn only over the world controller, after the text overlays.
		if(currentState instanceof Controller)
		{
			for(int j = 0; j < GameData.effects.size(); j++)
			{
				((Renderable)GameData.effects.elementAt(j)).draw(graphics, 0, 0);
			}

		}
		// Toasts form a queue: when none is showing the next one is taken, and when one has
		// outlived its duration it is replaced or cleared without being painted that frame.
		if(!GameData.toastShowing)
		{
			if(GameData.toastQueue.size() > 0)
				showNextMessage();
		} else
		if(System.currentTimeMillis() - GameData.toastStartTime > GameData.toastDuration)
			showNextMessage();
		else
			GameData.currentToast.paintText(graphics);
		// The flash is drawn last apart from the transition effect, so it covers everything else
		// on the screen.
		if(flashTimer > 0)
		{
			if(flashTimer % 2 == 0)
				graphics.setColor(flashColorA);
			else
				graphics.setColor(flashColorB);
			graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
			flashTimer--;
		}
		if(effectActive)
			drawEffect(graphics);
	}

	/**
	 * Loads the hint list for the stage and shows its first hint. It does not set tutorialActive,
	 * and tick advances hints only while that flag is true. Stage values other than 0, 1 and 2
	 * show nothing and leave currentHints as it was.
	 */
	public final void startTutorial(int stage)
	{
		tutorialStage = stage;
		tutorialStep = 0;
		switch(stage)
		{
		case 0:
			currentHints = battleHints;
			GameHelper.showDialogText(1, 0, currentHints[tutorialStep]);
			break;

		case 1:
			currentHints = feedHints;
			guideActive = true;
			GameHelper.showDialogText(8, 0, currentHints[tutorialStep]);
			break;

		case 2:
			currentHints = fusionHints;
			guideActive = true;
			GameHelper.showDialogText(7, 0, currentHints[tutorialStep]);
			break;

		default:
			return;
		}
	}

	/**
	 * Snaps both the current and the target wipe edges to the full screen, so no wipe is animated
	 * and nothing is blacked out.
	 */
	public final void resetWipe()
	{
		wipeTop = 0;
		wipeLeft = 0;
		wipeTargetTop = 0;
		wipeTargetLeft = 0;
		wipeTargetRight = wipeRight = GameData.screenWidth;
		wipeTargetBottom = wipeBottom = GameData.screenHeight;
	}

	// Moves each wipe edge one pixel towards its target and blacks out everything outside the window.
	private void drawWipe(Graphics graphics)
	{
		if(wipeLeft < wipeTargetLeft)
			wipeLeft++;
		else
		if(wipeLeft > wipeTargetLeft)
			wipeLeft--;
		if(wipeRight > wipeTargetRight)
			wipeRight--;
		else
		if(wipeRight < wipeTargetRight)
			wipeRight++;
		if(wipeTop < wipeTargetTop)
			wipeTop++;
		else
		if(wipeTop > wipeTargetTop)
			wipeTop--;
		if(wipeBottom > wipeTargetBottom)
			wipeBottom--;
		else
		if(wipeBottom < wipeTargetBottom)
			wipeBottom++;
		graphics.setColor(0);
		// Four bands are filled: full-width strips above wipeTop and below wipeBottom, then left
		// and right strips between them. For example, wipeTop 10 blacks out rows 0 to 9.
		if(wipeTop > 0)
			graphics.fillRect(0, 0, GameData.screenWidth, wipeTop);
		if(GameData.screenHeight - wipeBottom > 0)
			graphics.fillRect(0, wipeBottom, GameData.screenWidth, GameData.screenHeight - wipeBottom);
		if(wipeBottom - wipeTop > 0)
			graphics.fillRect(0, wipeTop, wipeLeft, wipeBottom - wipeTop);
		if(wipeBottom - wipeTop > 0 && GameData.screenWidth - wipeRight > 0)
			graphics.fillRect(wipeRight, wipeTop, GameData.screenWidth - wipeRight, wipeBottom - wipeTop);
	}

	/**
	 * Takes the oldest queued TextBox and stamps its start time; with an empty queue it only
	 * clears toastShowing.
	 */
	public static void showNextMessage()
	{
		if(GameData.toastQueue.size() != 0)
		{
			GameData.toastShowing = true;
			TextBox textbox = (TextBox)GameData.toastQueue.elementAt(0);
			GameData.currentToast = textbox;
			GameData.toastDuration = textbox.duration;
			GameData.toastQueue.removeElement(textbox);
			GameData.toastStartTime = System.currentTimeMillis();
		} else
		{
			GameData.toastShowing = false;
		}
	}

	// Splits text into lines that fit maxWidth; '|' forces a line break.
	private void wrapText(String text, int maxWidth)
	{
		// The width is checked on the buffer before the current character is added, so a line can
		// run one character past the limit of maxWidth minus 25.
		wrappedLines.removeAllElements();
		StringBuffer stringbuffer = new StringBuffer();
		for(int j = 0; j < text.length(); j++)
			if(GameData.smallFont.stringWidth(stringbuffer.toString()) > maxWidth - 25 || text.charAt(j) == '|')
			{
				wrappedLines.addElement(stringbuffer.toString());
				stringbuffer.delete(0, stringbuffer.toString().length());
				// The '|' itself is dropped: "ab|cd" becomes "ab" and "cd".
				if(text.charAt(j) != '|')
					stringbuffer.append(text.charAt(j));
			} else
			{
				stringbuffer.append(text.charAt(j));
			}

		// The remainder is always added, so even empty text yields one empty line and the list is
		// never left empty.
		wrappedLines.addElement(stringbuffer.toString());
	}

	/**
	 * Switches to screen id, releasing the old screen and loading the new one unless the case says
	 * otherwise. style -1 means no transition effect; any other value starts the effect drawn by
	 * drawEffect.
	 */
	public final void setGameState(int id, int style)
	{
		if(Settings.debug)
			System.out.print((new StringBuffer()).append("====SimpleGame.setGameState from").append(stateId).append(" ").toString());
		previousStateId = stateId;
		previousState = currentState;
		stateId = id;
		// By default, the old screen is released, the new one is loaded and music restarts;
		// overlay-like screens (shop, pet menu, storage, battle) keep the old screen's resources.
		boolean releasePrevious = true;
		boolean loadCurrent = true;
		boolean startMusic = true;
		switch(stateId)
		{
		default:
			break;

		case 10:
			currentState = battleState;
			releasePrevious = false;
			break;

		case 5:
			currentState = shopState;
			startMusic = false;
			releasePrevious = false;
			break;

		case 6:
			currentState = petMenuState;
			startMusic = false;
			releasePrevious = false;
			break;

		case 7:
			currentState = sceneState;
			if(!sceneState.ownMap)
			{
				startMusic = false;
				releasePrevious = false;
			}
			break;

		case 1:
			releasePrevious = true;
			currentState = menuState;
			break;

		case 2:
			currentState = worldState;
			// Coming back from the world itself, from the pet menu, or from a scene that shares
			// the world map, the world keeps its loaded data and is neither released nor reloaded.
			// This case calls previousState.equals, so a previous screen must exist.
			if(!previousState.equals(worldState) && !previousState.equals(petMenuState) && (!previousState.equals(sceneState) || sceneState.ownMap))
				break;
			if(Settings.debug)
				System.out.println("no need clear n reload");
			releasePrevious = false;
			loadCurrent = false;
			break;

		case 11:
			currentState = storageState;
			startMusic = false;
			releasePrevious = false;
			break;

		// currentState is left unchanged here, so with the defaults the same screen is loaded
		// again without being released; unknown ids do the same but also release it first.
		case 12:
			releasePrevious = false;
			break;

		case 13:
			currentState = titleState;
			break;
		}
		if(Settings.debug)
			System.out.println((new StringBuffer()).append("====to ").append(currentState).toString());
		// Release runs before load, so a screen switching to itself is released and then reloaded.
		if(previousState != null && releasePrevious)
		{
			if(Settings.debug)
				System.out.println((new StringBuffer()).append("====").append(previousState).append(" clear").toString());
			previousState.release();
		}
		if(currentState != null && loadCurrent)
		{
			if(Settings.debug)
				System.out.println((new StringBuffer()).append("====").append(currentState).append(" init").toString());
			currentState.load();
		}
		if(style != -1)
		{
			effectStyle = style;
			switch(style)
			{
			case 2:
				// Takes a snapshot by rendering a whole frame into an off-screen image; that
				// render also advances every per-frame timer once.
				Image image = Image.createImage(GameData.screenWidth, GameData.screenHeight);
				render(image.getGraphics());
				Util.resample(image, 256, 256);
				break;

			case 0:
				effectRadius = 40;
				break;

			case 1:
				effectAngle = 72;
				break;

			case 100:
				effectAngle = 0;
				break;

			case 3:
				// Tiles are cut after the new screen is loaded, so the shatter breaks up the new
				// screen's first frame.
				initTiles();
				break;
			}
			effectActive = true;
		} else
		{
			effectActive = false;
		}
		if(startMusic && GameData.musicEnabled)
			playMusic();
		// Keys held during the old screen are dropped so the new screen does not act on them.
		clearKeys();
	}

	/**
	 * Returns to the id saved by the last setGameState with no effect. That call overwrites
	 * previousStateId, so calling this twice swaps back and forth between two screens.
	 */
	public final void revertState(int style)
	{
		setGameState(previousStateId, -1);
	}

	public final void stopMusic()
	{
		if(music != null)
		{
			music.stop();
			music.close();
			music = null;
		}
	}

	/**
	 * Freezes only the painting of the current screen; see scriptFrozen.
	 */
	public final void setPaused(boolean pause)
	{
		scriptFrozen = pause;
	}

	public final void playMusic()
	{
		// keep the same track playing between the map and the pet menu
		if((previousStateId == 6 && stateId == 2 || previousStateId == 2 && stateId == 6) && music != null)
			return;
		// Any old track is stopped and closed before a new one is created.
		if(music != null)
		{
			music.stop();
			music.close();
			music = null;
		}
		MidiPlayer midiplayer = null;
		// The title and any id without its own case use track "1". The map screens choose by
		// substrings of the world map name, and the first match in this order wins.
		switch(stateId)
		{
		default:
			midiplayer = new MidiPlayer("1");
			break;

		case 1:
			midiplayer = new MidiPlayer("0");
			break;

		case 2:
		case 5:
		case 6:
			// Reads worldState.layout, so the world map must already be loaded when state 2, 5 or
			// 6 is entered.
			if(worldState.layout.mapName.indexOf("\u57CE") != -1 || worldState.layout.mapName.indexOf("\u9547") != -1)
			{
				midiplayer = new MidiPlayer("1");
			} else
			if(worldState.layout.mapName.indexOf("\u90CA\u5916") != -1)
			{
				midiplayer = new MidiPlayer("2");
			} else
			if(worldState.layout.mapName.indexOf("\u9B3C\u57DF") != -1)
			{
				midiplayer = new MidiPlayer("3");
			} else
			if(worldState.layout.mapName.indexOf("\u4ED9\u5883") != -1)
			{
				midiplayer = new MidiPlayer("4");
			} else
			{
				midiplayer = new MidiPlayer("1");
			}
			break;

		case 10:
			if(BattleScreen.scriptBattle)
			{
				midiplayer = new MidiPlayer("6");
			} else
			{
				midiplayer = new MidiPlayer("5");
			}
			break;
		}
		music = midiplayer;
		if(music != null)
			music.start();
		if(Settings.debug)
			System.out.println("play");
	}

	// Cuts a snapshot of the screen into tiles with random velocities for the shatter effect.
	private void initTiles()
	{
		// The grid uses integer division, so partial tiles at the right and bottom edges are left
		// out; for example, 240 by 320 gives 10 columns and 13 rows.
		tiles = new Rect[GameData.screenWidth / tileSize][GameData.screenHeight / tileSize];
		for(int col = 0; col < tiles.length; col++)
		{
			for(int row = 0; row < tiles[col].length; row++)
			{
				tiles[col][row] = new Rect();
				tiles[col][row].left = tileSize * col;
				tiles[col][row].top = tileSize * row;
				// Each velocity component is in the range -5 to 4.
				tiles[col][row].width = Util.nonNegative() % 10 - 5;
				tiles[col][row].height = Util.nonNegative() % 10 - 5;
			}

		}

		tileImage = Image.createImage(GameData.screenWidth, GameData.screenHeight);
		// Renders a full frame into the image that the tiles are cut from, which also advances the
		// per-frame timers once.
		render(tileImage.getGraphics());
	}

	private void drawEffect(Graphics graphics)
	{
		switch(effectStyle)
		{
		case 2:
			return;

		// A grid of 40-pixel cells, each holding a centred black square that shrinks by 2 per
		// frame. It starts at 40, so it takes 20 frames to uncover the screen.
		case 0:
			if(effectRadius > 0)
				effectRadius -= 2;
			else
				effectActive = false;
			graphics.setColor(0);
			for(int col = 0; col < GameData.screenWidth / 40 + 1; col++)
			{
				for(int row = 0; row < GameData.screenHeight / 40 + 1; row++)
					graphics.fillRect(col * 40 + (40 - effectRadius >> 1), row * 40 + (40 - effectRadius >> 1), effectRadius, effectRadius);

			}

			return;

		case 1:
		{
			if(effectAngle > 0)
				effectAngle -= 6;
			else
				effectActive = false;
			graphics.setColor(0);
			// A 640-pixel circle centred on the screen. The sectors cover it only where its radius
			// of 320 reaches the corners.
			int left = GameData.screenWidth - 640 >> 1;
			int top = GameData.screenHeight - 640 >> 1;
			// Five black sectors of effectAngle degrees, each ending at 162 plus a multiple of 72.
			// They start as a full circle at 72 and shrink 6 degrees per frame, which takes 12
			// frames.
			for(int slice = 0; slice < 5; slice++)
				graphics.fillArc(left, top, 640, 640, 162 - effectAngle + slice * 72, effectAngle);

			return;
		}

		case 100:
		{
			// The reverse pinwheel grows 3 degrees per frame from 0, so after 24 frames the five
			// sectors from 90 plus multiples of 72 close the whole circle.
			if(effectAngle < 72)
				effectAngle += 3;
			else
				effectActive = false;
			graphics.setColor(0);
			int left = GameData.screenWidth - 640 >> 1;
			int top = GameData.screenHeight - 640 >> 1;
			for(int slice = 0; slice < 5; slice++)
				graphics.fillArc(left, top, 640, 640, 90 + slice * 72, effectAngle);

			return;
		}

		case 3:
		{
			int highestTop = Integer.MAX_VALUE;
			for(int col = 0; col < tiles.length; col++)
			{
				for(int row = 0; row < tiles[col].length; row++)
				{
					Rect rect = tiles[col][row];
					graphics.setClip(rect.left, rect.top, tileSize, tileSize);
					// The snapshot is offset by the tile's displacement, so the clip shows the
					// tile's original area at its new position.
					graphics.drawImage(tileImage, tiles[col][row].left - tileSize * col, tiles[col][row].top - tileSize * row, 20);
					rect.left += rect.width;
					rect.top += rect.height;
					// Raising the y velocity each frame makes the tiles accelerate downward like
					// falling pieces.
					rect.height++;
					highestTop = Math.min(rect.top, highestTop);
				}

			}

			// The effect ends, and the snapshot and tiles are dropped, once even the highest tile
			// is below the screen.
			if(highestTop > GameData.screenHeight)
			{
				effectActive = false;
				tileImage = null;
				for(int col = 0; col < tiles.length; col++)
				{
					for(int row = 0; row < tiles[col].length; row++)
						tiles[col][row] = null;

				}

			}
			break;
		}

		default:
			break;
		}
	}

	private void drawMenu(Graphics graphics)
	{
		// The block holds the question lines, the options and one spare line, and is centred
		// vertically.
		int blockHeight = (GameData.dialogLines.length + GameData.menuOptions.length + 1) * GameData.fontHeight;
		Renderer.drawDialogBackground(graphics, Renderer.dialogFrame0, Renderer.dialogFrame1);
		// The whole question is shown as one page, and maxLines is then set back to the default 2.
		maxLines = GameData.dialogLines.length;
		drawTypewriterText(graphics, (GameData.screenWidth >> 3) + leftX, (GameData.screenHeight - blockHeight >> 1) + margin);
		maxLines = 2;
		for(int i = 0; i < GameData.menuOptions.length; i++)
		{
			// The script variable holds the selected option index; that row is drawn in red.
			if(GameHelper.getVariable(ScriptNames.names[2]).getValue() == i)
				graphics.setColor(0xffff0000);
			else
				graphics.setColor(0xffffff);
			Renderer.drawText(graphics, GameData.menuOptions[i], GameData.screenWidth >> 2, (GameData.screenHeight - blockHeight >> 1) + GameData.fontHeight / 2 + (GameData.dialogLines.length + i) * GameData.fontHeight, 20);
		}

	}

	private void drawCredits(Graphics graphics)
	{
		// Loaded on the first frame only; endCredits drops the image, so the next credits reload
		// it and start the pan from 0.
		if(creditsImage == null)
		{
			scrollX = 0;
			creditsImage = Util.loadImage("/CG00.png");
		}
		graphics.setClip(0, 50, GameData.screenWidth, GameData.screenHeight);
		graphics.setColor(0xffffff);
		for(int i = 0; i < GameData.dialogLines.length; i++)
			if(GameData.scrollY + i * graphics.getFont().getHeight() > 0 && GameData.scrollY + i * graphics.getFont().getHeight() < GameData.screenHeight)
				Renderer.drawText(graphics, GameData.dialogLines[i], GameData.scrollX, GameData.scrollY + i * graphics.getFont().getHeight(), 20);

		graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		if(creditsSprite != null)
		{
			creditsSprite.setAction(0, -1);
			creditsSprite.draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
		}
		graphics.drawImage(creditsImage, scrollX, 30, 20);
		// Scrolling happens once every scrollFrames frames, so with 2 frames and a speed of 2 the
		// text rises one pixel per frame on average.
		scrollFrame = (scrollFrame + 1) % scrollFrames;
		if(scrollFrame == 0)
		{
			GameData.scrollY -= scrollSpeed;
			// The image pans left while its right edge is past the screen. Each step is (screen
			// height + text height) / image width, rounded down; for example, (320 + 800) / 480
			// gives 2 pixels.
			if(creditsImage.getWidth() + scrollX > GameData.screenWidth)
				scrollX -= (GameData.screenHeight + GameData.dialogLines.length * graphics.getFont().getHeight()) / creditsImage.getWidth();
		}
		// Credits end once the last line has scrolled above the top of the screen.
		if(GameData.scrollY + GameData.dialogLines.length * graphics.getFont().getHeight() < 0)
			endCredits();
		graphics.setColor(0xffffff);
		Renderer.drawText(graphics, "\u8DF3\u8FC7", GameData.screenWidth, GameData.screenHeight, 40);
	}

	/**
	 * Also called by tick when the right soft key is pressed, which skips the credits.
	 */
	private void endCredits()
	{
		GameData.creditsShowing = false;
		creditsImage = null;
		if(creditsSprite != null)
		{
			creditsSprite.release();
			creditsSprite = null;
		}
	}

	// Draws the visible dialog lines one character more per frame, switching colour at the marked positions.
	private void drawTypewriterText(Graphics graphics, int startX, int startY)
	{
		// Raising the counter before drawing means one more character appears each frame until a
		// page change resets it.
		charsShown++;
		graphics.setColor(0);
		int x = startX;
		int y = startY;
		int lineHeight = graphics.getFont().getHeight();
		int charIndex = 0;
		int drawn = 0;
		for(int line = 0; line < textLineStart; line++)
			charIndex += GameData.dialogLines[line].length();

		// The starting colour is that of the last mark at or before this page's first character.
		// This relies on markPositions[0] being no greater than that index; for example, marks {0,
		// 5} and a page starting at character 3 use colour 0.
		if(charIndex <= GameData.markPositions[GameData.markPositions.length - 1])
		{
			for(int mark = 0; mark < GameData.markPositions.length; mark++)
				if(charIndex < GameData.markPositions[mark])
				{
					graphics.setColor(GameData.markColors[mark - 1]);
					break;
				}

		} else
		{
			graphics.setColor(GameData.markColors[GameData.markPositions.length - 1]);
		}
		for(int line = textLineStart; line < GameData.dialogLines.length && line < textLineStart + maxLines; line++)
		{
			for(int col = 0; col < GameData.dialogLines[line].length(); col++)
			{
				for(int mark = 0; mark < GameData.markPositions.length; mark++)
					if(charIndex == GameData.markPositions[mark])
					{
						graphics.setColor(GameData.markColors[mark]);
						break;
					}

				char c = GameData.dialogLines[line].charAt(col);
				graphics.drawChar(c, x, y, 20);
				x += graphics.getFont().charWidth(c);
				charIndex++;
				drawn++;
				// Drawing stops after charsShown characters, which gives the typewriter effect.
				if(drawn == charsShown)
					return;
			}

			x = startX;
			y += lineHeight;
		}

	}

	// Same as drawTypewriterText, but each line starts at the next bubble box's position.
	private void drawBubbleText(Graphics graphics)
	{
		// Unlike drawTypewriterText, there is no scan for a starting colour, so text starts black
		// until a mark is reached.
		charsShown++;
		int box = 0;
		graphics.setColor(0);
		int x = bubbleBoxes[0].left + GameData.canvasWidth / 2;
		int y = bubbleBoxes[0].top + GameData.canvasHeight / 2;
		graphics.getFont().getHeight();
		int charIndex = 0;
		int drawn = 0;
		for(int line = 0; line < textLineStart; line++)
			charIndex += GameData.dialogLines[line].length();

		for(int line = textLineStart; line < GameData.dialogLines.length && line < textLineStart + maxLines; line++)
		{
			for(int col = 0; col < GameData.dialogLines[line].length(); col++)
			{
				for(int mark = 0; mark < GameData.markPositions.length; mark++)
					if(charIndex == GameData.markPositions[mark])
					{
						graphics.setColor(GameData.markColors[mark]);
						break;
					}

				char c = GameData.dialogLines[line].charAt(col);
				graphics.drawChar(c, x, y, 20);
				x += graphics.getFont().charWidth(c);
				charIndex++;
				drawn++;
				if(drawn == charsShown)
					return;
			}

			// box is advanced after each line, including the last, so the bubble needs maxLines +
			// 1 boxes; with 2 lines that is index 2, the speaker box.
			box++;
			y = bubbleBoxes[box].top + GameData.canvasHeight / 2;
			x = bubbleBoxes[box].left + GameData.canvasWidth / 2;
		}

	}

	// Vertical text: characters go down each column, columns run from right to left.
	private void drawIntroText(Graphics graphics, int startX, int startY)
	{
		graphics.drawImage(overlayImage, GameData.screenWidth / 2, GameData.screenHeight / 2, 3);
		// One more character appears every fourth frame.
		if(introFrameCount % 4 == 0)
			charsShown++;
		introFrameCount++;
		graphics.setColor(0xffffff);
		int x = startX;
		int y = 10;
		int lineHeight = graphics.getFont().getHeight();
		int drawn = 0;
		for(int line = 0; line < textLineStart; line++)
			GameData.dialogLines[line].length();

		for(int line = textLineStart; line < GameData.dialogLines.length; line++)
		{
			for(int col = 0; col < GameData.dialogLines[line].length(); col++)
			{
				// Anchor 24 is top-right, so each column hangs left of x.
				Renderer.drawOutlinedChar(graphics, GameData.dialogLines[line].charAt(col), x, y, 24, introOutlineColor, introTextColor);
				y += lineHeight;
				drawn++;
				if(drawn == charsShown)
					return;
			}

			// Columns step left by twice the width of one wide character.
			x -= 2 * graphics.getFont().charWidth('\u554A');
			y = 10;
		}

		// Reached only when every character is on screen, which is what allows tick to dismiss the
		// intro.
		introTextDone = true;
	}

	public final void tick()
	{
		if(suspended)
			return;
		// Scripts run only when no text overlay is open; a modal toast also holds them back.
		if(!GameData.bubbleShowing && !GameData.choiceShowing && !GameData.creditsShowing && !GameData.introShowing)
		{
			if(!GameData.toastShowing || !GameData.currentToast.modal)
				scriptRunner.runAll();
		} else
		{
			if(tutorialActive)
			{
				// While a tutorial is active, the menu or battle screen is forced each frame into
				// the view that matches the current hint step.
				switch(tutorialStage)
				{
				case 2:
					switch(tutorialStep)
					{
					case 1:
						petMenuState.state = 3;
						break;

					case 2:
						petMenuState.state = 16;
						petMenuState.actionIndex = 0;
						break;

					case 3:
						petMenuState.startTutorialFusion();
						break;

					case 4:
						petMenuState.previewTutorialPet();
						petMenuState.state = 20;
						break;
					}
					break;

				case 1:
					switch(tutorialStep)
					{
					case 1:
						petMenuState.state = 3;
						break;

					case 2:
						petMenuState.state = 16;
						petMenuState.actionIndex = 2;
						break;

					case 3:
						petMenuState.startFeeding();
						break;

					case 4:
						petMenuState.state = 22;
						break;
					}
					break;

				case 0:
					switch(tutorialStep)
					{
					case 2:
						battleState.menuIndex = 1;
						break;

					case 3:
						battleState.menuIndex = 3;
						break;

					case 6:
						battleState.menuIndex = 0;
						break;

					case 7:
						battleState.state = 23;
						battleState.prepareCaptureDialog();
						battleState.showDialog = true;
						break;
					}
					break;
				}
			}
			if(GameData.bubbleShowing)
			{
				// Only fire and the left soft key move a bubble on; any other key is dropped.
				if(!GameData.isFirePressed() && !GameData.isLeftSoftPressed())
				{
					if(GameData.isRightSoftPressed())
					{
					}
					clearKeys();
				} else
				if(!tutorialActive || !effectActive)
				{
					// first press reveals the whole page, next press turns to the following page
					int length = GameData.dialogLines[textLineStart].length();
					// The page length counts only two lines. For example, lines of 10 and 8
					// characters with 5 shown jump to 18 on the first press, and the next press
					// turns the page or closes the bubble.
					if(GameData.dialogLines.length > textLineStart + 1)
						length += GameData.dialogLines[textLineStart + 1].length();
					if(charsShown < length)
					{
						charsShown = length;
					} else
					if(textLineStart + maxLines >= GameData.dialogLines.length)
					{
						textLineStart = 0;
						if(speechBubble != null)
						{
							speechBubble.release();
							speechBubble = null;
						}
						GameData.bubbleShowing = false;
						if(tutorialActive)
						{
							// After a tutorial bubble closes, the next hint opens in its place
							// until the list runs out.
							if(tutorialStep < currentHints.length - 1)
							{
								tutorialStep++;
								switch(tutorialStage)
								{
								case 0:
									GameHelper.showDialogText(1, 0, currentHints[tutorialStep]);
									break;

								case 1:
									GameHelper.showDialogText(8, 0, currentHints[tutorialStep]);
									break;

								case 2:
									GameHelper.showDialogText(7, 0, currentHints[tutorialStep]);
									break;
								}
							} else
							{
								switch(tutorialStage)
								{
								// The battle tutorial ends by giving the player the unit at
								// tutorialPetIndex through a capture, and tutorialDone is not set
								// for it.
								case 0:
									MonsterData.leadIndex = tutorialPetIndex;
									MonsterData.activeUnits.removeElementAt(tutorialPetIndex);
									battleState.startCapture();
									break;

								case 1:
									tutorialDone[0] = true;
									revertState(-1);
									break;

								case 2:
									tutorialDone[1] = true;
									revertState(-1);
									// The fusion tutorial removes the last two units from
									// activeUnits after it ends.
									MonsterData.activeUnits.removeElementAt(MonsterData.activeUnits.size() - 1);
									MonsterData.activeUnits.removeElementAt(MonsterData.activeUnits.size() - 1);
									break;
								}
								tutorialActive = false;
								guideActive = false;
							}
						}
					} else
					{
						// Page turn: the counter restarts so the next maxLines lines type out
						// again.
						charsShown = 0;
						textLineStart += maxLines;
						if(Settings.debug)
							System.out.println((new StringBuffer()).append("nextLine maxline=").append(maxLines).append(" start=").append(textLineStart).toString());
					}
					clearKeys();
				}
			} else
			{
				if(GameData.creditsShowing)
				{
					if(GameData.isRightSoftPressed())
						endCredits();
					else
						scrollSpeed = 2;
				} else
				if(GameData.choiceShowing)
				{
					NamedValue choice = GameHelper.getVariable(ScriptNames.names[2]);
					if(GameData.isUpPressed())
						choice.setValue((choice.getValue() + GameData.menuOptions.length - 1) % GameData.menuOptions.length);
					else
					if(GameData.isDownPressed())
						choice.setValue((choice.getValue() + GameData.menuOptions.length + 1) % GameData.menuOptions.length);
					else
					if(GameData.isFirePressed() || GameData.isLeftSoftPressed())
						GameData.choiceShowing = false;
				} else
				if(GameData.introShowing && GameData.isConfirmPressed() && introTextDone)
				{
					GameData.introShowing = false;
					overlayImage = null;
				}
				clearKeys();
			}
		}
		// Called every tick, whether or not an overlay handled input.
		updateCurrentState();
	}

	/**
	 * Nothing updates while loading is under 100 or an effect is running. A modal toast takes the
	 * input instead of the screen: confirm dismisses it, and while the world's hint flag is set,
	 * star also dismisses it and clears that flag.
	 */
	public final void updateCurrentState()
	{
		if(loadProgress >= 100 && !effectActive)
			if(GameData.toastShowing && GameData.currentToast.modal)
			{
				if(worldState.showHint)
				{
					if(GameData.isConfirmPressed() || GameData.isStarPressed())
					{
						worldState.showHint = false;
						showNextMessage();
						clearKeys();
					}
				} else
				if(GameData.isConfirmPressed())
				{
					showNextMessage();
					clearKeys();
				}
			} else
			if(!effectActive)
				currentState.update();
	}

	/**
	 * Needs attach to have been called first, since canvas is otherwise null.
	 */
	public final void quit()
	{
		canvas.quit();
	}

	public final void attach(Refreshable refreshable)
	{
		canvas = refreshable;
	}

	public final void forceRepaint()
	{
		canvas.repaint();
		canvas.serviceRepaints();
	}

	/**
	 * Stops the music and makes tick return at once until resume is called.
	 */
	public final void pause()
	{
		if(GameData.musicEnabled)
			stopMusic();
		suspended = true;
	}

	public final void resume()
	{
		// The track was closed and nulled by pause, so playMusic starts the current state's track
		// afresh.
		suspended = false;
		if(GameData.musicEnabled)
			playMusic();
		GameData.resetState();
	}

	/**
	 * Clears the scripts, the dialog text and every text overlay flag, and unfreezes painting; the
	 * current screen and the music are not touched.
	 */
	public final void reset()
	{
		Placement.clearCache();
		GameData.dialogLines = null;
		textLineStart = 0;
		GameData.creditsShowing = false;
		Placement.scripts.removeAllElements();
		GameData.bubbleShowing = false;
		GameData.bottomTextShowing = false;
		GameData.choiceShowing = false;
		GameData.introShowing = false;
		scriptFrozen = false;
	}

	public final void keyPressed(int key)
	{
		super.keyPressed(key);
	}

	public final void keyReleased(int key)
	{
		super.keyReleased(key);
	}

	static 
	{
		// maxLines and margin are initialised earlier in textual order, so this is fontHeight * 2
		// + 10, for example 42 with a 16-pixel font. It is not recomputed when maxLines changes
		// later.
		bottomOffset = GameData.fontHeight * maxLines + (margin << 1);
		introFrameCount = 0;
		introOutlineColor = 0;
		introTextColor = 0;
	}
}
