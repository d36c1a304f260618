/*
 * Runs the overworld screen: each frame, update moves every actor in the layout's linked list and
 * lets at most one ready script event fire. It then scrolls the view to the hero and turns key
 * presses into steps, chest opening, menu changes and toggles. Paint draws the map, one nearby
 * actor's name, an optional rain, snow or fog overlay and the status bar. Mode 0 is the map; mode
 * 1 is a game-over screen that returns to the menu on confirm. The actors array must be built by
 * resetWorld before setMainHero, write, read, forEachActor or reset run.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏控制器，管理地图、角色、效果和游戏状态
 * 
 * 是游戏的核心控制类，实现Screen接口
 * 负责管理地图上的所有角色、特效和游戏状态
 * 协调各个子系统的工作，包括角色移动、事件触发、特效渲染等
 * 还负责游戏数据的保存和加载
 */
public final class Controller implements Screen {
  /** 游戏核心引用 */
  public SimpleGame game;
  
  /** 地图数据管理器 */
  public Layout layout;
  
  /** 当前主英雄索引 */
  private int mainIndex;
  
  /** 所有角色实例数组 */
  private Character[] actors;
  
  /** 寻路器 */
  public PathFinder pathFinder;
  
  /** 游戏模式：0-地图模式，1-其他模式 */
  public int mode;
  
  public static boolean testMode = false;
  
  /** 遇敌判定器 */
  private FacingHelper encounterHelper;
  
  /** 角色总数 */
  private int actorCount = 1;
  
  /** 是否显示任务提示 */
  public boolean showHint;
  
  // 特效相关变量
  /** 当前特效类型 */
  private int effectType;
  
  /** 特效密度 */
  private int effectDensity;
  
  /** 特效强度 */
  private int effectStrength;
  
  /** 特效粒子数量 */
  private int effectCount;
  
  /** 雨滴最短长度 */
  private int minDropLength;
  
  /** 雨滴长度的随机范围 */
  private int dropLengthRange;
  
  /** 雨丝倾斜度 */
  private int rainSlant;
  
  // 雨滴特效数据
  private int[] dropX;
  /**
   * Splash point of each rain drop, copied from the bottom end of a streak whenever that drop's
   * timer reaches zero.
   */
  private int[] dropY;
  /**
   * Per-drop splash countdown from 3 down to 0; it sets the splash ring size and whether the side
   * dashes are drawn.
   */
  private int[] dropTimers;
  
  // 雪花特效数据
  private boolean[] snowDriftLeft;
  /**
   * Flake positions in screen pixels; x stays wrapped into the screen width and y restarts at 0
   * after passing the bottom.
   */
  private int[] snowX;
  private int[] snowY;
  /**
   * Horizontal pixels per frame, applied leftward or rightward according to snowDriftLeft; each
   * value is effectStrength plus 0 or 1.
   */
  private int[] snowSpeedX;
  private int[] snowSpeedY;
  /**
   * Passed as both drawRect width and height, so a value of 0 or 1 gives a square 1 or 2 pixels
   * wide.
   */
  private int[] snowSizes;
  /**
   * Frame counter cycling through 0..18; each time it reaches 0 a spread-out subset of flakes gets
   * new drift and speed.
   */
  private int redriftTimer;
  
  // 雾效特效数据
  private Image fogTileImage;
  private Image fogImageA;
  private Image fogImageB;
  /**
   * Left and top edges of each fog bank; fogUsesImageA picks which of the two bank images it
   * draws.
   */
  private int[] fogX;
  private int[] fogY;
  private boolean[] fogUsesImageA;
  /**
   * Pixels per frame added to every fogX; a negative value moves banks leftward.
   */
  private int fogSpeed;
  
  /**
   * Frames left in the current snow gust; gustDir 0 pushes flakes down, 1 up, 2 left and 3 right.
   */
  private int gustTimer;
  private int gustDir;

  /**
   * Static, so shared by every Controller; it keeps the pet menu from loading again until release
   * clears it.
   */
  private static boolean petMenuLoaded = false;

  /**
   * Actors are not created here, so getMainHero returns null until resetWorld builds the array.
   */
  public Controller(SimpleGame game) {
    this.game = game;
    this.pathFinder = new PathFinder(this);
    this.layout = new Layout(this);
    this.encounterHelper = new FacingHelper(game);
    mode = 0;
  }

  /**
   * Returns null before resetWorld has run; otherwise returns actors[mainIndex] without a range
   * check.
   */
  public final Character getMainHero() {
    if (actors == null) {
      return null;
    }
    return actors[mainIndex];
  }

  /**
   * Makes the chosen actor a visible, free-moving leader with no target, then chains every other
   * actor in array order behind the previous one in mode 4. With three actors and index 1, actor 0
   * follows actor 1 and actor 2 follows actor 0.
   */
  public final void setMainHero(int index) {
    if (Settings.debug) {
      System.out.println(new StringBuffer().append("==================setMainHero ").append(index).toString());
    }
    mainIndex = index;
    Character leader = actors[index];
    leader.visible = true;
    leader.setMoveMode(0);
    leader.setTarget(null);
    for (int i = 0; i < actors.length; i++) {
      if (index != i) {
        if (Settings.debug) {
          System.out.println(new StringBuffer().append(actors[i].actorType).append(" follow ").append(leader.actorType).toString());
        }
        actors[i].setMoveMode(4);
        actors[i].setTarget(leader);
        // Moving the leader reference forward makes the next actor follow this one, giving a
        // single-file line rather than everyone following the hero.
        leader = actors[i];
      }
    }
    GameData.focusActorId = index;
  }

  public final void update() {
    switch (mode) {
      case 0:
        // Scroll is reset only when no scroll request is pending, so a queued scroll is not
        // cancelled.
        if (GameData.pendingScrollX == 0 && GameData.pendingScrollY == 0) {
          layout.resetScroll();
        }
        updateActors();
        if (GameData.scriptsIdle) {
          // Events are tried in list order only while the hero is stationary; the break stops
          // after the first that fires, so at most one event starts per frame.
          for (int i = 0; i < layout.events.size(); i++) {
            ScriptEvent scriptEvent = (ScriptEvent) layout.events.elementAt(i);
            if (getMainHero().isStationary() && scriptEvent.tryTrigger(this)) {
              break;
            }
          }
        }
        // The camera follows the hero only while the hero is active and no script is running.
        if (GameData.scriptsIdle && actors[mainIndex].active) {
          layout.scrollTo(actors[mainIndex].x, actors[mainIndex].y);
        }
        // Keys are read only when the hero has no step in progress and no queued path, so a new
        // move cannot start mid-step.
        if (GameData.scriptsIdle && actors[mainIndex].dx == 0 && actors[mainIndex].dy == 0 && !actors[mainIndex].hasPath()) {
          if (GameData.isUpPressed()) {
            actors[mainIndex].moveUp(layout, true);
            // Every directional key press rolls for a random encounter using the hero's direction
            // after the move call.
            encounterHelper.rollEncounter(actors[mainIndex].getDirection());
          } else if (GameData.isDownPressed()) {
            actors[mainIndex].moveDown(layout, true);
            encounterHelper.rollEncounter(actors[mainIndex].getDirection());
          } else if (GameData.isLeftPressed()) {
            actors[mainIndex].moveLeft(layout, true);
            encounterHelper.rollEncounter(actors[mainIndex].getDirection());
          } else if (GameData.isRightPressed()) {
            actors[mainIndex].moveRight(layout, true);
            encounterHelper.rollEncounter(actors[mainIndex].getDirection());
          } else if (GameData.isFirePressed()) {
            Character hero = actors[mainIndex];
            // Fire walks the layout's actor list for chests (actorType -2) that the hero faces or
            // stands on; only the first match opens.
            Character actor = layout.actors.head;
            while (actor != null) {
              if (actor.actorType == -2) {
                boolean facesChest = !actor.equals(hero) && (hero.isFacingCell(actor.cellX, actor.cellY) || actor.cellX == hero.cellX && actor.cellY == hero.cellY);
                if (facesChest) {
                  if (Settings.debug) {
                    System.out.println("towards box");
                  }
                  Chest chest = (Chest) actor;
                  chest.open();
                  break;
                }
              }
              actor = actor.next;
            }
          } else if (GameData.isLeftSoftPressed()) {
            game.setGameState(6, -1);
          } else if (GameData.pressedDigit() == 9) {
            if (PetMenuScreen.stealthUnlocked) {
              if (GameData.flagK) {
                GameData.toastQueue.addElement(new MessageDialog("关闭不遇敌！", true));
              } else {
                GameData.toastQueue.addElement(new MessageDialog("开启不遇敌！", true));
              }
              GameData.flagK = !GameData.flagK;
            }
          } else if (GameData.pressedDigit() == 0) {
            if (hasItemOfKind(5)) {
              game.setGameState(6, -1);
              game.petMenuState.state = 24;
              game.petMenuState.layoutChart();
              game.petMenuState.hintX = GameData.screenWidth;
            }
          } else if (GameData.pressedDigit() == 7 || GameData.pressedDigit() == 3) {
          } else if (GameData.isStarPressed()) {
            // The current task is toasted only when the hint is switched on; resetState then
            // clears input so the toggle does not repeat next frame.
            showHint = !showHint;
            if (showHint) {
              GameData.toastQueue.addElement(new MessageDialog(getCurrentTaskName(), -1, true));
            }
            GameData.resetState();
          } else if (GameData.isRightSoftPressed()) {
            if (PetMenuScreen.featureFlagA) {
              game.setGameState(6, -1);
              game.petMenuState.state = 25;
            }
            GameData.resetState();
          }
        }
        break;
      // Actors keep animating on the game-over screen; confirm clears queued scripts, resets the
      // game, turns weather off and returns to menu state 3.
      case 1:
        if (GameData.pendingScrollX == 0 && GameData.pendingScrollY == 0) {
          layout.resetScroll();
        }
        updateActors();
        if (GameData.isConfirmPressed()) {
          Placement.scripts.removeAllElements();
          game.reset();
          mode = 0;
          effectType = 0;
          game.menuState.state = 3;
          game.setGameState(1, 0);
        }
        // Input is cleared every frame in this mode, so only a fresh confirm press leaves the
        // screen.
        GameData.resetState();
        break;
    }
  }

  /**
   * Returns the text of the first task in state 1 with the name substitutions applied, or the
   * default text when no task is in that state.
   */
  private String getCurrentTaskName() {
    String result = "没任务！";
    for (int i = 0; i < GameData.tasks.length; i++) {
      if (GameData.tasks[i].state == 1) {
        result = replaceNames(GameData.tasks[i].text);
        break;
      }
    }
    return result;
  }

  /**
   * Applies a fixed list of name substitutions in order; each later check sees the text already
   * changed by the earlier ones.
   */
  private String replaceNames(String input) {
    String result = input;
    if (result.indexOf("沈浩轩") != -1) {
      result = replaceName(result, "沈浩轩", "玄天宗");
    }
    if (result.indexOf("沈皓轩") != -1) {
      result = replaceName(result, "沈皓轩", "玄天宗");
    }
    if (result.indexOf("沈天宗") != -1) {
      result = replaceName(result, "沈天宗", "玄天宗");
    }
    if (result.indexOf("沈公子") != -1) {
      result = replaceName(result, "沈公子", "玄公子");
    }
    if (result.indexOf("石燕") != -1) {
      result = replaceName(result, "石燕", "燕南天");
    }
    if (result.indexOf("绮芙") != -1) {
      result = replaceName(result, "绮芙", "卿漪");
    }
    if (result.indexOf("王生") != -1) {
      result = replaceName(result, "王生", "王安旭");
    }
    return result;
  }

  /**
   * Splits around the first occurrence, joins in newName, then recurses while oldName is still
   * present, one call per occurrence. oldName must be present on entry, since indexOf returning -1
   * would make substring throw; every caller checks first.
   */
  private String replaceName(String input, String oldName, String newName) {
    String before = null;
    String after = null;
    before = input.substring(0, input.indexOf(oldName));
    after = input.substring(input.indexOf(oldName) + oldName.length(), input.length());
    String replaced = new StringBuffer().append(before).append(newName).append(after).toString();
    if (replaced.indexOf(oldName) != -1) {
      replaced = replaceName(replaced, oldName, newName);
    }
    return replaced;
  }

  /**
   * Returns true as soon as any task has state 2 and kind 5.
   */
  private static boolean hasItemOfKind(int kind) {
    for (int i = 0; i < GameData.tasks.length; i++) {
      if (GameData.tasks[i].state == 2 && GameData.tasks[i].kind == 5) {
        return true;
      }
    }
    return false;
  }

  private void updateActors() {
    // Updates run from head to tail of the layout's list, so earlier actors move before later ones
    // within a frame.
    for (Character actor = layout.actors.head; actor != null; actor = actor.next) {
      actor.update(layout);
    }
  }

  public final void paint(Graphics g) {
    switch (mode) {
      case 0:
        layout.paint(g, 0, 0, true);
        // Skips the hero's own type and actors that are hidden or not near; the break ends the
        // loop at the first remaining actor, so at most one name banner is drawn and a name of "0"
        // shows none.
        for (Character actor = layout.actors.head; actor != null; actor = actor.next) {
          if (actor.actorType == getMainHero().actorType) {
            continue;
          }
          if (!actor.visible || !getMainHero().isNear(actor)) {
            continue;
          }
          if (!GameData.hideNames) {
            if (!actor.name.equals("0")) {
              // The box is centred with 5 pixels of padding on each side and fontHeight + 10 tall;
              // anchor 17 is TOP|HCENTER.
              Renderer.fillRoundedBox(g, (GameData.screenWidth - GameData.smallFont.stringWidth(actor.name) >> 1) - 5, GameData.fontHeight, GameData.smallFont.stringWidth(actor.name) + 10, GameData.fontHeight + 10, 8046847, 1148086);
              g.setColor(-1);
              Renderer.drawText(g, actor.name, GameData.screenWidth >> 1, GameData.fontHeight + 5, 17);
            }
          }
          break;
        }
        if (effectType > 0) {
          switch (effectType) {
            case 1:
              g.setColor(-1);
              // Streaks are random each frame; the top end shifts left by length * rainSlant / 10,
              // so length 20 with slant 2 starts 4 pixels left of the bottom end.
              for (int i = 0; i < effectCount; i++) {
                int baseX = Util.nonNegative() % GameData.screenWidth;
                int baseY = Util.nonNegative() % GameData.screenHeight;
                int dropLength = Util.nonNegative() % dropLengthRange + minDropLength;
                g.drawLine(baseX - dropLength * rainSlant / 10, baseY, baseX, baseY + dropLength);
                // At zero the streak's bottom end becomes the new splash point and the timer
                // restarts at 3, so each splash point moves every fourth frame.
                if (dropTimers[i] == 0) {
                  dropX[i] = baseX;
                  dropY[i] = baseY + dropLength;
                  dropTimers[i] = 3;
                } else {
                  dropTimers[i]--;
                }
              }
              for (int i = 0; i < effectCount; i++) {
                if (dropTimers[i] > 1) {
                  // The side dashes appear only for timers 3 and 2, drawn 3 + timer pixels either
                  // side of the splash.
                  g.drawLine(dropX[i] - 3 - dropTimers[i], dropY[i] - 3, dropX[i] - 3 - dropTimers[i], dropY[i] - 3);
                  g.drawLine(dropX[i] + 3 + dropTimers[i], dropY[i] - 3, dropX[i] + 3 + dropTimers[i], dropY[i] - 3);
                }
                // "3 - t << 1" parses as (3 - t) << 1. At t = 3 the ring is 10 by 6 at y + 3; at t
                // = 1 it is 4 by 2 at y + 5; at t = 0 it is 1 by 0.
                g.drawArc(dropX[i] - dropTimers[i], dropY[i] + (6 - dropTimers[i]), 10 - (3 - dropTimers[i]) * 3, 6 - (3 - dropTimers[i] << 1), 0, 360);
              }
              break;
            case 2:
              // During a gust every flake shifts 1 pixel per frame in gustDir; when no gust runs,
              // Util.chance(1, 100) may start a 120-frame gust in a random direction.
              if (gustTimer > 0) {
                gustTimer--;
                switch (gustDir) {
                  case 0:
                    for (int i = 0; i < snowY.length; i++) {
                      snowY[i]++;
                    }
                    break;
                  case 1:
                    for (int i = 0; i < snowY.length; i++) {
                      snowY[i]--;
                    }
                    break;
                  case 2:
                    for (int i = 0; i < snowX.length; i++) {
                      snowX[i]--;
                    }
                    break;
                  case 3:
                    for (int i = 0; i < snowX.length; i++) {
                      snowX[i]++;
                    }
                    break;
                }
              } else {
                gustTimer = Util.chance(1, 100) ? 120 : 0;
                if (gustTimer > 0) {
                  gustDir = Util.nonNegative() % 4;
                }
              }
              g.setColor(-1);
              for (int i = 0; i < snowX.length; i++) {
                g.drawRect(snowX[i], snowY[i], snowSizes[i], snowSizes[i]);
              }
              // (t + 20) % 19 equals (t + 1) % 19 for t in 0..18, so the reshuffle below runs once
              // every 19 frames.
              redriftTimer = (redriftTimer + 20) % 19;
              if (redriftTimer == 0) {
                // Start 0..9 and step 1..10; for example start 4 and step 3 refresh flakes 4, 7,
                // 10 and so on.
                int startIndex = Util.nonNegative() % 10;
                int step = Util.nonNegative() % 10 + 1;
                int index = startIndex;
                while (index < snowX.length) {
                  snowDriftLeft[index] = Util.nonNegative() % 2 == 0;
                  snowSpeedX[index] = Util.nonNegative() % 2 + effectStrength;
                  snowSpeedY[index] = 1 + Util.nonNegative() % 2;
                  index += step;
                }
              }
              for (int i = 0; i < snowX.length; i++) {
                snowY[i] += snowSpeedY[i];
                snowX[i] = snowDriftLeft[i] ? snowX[i] - snowSpeedX[i] : snowX[i] + snowSpeedX[i];
                // Adding the width before the modulo keeps x inside 0..width-1 after a leftward
                // drift of less than one screen width.
                snowX[i] = (snowX[i] + GameData.screenWidth) % GameData.screenWidth;
                // A flake past the bottom respawns at the top with a new random x, direction,
                // speeds and size.
                if (snowY[i] >= GameData.screenHeight) {
                  snowY[i] = 0;
                  snowX[i] = Util.nonNegative() % GameData.screenWidth;
                  snowDriftLeft[i] = Util.nonNegative() % 2 == 0;
                  snowSpeedX[i] = Util.nonNegative() % 2 + effectStrength;
                  snowSpeedY[i] = 1 + Util.nonNegative() % 2;
                  snowSizes[i] = Util.nonNegative() % 3 < 1 ? 1 : 0;
                }
              }
              break;
            case 3:
              // One extra tile per axis covers the partial tile at the right and bottom; width 240
              // with 64-pixel tiles gives 4 columns reaching 256.
              for (int i = 0; i < GameData.screenWidth / fogTileImage.getWidth() + 1; i++) {
                for (int j = 0; j < GameData.screenHeight / fogTileImage.getHeight() + 1; j++) {
                  g.drawImage(fogTileImage, i * fogTileImage.getWidth(), j * fogTileImage.getHeight(), 20);
                }
              }
              // Banks are drawn TOP|LEFT (anchor 20) before moving. One leaving the right edge
              // reappears just off the left at a random height; one wholly off the left reappears
              // at the right edge.
              for (int i = 0; i < effectCount; i++) {
                g.drawImage(fogUsesImageA[i] ? fogImageA : fogImageB, fogX[i], fogY[i], 20);
                fogX[i] += fogSpeed;
                if (fogX[i] > GameData.screenWidth) {
                  fogX[i] = -(fogUsesImageA[i] ? fogImageA.getWidth() : fogImageB.getWidth());
                  fogY[i] = Util.nextBelow(GameData.screenHeight);
                  continue;
                }
                if (fogX[i] + (fogUsesImageA[i] ? fogImageA.getWidth() : fogImageB.getWidth()) < 0) {
                  fogX[i] = GameData.screenWidth;
                  fogY[i] = Util.nextBelow(GameData.screenHeight);
                }
              }
              break;
          }
        }
        // Outlines each event rectangle in screen coordinates by subtracting the layout's view
        // offset.
        if (Settings.verbose) {
          for (int i = 0; i < layout.events.size(); i++) {
            ScriptEvent scriptEvent = (ScriptEvent) layout.events.elementAt(i);
            g.setColor(-16776961);
            g.drawRect(scriptEvent.rect.left - layout.viewX, scriptEvent.rect.top - layout.viewY, scriptEvent.rect.width, scriptEvent.rect.height);
          }
        }
        // The status bar shows only while scripts are idle: label at LEFT|BOTTOM (4|32), money
        // image at BOTTOM|RIGHT (40), first picture centred at the bottom (33), second picture
        // beside it when hasItemOfKind(5).
        if (GameData.scriptsIdle) {
          FontRenderer.drawMallTitle(g, "系统", 0, GameData.screenHeight, 4, 32);
          g.drawImage(GameMenuScreen.moneyImage, GameData.screenWidth, GameData.screenHeight, 40);
          g.drawImage(GameMenuScreen.picture1Image, GameData.screenWidth / 2 - GameMenuScreen.picture1Image.getWidth() / 2, GameData.screenHeight, 33);
          if (hasItemOfKind(5)) {
            g.drawImage(GameMenuScreen.picture2Image, GameData.screenWidth / 2 + GameMenuScreen.picture2Image.getWidth() / 2, GameData.screenHeight, 33);
          }
        }
        // The map name gets the same name substitutions and is anchored TOP|RIGHT (24).
        Renderer.drawOutlinedText(g, replaceNames(layout.mapName), GameData.screenWidth, 0, 24, 0, 16777215);
        break;
      case 1:
        g.setColor(0);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setFont(GameData.bigFont);
        // Anchor 65 is BASELINE|HCENTER for both game-over lines.
        Renderer.drawOutlinedText(g, "英雄请重新来过！", GameData.screenWidth / 2, GameData.screenHeight / 2, 65, -16777216, -65536);
        g.setFont(GameData.smallFont);
        Renderer.drawOutlinedText(g, "按5键退出", GameData.screenWidth / 2, GameData.screenHeight - 10, 65, -16777216, -65536);
        break;
    }
  }

  /**
   * The first switch frees the arrays of the effect currently running, then the new type is stored
   * and allocated. Counts are density*10 drops, density*64 flakes and density*2 fog banks, so
   * density 3 gives 30, 192 or 6. Type 0 allocates nothing, and paint draws no effect for it.
   */
  public final void setEffect(int type, int density, int strength) {
    switch (effectType) {
      case 1:
        dropX = null;
        dropY = null;
        dropTimers = null;
        break;
      case 2:
        snowX = null;
        snowY = null;
        snowSpeedX = null;
        snowSpeedY = null;
        snowSizes = null;
        break;
      case 3:
        fogX = null;
        fogY = null;
        fogUsesImageA = null;
        fogTileImage = null;
        fogImageA = null;
        fogImageB = null;
        break;
    }
    effectType = type;
    effectDensity = density;
    effectStrength = strength;
    switch (effectType) {
      case 1:
        effectCount = effectDensity * 10;
        minDropLength = 10;
        // Strength sets both lean and length range: 2 or -2 gives range 20, so streaks are 10..29
        // pixels, and the sign picks the lean.
        dropLengthRange = 30 - Math.abs(effectStrength) * 5;
        rainSlant = effectStrength;
        dropX = new int[effectCount];
        dropY = new int[effectCount];
        dropTimers = new int[effectCount];
        for (int i = 0; i < effectCount; i++) {
          // Timers start staggered at 0..2 so splashes do not all restart on the same frame.
          dropTimers[i] = Util.nonNegative() % 3;
        }
        break;
      case 2:
        effectCount = effectDensity << 6;
        snowX = new int[effectCount];
        snowY = new int[effectCount];
        snowDriftLeft = new boolean[effectCount];
        snowSpeedX = new int[effectCount];
        snowSpeedY = new int[effectCount];
        snowSizes = new int[effectCount];
        for (int i = 0; i < snowX.length; i++) {
          snowX[i] = Util.nonNegative() % GameData.screenWidth;
          snowY[i] = Util.nonNegative() % GameData.screenHeight;
          snowDriftLeft[i] = Util.random.nextInt() % 2 == 0;
          snowSpeedX[i] = Util.nonNegative() % 2 + effectStrength;
          snowSpeedY[i] = 1 + Util.nonNegative() % 2;
          snowSizes[i] = Util.nonNegative() % 3 < 1 ? 1 : 0;
        }
        break;
      case 3:
        // All three fog images load on each switch to fog and are released by the next setEffect
        // call.
        fogTileImage = Util.loadImage("/fog.png");
        fogImageA = Util.loadImage("/fog01.png");
        fogImageB = Util.loadImage("/fog02.png");
        effectCount = effectDensity << 1;
        fogSpeed = effectStrength;
        fogX = new int[effectCount];
        fogY = new int[effectCount];
        fogUsesImageA = new boolean[effectCount];
        for (int i = 0; i < effectCount; i++) {
          fogX[i] = Util.nextBelow(GameData.screenWidth);
          fogY[i] = Util.nextBelow(GameData.screenHeight);
          fogUsesImageA[i] = Util.coinFlip();
        }
        break;
    }
  }

  /**
   * Wipes the world first, then loads and registers the start script with the main hero placed,
   * and finally clears the active monster units.
   */
  public final void initDefaultStart() {
    if (Settings.debug) {
      System.out.println("MapManager.initDefaultStart()");
    }
    resetWorld();
    Placement.register(Placement.load(new StringBuffer().append("/").append(Settings.initScriptName).toString(), actors[mainIndex], true));
    MonsterData.activeUnits.removeAllElements();
  }

  /**
   * Zeroes shop counts, task states, variables and placements, then rebuilds the actor array with
   * actor 0 created and all actors hidden. setMainHero afterwards makes the leader visible again;
   * boxes are closed and the turn counter is reset.
   */
  public final void resetWorld() {
    for (int i = 0; i < GameData.shopItems.length; i++) {
      GameData.shopItems[i].count = 0;
    }
    for (int i = 0; i < GameData.tasks.length; i++) {
      GameData.tasks[i].state = 0;
    }
    GameData.variables.clear();
    Placement.initDefaults();
    actors = new Character[actorCount];
    actors[0] = new Character(0, null, pathFinder, layout);
    actors[0].visible = false;
    for (int i = 0; i < actors.length; i++) {
      actors[i].visible = false;
    }
    setMainHero(mainIndex);
    for (int i = 0; i < GameData.boxes.length; i++) {
      GameData.boxes[i].setOpened(false);
    }
    GameData.turn = 0;
  }

  public final void loadDefaultMap() {
    GameHelper.loadMapAt(game, Settings.defaultMap, 0, 0);
  }

  /**
   * Save order is mainIndex, one visibility flag per actor in array order, then the layout's own
   * data; read consumes exactly this order.
   */
  public final void write(RecordStorage out) {
    out.writeInt(mainIndex);
    for (int i = 0; i < actors.length; i++) {
      out.writeBoolean(actors[i].visible);
    }
    layout.write(out);
  }

  /**
   * No actor count is stored, so the actors array must already have the length it had when
   * written. setMainHero runs after the flags, so the leader ends visible whatever was saved and
   * the follow chain is rebuilt.
   */
  public final void read(DataInputStream input) throws IOException {
    mainIndex = input.readInt();
    for (int i = 0; i < actors.length; i++) {
      actors[i].visible = input.readBoolean();
    }
    setMainHero(mainIndex);
    layout.read(input);
  }

  /**
   * The first pass clears every next link, so by the time any actor is visited none still points
   * at a former neighbour; images reload before each visit.
   */
  public final void forEachActor(ActorVisitor visitor) {
    for (int i = 0; i < actors.length; i++) {
      actors[i].next = null;
    }
    for (int i = 0; i < actors.length; i++) {
      actors[i].reloadImages();
      visitor.visit(actors[i]);
    }
  }

  public final void setAllPositions(int x, int y) {
    for (int i = 0; i < actors.length; i++) {
      actors[i].setPosition(x, y);
    }
  }

  /**
   * Clearing the static flag makes the next load call reload the pet menu as well as the layout
   * images.
   */
  public final void release() {
    game.resetWipe();
    layout.dropImages();
    petMenuLoaded = false;
  }

  /**
   * The pet menu loads only once between releases, while layout images reload on every call.
   */
  public final void load() {
    if (!petMenuLoaded) {
      petMenuLoaded = true;
      game.petMenuState.load();
    }
    layout.reloadImages();
  }

  /**
   * Clears each actor's position history, when present, and its step offsets, leaving position and
   * visibility unchanged.
   */
  public final void reset() {
    for (int i = 0; i < actors.length; i++) {
      Character actor = actors[i];
      if (actor.historyX != null) {
        actor.historyX.removeAllElements();
        actor.historyY.removeAllElements();
      }
      actor.dy = 0;
      actor.dx = 0;
    }
  }
}
