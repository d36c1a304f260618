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
  
  /** 队伍管理器 */
  public PathFinder party;
  
  /** 游戏模式：0-地图模式，1-其他模式 */
  public int mode;
  
  public static boolean testMode = false;
  
  /** 角色朝向辅助器 */
  private FacingHelper facingHelper;
  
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
  
  /** 特效参数2 */
  private int effectParam2;
  
  /** 特效速度 */
  private int effectSpeed;
  
  /** 特效散布范围 */
  private int effectSpread;
  
  // 雨滴特效数据
  private int[] dropX;
  private int[] dropY;
  private int[] dropTimers;
  
  // 雪花特效数据
  private boolean[] flipFlags;
  private int[] snowX;
  private int[] snowY;
  private int[] snowSpeedX;
  private int[] snowSpeedY;
  private int[] snowSizes;
  private int waveTimer;
  
  // 雾效特效数据
  private Image tileImage;
  private Image fogImageA;
  private Image fogImageB;
  private int[] fogX;
  private int[] fogY;
  private boolean[] fogFlip;
  private int fogSpeed;
  
  private int gustTimer;
  private int gustDir;

  private static boolean started = false;

  public Controller(SimpleGame game) {
    int[] offsets = {100, 103, 106, 109, 112, 114, 116};
    this.game = game;
    this.party = new PathFinder(this);
    this.layout = new Layout(this);
    this.facingHelper = new FacingHelper(game);
    mode = 0;
  }

  public final Character getMainHero() {
    if (actors == null) {
      return null;
    }
    return actors[mainIndex];
  }

  public final void setMainHero(int index) {
    if (Settings.debug) {
      System.out.println(new StringBuffer().append("==================setMainHero ").append(index).toString());
    }
    mainIndex = index;
    Character hero = actors[index];
    hero.visible = true;
    hero.setMoveMode(0);
    hero.setTarget(null);
    for (int i = 0; i < actors.length; i++) {
      if (index != i) {
        if (Settings.debug) {
          System.out.println(new StringBuffer().append(actors[i].layer).append(" follow ").append(hero.layer).toString());
        }
        actors[i].setMoveMode(4);
        actors[i].setTarget(hero);
        hero = actors[i];
      }
    }
    GameData.mapX = index;
  }

  public final void update() {
    switch (mode) {
      case 0:
        if (GameData.mapY == 0 && GameData.mapWidth == 0) {
          layout.resetScroll();
        }
        updateActors();
        if (GameData.flagG) {
          for (int i = 0; i < layout.events.size(); i++) {
            ScriptEvent scriptEvent = (ScriptEvent) layout.events.elementAt(i);
            boolean triggered;
            if (getMainHero().isStationary() && (triggered = scriptEvent.tryTrigger(this))) {
              break;
            }
          }
        }
        if (GameData.flagG && actors[mainIndex].active) {
          layout.scrollTo(actors[mainIndex].x, actors[mainIndex].y);
        }
        if (GameData.flagG && actors[mainIndex].dx == 0 && actors[mainIndex].dy == 0 && !actors[mainIndex].hasPath()) {
          if (GameData.isUpPressed()) {
            actors[mainIndex].moveUp(layout, true);
            facingHelper.setFacing(actors[mainIndex].getDirection());
          } else if (GameData.isDownPressed()) {
            actors[mainIndex].moveDown(layout, true);
            facingHelper.setFacing(actors[mainIndex].getDirection());
          } else if (GameData.isLeftPressed()) {
            actors[mainIndex].moveLeft(layout, true);
            facingHelper.setFacing(actors[mainIndex].getDirection());
          } else if (GameData.isRightPressed()) {
            actors[mainIndex].moveRight(layout, true);
            facingHelper.setFacing(actors[mainIndex].getDirection());
          } else if (GameData.isFirePressed()) {
            Character mainHero = actors[mainIndex];
            Layout layoutRef = layout;
            Character hero = mainHero;
            Character actor = layoutRef.actors.head;
            while (actor != null) {
              if (actor.layer == -2) {
                Character otherActor = actor;
                Character target = hero;
                boolean isBox = !otherActor.equals(target) && (target.isFacingCell(otherActor.cellX, otherActor.cellY) || otherActor.cellX == target.cellX && otherActor.cellY == target.cellY);
                if (isBox) {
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
          } else if (GameData.stateToIndex() == 9) {
            if (PetMenuScreen.stealthUnlocked) {
              if (GameData.flagK) {
                GameData.pending.addElement(new MessageDialog("关闭不遇敌！", true));
              } else {
                GameData.pending.addElement(new MessageDialog("开启不遇敌！", true));
              }
              GameData.flagK = !GameData.flagK;
            }
          } else if (GameData.stateToIndex() == 0) {
            if (hasItemOfKind(5)) {
              game.setGameState(6, -1);
              game.dialogState.state = 24;
              game.dialogState.layoutSummonMap();
              game.dialogState.hintX = GameData.screenWidth;
            }
          } else if (GameData.stateToIndex() == 7 || GameData.stateToIndex() == 3) {
          } else if (GameData.isStarPressed()) {
            showHint = !showHint;
            if (showHint) {
              GameData.pending.addElement(new MessageDialog(getCurrentTaskName(), -1, true));
            }
            GameData.resetState();
          } else if (GameData.isRightSoftPressed()) {
            if (PetMenuScreen.featureFlagA) {
              game.setGameState(6, -1);
              game.dialogState.state = 25;
            }
            GameData.resetState();
          }
        }
        break;
      case 1:
        if (GameData.mapY == 0 && GameData.mapWidth == 0) {
          layout.resetScroll();
        }
        updateActors();
        if (GameData.isConfirmPressed()) {
          Placement.scripts.removeAllElements();
          game.reset();
          mode = 0;
          effectType = 0;
          game.loadingState.state = 3;
          game.setGameState(1, 0);
        }
        GameData.resetState();
        break;
    }
  }

  private String getCurrentTaskName() {
    String result = "没任务！";
    for (int i = 0; i < GameData.items.length; i++) {
      if (GameData.items[i].state == 1) {
        result = replaceNames(GameData.items[i].text);
        break;
      }
    }
    return result;
  }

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

  private String replaceName(String input, String oldName, String newName) {
    String before = null;
    String after = null;
    String replacedBefore = null;
    before = input.substring(0, input.indexOf(oldName));
    after = input.substring(input.indexOf(oldName) + oldName.length(), input.length());
    String replaced = new StringBuffer().append(before).append(newName).append(after).toString();
    if (replaced.indexOf(oldName) != -1) {
      replaced = replaceName(replaced, oldName, newName);
    }
    return replaced;
  }

  private static boolean hasItemOfKind(int kind) {
    for (int i = 0; i < GameData.items.length; i++) {
      if (GameData.items[i].state == 2 && GameData.items[i].kind == 5) {
        return true;
      }
    }
    return false;
  }

  private void updateActors() {
    for (Character actor = layout.actors.head; actor != null; actor = actor.next) {
      actor.update(layout);
    }
  }

  public final void paint(Graphics g) {
    switch (mode) {
      case 0:
        layout.paint(g, 0, 0, true);
        for (Character actor = layout.actors.head; actor != null; actor = actor.next) {
          if (actor.layer == getMainHero().layer) {
            continue;
          }
          if (!((Sprite) actor).visible || !getMainHero().isNear(actor)) {
            continue;
          }
          if (!GameData.flagI) {
            Character actorRef = actor;
            Graphics graphics = g;
            Character target = actorRef;
            if (!target.name.equals("0")) {
              Renderer.fillRoundedBox(graphics, (GameData.screenWidth - GameData.smallFont.stringWidth(target.name) >> 1) - 5, GameData.fontHeight, GameData.smallFont.stringWidth(target.name) + 10, GameData.fontHeight + 10, 8046847, 1148086);
              graphics.setColor(-1);
              Renderer.drawText(graphics, target.name, GameData.screenWidth >> 1, GameData.fontHeight + 5, 17);
            }
          }
          break;
        }
        if (effectType > 0) {
          Graphics g2 = g;
          Controller effectController = this;
          switch (effectType) {
            case 1:
              g2.setColor(-1);
              for (int i = 0; i < effectCount; i++) {
                int baseX = Util.nonNegative() % GameData.screenWidth;
                int baseY = Util.nonNegative() % GameData.screenHeight;
                int dropOffset = Util.nonNegative() % effectSpeed + effectParam2;
                g2.drawLine(baseX - dropOffset * effectSpread / 10, baseY, baseX, baseY + dropOffset);
                if (dropTimers[i] == 0) {
                  dropX[i] = baseX;
                  dropY[i] = baseY + dropOffset;
                  dropTimers[i] = 3;
                } else {
                  dropTimers[i]--;
                }
              }
              for (int i = 0; i < effectCount; i++) {
                if (dropTimers[i] > 1) {
                  g2.drawLine(dropX[i] - 3 - dropTimers[i], dropY[i] - 3, dropX[i] - 3 - dropTimers[i], dropY[i] - 3);
                  g2.drawLine(dropX[i] + 3 + dropTimers[i], dropY[i] - 3, dropX[i] + 3 + dropTimers[i], dropY[i] - 3);
                }
                g2.drawArc(dropX[i] - dropTimers[i], dropY[i] + (6 - dropTimers[i]), 10 - (3 - dropTimers[i]) * 3, 6 - (3 - dropTimers[i] << 1), 0, 360);
              }
              break;
            case 2:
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
              g2.setColor(-1);
              for (int i = 0; i < snowX.length; i++) {
                g2.drawRect(snowX[i], snowY[i], snowSizes[i], snowSizes[i]);
              }
              waveTimer = (waveTimer + 20) % 19;
              if (waveTimer == 0) {
                int startIndex = Util.nonNegative() % 10;
                int step = Util.nonNegative() % 10 + 1;
                int index = startIndex;
                while (index < snowX.length) {
                  flipFlags[index] = Util.nonNegative() % 2 == 0;
                  snowSpeedX[index] = Util.nonNegative() % 2 + effectStrength;
                  snowSpeedY[index] = 1 + Util.nonNegative() % 2;
                  index += step;
                }
              }
              for (int i = 0; i < snowX.length; i++) {
                snowY[i] += snowSpeedY[i];
                snowX[i] = flipFlags[i] ? snowX[i] - snowSpeedX[i] : snowX[i] + snowSpeedX[i];
                snowX[i] = (snowX[i] + GameData.screenWidth) % GameData.screenWidth;
                if (snowY[i] >= GameData.screenHeight) {
                  snowY[i] = 0;
                  snowX[i] = Util.nonNegative() % GameData.screenWidth;
                  flipFlags[i] = Util.nonNegative() % 2 == 0;
                  snowSpeedX[i] = Util.nonNegative() % 2 + effectStrength;
                  snowSpeedY[i] = 1 + Util.nonNegative() % 2;
                  snowSizes[i] = Util.nonNegative() % 3 < 1 ? 1 : 0;
                }
              }
              break;
            case 3:
              for (int i = 0; i < GameData.screenWidth / effectController.tileImage.getWidth() + 1; i++) {
                for (int j = 0; j < GameData.screenHeight / effectController.tileImage.getHeight() + 1; j++) {
                  g2.drawImage(effectController.tileImage, i * effectController.tileImage.getWidth(), j * effectController.tileImage.getHeight(), 20);
                }
              }
              for (int i = 0; i < effectCount; i++) {
                g2.drawImage(effectController.fogFlip[i] ? effectController.fogImageA : effectController.fogImageB, effectController.fogX[i], effectController.fogY[i], 20);
                effectController.fogX[i] += effectController.fogSpeed;
                if (effectController.fogX[i] > GameData.screenWidth) {
                  effectController.fogX[i] = -(effectController.fogFlip[i] ? effectController.fogImageA.getWidth() : effectController.fogImageB.getWidth());
                  effectController.fogY[i] = Util.nextBelow(GameData.screenHeight);
                  continue;
                }
                if (effectController.fogX[i] + (effectController.fogFlip[i] ? effectController.fogImageA.getWidth() : effectController.fogImageB.getWidth()) < 0) {
                  effectController.fogX[i] = GameData.screenWidth;
                  effectController.fogY[i] = Util.nextBelow(GameData.screenHeight);
                }
              }
              break;
          }
        }
        if (Settings.verbose) {
          for (int i = 0; i < layout.events.size(); i++) {
            ScriptEvent scriptEvent = (ScriptEvent) layout.events.elementAt(i);
            int offsetX = layout.viewX;
            int offsetY = layout.viewY;
            Graphics debugGraphics = g;
            ScriptEvent script = scriptEvent;
            debugGraphics.setColor(-16776961);
            debugGraphics.drawRect(script.rect.left - offsetX, script.rect.top - offsetY, script.rect.width, script.rect.height);
          }
        }
        if (GameData.flagG) {
          FontRenderer.drawMallTitle(g, "系统", 0, GameData.screenHeight, 4, 32);
          g.drawImage(GameMenuScreen.moneyImage, GameData.screenWidth, GameData.screenHeight, 40);
          g.drawImage(GameMenuScreen.picture1Image, GameData.screenWidth / 2 - GameMenuScreen.picture1Image.getWidth() / 2, GameData.screenHeight, 33);
          if (hasItemOfKind(5)) {
            g.drawImage(GameMenuScreen.picture2Image, GameData.screenWidth / 2 + GameMenuScreen.picture2Image.getWidth() / 2, GameData.screenHeight, 33);
          }
        }
        Renderer.drawOutlinedText(g, replaceNames(layout.mapName), GameData.screenWidth, 0, 24, 0, 16777215);
        break;
      case 1:
        g.setColor(0);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setFont(GameData.bigFont);
        Renderer.drawOutlinedText(g, "英雄请重新来过！", GameData.screenWidth / 2, GameData.screenHeight / 2, 65, -16777216, -65536);
        g.setFont(GameData.smallFont);
        Renderer.drawOutlinedText(g, "按5键退出", GameData.screenWidth / 2, GameData.screenHeight - 10, 65, -16777216, -65536);
        break;
    }
  }

  public final void setEffect(int type, int density, int strength) {
    Controller controller = this;
    switch (effectType) {
      case 1:
        controller.dropX = null;
        controller.dropY = null;
        controller.dropTimers = null;
        break;
      case 2:
        controller.snowX = null;
        controller.snowY = null;
        controller.snowSpeedX = null;
        controller.snowSpeedY = null;
        controller.snowSizes = null;
        break;
      case 3:
        controller.fogX = null;
        controller.fogY = null;
        controller.fogFlip = null;
        controller.tileImage = null;
        controller.fogImageA = null;
        controller.fogImageB = null;
        break;
    }
    effectType = type;
    effectDensity = density;
    effectStrength = strength;
    switch (effectType) {
      case 1:
        effectCount = controller.effectDensity * 10;
        controller.effectParam2 = 10;
        controller.effectSpeed = 30 - Math.abs(controller.effectStrength) * 5;
        controller.effectSpread = controller.effectStrength;
        controller.dropX = new int[controller.effectCount];
        controller.dropY = new int[controller.effectCount];
        controller.dropTimers = new int[controller.effectCount];
        for (int i = 0; i < controller.effectCount; i++) {
          controller.dropTimers[i] = Util.nonNegative() % 3;
        }
        break;
      case 2:
        effectCount = controller.effectDensity << 6;
        controller.snowX = new int[controller.effectCount];
        controller.snowY = new int[controller.effectCount];
        controller.flipFlags = new boolean[controller.effectCount];
        controller.snowSpeedX = new int[controller.effectCount];
        controller.snowSpeedY = new int[controller.effectCount];
        controller.snowSizes = new int[controller.effectCount];
        for (int i = 0; i < controller.snowX.length; i++) {
          controller.snowX[i] = Util.nonNegative() % GameData.screenWidth;
          controller.snowY[i] = Util.nonNegative() % GameData.screenHeight;
          controller.flipFlags[i] = Util.random.nextInt() % 2 == 0;
          controller.snowSpeedX[i] = Util.nonNegative() % 2 + controller.effectStrength;
          controller.snowSpeedY[i] = 1 + Util.nonNegative() % 2;
          controller.snowSizes[i] = Util.nonNegative() % 3 < 1 ? 1 : 0;
        }
        break;
      case 3:
        tileImage = Util.loadImage("/fog.png");
        controller.fogImageA = Util.loadImage("/fog01.png");
        controller.fogImageB = Util.loadImage("/fog02.png");
        controller.effectCount = controller.effectDensity << 1;
        controller.fogSpeed = controller.effectStrength;
        controller.fogX = new int[controller.effectCount];
        controller.fogY = new int[controller.effectCount];
        controller.fogFlip = new boolean[controller.effectCount];
        for (int i = 0; i < controller.effectCount; i++) {
          controller.fogX[i] = Util.nextBelow(GameData.screenWidth);
          controller.fogY[i] = Util.nextBelow(GameData.screenHeight);
          controller.fogFlip[i] = Util.coinFlip();
        }
        break;
    }
  }

  public final void initDefaultStart() {
    if (Settings.debug) {
      System.out.println("MapManager.initDefaultStart()");
    }
    resetWorld();
    Scope scope;
    Placement.register(scope = Placement.load(new StringBuffer().append("/").append(Settings.initScriptName).toString(), actors[mainIndex], true));
    MonsterData.activeUnits.removeAllElements();
  }

  public final void resetWorld() {
    for (int i = 0; i < GameData.stages.length; i++) {
      GameData.stages[i].position = 0;
    }
    for (int i = 0; i < GameData.items.length; i++) {
      GameData.items[i].state = 0;
    }
    Controller controller = this;
    GameData.cache.clear();
    Placement.initDefaults();
    controller.actors = new Character[controller.actorCount];
    controller.actors[0] = new Character(0, null, controller.party, controller.layout);
    controller.actors[0].visible = false;
    for (int i = 0; i < controller.actors.length; i++) {
      controller.actors[i].visible = false;
    }
    controller.setMainHero(controller.mainIndex);
    for (int i = 0; i < GameData.boxes.length; i++) {
      GameData.boxes[i].setOpened(false);
    }
    GameData.turn = 0;
  }

  public final void loadDefaultMap() {
    GameHelper.loadMapAt(game, Settings.defaultMap, 0, 0);
  }

  public final void handleEvent(RecordStorage out) {
    out.writeInt(mainIndex);
    for (int i = 0; i < actors.length; i++) {
      out.writeBoolean(actors[i].visible);
    }
    layout.write(out);
  }

  public final void read(DataInputStream input) throws IOException {
    mainIndex = input.readInt();
    for (int i = 0; i < actors.length; i++) {
      actors[i].visible = input.readBoolean();
    }
    setMainHero(mainIndex);
    layout.read(input);
  }

  public final void forEachActor(ActorVisitor visitor) {
    for (int i = 0; i < actors.length; i++) {
      actors[i].next = null;
    }
    for (int i = 0; i < actors.length; i++) {
      actors[i].release();
      visitor.visit(actors[i]);
    }
  }

  public final void setAllPositions(int x, int y) {
    for (int i2 = 0; i2 < actors.length; i2++) {
      actors[i2].setPosition(x, y);
    }
  }

  public final void release() {
    game.resetWipe();
    layout.update();
    started = false;
  }

  public final void load() {
    if (!started) {
      started = true;
      game.dialogState.load();
    }
    layout.release();
  }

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
