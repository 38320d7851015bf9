/*
 * Runs a tree of scripted game events. read() decodes one command from its leading type byte,
 * reads nested child lists recursively and links each node to its parent, while the static
 * factories build the same nodes in code. A caller advances a command by calling update() once per
 * frame until isDone() returns true. Some types finish in one frame; others keep their progress
 * across frames in step, childIndex and frameCount. Group types run their children one at a time
 * through checkChildrenStep, and type 17 ticks all of its children together. Bubbles, alerts,
 * menus and the shop are pushed onto the current scene with this command attached, and they finish
 * only in onCallback.
 */
package main;

import app.battle.BattleScreen;
import app.battle.GameMenuScreen;
import app.battle.LevelScreen;
import app.battle.MainMenuStage;
import app.skill.Effect;

import anim.AnimCursor;
import anim.AnimSet;

import io.ResourceBundle;

import sprite.GameData;
import sprite.Hero;
import sprite.Monster;
import sprite.Sprite;

import ui.ConsumablePanel;
import ui.Dialog;
import ui.NullAction;
import ui.PanelItem;
import ui.TabbedPanel;
import ui.UiComponent;
import ui.UpgradeShop;

import util.Dice;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Each instance is one node. The short and byte fields are overloaded, and their meaning for each
 * type is set by read() and the factories.
 */
public final class ScriptCommand {
    /**
     * Selects the branch taken in update(), read() and onCallback, and is fixed at construction.
     * Types with no case in update(), such as 3 and 25, do nothing there and stay unfinished
     * unless finish() is called.
     */
    private int type = -1;// 类型
    /**
     * The sprite the command acts on. Factories preset it for types 10, 15, 16, 29 and 41, read()
     * presets it for type 16 mode 1, and other types look it up by id on their first frame.
     */
    private Sprite target = null;
    /**
     * Reused by type: the camera target pixel for 7, the mirror flag (1) for 10, range X for 14,
     * the threshold for 16, and the stored branch result (1 or 0) for 43.
     */
    private int posX = -1;
    /**
     * Holds the camera target pixel for type 7 and range Y for type 14.
     */
    private int posY = -1;
    public short spriteIndex = -1;// 精灵索引
    public short param = -1;// 参数
    public short secondParam = -1;// 参数2
    /**
     * Only type 31 fills this, and the whole command is handed to the battle screen.
     */
    public short extra = -1;
    public byte mode = -1;// 模式
    public byte flag = -1;
    /**
     * Starts at -2 rather than -1; read() overwrites it for the types that use it.
     */
    public byte option = -2;// 选项
    /**
     * Number of frames a type-5 move lasts, computed on its first frame.
     */
    private int frameCount = 0;// 持续时间
    /**
     * Per-type phase counter. Most types bump it on their first frame so their setup runs only
     * once.
     */
    private int step = 0;// 步骤
    public ScriptCommand[] children = null;// 子命令
    /**
     * Index of the child checkChildrenStep is running. It only grows, so a group passes through
     * its children once.
     */
    private int childIndex = 0;// 子命令步骤
    private String text = null;
    private String name = null;
    /**
     * Only the value 1 counts as done in isDone(). The field starts at 2, and after completion
     * update() returns at once.
     */
    private int finished = 2;
    /**
     * Set by read(), createChildrenCommand and createEndParentCommand. Type 28 walks two levels up
     * through it.
     */
    private ScriptCommand parent = null;
    /**
     * Static list filled when a type-40 command is read, and consumed then cleared when a type-40
     * command opens its shop. If several such commands are read, the last read supplies the list.
     */
    private static int[] stageIds = null;
    /**
     * Effect and participants for type 41; all are cleared after the effect is applied once.
     */
    private Effect effect = null;
    private Hero chosen = null;
    private Hero[] group = null;

    /**
     * Private, so instances come only from read() and the static factories; every field not set
     * there keeps its default.
     */
    private ScriptCommand(int type) {
        this.type = type;
    }

    /**
     * Builds a type-5 step move. speed is the per-frame step passed to moveInDirection and tiles
     * is the distance, so update() runs (tiles*16)/speed frames; for example, 2 tiles at speed 4
     * gives 32/4 = 8 frames. direction drives the movement and facing is applied before and after
     * it.
     */
    public static ScriptCommand createSpriteCommand(short actorId, byte direction, short tiles, byte facing, short speed) {
        ScriptCommand cmd = new ScriptCommand(5);
        cmd.spriteIndex = actorId;
        cmd.param = speed;
        cmd.secondParam = tiles;
        cmd.mode = direction;
        cmd.flag = facing;
        return cmd;
    }

    /**
     * Builds a type-29 glide of a preset sprite toward (x, y), compared directly with
     * getPosX/getPosY. Each axis is moved with Dice.approach using speed as the step, and hideMode
     * 1 hides the sprite and removes it from the scene on arrival.
     */
    public static ScriptCommand createActorMoveCommand(int x, int y, Sprite target, int speed, int hideMode) {
        ScriptCommand cmd = new ScriptCommand(29);
        cmd.spriteIndex = (short) speed;
        cmd.param = (short) x;
        cmd.secondParam = (short) y;
        cmd.target = target;
        cmd.mode = (byte) hideMode;
        return cmd;
    }

    /**
     * Advances the command by one frame. A command that is already finished returns immediately,
     * so further calls have no effect.
     */
    public final void update() {
        if (this.finished == 1) {
            return;
        }
        switch (this.type) {
            case 1:// 气泡
                if (this.step == 0) {
                    // The portrait set name is head_r plus mode, and option picks the animation
                    // inside that set.
                    String groupName = "head_r" + this.mode;
                    AnimSet anim = GameData.findPortrait(groupName);
                    // Portraits are cached. On a miss the code falls back to the general animation
                    // lookup and registers the result, so later bubbles find it directly.
                    if (anim == null) {
                        anim = GameData.findAnimation(groupName, null);
                        if (anim != null) {
                            GameData.addPortrait(anim);
                        }
                    }
                    AnimCursor icon = null;
                    if (anim != null) {
                        icon = anim.getAnimation(this.option);
                    }
                    // The bubble is given this command, and completion comes later through
                    // onCallback case 1, not from this branch.
                    Dialog chatDialog = Dialog.createBubble(this.text, this, this.name, icon, this.flag);
                    // The cast requires the current scene to be a GameMenuScreen; any other scene
                    // throws ClassCastException.
                    chatDialog.setListener((GameMenuScreen) GameCanvas.instance.currentScene);
                    GameCanvas.instance.currentScene.pushJob(chatDialog);
                    // Moving step past 0 ensures the bubble is pushed only once while the command
                    // waits.
                    this.step++;
                }
                return;
            case 2:// 选择菜单
                runDialog();
                return;
            case 4:
            case 18:
            case 19:
            case 20:// 顺序事件组
                // Types 4, 18, 19 and 20 all run their children in order, one child at a time.
                if (this.checkChildrenStep()) {
                    this.finished = 1;
                }
                return;
            case 5:// 精灵移动
                if (this.step == 0) {
                    this.target = GameData.tileMap.findActor(this.spriteIndex);
                    if (this.target == null) {
                        this.finished = 1;
                        // break leaves the switch, so this frame ends with the command finished
                        // and no move made.
                        break;
                    }
                    // Pixel distance (tiles*16) divided by the per-frame step, so param must be
                    // non-zero. For example, 3 tiles at step 4 gives 48/4 = 12 frames.
                    this.frameCount = (this.secondParam << 4) / this.param;
                    this.target.setDirection(this.flag, true, false);
                    this.target.setDirectionValue(this.flag);
                    // idle is held at 0 while the move runs and set back to 1 on the last frame.
                    this.target.idle = 0;
                }
                // This also runs on the first frame, so a move of N frames calls moveInDirection N
                // times. A frameCount of 0 still moves once before the check below ends it.
                this.target.moveInDirection(this.mode, this.param);
                ++this.step;
                if (this.step >= this.frameCount) {
                    this.target.idle = 1;
                    this.finished = 1;
                    this.target.setDirection(this.flag, false, false);
                }
                return;
            case 6:// 精灵朝向
                // For type 6, mode holds the actor id and flag the direction. A missing actor is
                // ignored, and the command still ends in one frame.
                this.target = GameData.tileMap.findActor((short) this.mode);
                if (this.target != null) {
                    this.target.setDirection(this.flag, false, false);
                    this.target.setDirectionValue(this.flag);
                }
                this.finished = 1;
                return;
            case 7:// 移动场景
                if (this.step == 0) {
                    // A low nibble of 2 in mode centres the camera on the actor whose id is in
                    // param; otherwise posX/posY arrive as tile coordinates.
                    if ((this.mode & 15) == 2) {
                        UiComponent focus;
                        if ((focus = GameData.tileMap.findActor(this.param)) != null) {
                            // Subtracting half the screen size turns the actor's position into the
                            // top-left camera corner that puts the actor mid-screen.
                            this.posX = focus.getPosX() + 8 - GameCanvas.halfWidth;
                            this.posY = focus.getPosY() - 8 - GameCanvas.halfHeight;
                        } else {
                            // A missing actor makes the current camera position the target.
                            this.posX = GameData.tileMap.cameraX;
                            this.posY = GameData.tileMap.cameraY;
                        }
                    } else {
                        // Converts a tile to a pixel position: tile*16 + 8 is the tile centre, so
                        // tile 10 gives 168 before half the screen is subtracted.
                        this.posX = (this.posX << 4) + 8 - GameCanvas.halfWidth;
                        this.posY = (this.posY << 4) + 8 - GameCanvas.halfHeight;
                    }
                    GameData.cameraMode = 2;
                    // Clamps the target so the view stays inside the map. A negative value becomes
                    // 0; for example, with a 640-pixel map, a 240-pixel screen and a target of
                    // 500, the right edge gives 640 - 240 = 400.
                    if (this.posX < 0) {
                        this.posX = 0;
                    } else if (this.posX + GameCanvas.screenWidth > GameData.tileMap.getPixelWidth()) {
                        this.posX = GameData.tileMap.getPixelWidth() - GameCanvas.screenWidth;
                    }
                    if (this.posY < 0) {
                        this.posY = 0;
                    } else if (this.posY + GameCanvas.screenHeight > GameData.tileMap.getPixelHeight()) {
                        this.posY = GameData.tileMap.getPixelHeight() - GameCanvas.screenHeight;
                    }
                    ++this.step;
                }
                // The high nibble picks how the camera reaches the target: 1 scrolls, 2 calls
                // moveTowards with spriteIndex, 3 jumps at once. Any other value leaves the camera
                // alone, so the command ends only if the camera is already on target.
                switch ((this.mode >> 4) & 15) {
                    case 1:
                        GameData.tileMap.scroll(this.posX, this.posY);
                        break;
                    case 2:
                        GameData.tileMap.moveTowards(this.posX, this.posY, this.spriteIndex);
                        break;
                    case 3:
                        GameData.tileMap.cameraX = this.posX;
                        GameData.tileMap.cameraY = this.posY;
                        break;
                }
                // Completion requires an exact match on both axes.
                if (GameData.tileMap.cameraY == this.posY && GameData.tileMap.cameraX == this.posX) {
                    this.finished = 1;
                }
                return;
            case 8:
                Sprite actorStart;
                // mode is the actor id. If the actor is found, camera mode 1 with that id is
                // stored; either way the command ends this frame.
                if (null == (actorStart = GameData.tileMap.findActor((short) this.mode))) {
                    this.finished = 1;
                    break;
                }
                GameData.cameraMode = 1;
                GameData.cameraTargetId = (short) this.mode;
                this.finished = 1;
                return;
            case 9:// 开关地图
                // mode is an encoded map id. -1, or a decoded id equal to the current map,
                // repositions the lead entry inside this map instead of switching maps.
                if (this.mode != -1 && Dice.decode(this.mode) != GameData.tileMap.mapId) {
                    // The spawn tile coordinates reach the next LevelScreen through GameData, and
                    // the change happens later through nextScene.
                    GameData.nextMapId = Dice.decode(this.mode);
                    GameData.spawnX = this.spriteIndex;
                    GameData.spawnY = this.param;
                    GameCanvas.instance.currentScene.nextScene = new LevelScreen();
                } else {
                    // In the same-map case, spawn tile times 16 becomes the lead entry's pixel
                    // position; tile 5, for example, gives 80.
                    GameData.activeEntries[0].setPosX(this.spriteIndex << 4);
                    GameData.activeEntries[0].setPosY(this.param << 4);
                }
                this.finished = 1;
                return;
            case 10:// 动画
                switch (this.step) {
                    case 0:
                        // A target preset by createAnimationCommand is kept; otherwise spriteIndex
                        // is looked up on the map.
                        if (this.target == null) {
                            this.target = GameData.tileMap.findActor(this.spriteIndex);
                        }
                        if (this.target == null || this.target.animationSet == null) {
                            this.finished = 1;
                            return;
                        }
                        // param is the animation to play and mode its repeat setting; secondParam
                        // is the animation that replaces it when it is done.
                        this.target.setAnimation(this.param, this.mode);
                        // posX 1 is the mirror flag set by createAnimationCommand.
                        if (this.posX == 1 && this.target.animator != null) {
                            this.target.animator.setMirrored(true);
                        }
                        ++this.step;
                        // mode -1 means a single setAnimation with no wait. finished is set, but
                        // control still falls into case 1 within the same frame.
                        if (this.mode == -1) {
                            this.finished = 1;
                            ++this.step;
                        }
                        // 同一帧内继续检查动画是否结束
                    case 1:
                        // Polled once per frame while step is 1, until the animation reports done.
                        if (this.target.isAnimationDone()) {
                            this.finished = 1;
                            ++this.step;
                            // A loop limit of -1 keeps the current animation; otherwise
                            // secondParam starts with repeat setting -1.
                            if (this.target.animator != null && this.target.animator.getLoopLimit() == -1) {
                                return;
                            }
                            this.target.setAnimation(this.secondParam, -1);
                        }
                        return;
                }
                return;
            case 12:// 设置数值
                // mode is the slot id and flag is the value written to it.
                GameData.setSlotValue(this.mode, this.flag);
                this.finished = 1;
                return;
            case 14:// 更新怪物数据
                // finished is set first, so a missing monster also ends the command.
                this.finished = 1;
                Monster monster;
                if (null != (monster = GameData.tileMap.getObjectById(this.spriteIndex))) {
                    // mode packs three bits: bit 0 visible, bit 1 passable, bit 2 active. For
                    // example, mode 5 (binary 101) gives visible, not passable, active.
                    monster.setVisible((this.mode & 1) != 0);
                    monster.setPassable(((this.mode >> 1) & 1) != 0);
                    monster.setActive(((this.mode >> 2) & 1) != 0);
                    // -1 in param or secondParam keeps that coordinate; any other value is a tile
                    // number scaled by 16.
                    if (this.param != -1) {
                        monster.setPosX(this.param << 4);
                    }
                    if (this.secondParam != -1) {
                        monster.setPosY(this.secondParam << 4);
                    }
                    // flag 4 keeps the current AI mode, and option 2 below keeps the current
                    // state.
                    if (this.flag != 4) {
                        monster.setAiMode(this.flag);
                    }
                    if (this.option != 2) {
                        monster.setState(this.option);
                        // Only option 1 carries range values, because read() fetches them into
                        // posX/posY only in that case.
                        if (this.option == 1) {
                            monster.setRangeX((short) this.posX);
                            monster.setRangeY((short) this.posY);
                        }
                    }
                }
                return;
            case 15:// 变更角色
                this.finished = 1;
                // A target set through createBonusCommand is used directly. Otherwise the target
                // is looked up among the active entries, and the command ends silently if none is
                // found.
                if (this.target == null) {
                    this.target = GameData.findActiveEntry(this.spriteIndex);
                    if (this.target == null) {
                        return;
                    }
                }
                ((Hero) this.target).applyBonus(this.flag, this.mode, this.param);
                return;
            case 16:// 判断数值
                switch (this.step) {
                    case 0:
                        int value = -1;
                        // Mode 0 reads a stored slot through Dice.decode and mode 1 reads a resist
                        // of the hero in target; any other mode compares the value -1.
                        switch (this.mode) {
                            case 0:
                                value = Dice.decode(GameData.getSlotValue(this.flag));
                                break;
                            case 1:
                                // For mode 1 the hero is resolved when the command is read, or
                                // preset by createConditionCommand. Without a hero, the command
                                // ends and its children never run.
                                if (this.target == null) {
                                    this.finished = 1;
                                    return;
                                }
                                value = ((Hero) this.target).getResist(this.flag);
                                break;
                        }
                        boolean passed = false;
                        // posX holds the threshold. An option outside 0..2 leaves passed false, so
                        // the children are skipped.
                        switch (this.option) {
                            case 0:
                                // For example, with option 0 and threshold 5, a value of 7 passes
                                // and a value of 5 does not.
                                passed = value > this.posX;
                                break;
                            case 1:
                                passed = value == this.posX;
                                break;
                            case 2:
                                passed = value < this.posX;
                                break;
                        }
                        if (!passed) {
                            this.finished = 1;
                            return;
                        }
                        // The children start on the next frame, not this one.
                        this.step = 1;
                        return;
                    case 1:
                        // With no children, checkChildrenStep reports done immediately and the
                        // command ends.
                        if (this.checkChildrenStep()) {
                            this.finished = 1;
                        }
                        return;
                }
                return;
            case 17:// 并行事件组
                updateParallel();
                return;
            case 24:
                GameData.currentScript = null;
                this.finished = 1;
                return;
            case 26:// 提示框
                if (this.step == 0) {
                    // Mode 0 shows a timed alert (duration argument 4000) and mode 1 a message
                    // box. Both end only when onCallback case 26 runs; any other mode ends
                    // immediately.
                    switch (this.mode) {
                        case 0:
                            UiComponent chatLog = Dialog.createAlert(this.text, 4000L, this);
                            GameCanvas.instance.currentScene.pushJob(chatLog);
                            chatLog.setListener(GameCanvas.instance.currentScene);
                            break;
                        case 1:
                            UiComponent messageDialog = Dialog.createMessage(this.text, this);
                            GameCanvas.instance.currentScene.pushJob(messageDialog);
                            messageDialog.setListener(GameCanvas.instance.currentScene);
                            break;
                        default:
                            this.finished = 1;
                            break;
                    }
                    ++this.step;
                }
                return;
            case 27:// 顺序事件组
                // Type 27 is the sequence built by createChildrenCommand.
                if (this.checkChildrenStep()) {
                    this.finished = 1;
                }
                return;
            case 28:// 结束父事件
                // Needs both a parent and a grandparent. Marking them finished stops both, since
                // update() returns early for any finished command; createChildrenCommand provides
                // the parent link for group children.
                this.finished = 1;
                this.parent.finished = 1;
                this.parent.parent.finished = 1;
                return;
            case 29:// 角色移动
                if (this.step == 0) {
                    this.target.setVisible(true);
                    ++this.step;
                }
                // Each axis is moved with Dice.approach using spriteIndex as the step, and the
                // command ends only when both coordinates equal the destination exactly.
                this.target.setPosX(Dice.approach(this.target.getPosX(), this.param, this.spriteIndex));
                this.target.setPosY(Dice.approach(this.target.getPosY(), this.secondParam, this.spriteIndex));
                if (this.target.getPosX() == this.param && this.target.getPosY() == this.secondParam) {
                    // hideMode 1 hides the sprite and removes it from the scene on arrival.
                    if (this.mode == 1) {
                        this.target.setVisible(false);
                        GameCanvas.instance.currentScene.removeWidget(this.target);
                    }
                    this.finished = 1;
                }
                return;
            case 31:
                if (this.step == 0) {
                    // The battle screen receives this command. No branch in this class sets type
                    // 31 finished, so it ends only through finish().
                    GameCanvas.instance.currentScene.nextScene = new BattleScreen(this);
                    ++this.step;
                }
                return;
            case 32:// 精灵寻路移动
                switch (this.step) {
                    case 0:
                        // Finds a path from the actor's tile to tile (param, secondParam), and
                        // flag becomes the per-frame speed for every generated move.
                        this.target = GameData.tileMap.findActor(this.spriteIndex);
                        if (this.target == null) {
                            this.finished = 1;
                        } else {
                            this.children = createPathCommands(GameData.tileMap.findPath(this.target.getTileX(), this.target.getTileY(), this.param, this.secondParam), this.target, (short) this.flag);
                        }
                        // A missing actor ends the command. Otherwise control falls into case 1
                        // and the first move starts this frame. An empty or missing path produces
                        // no children, so the actor only turns.
                        if (!this.isDone()) {
                            ++this.step;
                        } else {
                            return;
                        }
                    case 1:
                        if (!this.checkChildrenStep()) {
                            return;
                        }
                        // mode is the facing applied after the walk ends.
                        this.target.setDirection(this.mode, false, false);
                        this.finished = 1;
                        return;
                    default:
                        this.finished = 1;
                        return;
                }
            case 34:// 播放音乐
                GameData.playMidi(this.mode, this.flag);
                this.finished = 1;
                return;
            case 35:// 激活/停用角色
                applyPartyChange();
                return;
            case 36:// 奖励
                // spriteIndex, mode and param go straight to GameData.applyReward; type 38 passes
                // its own spriteIndex, which may be -1.
                GameData.applyReward(this.spriteIndex, this.mode, this.param);
                this.finished = 1;
                return;
            case 37:
                if (this.step == 0) {
                    // step is bumped before loading so a failed load is not retried. The loaded
                    // script then runs as the only child, starting this frame.
                    ++this.step;
                    ScriptCommand commands;
                    // The script is looked up by the current map id and mode.
                    if (null == (commands = GameData.loadScript(GameData.tileMap.mapId, (short) this.mode))) {
                        this.finished = 1;
                        break;
                    }
                    this.children = new ScriptCommand[]{commands};
                }
                if (this.checkChildrenStep()) {
                    this.finished = 1;
                }
                return;
            case 38:// 寻宝
                if (this.step == 0) {
                    // Builds four children once. They play animation 2 on the actor running the
                    // current script (then switch to 1), grant the reward, show an alert, and
                    // update that actor as a monster with mode 1 (visible, not passable,
                    // inactive), AI mode 0 and state 0.
                    Effect item = GameData.getItem(this.spriteIndex);
                    this.children = new ScriptCommand[4];
                    this.children[0] = new ScriptCommand(10);
                    this.children[0].spriteIndex = GameData.currentScriptId;
                    this.children[0].param = 2;
                    this.children[0].mode = (byte) 0;
                    this.children[0].secondParam = 1;
                    this.children[1] = new ScriptCommand(36);
                    this.children[1].spriteIndex = this.spriteIndex;
                    this.children[1].mode = (byte) 0;
                    this.children[1].param = this.param;
                    this.children[2] = new ScriptCommand(26);
                    StringBuffer buffer = new StringBuffer();
                    // Message text: spriteIndex -1 uses names 31 and 32 plus the amount; an
                    // unknown item id uses names 3 alone; a found item uses names 31, the item
                    // name, the amount and names 40.
                    if (this.spriteIndex == -1) {
                        buffer.append(GameData.names[31]);
                        buffer.append(GameData.names[32]);
                        buffer.append((int) this.param);
                    } else if (item == null) {
                        buffer.append(GameData.names[3]);
                    } else {
                        buffer.append(GameData.names[31]);
                        buffer.append(item.name);
                        buffer.append((int) this.param);
                        buffer.append(GameData.names[40]);
                    }
                    this.children[2].text = buffer.toString();
                    this.children[2].mode = (byte) 0;
                    this.children[3] = new ScriptCommand(14);
                    this.children[3].spriteIndex = GameData.currentScriptId;
                    this.children[3].mode = 1;
                    this.children[3].flag = 0;
                    this.children[3].option = 0;
                    this.children[3].param = -1;
                    this.children[3].secondParam = -1;
                    ++this.step;
                }
                // The children then run in order, with the first one starting this frame.
                if (this.checkChildrenStep()) {
                    this.finished = 1;
                }
                return;
            case 39:// 播放动画
                if (this.step == 0) {
                    // A NullAction carries the animation set named r plus spriteIndex; mode is the
                    // animation and flag its repeat setting.
                    this.target = new NullAction("r" + this.spriteIndex);
                    this.target.loadAnimationSet(null);
                    this.target.setAnimation(this.mode, this.flag);
                    // This check comes after setAnimation has already used target, so it only catches
                    // a missing animator.
                    if (this.target == null || this.target.animator == null) {
                        this.finished = 1;
                        break;
                    }
                    GameCanvas.instance.currentScene.addWidget(this.target);
                    this.target.setVisible(true);
                    // Option 0 treats param/secondParam as map pixels and subtracts the camera,
                    // and option 1 uses them as screen positions. Any other option sets no
                    // position.
                    if (this.option == 0) {
                        if (GameData.tileMap == null) {
                            this.finished = 1;
                            break;
                        }
                        this.target.setPosX(this.param - GameData.tileMap.cameraX);
                        this.target.setPosY(this.secondParam - GameData.tileMap.cameraY);
                    } else if (this.option == 1) {
                        this.target.setPosX(this.param);
                        this.target.setPosY(this.secondParam);
                    }
                    ++this.step;
                    break;
                } else {
                    // animation done
                    if (this.target.isAnimationDone()) {
                        this.finished = 1;
                        GameCanvas.instance.currentScene.removeWidget(this.target);
                        this.target.animationSet = null;
                        this.target = null;
                    }
                    return;
                }
            case 40:
                if (this.step == 0) {
                    // With no stage list (none read, or already consumed by an earlier type-40
                    // command), the command ends without opening the shop.
                    if (stageIds == null || stageIds.length == 0) {
                        this.finished = 1;
                        return;
                    }
                    PanelItem[] panels;
                    (panels = new PanelItem[2])[0] = new UpgradeShop(stageIds);
                    panels[1] = new ConsumablePanel();
                    // Tab icons and the background come from the /c.pak bundle. Tab 0 is the
                    // upgrade shop over stageIds and tab 1 the consumables panel.
                    ResourceBundle bundle = ResourceBundle.open("/c.pak");
                    Image[] tabIcons;
                    (tabIcons = new Image[2])[0] = bundle.findImage("s0.png");
                    tabIcons[1] = bundle.findImage("s1.png");
                    TabbedPanel shop = new TabbedPanel(tabIcons, panels, GameCanvas.screenWidth, GameCanvas.screenHeight, this);
                    shop.setBackground(bundle.findImage("bg.png"));
                    GameCanvas.instance.currentScene.pushJob(shop);
                    // Requires a GameMenuScreen scene, and completion arrives through onCallback
                    // case 40.
                    shop.setListener((GameMenuScreen) GameCanvas.instance.currentScene);
                    ++this.step;
                    // Cleared so that each read list feeds only one shop.
                    stageIds = null;
                }
                return;
            case 41:// 应用效果
                this.finished = 1;
                // The effect runs once, with target cast to Hero as the caster, and all references
                // are cleared afterwards.
                if (this.effect != null) {
                    this.effect.applyEffect((Hero) this.target, this.chosen, this.group);
                    this.effect = null;
                    this.chosen = null;
                    this.group = null;
                }
                return;
            case 42:
                applyFollowersShown();
                return;
            case 43:
                if (this.step == 0) {
                    // The GameData.canAdd result is stored once in posX (1 or 0), so the branch
                    // choice stays fixed while its children run over several frames.
                    this.posX = GameData.canAdd(this.spriteIndex, this.param) ? 1 : 0;
                    ++this.step;
                }
                if (this.checkChildren(this.posX == 1)) {
                    this.finished = 1;
                }
                return;
            case 44:
                this.finished = 1;
                return;
            case 45:
                this.finished = 1;
                return;
            case 46:
                GameCanvas.instance.currentScene.setNextScene(new MainMenuStage());
                this.finished = 1;
                return;
            case 47:
                this.finished = 1;
                GameCanvas.instance.stopGame();
                return;
            case 48:
                this.finished = 1;
                return;
        }
    }

    /**
     * Runs type 17. Each frame every child gets one update, and the group ends once every child
     * reports done. Finished children return at once from update(), so re-ticking them has no
     * effect, and null or empty children end the group on its first frame.
     */
    private void updateParallel() {
        switch (step) {
            case 0:
                if (this.children != null && this.children.length != 0) {
                    for (int i = 0; i < this.children.length; ++i) {
                        this.children[i].update();
                    }

                    for (int i = 0; i < this.children.length; ++i) {
                        if (!this.children[i].isDone()) {
                            return;
                        }
                    }

                    this.finished = 1;
                    ++this.step;
                    return;
                }
                this.finished = 1;
                return;
            default:
                break;
        }
    }

    /**
     * Decodes one command: the first byte is its type, followed by that type's fields in a fixed
     * order, with nested children read recursively using the new node as their parent. Returns
     * null for a null stream, an unknown type, or any exception (whose stack trace is printed). A
     * nested null lands in the children array, where checkChildrenStep skips it.
     */
    public static ScriptCommand read(DataInputStream in, ScriptCommand parent) {
        if (in == null) {
            return null;
        }
        try {
            byte type = in.readByte();
            ScriptCommand command = null;
            switch (type) {
                case 1:
                    command = new ScriptCommand(1);
                    command.text = in.readUTF();
                    command.name = in.readUTF();
                    command.mode = in.readByte();
                    command.flag = in.readByte();
                    command.option = in.readByte();
                    break;
                case 2:
                    command = new ScriptCommand(2);
                    // Menu options are counted in a byte, and each option is a nested command
                    // whose text becomes a menu label in runDialog.
                    byte size = in.readByte();
                    ScriptCommand[] scriptCommands = null;
                    if (size > 0) {
                        scriptCommands = new ScriptCommand[size];
                        for (int i = 0; i < size; ++i) {
                            scriptCommands[i] = read(in, command);
                        }
                    }
                    command.children = scriptCommands;
                    break;
                case 3:
                    // update() has no case for type 3; runDialog reads its text, and onCallback
                    // takes over its children once it is chosen.
                    command = new ScriptCommand(3);
                    command.text = in.readUTF();
                    short length;
                    if ((length = in.readShort()) > 0) {
                        command.children = new ScriptCommand[length];
                        for (int i = 0; i < length; ++i) {
                            command.children[i] = read(in, command);
                        }
                    }
                    break;
                case 4:
                    command = new ScriptCommand(4);
                    int groupCount;
                    // Type 4 counts its children in an int, unlike the short used by most other
                    // types.
                    if ((groupCount = in.readInt()) > 0) {
                        command.children = new ScriptCommand[groupCount];
                        for (int i = 0; i < groupCount; ++i) {
                            command.children[i] = read(in, command);
                        }
                    }
                    break;
                case 5:
                    // Java evaluates arguments left to right, so the stream order is actor,
                    // direction, tiles, facing, speed.
                    command = ScriptCommand.createSpriteCommand(in.readShort(), in.readByte(), in.readShort(), in.readByte(), in.readShort());
                    break;
                case 6:
                    byte mode = in.readByte();
                    byte direction = in.readByte();
                    command = new ScriptCommand(6);
                    command.mode = mode;
                    command.flag = direction;
                    break;
                case 7:
                    byte cameraMode = in.readByte();
                    byte dest = in.readByte();
                    int x = in.readInt();
                    int y = in.readInt();
                    short param = in.readShort();
                    // dest is decoded into spriteIndex, which becomes the third argument to
                    // moveTowards; x and y stay tile coordinates until update() converts them.
                    int target = Dice.decode(dest);
                    command = new ScriptCommand(7);
                    command.mode = cameraMode;
                    command.spriteIndex = (short) target;
                    command.posX = x;
                    command.posY = y;
                    command.param = param;
                    break;
                case 8:
                    byte actorId = in.readByte();
                    command = new ScriptCommand(8);
                    command.mode = actorId;
                    break;
                case 9:
                    byte mapId = in.readByte();
                    short spawnX = in.readShort();
                    short spawnY = in.readShort();
                    command = new ScriptCommand(9);
                    command.mode = mapId;
                    command.spriteIndex = spawnX;
                    command.param = spawnY;
                    break;
                case 10:
                    command = new ScriptCommand(10);
                    command.spriteIndex = in.readShort();
                    command.param = in.readShort();
                    command.mode = in.readByte();
                    command.secondParam = in.readShort();
                    if ((length = in.readShort()) > 0) {
                        command.children = new ScriptCommand[length];
                        for (int i = 0; i < length; ++i) {
                            command.children[i] = read(in, command);
                        }
                    }
                    break;
                case 12:
                    byte slotId = in.readByte();
                    byte value = in.readByte();
                    command = new ScriptCommand(12);
                    command.mode = slotId;
                    command.flag = value;
                    break;
                case 14:
                    command = new ScriptCommand(14);
                    command.spriteIndex = in.readShort();
                    command.mode = in.readByte();
                    command.param = in.readShort();
                    command.secondParam = in.readShort();
                    command.flag = in.readByte();
                    command.option = in.readByte();
                    // Range values exist in the stream only when option is 1.
                    if (command.option == 1) {
                        command.posX = (short) in.readShort();
                        command.posY = (short) in.readShort();
                    }
                    break;
                case 15:
                    command = new ScriptCommand(15);
                    command.spriteIndex = in.readShort();
                    command.mode = in.readByte();
                    command.param = in.readShort();
                    command.flag = in.readByte();
                    break;
                case 16:
                    command = new ScriptCommand(16);
                    // The field layout depends on mode: 0 adds a slot byte; 1 adds a hero id,
                    // resolved at once against the active entries, followed by a stat byte; other
                    // modes add nothing before option and threshold.
                    switch (command.mode = in.readByte()) {
                        case 0:
                            command.flag = in.readByte();
                            break;
                        case 1:
                            command.spriteIndex = in.readShort();
                            command.target = GameData.findActiveEntry(command.spriteIndex);
                            command.flag = in.readByte();
                            break;
                    }
                    command.option = in.readByte();
                    command.posX = (short) in.readShort();
                    command.children = readChildren(in, command);
                    break;
                case 17:
                    // Types 17 and 18 accept a zero count as an empty array, while readChildren
                    // returns null for zero; either way the group ends on its first update.
                    if ((length = in.readShort()) >= 0) {
                        (command = new ScriptCommand(17)).children = new ScriptCommand[length];
                        for (int i = 0; i < length; ++i) {
                            command.children[i] = read(in, command);
                        }
                    } else {
                        command = new ScriptCommand(17);
                    }
                    break;
                case 18:
                    if ((length = in.readShort()) >= 0) {
                        (command = new ScriptCommand(18)).children = new ScriptCommand[length];
                        for (int i = 0; i < length; ++i) {
                            command.children[i] = read(in, command);
                        }
                    } else {
                        command = new ScriptCommand(18);
                    }
                    break;
                case 19:
                    (command = new ScriptCommand(19)).children = readChildren(in, command);
                    break;
                case 20:
                    (command = new ScriptCommand(20)).children = readChildren(in, command);
                    break;
                case 24:
                    command = new ScriptCommand(24);
                    break;
                case 25:
                    command = new ScriptCommand(25);
                    command.mode = in.readByte();
                    // Type 25's child count is a byte passed through Dice.decode.
                    if ((groupCount = Dice.decode(in.readByte())) > 0) {
                        command.children = new ScriptCommand[groupCount];
                        for (int i = 0; i < groupCount; ++i) {
                            command.children[i] = read(in, command);
                        }
                    }
                    break;
                case 26:
                    command = new ScriptCommand(26);
                    command.text = in.readUTF();
                    command.mode = in.readByte();
                    break;
                case 27:
                    (command = new ScriptCommand(27)).children = readChildren(in, command);
                    break;
                case 28:
                    command = new ScriptCommand(28);
                    break;
                case 31:
                    command = new ScriptCommand(31);
                    command.spriteIndex = (short) in.readShort();
                    command.param = (short) in.readShort();
                    command.secondParam = (short) in.readShort();
                    command.mode = (byte) in.readByte();
                    command.flag = (byte) in.readByte();
                    command.option = (byte) in.readByte();
                    // extra is a byte widened to short.
                    command.extra = (short) in.readByte();
                    command.children = readChildren(in, command);
                    break;
                case 32:
                    command = new ScriptCommand(32);
                    command.spriteIndex = (short) in.readShort();
                    command.param = (short) in.readShort();
                    command.secondParam = (short) in.readShort();
                    command.mode = (byte) in.readByte();
                    command.flag = (byte) in.readByte();
                    break;
                case 34:
                    byte index = in.readByte();
                    byte loop = in.readByte();
                    command = new ScriptCommand(34);
                    command.mode = index;
                    command.flag = loop;
                    break;
                case 35:
                    byte entryId = in.readByte();
                    byte activate = in.readByte();
                    command = new ScriptCommand(35);
                    command.mode = entryId;
                    command.flag = activate;
                    break;
                case 36:
                    command = new ScriptCommand(36);
                    command.spriteIndex = (short) in.readShort();
                    command.mode = (byte) in.readByte();
                    command.param = (short) in.readShort();
                    break;
                case 37:
                    byte id = in.readByte();
                    command = new ScriptCommand(37);
                    command.mode = id;
                    break;
                case 38:
                    command = new ScriptCommand(38);
                    command.spriteIndex = (short) in.readShort();
                    command.param = (short) in.readShort();
                    break;
                case 39:
                    command = new ScriptCommand(39);
                    command.spriteIndex = (short) in.readShort();
                    command.mode = (byte) in.readByte();
                    command.flag = (byte) in.readByte();
                    command.param = (short) in.readShort();
                    command.secondParam = (short) in.readShort();
                    command.option = (byte) in.readByte();
                    break;
                case 40:
                    command = new ScriptCommand(40);
                    if ((length = in.readShort()) > 0) {
                        // A count above zero replaces the shared stage list; zero or less keeps
                        // whatever an earlier type-40 read left.
                        stageIds = new int[length];
                        for (int i = 0; i < length; ++i) {
                            stageIds[i] = in.readShort();
                        }
                    }
                    break;
                case 42:
                    // Stored as mode 1 or 0 for applyFollowersShown.
                    byte enable = (byte) (in.readBoolean() ? 1 : 0);
                    command = new ScriptCommand(42);
                    command.mode = enable;
                    break;
                case 43:
                    command = new ScriptCommand(43);
                    command.spriteIndex = (short) in.readShort();
                    command.param = (short) in.readShort();
                    command.children = readChildren(in, command);
                    break;
                case 44:
                    command = new ScriptCommand(44);
                    break;
                case 45:
                    command = new ScriptCommand(45);
                    break;
                case 46:
                    command = new ScriptCommand(46);
                    break;
                case 47:
                    command = new ScriptCommand(47);
                    break;
                case 48:
                    command = new ScriptCommand(48);
                        // These fields are read so the stream stays aligned for the next record;
                        // update() ends type 48 at once.
                        command.spriteIndex = in.readShort();
                        command.text = in.readUTF();
                        command.name = in.readUTF();
                    break;
                default:
                    return null;
            }
            // The parent link is set last, after all children have been read with this node as
            // their parent.
            command.parent = parent;
            return command;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Used by type 43. With exactly two children, it runs the first child of type 19 when success
     * is true, or the first of type 20 when it is false, and reports whether that child is done.
     * Any other child count, or no matching child, counts as done immediately.
     */
    private boolean checkChildren(boolean success) {
        if (this.children == null || this.children.length != 2) {
            return true;
        }
        for (int i = 0; i < this.children.length; ++i) {
            if (this.children[i].type == 19 && success) {
                this.children[i].update();
                return this.children[i].isDone();
            }
            if (this.children[i].type == 20 && !success) {
                this.children[i].update();
                return this.children[i].isDone();
            }
        }
        return true;
    }

    private void applyFollowersShown() {
        this.finished = 1;
        // The assignment sits inside the condition, so the global flag is stored either way. Only
        // turning it on snaps followers (entries 1 and up) onto the leader's exact pixel position
        // and facing.
        if (GameData.followersShown = (this.mode == 1)) {
            for (int i = 1; i < GameData.activeEntries.length; ++i) {
                GameData.activeEntries[i].setPosX(GameData.activeEntries[0].getPosX());
                GameData.activeEntries[i].setPosY(GameData.activeEntries[0].getPosY());
                GameData.activeEntries[i].setDirection(GameData.activeEntries[0].getDirection(), false, false);
            }
        }
    }

    /**
     * Builds type 41, which applies the effect in one frame with caster stored as target.
     */
    public static ScriptCommand createEffectCommand(Effect effect, Hero caster, Hero chosen, Hero[] group) {
        ScriptCommand command = new ScriptCommand(41);
        command.effect = effect;
        command.target = caster;
        command.chosen = chosen;
        command.group = group;
        return command;
    }

    /**
     * Builds a type-39 one-shot animation at screen position (x, y), since option 1
     * means screen coordinates.
     */
    public static ScriptCommand createPlayAnimationCommand(int animationId, short x, short y, int repeats) {
        ScriptCommand command = new ScriptCommand(39);
        command.spriteIndex = (short) animationId;
        command.mode = 0;
        command.flag = (byte) repeats;
        command.param = x;
        command.secondParam = y;
        command.option = 1;
        return command;
    }

    /**
     * mode is the entry id; flag 0 activates and flag 1 deactivates, while other flags or an
     * unknown entry change nothing. After a change every follower is placed on the leader's tile
     * snapped to the 16-pixel grid (leader tile 7 gives 112) and given the leader's facing.
     */
    private void applyPartyChange() {
        this.finished = 1;
        Hero entry;
        if (null == (entry = GameData.findEntry((short) this.mode))) {
            return;
        }
        switch (this.flag) {
            case 0:
                GameData.activate(entry);
                break;
            case 1:
                GameData.deactivate(entry);
                break;
            default:
                return;
        }
        for (int i = 1; i < GameData.activeEntries.length; ++i) {
            GameData.activeEntries[i].setPosX(GameData.activeEntries[0].getTileX() << 4);
            GameData.activeEntries[i].setPosY(GameData.activeEntries[0].getTileY() << 4);
            GameData.activeEntries[i].setDirection(GameData.activeEntries[0].getDirection(), false, false);
        }
    }

    /**
     * Builds a type-26 alert in mode 0 that shows text.
     */
    public static ScriptCommand createTextCommand(String text, byte type) {
        ScriptCommand textCommand = new ScriptCommand(26);
        textCommand.text = text;
        textCommand.mode = 0;
        return textCommand;
    }

    /**
     * Wraps each inner array in a type-18 sequence, so the groups run side by side while each
     * keeps its own order. A null argument gives a group that ends on its first update.
     */
    public static ScriptCommand createParallelGroup(ScriptCommand[][] groups) {
        ScriptCommand group = new ScriptCommand(17);
        if (groups != null) {
            group.children = new ScriptCommand[groups.length];
            for (int i = 0; i < groups.length; ++i) {
                ScriptCommand sequence;
                (sequence = new ScriptCommand(18)).children = groups[i];
                group.children[i] = sequence;
            }
        }
        return group;
    }

    /**
     * Builds a type-16 check against the given hero's resist for stat 2. operatorType 0 means
     * greater than, 1 equal to and 2 less than the threshold; for example, operator 2 with
     * threshold 10 runs the children only when the value is below 10.
     */
    public static ScriptCommand createConditionCommand(Hero source, byte type, byte operatorType, int threshold, ScriptCommand[] commands) {
        ScriptCommand condition = new ScriptCommand(16);
        condition.target = source;
        condition.mode = 1;
        condition.flag = 2;
        condition.option = operatorType;
        condition.posX = threshold;
        condition.children = commands;
        return condition;
    }

    /**
     * Builds a type-27 sequence and points each non-null child's parent at it, which any type-28
     * command inside needs; commands must not be null.
     */
    public static ScriptCommand createChildrenCommand(ScriptCommand[] commands) {
        ScriptCommand group = new ScriptCommand(27);
        group.children = commands;
        for (int i = 0; i < commands.length; ++i) {
            if (commands[i] != null) {
                commands[i].parent = group;
            }
        }
        return group;
    }

    /**
     * Builds type 15 with a preset target; update() casts it to Hero and calls applyBonus(op,
     * statId, amount).
     */
    public static ScriptCommand createBonusCommand(Sprite target, byte statId, short amount, byte op) {
        ScriptCommand command = new ScriptCommand(15);
        command.target = target;
        command.mode = statId;
        command.param = amount;
        command.flag = op;
        return command;
    }

    /**
     * Builds type 10 on a preset sprite. startAnimation plays with the given repeats, then
     * endAnimation replaces it unless the animator's loop limit is -1, and repeats -1 ends without
     * waiting. mirrored is stored in posX.
     */
    public static ScriptCommand createAnimationCommand(Sprite source, int startAnimation, int repeats, int endAnimation, ScriptCommand[] commands, boolean mirrored) {
        ScriptCommand animation = new ScriptCommand(10);
        animation.target = source;
        animation.param = (short) startAnimation;
        animation.mode = (byte) repeats;
        animation.secondParam = (short) endAnimation;
        animation.children = null;
        animation.posX = (mirrored ? 1 : 0);
        return animation;
    }

    /**
     * Type-2 phases: 0 pushes a menu labelled with each child's text, 1 waits, and 2 (reached
     * through onCallback) runs the chosen option's children in order. No options ends the command
     * immediately.
     */
    private void runDialog() {
        switch (this.step) {
            case 0:
                if (this.children != null && this.children.length > 0) {
                    String[] strings = new String[this.children.length];
                    for (int i = 0; i < this.children.length; ++i) {
                        strings[i] = this.children[i].text;
                    }
                    UiComponent menu = Dialog.createMenu(strings, this, (byte) 0, (byte) 4);
                    GameCanvas.instance.currentScene.pushJob(menu);
                    menu.setListener((GameMenuScreen) GameCanvas.instance.currentScene);
                    ++this.step;
                    return;
                }
                this.finished = 1;
                return;
            // Waiting phase; only onCallback moves step on to 2.
            case 1:
                return;
            case 2:
                if (this.checkChildrenStep()) {
                    this.finished = 1;
                    ++this.step;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Receives replies for this command from whatever holds it, such as the dialogs and shop it
     * pushed. Types 1, 26 and 40 simply end, and type 2 takes the choice index.
     */
    public final void onCallback(int value) {
        switch (this.type) {
            case 1:
                this.finished = 1;
                return;
            case 2:
                ++this.step;
                if (this.children != null && this.children.length > 0) {
                    if (value >= 0 && value < this.children.length) {
                        // The menu node swaps its options for the chosen option's children; for
                        // example, value 1 of three options runs option 1's children. An
                        // out-of-range index leaves no children, so phase 2 ends at once.
                        this.children = this.children[value].children;
                        return;
                    }
                    this.children = null;
                }
                break;
            case 26:
                this.finished = 1;
                return;
            case 40:
                this.finished = 1;
                break;
        }
    }

    public final boolean isDone() {
        if (this.finished == 1) {
            return true;
        }
        return false;
    }

    /**
     * Lets outside code end any command, including type 31, which no branch here finishes.
     */
    public final void finish() {
        this.finished = 1;
    }

    /**
     * Sequential runner: it updates only the current child and moves to the next once that child
     * is done, so the next child starts on the following frame. Returns true after the last child
     * finishes, or immediately for null or empty children; a null entry costs one frame and is
     * skipped.
     */
    private boolean checkChildrenStep() {
        if (this.children != null && this.children.length != 0 && this.childIndex < this.children.length) {
            ScriptCommand command;
            if ((command = this.children[this.childIndex]) == null) {
                ++this.childIndex;
                return false;
            }
            command.update();
            if (command.isDone()) {
                ++this.childIndex;
                if (this.childIndex >= this.children.length) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Reads a short count followed by that many commands. Zero or a negative count gives null,
     * which group types treat as already done.
     */
    private static ScriptCommand[] readChildren(DataInputStream in, ScriptCommand parent) {
        try {
            short length;
            if ((length = in.readShort()) <= 0) {
                return null;
            }
            ScriptCommand[] commands = new ScriptCommand[length];
            for (int i = 0; i < length; ++i) {
                commands[i] = read(in, parent);
            }
            return commands;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns a path of direction bytes into type-5 moves, one per run of equal directions, each
     * facing its own direction; an empty or null path or a null target gives null.
     */
    private static ScriptCommand[] createPathCommands(byte[] path, Sprite target, short speed) {
        if (path == null || path.length == 0 || target == null) {
            return null;
        }
        Vector moves = new Vector();
        // For example, the path 2,2,2,0 gives a 3-tile move in direction 2 followed by a 1-tile
        // move in direction 0.
        for (int index = 0; index < path.length; index++) {
            byte direction = path[index];
            short tiles = 1;
            // 合并连续相同的方向
            while (index + 1 < path.length && direction == path[index + 1]) {
                ++tiles;
                ++index;
            }
            // The run length is the tile count and speed the per-frame step, as type 5
            // reads them.
            moves.addElement(createSpriteCommand(target.spriteId, direction, tiles, direction, speed));
        }
    
        if (moves.isEmpty()) {
            return null;
        }
        ScriptCommand[] commands = new ScriptCommand[moves.size()];
        moves.copyInto(commands);
        return commands;
    }

    /**
     * Builds a type-28 command whose parent is owner. owner must itself have a parent, because
     * update() also finishes owner's parent.
     */
    public static ScriptCommand createEndParentCommand(ScriptCommand owner) {
        ScriptCommand command = new ScriptCommand(28);
        command.parent = owner;
        return command;
    }

}
