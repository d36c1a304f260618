/*
 * Runs a turn-based fight between one party pet and one enemy pet, driven by the integer state
 * field that update and paint both read and change. update reads keys for the command, skill,
 * item, party, capture and revive screens and runs the enemy's choice of move. paint draws the
 * scene and also moves the animation phases on: an attack animation deals damage on its hit
 * frames, then the turn passes to the other side. A start method copies MonsterData.activeUnits
 * into party and builds the enemy, and load builds the sprites, hit-box layouts and item list that
 * update and paint need.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen implements Screen {
   /**
    * Battle phase shared by update and paint: 2 is the command menu, 5 the skill menu, 6 the item
    * list, 7 the party screen, 14 a running attack animation, 15 its aftermath, 18 the enemy turn,
    * 21 an item target picker, 22 the countdown before the result, 23 capture and 24 the paid
    * revive prompt.
    */
   public int state;
   private SimpleGame game;
   private Hero activePet;
   private Hero enemyPet;
   private SpriteSheet uiSprite;
   /**
    * Option entries for damage and heal numbers; paint moves each one up, counts down its timeout
    * and removes it at zero.
    */
   private Vector floatingTexts = new Vector();
   public boolean canEscape;
   /**
    * Static so the static recordLossOrEscape can tell a scripted battle from a random encounter
    * when it writes the script result.
    */
   public static boolean scriptBattle;
   /**
    * Only read in scripted battles: when false, capture is refused, every enemy hit deals the
    * pet's full max hp, and a fallen pet leaves the battle healed instead of counting as a defeat.
    */
   private boolean winnable;
   /**
    * Counts updates in state 22; it climbs from 0 to 15 over 15 updates and the 16th update resets
    * it and calls reportBattleResult.
    */
   private int resultDelay;
   /**
    * How reportBattleResult ends the battle: 0 decides by hp, 1 follows a capture, 2 follows a
    * successful escape.
    */
   private int endMode;
   private int encounterId;
   /**
    * Template ids hasAllRequiredPets looks for in MonsterData.activeUnits; requiredFound is its
    * parallel scratch array, all false between calls.
    */
   private int[] requiredPetIds = {31, 32, 33, 34, 35, 14};
   private boolean[] requiredFound = {false, false, false, false, false, false};
   private int itemTargetIndex;
   private int activeIndex;
   private Hero[] party;
   /**
    * Party indexes of each pet sent out this battle, one decimal digit per character and each at
    * most once; its length divides the experience reward. Switching is limited to slots 0 to 5, so
    * one digit per slot is enough.
    */
   private String foughtSlots;
   private SpriteSheet captureAnim;
   /**
    * Amount taken from GameData.turn when a capture succeeds and also the minimum it must hold to
    * start one; setupBattle chooses it from encounterId.
    */
   private int catchCost;
   private String[] dialogLines;
   public boolean showDialog;
   /**
    * Command menu cursor from 0 to 4 as update dispatches it: 0 capture, 1 items, 2 skill menu, 3
    * switch pet, 4 escape.
    */
   public int menuIndex = 0;
   /**
    * Which side owns the current attack animation; paintAttackAnim uses it for target, formulas
    * and number position, and state 15 uses it to pick the next phase.
    */
   private boolean playerAttacking;
   private SkillData selectedSkill;
   /**
    * itemCursor indexes items and itemCursorRow is its row on screen among visibleItems rows, so
    * itemCursor - itemCursorRow is the first item listed.
    */
   private int itemCursor;
   private int itemCursorRow;
   private int visibleItems = 4;
   private Vector items;
   private ShopItem selectedItem;
   /**
    * Set when an item took effect; while true the item list is hidden, and when the floating heal
    * number expires paint clears it and hands the turn to the enemy.
    */
   private boolean itemUsed;
   /**
    * Copied from the pet's lastItemEffect: element 0 picks the number style in paint (1 or 2) and
    * element 1 is the amount shown after a plus sign.
    */
   private int[] itemEffect;
   /**
    * Party screen cursor, kept within slots 0 to 5; moveSlotCursor only moves it onto pets with hp
    * above zero.
    */
   private int slotCursor;
   /**
    * chooseEnemyMagic waits while this is below 6. Starting at 7 lets the first enemy turn begin
    * at once; a voluntary switch sets it to 0, so the enemy then waits six updates.
    */
   private int enemyTurnDelay = 7;
   /**
    * True when the party screen opened because the active pet fell; choosing a replacement then
    * returns to the command menu instead of giving the enemy a move.
    */
   private boolean petSwitchPending;
   /**
    * Last floating text paint visited; state 15 waits until its timeout is zero before it handles
    * a fallen pet.
    */
   private Option currentFloatText;
   private SpriteSheet attackAnim;
   /**
    * Set when a hit was multiplied by 3/2; it chooses the bold number style and a screen shake,
    * and state 15 clears it every frame.
    */
   private boolean critical;
   /**
    * Frames state 15 waits after an attack animation ends before the turn moves on; animDuration
    * sets the wait at 20.
    */
   private int animTimer;
   private int animDuration = 20;
   /**
    * -1 for a plain attack, otherwise an index into the enemy template's skills array, chosen by
    * chooseEnemyMagic and read again by paintAttackAnim.
    */
   private int enemySkillSlot;
   private boolean enemyUsedSkill;
   /**
    * Horizontal scene offset; each update adds the next entry of offsetSteps until offsetStepIndex
    * reaches its length, and states 8, 10, 13, 18 and 19 wait for that before going on.
    */
   private int offsetX;
   private int[] offsetSteps;
   private int offsetStepIndex;
   /**
    * Six boxes per side from frame 6 of uiSprite: 0 name, 1 level, 2 hp text, 3 hp bar, 4 mp text,
    * 5 mp bar.
    */
   private ColorFilter[] activePetBoxes;
   private ColorFilter[] enemyPetBoxes;
   private ColorFilter[] menuButtons;
   /**
    * Three boxes per side: 0 is the usual sprite spot and where damage numbers appear, 1 the
    * sprite spot for certain template ids, 2 where attack effects and the intro play.
    */
   private ColorFilter[] enemyPetPositions;
   private ColorFilter[] activePetPositions;
   /**
    * True from setupBattle until deathAnim's action 3 has finished in paint; meanwhile the party
    * pet is not drawn and the command menu is hidden.
    */
   private boolean introPlaying;
   private SpriteSheet deathAnim;
   private Image background;
   /**
    * Hit boxes 0 to 3 of frame 7: the four skill menu buttons, also used for the capture dialog,
    * whose panel and text width come from button 0 and whose text lines sit in buttons 1 to 3.
    */
   private ColorFilter[] actionButtons;
   private int skillCursor;
   private ColorFilter[] itemRows;
   private ColorFilter descBox;
   private ColorFilter scrollBar;
   /**
    * Pixel offset of the item description text in descBox; paintItemMenu raises it by one each
    * frame and wraps it around.
    */
   private int descScroll;
   private SpriteSheet victoryAnim;
   private ColorFilter[] nameSlots;
   private ColorFilter[] partySlots;
   /**
    * Six rows of six slot boxes from frame 10 of the party sprite, taken from hit boxes 8-13,
    * 20-25, 32-37, 14-19, 26-31 and 38-43 in that order; only row 0 is drawn.
    */
   private ColorFilter[][] partyGrid;
   private SpriteSheet partyUi;

   /**
    * Keeps the game for worldState, petMenuState and setGameState; battle data comes later from a
    * start method and load.
    */
   public BattleScreen(SimpleGame game) {
      this.game = game;
   }

   /**
    * Starts a scripted battle that cannot be fled. party is an array copy of
    * MonsterData.activeUnits taken now, so a pet captured later joins the vector but not this
    * array. If slot 0 is down, the first living pet among the first six becomes active; if none
    * lives, slot 0 stays active.
    */
   public final void startScriptBattle(int encounterId, int level, boolean winnable, boolean unusedFlag, int unusedValue) {
      scriptBattle = true;
      this.canEscape = false;
      this.winnable = winnable;
      this.party = new Hero[MonsterData.activeUnits.size()];
      MonsterData.activeUnits.copyInto(this.party);
      this.activeIndex = 0;
      System.out.println("######### pets.length : " + this.party.length);
      // activeUnits must hold at least one pet, since slot 0 is read before any check.
      this.activePet = this.party[this.activeIndex];
      if (this.activePet.hp <= 0) {
         for(int i = 0; i < (this.party.length < 6 ? this.party.length : 6); ++i) {
            if (this.party[i].hp > 0) {
               this.activeIndex = i;
               this.activePet = this.party[this.activeIndex];
               break;
            }
         }
      }

      // The opening pet is the first digit of foughtSlots, so it shares the experience even if it
      // is switched out later.
      this.foughtSlots = "" + this.activeIndex;
      this.setupBattle(encounterId, level);
   }

   /**
    * Same set-up as a scripted battle, but escapable, and followed by reviveIfAllDead, which can
    * end the fight at once when no pet in the first six is able to fight.
    */
   public final void startEncounterBattle(int encounterId, int level, int unusedValue) {
      scriptBattle = false;
      this.canEscape = true;
      this.party = new Hero[MonsterData.activeUnits.size()];
      MonsterData.activeUnits.copyInto(this.party);
      this.activeIndex = 0;
      this.activePet = this.party[this.activeIndex];
      if (this.activePet.hp <= 0) {
         for(int i = 0; i < (this.party.length < 6 ? this.party.length : 6); ++i) {
            if (this.party[i].hp > 0) {
               this.activeIndex = i;
               this.activePet = this.party[this.activeIndex];
               break;
            }
         }
      }

      this.foughtSlots = "" + this.activeIndex;
      this.setupBattle(encounterId, level);
      // Must follow setupBattle, which writes 0 to the script variable; recordLossOrEscape inside
      // it then overwrites that with 2 when the party is down.
      this.reviveIfAllDead();
   }

   // When every pet in the first six slots is down, bring them back to 1 hp and leave.
   private void reviveIfAllDead() {
      boolean allDead = true;

      for(int i = 0; i < (this.party.length < 6 ? this.party.length : 6); ++i) {
         if (this.party[i].hp > 0) {
            allDead = false;
            break;
         }
      }

      if (allDead) {
         for(int i = 0; i < (this.party.length < 6 ? this.party.length : 6); ++i) {
            if (this.party[i].hp == 0) {
               this.party[i].hp = 1;
            }
         }

         GameData.toastQueue.addElement(new MessageDialog("\u5168\u90e8\u9635\u4ea1\uff01", true));
         recordLossOrEscape();
         this.game.worldState.mode = 1;
      }

   }

   /**
    * Shared set-up for both start methods: picks catchCost, resets the item cursor and scene
    * offset, marks the species as encountered, builds the enemy at the given level, opens the
    * command menu and starts the intro. The script variable names[1] is set to 0 here and later to
    * 1 or 2 by the result code.
    */
   private void setupBattle(int encounterId, int level) {
      this.encounterId = encounterId;
      // Encounter ids 37 to 43 cost 4000 to capture; any other id costs 200.
      if (this.encounterId != 37 && this.encounterId != 38 && this.encounterId != 39 && this.encounterId != 40 && this.encounterId != 41 && this.encounterId != 42 && this.encounterId != 43) {
         this.catchCost = 200;
      } else {
         this.catchCost = 4000;
      }

      this.itemCursor = 0;
      this.itemCursorRow = 0;
      this.offsetX = 0;
      // One zero step: the next update only consumes it, so offsetX stays 0 and keys are read one
      // update later. offsetStepIndex itself is reset in load.
      this.offsetSteps = new int[]{0};
      MonsterData.encountered[encounterId] = true;
      this.enemyPet = new Hero(MonsterTables.monsters[encounterId], 1);
      this.enemyPet.setLevel(level);
      // The menu opens on entry 2, the skill menu command.
      this.state = 2;
      this.menuIndex = 2;
      this.background = Util.loadImage("/bg0.png");
      NamedValue entry = GameHelper.getVariable(ScriptNames.names[1]);
      entry.setValue(0);
      this.introPlaying = true;
   }

   // Input is only handled once all floating texts have finished.
   public final void update() {
      if (this.floatingTexts.size() == 0) {
         // At most one offset step is consumed per update and the update ends there, so keys are
         // not read until every step has run.
         if (this.offsetStepIndex < this.offsetSteps.length) {
            this.offsetX += this.offsetSteps[this.offsetStepIndex];
            ++this.offsetStepIndex;
            return;
         }

         // During a tutorial the battle ignores keys and also leaves them uncleared, since the
         // clear at the end is skipped.
         if (SimpleGame.tutorialActive) {
            return;
         }

         switch(this.state) {
         // Cycles activeIndex through the whole party with wrap-around, e.g. up from 0 with 4 pets
         // gives 3; confirming moves to state 19, which returns to the menu once the offset steps
         // are done.
         case 0:
            if (GameData.isUpPressed()) {
               this.activeIndex = (this.activeIndex - 1 + this.party.length) % this.party.length;
            } else if (GameData.isDownPressed()) {
               this.activeIndex = (this.activeIndex + 1) % this.party.length;
            } else if (!GameData.isLeftPressed() && !GameData.isRightPressed() && (GameData.isFirePressed() || GameData.isLeftSoftPressed())) {
               this.state = 19;
            }
            break;
         case 2:
            // A fallen pet or enemy comes before any key: handleDeadPet switches to the result or
            // party state and returns true, so the menu key is dropped.
            if (!this.handleDeadPet()) {
               if (GameData.isUpPressed()) {
                  this.moveMenuCursor(0);
               } else if (GameData.isDownPressed()) {
                  this.moveMenuCursor(1);
               } else if (GameData.isLeftPressed()) {
                  this.moveMenuCursor(2);
               } else if (GameData.isRightPressed()) {
                  this.moveMenuCursor(3);
               } else if (GameData.isFirePressed() || GameData.isLeftSoftPressed()) {
                  switch(this.menuIndex) {
                  case 0:
                     // Capture is refused in an unwinnable scripted battle and while
                     // GameData.tasks[3] is still in state 0; otherwise the prompt opens in state
                     // 23.
                     if (scriptBattle && !this.winnable) {
                        GameData.toastQueue.addElement(new MessageDialog("\u4e0d\u80fd\u4f7f\u7528\u6b64\u529f\u80fd", true));
                     } else if (GameData.tasks[3].state == 0) {
                        GameData.toastQueue.addElement(new MessageDialog("\u529f\u80fd\u672a\u5f00\u542f", true));
                     } else {
                        this.showDialog = true;
                        // The prompt includes catchCost and is wrapped to the width of
                        // actionButtons[0]; paintCaptureDialog puts line i into actionButtons[i +
                        // 1], so it has room for three lines.
                        this.dialogLines = Util.wrapToWidth(GameData.smallFont, "\u9a6f\u670d\u8fd9\u53ea\u9b3c\u9b45\u9700\u8981\u8017\u8d39" + this.catchCost + "\u91d1\u5e01", this.actionButtons[0].right);
                        this.state = 23;
                        // GameCanvas.popupOpen is set while a popup covers the battle; each way
                        // out of the skill menu and capture prompt clears it again.
                        GameCanvas.popupOpen = true;
                        System.out.println("GameCanvas.isDRAW : " + GameCanvas.popupOpen);
                     }
                     break;
                  case 1:
                     if (this.items.size() > 0) {
                        this.itemCursor = 0;
                        this.itemCursorRow = 0;
                        this.state = 6;
                     } else {
                        GameData.toastQueue.addElement(new MessageDialog("\u6ca1\u6709\u7269\u54c1\uff01", true));
                     }
                     break;
                  case 2:
                     this.skillCursor = 0;
                     this.state = 5;
                     GameCanvas.popupOpen = true;
                     break;
                  case 3:
                     this.slotCursor = 0;
                     this.selectFirstLivePet();
                     this.game.petMenuState.setPetDetail(this.party[this.slotCursor]);
                     this.state = 7;
                     break;
                  case 4:
                     if (this.canEscape) {
                        // 40 in 100 chance: success goes through state 22 with endMode 2, failure
                        // costs the turn and the enemy moves (state 18).
                        boolean escaped = Util.chance(40, 100);
                        if (escaped) {
                           GameData.toastQueue.addElement(new MessageDialog("\u9003\u8dd1\u6210\u529f\uff01", true));
                           this.endMode = 2;
                           GameData.scriptBattleActive = false;
                           this.state = 22;
                        } else {
                           GameData.toastQueue.addElement(new MessageDialog("\u9003\u8dd1\u5931\u8d25\uff01", true));
                           this.state = 18;
                        }
                     } else {
                        GameData.toastQueue.addElement(new MessageDialog("\u4e0d\u80fd\u9003\u8dd1\uff01", true));
                     }
                     break;
                  default:
                     break;
                  }
               }
            }
            break;
         case 5:
            if (GameData.isUpPressed()) {
               // Four buttons, index modulo 4: up and down step by one (adding 3 or 5), left and
               // right both add 2 and jump across. From 1, up gives 0, down gives 2, left or right
               // gives 3.
               this.skillCursor = (this.skillCursor + 3) % 4;
            } else if (GameData.isDownPressed()) {
               this.skillCursor = (this.skillCursor + 5) % 4;
            } else if (GameData.isLeftPressed()) {
               this.skillCursor = (this.skillCursor + 2) % 4;
            } else if (GameData.isRightPressed()) {
               this.skillCursor = (this.skillCursor + 6) % 4;
            } else if (!GameData.isFirePressed() && !GameData.isLeftSoftPressed()) {
               if (GameData.isRightSoftPressed()) {
                  this.state = 2;
                  GameCanvas.popupOpen = false;
               }
            } else if (this.skillCursor > 0) {
               this.selectedSkill = SkillLoader.skills[this.activePet.template.skills[this.skillCursor - 1]];
               if (this.selectedSkill.requiredLevel > this.activePet.level) {
                  GameData.toastQueue.addElement(new MessageDialog("\u6280\u80fd\u672a\u9886\u609f\uff01", true));
               } else if (this.selectedSkill.mpCost > this.activePet.mp) {
                  GameData.toastQueue.addElement(new MessageDialog("\u7075\u529b\u4e0d\u8db3\uff01", true));
               } else {
                  this.activePet.mp -= this.selectedSkill.mpCost;
                  this.playerAttacking = true;
                  if (this.attackAnim != null) {
                     this.attackAnim.release();
                     this.attackAnim = null;
                  }

                  // The effect sprite is named by the skill's effectName; state 14 then lets
                  // paintAttackAnim play it and deal damage on its hit frames.
                  this.attackAnim = new SpriteSheet(this.attackAnim, "/" + this.selectedSkill.effectName);
                  this.state = 14;
                  GameCanvas.popupOpen = false;
                  this.activePet.animState = 1;
               }
            } else {
               this.playerAttacking = true;
               if (this.attackAnim != null) {
                  this.attackAnim.release();
                  this.attackAnim = null;
               }

               // The plain attack loads TXgongji followed by attackEffect + 1, e.g. attackEffect 0
               // loads /TXgongji1.
               this.attackAnim = new SpriteSheet(this.attackAnim, "/TXgongji" + (this.activePet.template.attackEffect + 1));
               this.state = 14;
               this.activePet.animState = 1;
               GameCanvas.popupOpen = false;
            }
            break;
         case 6:
            // The list window only scrolls when the cursor is on its top or bottom row:
            // itemCursorRow stays within 0 to visibleItems - 1 while itemCursor moves through
            // every item. With 6 items, down from item 3 on row 3 goes to item 4 still on row 3,
            // so the list starts at item 1.
            if (GameData.isUpPressed()) {
               if (this.itemCursor > 0) {
                  this.itemCursor--;
                  if (this.itemCursorRow > 0) {
                     this.itemCursorRow--;
                  }
               }
            } else if (GameData.isDownPressed()) {
               if (this.itemCursor < this.items.size() - 1) {
                  this.itemCursor++;
                  if (this.itemCursorRow < this.visibleItems - 1) {
                     this.itemCursorRow++;
                  }
               }
            } else if (!GameData.isLeftPressed() && !GameData.isRightPressed()) {
               if (!GameData.isFirePressed() && !GameData.isLeftSoftPressed()) {
                  if (GameData.isRightSoftPressed()) {
                     this.state = 2;
                  }
               } else if (this.itemCursor < this.items.size()) {
                  this.selectedItem = (ShopItem)this.items.elementAt(this.itemCursor);
                  // Applied to the active pet; when its count reaches zero the item leaves the
                  // list and the cursor returns to the top.
                  this.party[this.activeIndex].applyAction(this.selectedItem);
                  if (this.selectedItem.count == 0) {
                     this.items.removeElement(this.selectedItem);
                     this.itemCursor = 0;
                  }

                  // Hero.itemApplied is a static flag read right after applyAction and cleared
                  // here so the next use starts from false. On success the turn passes only when
                  // the heal number expires in paint; with no effect the menu returns and no turn
                  // is spent.
                  if (Hero.itemApplied) {
                     Hero.itemApplied = false;
                     this.itemUsed = true;
                     this.itemEffect = this.party[this.activeIndex].lastItemEffect;
                     // x is offsetX plus three quarters of the screen width, and offsetX is added
                     // again when the Option is built; with a 240 wide screen and offsetX 0, x is
                     // 0 - 60 + 240 = 180.
                     int x = this.offsetX - (GameData.screenWidth >> 2) + GameData.screenWidth;
                     int y = GameData.screenHeight * 3 / 5;
                     String label = "+" + this.itemEffect[1];
                     this.floatingTexts.addElement(new Option(x + this.offsetX, y, false, label));
                  } else {
                     this.state = 2;
                  }
               }
            }
            break;
         case 7:
            if (!GameData.isUpPressed() && !GameData.isDownPressed()) {
               if (GameData.isLeftPressed()) {
                  if (this.slotCursor > 0) {
                     this.moveSlotCursor(0);
                  }

                  this.game.petMenuState.setPetDetail(this.party[this.slotCursor]);
               } else if (GameData.isRightPressed()) {
                  // Right stops at slot 5 or at the last party index if that is smaller, e.g. 2
                  // with three pets.
                  int lastSlot = 5;
                  if (5 > this.party.length - 1) {
                     lastSlot = this.party.length - 1;
                  }

                  if (this.slotCursor < lastSlot) {
                     this.moveSlotCursor(1);
                  }

                  this.game.petMenuState.setPetDetail(this.party[this.slotCursor]);
               } else if (GameData.isConfirmPressed()) {
                  if (this.party[this.slotCursor].hp > 0) {
                     if (this.activePet.equals(this.party[this.slotCursor])) {
                        GameData.toastQueue.addElement(new MessageDialog("\u6b64\u5b88\u62a4\u517d\u5df2\u7ecf\u53c2\u6218\uff01", true));
                     } else {
                        this.activePet = this.party[this.slotCursor];
                        this.activeIndex = this.slotCursor;
                        if (this.foughtSlots.indexOf("" + this.slotCursor) == -1) {
                           this.foughtSlots = this.foughtSlots + "" + this.slotCursor;
                        }

                        // After a forced switch the player keeps the turn; a voluntary switch
                        // gives the enemy its move with enemyTurnDelay set to 0.
                        if (this.petSwitchPending) {
                           this.state = 2;
                           this.petSwitchPending = false;
                        } else {
                           this.state = 18;
                           this.enemyTurnDelay = 0;
                        }
                     }
                  } else {
                     GameData.toastQueue.addElement(new MessageDialog("\u8be5\u5b88\u62a4\u517d\u5df2\u7ecf\u9635\u4ea1\uff01", true));
                  }
               } else if (GameData.isRightSoftPressed() && this.activePet.hp > 0) {
                  this.state = 2;
               }
            }
            break;
         case 18:
            this.chooseEnemyMagic();
            break;
         case 19:
            // Returns to the menu once the offset steps from state 0 have run out.
            if (this.offsetSteps.length == this.offsetStepIndex) {
               this.state = 2;
            }
            break;
         case 21:
            // Item target picker over the whole party: using it on the active pet waits in state 8
            // for the offset steps before the enemy turn, using it on another living pet starts
            // the enemy turn at once, and a fallen target is refused. Cancel goes back to the item
            // list.
            if (GameData.isUpPressed()) {
               this.itemTargetIndex = (this.itemTargetIndex - 1 + this.party.length) % this.party.length;
            } else if (GameData.isDownPressed()) {
               this.itemTargetIndex = (this.itemTargetIndex + 1) % this.party.length;
            } else if (!GameData.isLeftPressed() && !GameData.isRightPressed()) {
               if (!GameData.isFirePressed() && !GameData.isLeftSoftPressed()) {
                  if (GameData.isRightSoftPressed()) {
                     this.state = 6;
                  }
               } else if (this.itemTargetIndex == this.activeIndex) {
                  this.party[this.itemTargetIndex].applyAction(this.selectedItem);
                  if (this.selectedItem.count == 0) {
                     this.items.removeElement(this.selectedItem);
                  }

                  this.state = 8;
               } else if (this.party[this.itemTargetIndex].hp > 0) {
                  this.party[this.itemTargetIndex].applyAction(this.selectedItem);
                  if (this.selectedItem.count == 0) {
                     this.items.removeElement(this.selectedItem);
                  }

                  this.state = 18;
               } else {
                  GameData.toastQueue.addElement(new MessageDialog("\u9635\u4ea1\u5b88\u62a4\u517d\u4e0d\u53ef\u4f7f\u7528\u836f\u54c1\uff01", true));
               }
            }
            break;
         case 22:
            // Holds the result for 15 updates so the last animation and messages can show, then
            // reportBattleResult runs once and resets the counter.
            if (this.resultDelay < 15) {
               this.resultDelay++;
            } else {
               this.resultDelay = 0;
               this.reportBattleResult();
            }
            break;
         case 23:
            // While captureAnim runs, each update sets its action 3 and waits for it to end; keys
            // are not read in this phase.
            if (this.captureAnim != null) {
               this.captureAnim.setAction(3, 1);
               if (this.captureAnim.isFinished()) {
                  GameData.toastQueue.addElement(new MessageDialog("\u6293\u6355\u6210\u529f\uff01", true));
                  Hero caught;
                  // findPetTypeIndex returns the first monsters entry with the enemy's name; when
                  // that is not the enemy's own id, the caught pet is built from that first entry,
                  // so entries sharing a name are all caught as the first one.
                  if (findPetTypeIndex(this.enemyPet.template.name) == this.enemyPet.template.id) {
                     caught = new Hero(this.enemyPet.template, 0);
                  } else {
                     caught = new Hero(MonsterTables.monsters[findPetTypeIndex(this.enemyPet.template.name)], 0);
                  }

                  caught.setLevel(this.enemyPet.level);
                  // A pet caught at level 1 is marked boosted.
                  if (caught.level == 1) {
                     caught.boosted = true;
                  }

                  // The catch joins MonsterData.activeUnits but not this battle's party array;
                  // catchCost comes off GameData.turn, and the enemy's hp drops to 0 so it is no
                  // longer drawn while state 22 counts down.
                  MonsterData.activeUnits.addElement(caught);
                  GameData.turn -= this.catchCost;
                  this.enemyPet.hp = 0;
                  this.endMode = 1;
                  this.state = 22;
                  this.captureAnim.release();
                  this.captureAnim = null;
               }
            } else if (GameData.isConfirmPressed()) {
               // Capture is refused when activeUnits already holds slotCount pets or GameData.turn
               // is below catchCost; otherwise the prompt closes and the capture animation starts
               // on the next update.
               if (MonsterData.activeUnits.size() == MonsterData.slotCount) {
                  GameData.toastQueue.addElement(new MessageDialog("\u5305\u88f9\u5df2\u6ee1\uff01", true));
               } else if (GameData.turn < this.catchCost) {
                  GameData.toastQueue.addElement(new MessageDialog("\u91d1\u94b1\u4e0d\u8db3\uff01", true));
               } else {
                  this.showDialog = false;
                  this.captureAnim = new SpriteSheet("/TXpixiu");
                  GameCanvas.popupOpen = false;
               }
            } else if (GameData.isRightSoftPressed()) {
               this.showDialog = false;
               this.state = 2;
               GameCanvas.popupOpen = false;
            }
            break;
         case 24:
            if (GameData.isConfirmPressed()) {
               // Costs 40000 from GameData.turn and fills hp and mp of the first six pets before
               // returning to the menu.
               if (GameData.turn >= 40000) {
                  GameData.turn -= 40000;

                  for(int i = 0; i < (this.party.length > 6 ? 6 : this.party.length); ++i) {
                     Hero pet = this.party[i];
                     pet.hp = pet.getMaxHp();
                     pet.mp = pet.getMaxMp();
                  }

                  this.state = 2;
               } else {
                  GameData.toastQueue.addElement(new MessageDialog("\u91d1\u94b1\u4e0d\u8db3\uff01", true));
               }
            } else if (GameData.isRightSoftPressed()) {
               // Declining the revive writes the loss result, returns to game state 2 and sets
               // worldState.mode to 1.
               recordLossOrEscape();
               this.game.setGameState(2, -1);
               this.game.worldState.mode = 1;
            }
            break;
         default:
            break;
         }

         // Keys are cleared after each update that got this far, so one press acts in one state
         // only; the early returns above leave keys set for a later update.
         SimpleGame.clearKeys();
      }
   }

   /**
    * Runs once when state 22's delay ends. endMode 0 decides by hp: a fallen active pet in an
    * unwinnable scripted battle leaves with the pet healed, a fully fallen party loses, otherwise
    * a forced switch opens; a fallen enemy gives experience, drops and gold. endMode 1 shares the
    * win's closing steps and task hints, and endMode 2 writes the escape result.
    */
   private void reportBattleResult() {
      if (this.endMode == 0) {
         if (this.party[this.activeIndex].hp <= 0) {
            if (scriptBattle && !this.winnable) {
               this.game.setGameState(2, -1);
               GameData.scriptBattleActive = false;
               this.party[this.activeIndex].hp = this.party[this.activeIndex].getMaxHp();
               return;
            }

            boolean allDead = true;

            for(int i = 0; i < (this.party.length > 6 ? 6 : this.party.length); ++i) {
               if (this.party[i].hp > 0) {
                  allDead = false;
                  break;
               }
            }

            if (allDead) {
               GameData.toastQueue.addElement(new MessageDialog("\u5168\u90e8\u9635\u4ea1\uff01", true));
               recordLossOrEscape();
               this.game.setGameState(2, -1);
               this.game.worldState.mode = 1;
               return;
            }

            GameData.toastQueue.addElement(new MessageDialog("\u5b88\u62a4\u517d\u9635\u4ea1\uff0c\u8bf7\u66f4\u6362\u5b88\u62a4\u517d\uff01", true));
            this.selectFirstLivePet();
            this.state = 7;
            return;
         }

         if (this.enemyPet.hp <= 0) {
            char[] order = this.foughtSlots.toCharArray();
            // The calcExpReward result is split evenly over the foughtSlots digits, at least 1
            // each: 50 over three pets gives 16 each, 2 over three gives 1.
            int exp = this.activePet.calcExpReward(this.enemyPet) / order.length > 0 ? this.activePet.calcExpReward(this.enemyPet) / order.length : 1;
            System.out.println("\u7ecf\u9a8c : " + this.activePet.calcExpReward(this.enemyPet) + " | " + order.length + " | " + exp);

            // Every pet that fought (slot digits in foughtSlots) and is still alive shares the experience.
            for(int i = 0; i < order.length; ++i) {
               // Subtracting 48, the code of '0', turns each digit back into its slot, so '3'
               // becomes 3; fallen pets get no share.
               if (this.party[order[i] - 48].hp > 0) {
                  // With PetMenuScreen.doubleExpUnlocked the share is doubled by a left shift, so
                  // 16 becomes 32.
                  this.party[order[i] - 48].gainExp(PetMenuScreen.doubleExpUnlocked ? exp << 1 : exp);
               }
            }

            // Each drop id in the template is rolled on its own against ShopItem.dropChances out
            // of 100, so several items can drop at once and each adds one to its count.
            for(int i = 0; i < this.enemyPet.template.drops.length; ++i) {
               if (Util.chance(ShopItem.dropChances[this.enemyPet.template.drops[i]], 100)) {
                  GameData.shopItems[this.enemyPet.template.drops[i]].addCount(1);
                  GameData.toastQueue.addElement(new MessageDialog("\u5f97\u5230" + GameData.shopItems[this.enemyPet.template.drops[i]].name, 1000, true));
               }
            }

            // Enemy level times four, e.g. a level 12 enemy adds 48 to GameData.turn.
            int gold = this.enemyPet.level << 2;
            GameData.turn += gold;
            GameData.toastQueue.addElement(new MessageDialog("\u83b7\u5f97\u91d1\u5e01Y" + gold, 1000, true));

            // After a win, pets in the first six at 0 hp or below are left with 1 hp.
            for(int i = 0; i < (this.party.length > 6 ? 6 : this.party.length); ++i) {
               if (this.party[i].hp <= 0) {
                  this.party[i].hp = 1;
               }
            }

            this.game.setGameState(2, -1);
            // submitResult stores the active slot as MonsterData.leadIndex and writes the win
            // result to the script variable.
            this.submitResult();
            GameData.scriptBattleActive = false;
            if (PetMenuScreen.isTaskActive(3)) {
               if (MonsterData.activeUnits.size() < 2) {
                  GameData.toastQueue.addElement(new MessageDialog("\u8fd8\u662f\u6293\u7d27\u65f6\u95f4\u6349\u4e00\u4e2a\u9b3c\u56de\u53bb\u590d\u547d\u5427\u3002", -1, true));
               } else {
                  GameData.toastQueue.addElement(new MessageDialog("\u770b\u6765\u6349\u9b3c\u4e5f\u4e0d\u96be\uff0c\u56de\u6751\u627e\u9053\u957f\u5427\u3002", -1, true));
               }
            }

            if (PetMenuScreen.isTaskActive(5) && !this.game.petMenuState.hasPetOfKind(26)) {
               GameData.toastQueue.addElement(new MessageDialog("\u6309\u83ab\u9065\u8bf4\u7684\u6355\u6349R\u957f\u9752\u86c7D\u548cR\u8840\u9e1fD\u8fdb\u884c\u7075\u4ea4\u5427\u3002", -1, true));
            }

            // This hint needs the map file guiyu_baiguidong.map, an encounter other than 43, every
            // id in requiredPetIds among activeUnits, and -1 in slotClears for the current save
            // slot.
            if (this.game.worldState.layout.fileName.equals("guiyu_baiguidong.map") && this.encounterId != 43 && this.hasAllRequiredPets() && GameData.slotClears[GameMenuScreen.currentSlot] == -1) {
               GameData.toastQueue.addElement(new MessageDialog("R\u60a8\u5df2\u7ecf\u53ef\u4ee5\u6311\u6218\u6700\u7ec8boss\uff0c\u56de\u5230\u4e0b\u65b9\u516b\u5366\u9635\u5185\u53ec\u5524\u70db\u9f99\u3002D", true));
            }
         }
      } else if (this.endMode == 1) {
         this.game.setGameState(2, -1);
         this.submitResult();
         GameData.scriptBattleActive = false;
         if (PetMenuScreen.isTaskActive(3)) {
            if (MonsterData.activeUnits.size() < 2) {
               GameData.toastQueue.addElement(new MessageDialog("\u8fd8\u662f\u6293\u7d27\u65f6\u95f4\u6349\u4e00\u4e2a\u9b3c\u56de\u53bb\u590d\u547d\u5427\u3002", -1, true));
            } else {
               GameData.toastQueue.addElement(new MessageDialog("\u770b\u6765\u6349\u9b3c\u4e5f\u4e0d\u96be\uff0c\u56de\u6751\u627e\u9053\u957f\u5427\u3002", -1, true));
            }
         }

         if (PetMenuScreen.isTaskActive(5) && !this.game.petMenuState.hasPetOfKind(26)) {
            GameData.toastQueue.addElement(new MessageDialog("\u6309\u83ab\u9065\u8bf4\u7684\u6355\u6349R\u957f\u9752\u86c7D\u548cR\u8840\u9e1fD\u8fdb\u884c\u7075\u4ea4\u5427\u3002", -1, true));
         }

         if (this.game.worldState.layout.fileName.equals("guiyu_baiguidong.map") && this.encounterId != 43 && this.hasAllRequiredPets() && GameData.slotClears[GameMenuScreen.currentSlot] == -1) {
            GameData.toastQueue.addElement(new MessageDialog("R\u60a8\u5df2\u7ecf\u53ef\u4ee5\u6311\u6218\u6700\u7ec8boss\uff0c\u56de\u5230\u4e0b\u65b9\u516b\u5366\u9635\u5185\u53ec\u5524\u70db\u9f99\u3002D", true));
         }
      } else if (this.endMode == 2) {
         this.game.setGameState(2, -1);
         recordLossOrEscape();
      }

   }

   /**
    * Marks each required id seen among activeUnits, then checks every flag; the flags are cleared
    * before both returns, so each call starts from all false, and a duplicate pet only sets a flag
    * that is already true.
    */
   private boolean hasAllRequiredPets() {
      for(int i = 0; i < MonsterData.activeUnits.size(); ++i) {
         for(int k = 0; k < this.requiredPetIds.length; ++k) {
            if (((Hero)MonsterData.activeUnits.elementAt(i)).template.id == this.requiredPetIds[k]) {
               this.requiredFound[k] = true;
            }
         }
      }

      for(int i = 0; i < this.requiredPetIds.length; ++i) {
         if (!this.requiredFound[i]) {
            this.resetRequiredFlags();
            return false;
         }
      }

      this.resetRequiredFlags();
      return true;
   }

   private void resetRequiredFlags() {
      for(int i = 0; i < this.requiredFound.length; ++i) {
         this.requiredFound[i] = false;
      }

   }

   /**
    * Starts the capture animation with no cost or space checks; if the state is 23, update then
    * completes the capture when the animation ends.
    */
   public final void startCapture() {
      this.showDialog = false;
      this.captureAnim = new SpriteSheet("/TXpixiu");
   }

   /**
    * Wraps a fixed prompt to actionButtons[0]'s width, which load must already have built; it
    * changes neither state nor showDialog.
    */
   public final void prepareCaptureDialog() {
      this.dialogLines = Util.wrapToWidth(GameData.smallFont, "\u9a6f\u670d\u8fd9\u53ea\u9b3c\u9b45\u9700\u8981\u8017\u8d39200\u91d1\u5e01", this.actionButtons[0].right);
   }

   /**
    * Linear search by name over MonsterTables.monsters; gives the first match or -1 when no entry
    * has that name.
    */
   private static int findPetTypeIndex(String name) {
      for(int i = 0; i < MonsterTables.monsters.length; ++i) {
         if (MonsterTables.monsters[i].name.equals(name)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * While the prompt shows, draws the panel, the frame 7 overlay and each wrapped line at its
    * box's centre with anchor 33, which is HCENTER plus BOTTOM. Otherwise it draws the capture
    * animation at offsetX + width/4 - offsetX/2 across and three fifths down; with offsetX 0 on a
    * 240 by 320 screen that is 60, 192.
    */
   private void paintCaptureDialog(Graphics graphics) {
      if (this.showDialog) {
         graphics.setColor(158, 59, 31);
         // The panel is as wide as actionButtons[0] and four times its height, e.g. 80 pixels for
         // a 20 pixel button.
         graphics.fillRect(this.actionButtons[0].left, this.actionButtons[0].top, this.actionButtons[0].right, this.actionButtons[0].bottom << 2);
         this.uiSprite.getFrame(7).paint(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
         graphics.setColor(16776960);

         for(int i = 0; i < this.dialogLines.length; ++i) {
            ColorFilter line = this.actionButtons[i + 1];
            graphics.drawString(this.dialogLines[i], centerOf(line)[0], centerOf(line)[1], 33);
         }

         return;
      }

      this.captureAnim.draw(graphics, this.offsetX + ((GameData.screenWidth >> 2) - this.offsetX / 2), GameData.screenHeight * 3 / 5);
   }

   /**
    * Boxes keep width in right and height in bottom, so the centre is left + right/2, top +
    * bottom/2; a box at 10, 20 sized 40 by 10 gives 30, 25.
    */
   private static int[] centerOf(ColorFilter box) {
      int[] center = new int[2];
      center[0] = box.left + box.right / 2;
      center[1] = box.top + box.bottom / 2;
      return center;
   }

   /**
    * direction is 0 up, 1 down, 2 left, 3 right. From 1, 2 or 3, up goes to 0 and down to 4; from
    * 4, up goes to 2 and down to 0; from 0, up goes to 4 and down to 2. Left moves 2 to 1, 1 to 3,
    * 3 to 2 and right runs the other way; from 0 or 4, left gives 1 and right 3.
    */
   private void moveMenuCursor(int direction) {
      switch(this.menuIndex) {
      case 0:
         switch(direction) {
         case 0:
            this.menuIndex = 4;
            break;
         case 1:
            this.menuIndex = 2;
            break;
         case 2:
            this.menuIndex = 1;
            break;
         case 3:
            this.menuIndex = 3;
         }

         return;
      case 1:
         switch(direction) {
         case 0:
            this.menuIndex = 0;
            break;
         case 1:
            this.menuIndex = 4;
            break;
         case 2:
            this.menuIndex = 3;
            break;
         case 3:
            this.menuIndex = 2;
         }

         return;
      case 2:
         switch(direction) {
         case 0:
            this.menuIndex = 0;
            break;
         case 1:
            this.menuIndex = 4;
            break;
         case 2:
            this.menuIndex = 1;
            break;
         case 3:
            this.menuIndex = 3;
         }

         return;
      case 3:
         switch(direction) {
         case 0:
            this.menuIndex = 0;
            break;
         case 1:
            this.menuIndex = 4;
            break;
         case 2:
            this.menuIndex = 2;
            break;
         case 3:
            this.menuIndex = 1;
         }

         return;
      case 4:
         switch(direction) {
         case 0:
            this.menuIndex = 2;
            break;
         case 1:
            this.menuIndex = 0;
            break;
         case 2:
            this.menuIndex = 1;
            break;
         case 3:
            this.menuIndex = 3;
         }
      default:
         break;
      }

   }

   /**
    * Skips fallen pets: direction 0 searches left and 1 searches right within the first six slots,
    * leaving the cursor in place when no living pet lies that way. With slot 2 fallen, right from
    * 1 lands on 3.
    */
   private void moveSlotCursor(int direction) {
      if (direction == 0) {
         for(int i = this.slotCursor - 1; i > -1; --i) {
            if (this.party[i].hp > 0) {
               this.slotCursor = i;
               return;
            }
         }
      } else if (direction == 1) {
         for(int i = this.slotCursor + 1; i < (this.party.length > 6 ? 6 : this.party.length); ++i) {
            if (i >= (this.party.length > 6 ? 6 : this.party.length)) {
               return;
            }

            if (this.party[i].hp > 0) {
               this.slotCursor = i;
               return;
            }
         }
      }

   }

   /**
    * Leaves slotCursor as it was when none of the first six is alive.
    */
   private void selectFirstLivePet() {
      for(int i = 0; i < (this.party.length > 6 ? 6 : this.party.length); ++i) {
         if (this.party[i].hp > 0) {
            this.slotCursor = i;
            return;
         }
      }

   }

   /**
    * Besides drawing, paint advances states 8, 9, 10, 13, 14 and 15 and expires floating texts, so
    * those phases move on once per painted frame, not per update.
    */
   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 360, 360);
      graphics.drawImage(this.background, GameData.screenWidth / 2, GameData.screenHeight / 2, 3);
      this.uiSprite.getFrame(6).paint(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      if (!this.game.effectActive) {
         if (this.enemyPet.hp > 0) {
            // Template ids 30 and above, other than 34, 37 and 38, are drawn at position box 1
            // instead of box 0; the same rule applies to the party pet below.
            if (this.enemyPet.template.id >= 30 && this.enemyPet.template.id != 34 && this.enemyPet.template.id != 37 && this.enemyPet.template.id != 38) {
               this.enemyPet.render(graphics, centerOf(this.enemyPetPositions[1])[0], centerOf(this.enemyPetPositions[1])[1]);
            } else {
               this.enemyPet.render(graphics, centerOf(this.enemyPetPositions[0])[0], centerOf(this.enemyPetPositions[0])[1]);
            }
         }

         // deathAnim also plays the intro: action 3 runs at the pet side's effect position, and
         // the pet is only drawn once it has finished.
         if (this.introPlaying) {
            graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            this.deathAnim.setAction(3, 1);
            this.deathAnim.draw(graphics, centerOf(this.activePetPositions[2])[0], centerOf(this.activePetPositions[2])[1]);
            if (this.deathAnim.isFinished()) {
               this.introPlaying = false;
            }
         } else if (this.activePet.hp > 0) {
            if (this.activePet.template.id >= 30 && this.activePet.template.id != 34 && this.activePet.template.id != 37 && this.activePet.template.id != 38) {
               this.activePet.render(graphics, centerOf(this.activePetPositions[1])[0], centerOf(this.activePetPositions[1])[1]);
            } else {
               this.activePet.render(graphics, centerOf(this.activePetPositions[0])[0], centerOf(this.activePetPositions[0])[1]);
            }
         }

         // Frame 6 is painted a second time after the pets, so its art lies over them.
         this.uiSprite.getFrame(6).paint(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      }

      graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
      String[] names = new String[]{this.enemyPet.template.name, this.activePet.template.name};
      FontRenderer.drawMonsterName(graphics, names[0], this.enemyPetBoxes[0].left + (this.enemyPetBoxes[0].right >> 1), this.enemyPetBoxes[0].top, 1, 16);
      FontRenderer.drawMonsterName(graphics, names[1], this.activePetBoxes[0].left + (this.activePetBoxes[0].right >> 1), this.activePetBoxes[0].top, 1, 16);
      FontRenderer.drawMagicNumber(graphics, this.enemyPet.hp + "/" + this.enemyPet.getMaxHp(), this.enemyPetBoxes[2].left + this.enemyPetBoxes[2].right / 2, this.enemyPetBoxes[2].top + this.enemyPetBoxes[2].bottom / 2, 1, 2);
      graphics.setColor(0);
      graphics.fillRect(this.enemyPetBoxes[3].left - 1, this.enemyPetBoxes[3].top, this.enemyPetBoxes[3].right + 2, this.enemyPetBoxes[3].bottom);
      graphics.fillRect(this.activePetBoxes[3].left - 1, this.activePetBoxes[3].top, this.activePetBoxes[3].right + 2, this.activePetBoxes[3].bottom);
      graphics.fillRect(this.enemyPetBoxes[5].left - 1, this.enemyPetBoxes[5].top - 1, this.enemyPetBoxes[5].right + 2, this.enemyPetBoxes[5].bottom + 2);
      graphics.fillRect(this.activePetBoxes[5].left - 1, this.activePetBoxes[5].top - 1, this.activePetBoxes[5].right + 2, this.activePetBoxes[5].bottom + 2);
      graphics.setColor(16711680);
      // Bar width is hp scaled to the box width and capped at it: 30 of 120 hp in a 60 wide box
      // fills 15 pixels. The division needs getMaxHp above zero.
      int enemyHpWidth = this.enemyPet.hp * this.enemyPetBoxes[3].right / this.enemyPet.getMaxHp();
      int petHpWidth = this.activePet.hp * this.activePetBoxes[3].right / this.activePet.getMaxHp();
      graphics.fillRect(this.enemyPetBoxes[3].left, this.enemyPetBoxes[3].top + 1, enemyHpWidth >= this.enemyPetBoxes[3].right ? this.enemyPetBoxes[3].right : enemyHpWidth, this.enemyPetBoxes[3].bottom - 2);
      graphics.fillRect(this.activePetBoxes[3].left, this.activePetBoxes[3].top + 1, petHpWidth >= this.activePetBoxes[3].right ? this.activePetBoxes[3].right : petHpWidth, this.activePetBoxes[3].bottom - 2);
      graphics.setColor(121, 21, 224);
      int enemyMpWidth = this.enemyPet.mp * this.enemyPetBoxes[5].right / this.enemyPet.getMaxMp();
      int petMpWidth = this.activePet.mp * this.activePetBoxes[5].right / this.activePet.getMaxMp();
      graphics.fillRect(this.enemyPetBoxes[5].left, this.enemyPetBoxes[5].top, enemyMpWidth >= this.enemyPetBoxes[5].right ? this.enemyPetBoxes[5].right : enemyMpWidth, this.enemyPetBoxes[5].bottom);
      graphics.fillRect(this.activePetBoxes[5].left, this.activePetBoxes[5].top, petMpWidth >= this.activePetBoxes[5].right ? this.activePetBoxes[5].right : petMpWidth, this.activePetBoxes[5].bottom);
      FontRenderer.drawMagicNumber(graphics, this.activePet.hp + "/" + this.activePet.getMaxHp(), this.activePetBoxes[2].left + this.activePetBoxes[2].right / 2, this.activePetBoxes[2].top + this.activePetBoxes[2].bottom / 2, 1, 2);
      FontRenderer.drawUiNumber(graphics, this.enemyPet.level + "", this.enemyPetBoxes[1].left + this.enemyPetBoxes[1].right / 2, this.enemyPetBoxes[1].top + this.enemyPetBoxes[1].bottom / 2, 1, 2);
      FontRenderer.drawUiNumber(graphics, this.activePet.level + "", this.activePetBoxes[1].left + this.activePetBoxes[1].right / 2, this.activePetBoxes[1].top + this.activePetBoxes[1].bottom / 2, 1, 2);
      FontRenderer.drawMagicNumber(graphics, this.enemyPet.mp + "/" + this.enemyPet.getMaxMp(), this.enemyPetBoxes[4].left + this.enemyPetBoxes[4].right / 2, this.enemyPetBoxes[4].top + this.enemyPetBoxes[4].bottom / 2, 1, 2);
      FontRenderer.drawMagicNumber(graphics, this.activePet.mp + "/" + this.activePet.getMaxMp(), this.activePetBoxes[4].left + this.activePetBoxes[4].right / 2, this.activePetBoxes[4].top + this.activePetBoxes[4].bottom / 2, 1, 2);
      switch(this.state) {
      case 2:
         // The menu shows only after the intro; the animated highlight is drawn under every entry
         // except 0, and frame 11 + menuIndex then marks the chosen entry.
         if (!this.introPlaying) {
            this.uiSprite.setAction(1, -1);
            this.uiSprite.getFrame(10).paint(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
            if (this.menuIndex != 0) {
               this.uiSprite.draw(graphics, centerOf(this.menuButtons[this.menuIndex])[0], centerOf(this.menuButtons[this.menuIndex])[1]);
            }

            this.uiSprite.getFrame(11 + this.menuIndex).paint(graphics, this.menuButtons[this.menuIndex].left + this.menuButtons[this.menuIndex].right / 2, this.menuButtons[this.menuIndex].top + this.menuButtons[this.menuIndex].bottom / 2);
         }
         break;
      case 5:
         this.paintSkillMenu(graphics);
         break;
      case 6:
         this.paintItemMenu(graphics);
         break;
      case 7:
         this.paintPartyScreen(graphics);
         break;
      case 8:
         // Once the offset steps are done, the enemy takes its turn.
         if (this.offsetSteps.length == this.offsetStepIndex) {
            this.state = 18;
         }
         break;
      case 9:
         // The victory animation plays once, is released and leads to state 10, which starts the
         // enemy turn after the offset steps.
         this.victoryAnim.setAction(0, 1);
         this.victoryAnim.draw(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
         if (this.victoryAnim.isFinished()) {
            this.victoryAnim.release();
            this.victoryAnim = null;
            this.state = 10;
         }
         break;
      case 10:
         if (this.offsetSteps.length == this.offsetStepIndex) {
            this.state = 18;
         }
         break;
      case 13:
         // Plays action 1 of the attack sprite over the target after the offset steps, then moves
         // to state 14 where damage is dealt.
         if (this.offsetSteps.length == this.offsetStepIndex) {
            if (this.playerAttacking) {
               this.attackAnim.setAction(1, 1);
               this.attackAnim.draw(graphics, centerOf(this.enemyPetPositions[2])[0], centerOf(this.enemyPetPositions[2])[1]);
            } else {
               this.attackAnim.setAction(1, 1);
               this.attackAnim.draw(graphics, centerOf(this.activePetPositions[2])[0], centerOf(this.activePetPositions[2])[1]);
            }

            if (this.attackAnim.isFinished()) {
               this.state = 14;
            }
         }
         break;
      case 14:
         this.paintAttackAnim(graphics);
         break;
      case 15:
         // If either side has fallen, deathAnim's action 0 plays over the side just hit; once it
         // ends and the last floating number has expired, handleDeadPet chooses the result or a
         // forced switch. Otherwise, after animDuration frames the attack sprite is freed: after
         // the player's attack the enemy moves (18), after the enemy's the menu returns on entry
         // 2.
         if (this.party[this.activeIndex].hp <= 0 || this.enemyPet.hp <= 0) {
            if (this.playerAttacking) {
               this.deathAnim.setAction(0, 1);
               this.deathAnim.draw(graphics, centerOf(this.enemyPetPositions[0])[0], centerOf(this.enemyPetPositions[0])[1]);
            } else {
               this.deathAnim.setAction(0, 1);
               this.deathAnim.draw(graphics, centerOf(this.activePetPositions[0])[0], centerOf(this.activePetPositions[0])[1]);
            }

            if (this.deathAnim.isFinished() && this.currentFloatText.timeout == 0) {
               this.handleDeadPet();
            }
            break;
         }

         if (this.playerAttacking) {
            if (this.animTimer < this.animDuration) {
               ++this.animTimer;
            } else {
               this.animTimer = 0;
               this.attackAnim.release();
               this.attackAnim = null;
               this.state = 18;
            }
         } else if (this.animTimer < this.animDuration) {
            ++this.animTimer;
         } else {
            this.enemyUsedSkill = false;
            this.attackAnim.release();
            this.attackAnim = null;
            this.menuIndex = 2;
            this.state = 2;
         }

         // critical is cleared on every frame of this state, after the number for the hit has been
         // made.
         this.critical = false;
         break;
      case 21:
         this.paintPetSelect(graphics);
         break;
      case 23:
         this.paintCaptureDialog(graphics);
         break;
      case 24:
         graphics.setColor(0);
         graphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
         graphics.setFont(GameData.smallFont);
         Renderer.drawOutlinedText(graphics, "\u662f\u5426\u590d\u6d3b\uff01\u82b1\u8d39\u91d1\u5e0140000", GameData.screenWidth / 2, GameData.screenHeight / 2, 65, -16777216, -65536);
         graphics.setFont(GameData.smallFont);
         Renderer.drawOutlinedText(graphics, "\u662f", 20, GameData.screenHeight - 10, 65, -16777216, -65536);
         Renderer.drawOutlinedText(graphics, "\u5426", GameData.screenWidth - 20, GameData.screenHeight - 10, 65, -16777216, -65536);
         break;
      default:
         break;
      }

      // Each frame every text rises 2 pixels and loses one timeout tick; an expired one is removed
      // and i steps back so the next entry is not skipped. While itemUsed is set, itemEffect[0]
      // picks the heal style, otherwise bold picks the critical style; all texts move left by
      // offsetX when drawn.
      for(int i = 0; i < this.floatingTexts.size(); ++i) {
         this.currentFloatText = (Option)this.floatingTexts.elementAt(i);
         Option text = this.currentFloatText;
         int shift = -this.offsetX;
         int effectKind = this.itemEffect == null ? 0 : this.itemEffect[0];
         if (this.itemUsed) {
            if (effectKind == 1) {
               FontRenderer.drawBloodNumber(graphics, text.label, text.x + shift, text.y, 1, 2);
            } else if (effectKind == 2) {
               FontRenderer.drawBloodNumber2(graphics, text.label, text.x + shift, text.y, 1, 2);
            }
         } else if (text.bold) {
            FontRenderer.drawHurtNumber3(graphics, text.label, text.x + shift, text.y, 1, 2);
         } else {
            FontRenderer.drawHurtNumber2(graphics, text.label, text.x + shift, text.y, 1, 2);
         }

         text.y -= 2;
         --text.timeout;
         if (this.currentFloatText.timeout == 0) {
            this.floatingTexts.removeElementAt(i);
            --i;
            if (this.itemUsed) {
               this.itemUsed = false;
               this.state = 18;
            }
         }
      }

   }

   /**
    * The highlight is frame 25 plus itemTargetIndex, so each party index has its own frame; names
    * are centred in the nameSlots boxes.
    */
   private void paintPetSelect(Graphics graphics) {
      this.uiSprite.getFrame(24).paint(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.uiSprite.getFrame(25 + this.itemTargetIndex).paint(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);

      for(int i = 0; i < this.party.length; ++i) {
         ColorFilter slot = this.nameSlots[i];
         FontRenderer.drawMenuText(graphics, this.party[i].template.name, slot.left + (slot.right >> 1), slot.top + (slot.bottom >> 1), 1, 2);
      }

   }

   /**
    * Returns true after moving the battle on: a fallen active pet in an unwinnable scripted
    * battle, or a fully fallen party, goes to state 22; otherwise the forced switch screen opens.
    * A fallen enemy also goes to state 22. False means both sides fight on.
    */
   private boolean handleDeadPet() {
      if (this.party[this.activeIndex].hp <= 0) {
         System.out.println("\u6ca1\u8840currPet : " + this.activeIndex);
         if (scriptBattle && !this.winnable) {
            this.endMode = 0;
            this.state = 22;
            return true;
         }

         boolean allDead = true;

         for(int i = 0; i < (this.party.length < 6 ? this.party.length : 6); ++i) {
            if (this.party[i].hp > 0) {
               allDead = false;
               break;
            }
         }

         if (allDead) {
            this.endMode = 0;
            this.state = 22;
            return true;
         }

         // deathAnim is reset so it can play again for the next pet that falls.
         this.deathAnim.reset();
         GameData.toastQueue.addElement(new MessageDialog("\u5b88\u62a4\u517d\u9635\u4ea1\uff0c\u8bf7\u66f4\u6362\u5b88\u62a4\u517d\uff01", true));
         this.selectFirstLivePet();
         this.game.petMenuState.setPetDetail(this.party[this.slotCursor]);
         this.petSwitchPending = true;
         this.state = 7;
         return true;
      }

      if (this.enemyPet.hp <= 0) {
         this.endMode = 0;
         this.state = 22;
         return true;
      }

      return false;
   }

   /**
    * Called after a win or a capture: the active slot becomes MonsterData.leadIndex and the script
    * variable is set to 1.
    */
   private void submitResult() {
      MonsterData.leadIndex = this.activeIndex;
      NamedValue entry = GameHelper.getVariable(ScriptNames.names[1]);
      entry.setValue(1);
   }

   /**
    * A scripted battle writes 1, the same value submitResult writes; a random encounter writes 2.
    */
   private static void recordLossOrEscape() {
      if (scriptBattle) {
         NamedValue entry = GameHelper.getVariable(ScriptNames.names[1]);
         entry.setValue(1);
         return;
      }

      NamedValue entry = GameHelper.getVariable(ScriptNames.names[1]);
      entry.setValue(2);
   }

   /**
    * Picks the effect action, draws it at effect position 2 of the defending side, deals damage on
    * hit frames, and moves to state 15 when the animation ends.
    */
   private void paintAttackAnim(Graphics graphics) {
      if (this.playerAttacking) {
         if (this.skillCursor > 0) {
            this.attackAnim.setAction(this.selectedSkill.animIndex, 1);
         } else {
            this.attackAnim.setAction(this.attackAnim.getIndex() - 1, 1);
         }

         this.attackAnim.draw(graphics, centerOf(this.enemyPetPositions[2])[0], centerOf(this.enemyPetPositions[2])[1]);
      } else {
         if (this.enemyUsedSkill) {
            this.attackAnim.setAction(SkillLoader.skills[this.enemyPet.template.skills[this.enemySkillSlot]].animIndex, 1);
         } else {
            this.attackAnim.setAction(0, 1);
         }

         this.attackAnim.draw(graphics, centerOf(this.activePetPositions[2])[0], centerOf(this.activePetPositions[2])[1]);
      }

      // Damage is applied on frames that carry a hit box of kind 1.
      if (this.attackAnim.hasFrameEvent()) {
         ColorFilter[] hitBoxes = this.attackAnim.getCurrentFrame().getHitBoxes();

         for(int i = 0; i < hitBoxes.length; ++i) {
            // Each kind 1 box on a hit frame deals a separate hit, so an effect with several hit
            // frames or boxes strikes several times.
            if (hitBoxes[i].kind == 1) {
               int damage;
               if (this.playerAttacking) {
                  if (this.skillCursor > 0) {
                     // Skill damage is calcAttack for the skill minus the defender's defense; a 20
                     // in 100 roll multiplies it by 3/2 with integer division, so 25 becomes 37.
                     damage = this.activePet.calcAttack(SkillLoader.skills[this.activePet.template.skills[this.skillCursor - 1]]) - this.enemyPet.getDefense();
                     if (Util.chance(20, 100)) {
                        damage = damage * 3 / 2;
                        this.critical = true;
                     }
                  } else {
                     // Plain damage is attack minus defense minus Util.nextBelow(10); after the
                     // critical roll, a 5 in 100 roll sets it to 0 and cancels the critical.
                     damage = this.activePet.getAttack() - this.enemyPet.getDefense() - Util.nextBelow(10) * 100 / 100;
                     if (Util.chance(20, 100)) {
                        damage = damage * 3 / 2;
                        this.critical = true;
                     }

                     if (Util.chance(5, 100)) {
                        damage = 0;
                        this.critical = false;
                     }
                  }

                  // Only negative damage becomes 1; a zero from the miss roll or from equal attack
                  // and defense stays 0 and shows as the fixed label addFloatText uses for 0.
                  if (damage < 0) {
                     damage = 1;
                  }

                  this.enemyPet.changeHp(-damage);
               } else {
                  if (this.enemyUsedSkill) {
                     damage = this.enemyPet.calcAttack(SkillLoader.skills[this.enemyPet.template.skills[this.enemySkillSlot]]) - this.activePet.getDefense();
                     if (Util.chance(20, 100)) {
                        damage = damage * 3 / 2;
                        this.critical = true;
                     }
                  } else {
                     damage = this.enemyPet.getAttack() - this.activePet.getDefense() - Util.nextBelow(10);
                     if (Util.chance(20, 100)) {
                        damage = damage * 3 / 2;
                        this.critical = true;
                     }

                     if (Util.chance(5, 100)) {
                        damage = 0;
                        this.critical = false;
                     }
                  }

                  if (scriptBattle && !this.winnable) {
                     // In an unwinnable scripted battle each enemy hit equals the pet's max hp, so
                     // the first hit fells it whatever the roll.
                     damage = this.activePet.getMaxHp();
                  }

                  if (damage < 0) {
                     damage = 1;
                  }

                  this.activePet.changeHp(-damage);
               }

               // The number appears at position 0 of the side that was hit; a critical hit also
               // shakes the screen through GameHelper.startShake(10, 1).
               if (this.playerAttacking) {
                  this.addFloatText(centerOf(this.enemyPetPositions[0])[0], centerOf(this.enemyPetPositions[0])[1], this.critical, damage);
               } else {
                  this.addFloatText(centerOf(this.activePetPositions[0])[0], centerOf(this.activePetPositions[0])[1], this.critical, damage);
               }

               if (this.critical) {
                  GameHelper.startShake(10, 1);
               }
            }
         }
      }

      if (this.attackAnim.isFinished()) {
         this.state = 15;
      }

   }

   /**
    * Enemy turn: once enemyTurnDelay has reached 6 and the offset steps are done, picks a move,
    * loads its sprite, and hands over to state 14 with playerAttacking false. Only scripted-battle
    * enemies may use skills; in a random encounter the enemy always uses its plain attack.
    */
   private void chooseEnemyMagic() {
      if (this.enemyTurnDelay < 6) {
         ++this.enemyTurnDelay;
         return;
      }

      if (this.offsetSteps.length == this.offsetStepIndex) {
         if (scriptBattle) {
            if (this.enemyPet.hp > this.enemyPet.getMaxHp() / 2) {
               // Above half hp the enemy uses the plain attack 80 times in 100; otherwise
               // nextRange(0, 3) - 1 gives a slot, where -1 is the plain attack. Slots whose skill
               // id leaves remainder 2 when divided by 3 are rolled again, and a skill above the
               // enemy's level falls back to the plain attack.
               if (Util.chance(80, 100)) {
                  this.enemySkillSlot = -1;
               } else {
                  this.enemySkillSlot = Util.nextRange(0, 3) - 1;
                  System.out.println("monsSelectedMagic AAAA: " + this.enemySkillSlot);
                  if (this.enemySkillSlot >= 0) {
                     while(this.enemyPet.template.skills[this.enemySkillSlot] % 3 == 2) {
                        this.enemySkillSlot = Util.nextRange(0, 2);
                     }

                     if (SkillLoader.skills[this.enemyPet.template.skills[this.enemySkillSlot]].requiredLevel > this.enemyPet.level) {
                        this.enemySkillSlot = -1;
                     }
                  }

                  System.out.println("monsSelectedMagic 000 : " + this.enemySkillSlot);
               }
            } else if (Util.chance(60, 100)) {
               this.enemySkillSlot = -1;
            } else {
               this.enemySkillSlot = Util.nextRange(0, 3) - 1;
               System.out.println("monsSelectedMagic BBB : " + this.enemySkillSlot);
               if (this.enemySkillSlot >= 0 && SkillLoader.skills[this.enemyPet.template.skills[this.enemySkillSlot]].requiredLevel > this.enemyPet.level) {
                  this.enemySkillSlot = -1;
               }

               System.out.println("monsSelectedMagic 111 : " + this.enemySkillSlot);
            }

            if (this.enemySkillSlot == -1) {
               this.enemyUsedSkill = false;
               if (this.attackAnim != null) {
                  this.attackAnim.release();
                  this.attackAnim = null;
               }

               this.attackAnim = new SpriteSheet("/TXgongji" + (this.enemyPet.template.attackEffect + 1));
            } else {
               this.selectedSkill = SkillLoader.skills[this.enemyPet.template.skills[this.enemySkillSlot]];
               if (this.enemyPet.mp < this.selectedSkill.mpCost) {
                  // Look for another affordable skill; give up on one the pet is too low level for, or back at the first.
                  for(int tries = 1; this.enemyPet.template.skills[this.enemySkillSlot] == -1 || this.enemyPet.mp < SkillLoader.skills[this.enemyPet.template.skills[this.enemySkillSlot]].mpCost; ++tries) {
                     // Slots wrap modulo 3, so from slot 1 the search tries 2, then 0, and on the
                     // third step back at 1 it gives up with a plain attack.
                     this.enemySkillSlot = (this.enemySkillSlot + 1) % 3;
                     if (tries == 3 || this.enemyPet.template.skills[this.enemySkillSlot] != -1 && SkillLoader.skills[this.enemyPet.template.skills[this.enemySkillSlot]].requiredLevel > this.enemyPet.level) {
                        this.enemySkillSlot = -1;
                        break;
                     }
                  }

                  System.out.println("monsSelectedMagic 222 : " + this.enemySkillSlot);
                  if (this.enemySkillSlot != -1) {
                     this.enemyUsedSkill = true;
                     this.selectedSkill = SkillLoader.skills[this.enemyPet.template.skills[this.enemySkillSlot]];
                     this.enemyPet.mp -= this.selectedSkill.mpCost;
                     if (this.attackAnim != null) {
                        this.attackAnim.release();
                        this.attackAnim = null;
                     }

                     this.attackAnim = new SpriteSheet("/" + this.selectedSkill.effectName);
                  } else {
                     this.enemyUsedSkill = false;
                     if (this.attackAnim != null) {
                        this.attackAnim.release();
                        this.attackAnim = null;
                     }

                     this.attackAnim = new SpriteSheet("/TXgongji" + (this.enemyPet.template.attackEffect + 1));
                  }
               } else {
                  this.enemyPet.mp -= this.selectedSkill.mpCost;
                  this.enemyUsedSkill = true;
                  if (this.attackAnim != null) {
                     this.attackAnim.release();
                     this.attackAnim = null;
                  }

                  this.attackAnim = new SpriteSheet("/" + this.selectedSkill.effectName);
               }
            }
         } else {
            this.enemySkillSlot = 0;
            this.enemyUsedSkill = false;
            if (this.attackAnim != null) {
               this.attackAnim.release();
               this.attackAnim = null;
            }

            this.attackAnim = new SpriteSheet("/TXgongji" + (this.enemyPet.template.attackEffect + 1));
         }

         // With playerAttacking false, paintAttackAnim aims at the party pet and uses the enemy's
         // stats.
         this.playerAttacking = false;
         this.state = 14;
         this.enemyPet.animState = 1;
      }

   }

   /**
    * Stores x with offsetX added; paint subtracts the current offsetX when drawing. A zero amount
    * shows the fixed label and is never bold.
    */
   private void addFloatText(int x, int y, boolean bold, int amount) {
      this.floatingTexts.addElement(new Option(x + this.offsetX, y, amount == 0 ? false : bold, amount == 0 ? "\u95ea\u907f" : amount + ""));
   }

   /**
    * Button 0 always shows the attack label; buttons 1 to 3 show template.skills[0] to [2], greyed
    * while requiredLevel is above the pet's level. The frame 16 highlight sits on
    * actionButtons[skillCursor].
    */
   private void paintSkillMenu(Graphics graphics) {
      graphics.setColor(158, 59, 31);
      graphics.fillRect(this.actionButtons[0].left, this.actionButtons[0].top, this.actionButtons[0].right, this.actionButtons[0].bottom << 2);
      this.uiSprite.getFrame(16).paint(graphics, this.actionButtons[this.skillCursor].left + this.actionButtons[this.skillCursor].right / 2, this.actionButtons[this.skillCursor].top + this.actionButtons[this.skillCursor].bottom / 2);
      this.uiSprite.getFrame(7).paint(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      graphics.setColor(16776960);

      for(int i = 0; i < this.actionButtons.length; ++i) {
         ColorFilter button = this.actionButtons[i];
         if (i == 0) {
            FontRenderer.drawSkillName(graphics, "\u653b\u51fb", button.left + (button.right >> 1), button.top, 1, 16);
         } else if (SkillLoader.skills[this.activePet.template.skills[i - 1]].requiredLevel > this.activePet.level) {
            FontRenderer.drawSkillNameGray(graphics, SkillLoader.skills[this.activePet.template.skills[i - 1]].title, button.left + (button.right >> 1), button.top, 1, 16);
         } else {
            FontRenderer.drawSkillName(graphics, SkillLoader.skills[this.activePet.template.skills[i - 1]].title, button.left + (button.right >> 1), button.top, 1, 16);
         }
      }

   }

   /**
    * Hidden while an item's heal number floats; it draws the visible window of items with their
    * counts, a scroll thumb and the selected item's scrolling description.
    */
   private void paintItemMenu(Graphics graphics) {
      if (this.itemUsed) {
         return;
      }

      // Pulls the cursor back after an item was removed; with an empty list it becomes -1, and the
      // method stops below before any item is read.
      if (this.itemCursor > this.items.size() - 1) {
         this.itemCursor = this.items.size() - 1;
      }

      this.uiSprite.getFrame(0).paint(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.uiSprite.getFrame(16).paint(graphics, centerOf(this.itemRows[this.itemCursorRow])[0], centerOf(this.itemRows[this.itemCursorRow])[1]);
      // The thumb moves down bottom * itemCursor / (size - 1), so item 2 of 5 in an 80 pixel bar
      // sits 40 down; one item or fewer keeps it at the top.
      int barOffset = this.items.size() <= 1 ? 0 : this.scrollBar.bottom * this.itemCursor / (this.items.size() - 1);
      this.uiSprite.getFrame(17).paint(graphics, this.scrollBar.left + this.scrollBar.right / 2, this.scrollBar.top + barOffset);
      if (this.items.size() == 0) {
         return;
      }

      int first = this.itemCursor - this.itemCursorRow;
      graphics.setColor(0);

      for(int i = first; i < this.items.size() && i < first + this.visibleItems; ++i) {
         ColorFilter row = this.itemRows[i - first];
         // The shift binds more weakly than the minus, so the whole gap is halved: a 30 pixel row
         // and a 16 pixel font give 7.
         int textY = row.top + (row.bottom - graphics.getFont().getHeight() >> 1);
         FontRenderer.drawInfoText(graphics, ((ShopItem)this.items.elementAt(i)).name, row.left + 20, textY, 4, 16);
         FontRenderer.drawUiNumber(graphics, "" + ((ShopItem)this.items.elementAt(i)).count, row.left + row.right - 20, textY, 8, 16);
      }

      graphics.setClip(this.descBox.left, this.descBox.top, this.descBox.right, this.descBox.bottom);
      String[] lines = Util.wrapToWidth(graphics.getFont(), ((ShopItem)this.items.elementAt(this.itemCursor)).description, this.descBox.right);
      int textHeight = lines.length * graphics.getFont().getHeight();
      // The text scrolls up one pixel per frame; once descScroll reaches the text height it
      // restarts at minus the box height, so the text comes in again from the bottom, kept inside
      // descBox by the clip.
      if (this.descScroll < textHeight) {
         ++this.descScroll;
      } else {
         this.descScroll = -this.descBox.bottom;
      }

      for(int i = 0; i < lines.length; ++i) {
         graphics.drawString(lines[i], this.descBox.left, this.descBox.top - this.descScroll + graphics.getFont().getHeight() * i, 20);
      }

      graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
   }

   /**
    * Only page 0 shows its slots; every other page tab gets frame 13. Slots beyond the party and
    * fallen pets use frame 14, living ones frame 12, and the cursor slot is drawn 3 pixels higher.
    * Frame 18 or 19 at the end depends on whether the active pet is alive.
    */
   private void paintPartyScreen(Graphics graphics) {
      this.partyUi.getFrame(10).paint(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      graphics.setColor(158, 59, 31);
      graphics.fillRect(this.partyUi.getFrame(37).bounds().left + GameData.screenWidth / 2, this.partyUi.getFrame(37).bounds().top + GameData.screenHeight / 2, this.partyUi.getFrame(37).bounds().width, this.partyUi.getFrame(37).bounds().height);
      this.partyUi.getFrame(37).paint(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.game.petMenuState.petSprite.setAction(0, -1);
      this.game.petMenuState.petSprite.draw(graphics, centerOf(this.partySlots[0])[0], centerOf(this.partySlots[0])[1]);
      FontRenderer.drawGradeText(graphics, this.game.petMenuState.gradeText, centerOf(this.partySlots[1])[0], this.partySlots[1].top, 1, 16);

      for(int page = 0; page < 6; ++page) {
         if (this.party.length > page * 6 && page == 0) {
            this.partyUi.getFrame(11).paint(graphics, centerOf(this.partySlots[page + 2])[0], centerOf(this.partySlots[page + 2])[1]);

            for(int slot = 0; slot < 6; ++slot) {
               if (slot < this.party.length - page * 6) {
                  if (page * 6 + slot == this.slotCursor) {
                     if (this.party[page * 6 + slot].hp == 0) {
                        this.partyUi.getFrame(14).paint(graphics, centerOf(this.partyGrid[page][slot])[0], centerOf(this.partyGrid[page][slot])[1] - 3);
                        continue;
                     }

                     this.partyUi.getFrame(12).paint(graphics, centerOf(this.partyGrid[page][slot])[0], centerOf(this.partyGrid[page][slot])[1] - 3);
                     continue;
                  }

                  if (this.party[page * 6 + slot].hp != 0) {
                     this.partyUi.getFrame(12).paint(graphics, centerOf(this.partyGrid[page][slot])[0], centerOf(this.partyGrid[page][slot])[1]);
                     continue;
                  }
               }

               this.partyUi.getFrame(14).paint(graphics, centerOf(this.partyGrid[page][slot])[0], centerOf(this.partyGrid[page][slot])[1]);
            }
         } else {
            this.partyUi.getFrame(13).paint(graphics, centerOf(this.partySlots[page + 2])[0], centerOf(this.partySlots[page + 2])[1]);
         }
      }

      graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
      if (this.activePet.hp > 0) {
         this.uiSprite.getFrame(18).paint(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
         return;
      }

      this.uiSprite.getFrame(19).paint(graphics, GameData.screenWidth >> 1, GameData.screenHeight >> 1);
   }

   /**
    * Builds what update and paint draw from: the battle sprite sheet, hit-box layouts moved to the
    * screen centre, party screen boxes from petMenuState's sprite, the intro and death sprite, and
    * the item list. It also resets offsetStepIndex so the offset steps run from the start.
    */
   public final void load() {
      this.offsetStepIndex = 0;
      this.uiSprite = new SpriteSheet("/UI_zhandou");
      this.actionButtons = Frame.offsetBoxes(this.uiSprite.getFrame(7).getHitBoxRange(0, 3), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      Frame.offsetBoxes(this.uiSprite.getFrame(8).getHitBoxRange(0, 4), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.menuButtons = Frame.offsetBoxes(this.uiSprite.getFrame(10).getHitBoxRange(0, 4), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      // The party screen sprite belongs to petMenuState; release only drops this reference and
      // does not free it.
      this.partyUi = this.game.petMenuState.uiSprites;
      this.partyGrid = new ColorFilter[6][6];
      this.partySlots = Frame.offsetBoxes(this.partyUi.getFrame(10).getHitBoxRange(0, 7), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.partyGrid[0] = Frame.offsetBoxes(this.partyUi.getFrame(10).getHitBoxRange(8, 13), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.partyGrid[1] = Frame.offsetBoxes(this.partyUi.getFrame(10).getHitBoxRange(20, 25), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.partyGrid[2] = Frame.offsetBoxes(this.partyUi.getFrame(10).getHitBoxRange(32, 37), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.partyGrid[3] = Frame.offsetBoxes(this.partyUi.getFrame(10).getHitBoxRange(14, 19), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.partyGrid[4] = Frame.offsetBoxes(this.partyUi.getFrame(10).getHitBoxRange(26, 31), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.partyGrid[5] = Frame.offsetBoxes(this.partyUi.getFrame(10).getHitBoxRange(38, 43), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.deathAnim = new SpriteSheet("/TXsiwang");
      this.items = new Vector();

      // Only usable item kinds (below 3) that are in stock are offered in battle.
      for(int i = 0; i < GameData.shopItems.length; ++i) {
         if (GameData.shopItems[i].count > 0 && GameData.shopItems[i].kind < 3) {
            this.items.addElement(GameData.shopItems[i]);
         }
      }

      this.activePetBoxes = new ColorFilter[6];
      this.enemyPetBoxes = new ColorFilter[6];

      for(int i = 0; i < 6; ++i) {
         // Shifting interleaves the two sides: enemy boxes come from hit boxes 0, 2 up to 10 and
         // the pet's from 1, 3 up to 11.
         this.enemyPetBoxes[i] = Frame.offsetBox(this.uiSprite.getFrame(6).getHitBox(i << 1), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
         this.activePetBoxes[i] = Frame.offsetBox(this.uiSprite.getFrame(6).getHitBox((i << 1) + 1), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      }

      this.enemyPetPositions = Frame.offsetBoxes(this.uiSprite.getFrame(6).getHitBoxRange(12, 14), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.activePetPositions = Frame.offsetBoxes(this.uiSprite.getFrame(6).getHitBoxRange(15, 17), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.itemRows = Frame.offsetBoxes(this.uiSprite.getFrame(0).getHitBoxRange(0, 3), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      this.descBox = Frame.offsetBox(this.uiSprite.getFrame(0).getHitBox(4), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
      // The unary minus applies before the shift, so a 40 pixel box starts the text at -20, half a
      // box below its top edge.
      this.descScroll = -this.descBox.bottom >> 1;
      this.scrollBar = Frame.offsetBox(this.uiSprite.getFrame(0).getHitBox(5), GameData.screenWidth >> 1, GameData.screenHeight >> 1);
   }

   /**
    * Frees the sprites this screen made (uiSprite, deathAnim, attackAnim, the enemy pet) and
    * petMenuState's pet sprite, and drops the other references; the party pets belong to
    * MonsterData.activeUnits and are not released.
    */
   public final void release() {
      if (this.uiSprite != null) {
         this.uiSprite.release();
         this.uiSprite = null;
      }

      if (this.deathAnim != null) {
         this.deathAnim.release();
         this.deathAnim = null;
      }

      if (this.attackAnim != null) {
         this.attackAnim.release();
         this.attackAnim = null;
      }

      if (this.enemyPet != null) {
         this.enemyPet.release();
         this.enemyPet = null;
      }

      this.activePet = null;
      this.activePetBoxes = null;
      this.enemyPetBoxes = null;
      this.enemyPetPositions = null;
      this.activePetPositions = null;
      this.background = null;
      this.actionButtons = null;
      this.items = null;
      this.partyGrid = null;
      this.nameSlots = null;
      this.floatingTexts.removeAllElements();
      this.partySlots = null;
      this.partyGrid = null;
      if (this.game.petMenuState.petSprite != null) {
         this.game.petMenuState.petSprite.release();
         this.game.petMenuState.petSprite = null;
      }

      if (this.partyUi != null) {
         this.partyUi = null;
      }

   }

   /**
    * Battle state is neither saved nor restored; both methods have empty bodies.
    */
   public final void write(RecordStorage storage) {
   }

   public final void read(DataInputStream stream) {
   }
}
