/*
 * A sprite on the tile map that runs queued script commands, can start a map script when the party
 * leader comes close, and otherwise wanders at random near its start tile. update runs only while
 * the tile map is the scene's top job and no script is running. It first drains the action queue
 * and only wanders once the queue is empty, timed by nextActionTime. readFrom loads the full
 * definition. toBytes and readState save and restore a compact state that packs three flags into
 * one byte.
 */
package sprite;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import main.GameCanvas;
import main.ScriptCommand;
import ui.TileMap;
import ui.UiComponent;
import util.Dice;

/**
 * 怪物精灵
 */

public final class Monster extends Sprite {
    /** 行动队列 */
    private Vector actions;

    /** 有无重队的判定 */
    private boolean passable;

    /** 激活判定 */
    private boolean active = true;

    /** AI型 */
    private byte aiMode = -1;

    /** 状态 */
    private byte state;

    /** 移动距离(X轴) */
    private short rangeX;

    /** 移动距离(Y轴) */
    private short rangeY;

    /** 初期位置 */
    private int homeX;

    /**
     * Home tile taken in readFrom; wandering steps must stay within rangeX and rangeY tiles of it.
     */
    private int homeY;

    /** 下一行动时刻(ms) */
    private long nextActionTime;

    /** 死亡判定 */
    public boolean dead;

    /**
     * The action queue starts empty, so the first update goes straight to the wandering checks.
     */
    public Monster() {
        super((byte) 7);
        actions = new Vector();
    }

    public final void paint(final Graphics g, final int x, final int y) {
        if (!this.visible) {
            return;
        }

        super.paint(g, x, y);
    }

    public final void handleKey(final int key, final int heldKey) {
    }

    public final void update() {
        // An inactive monster does nothing at all, not even its queued actions.
        if (!this.active) {
            return;
        }

        // 地图的转移中跳过行动
        if (GameData.currentScript != null) {
            return;
        }

        Monster monster = null;
        UiComponent current;
        if ((current = GameCanvas.instance.currentScene.peekJob()) == null) {
            return;
        }

        // Only acts when the tile map is the top job, so menus or other scenes on top freeze the
        // monster.
        if (current == GameData.tileMap) {
            monster = this;
            // 行动队列中有行动时先执行该行动
            boolean refNpcChar = false;
            // Runs the head action once per update and removes it only when it reports done, so
            // one command may span many frames.
            if (!monster.actions.isEmpty()) {
                final ScriptCommand scriptCommand = (ScriptCommand) monster.actions
                    .elementAt(0);
                scriptCommand.update();
                // 正常终了之后从队列削除。
                if (scriptCommand.isDone()) {
                    monster.actions.removeElementAt(0);
                }

                // [ 追影型 ]
                ScriptCommand mapCommand = null;
                // Chase check runs only while an action is queued and only when the monster sits
                // exactly on a 16-pixel tile grid. distX and distY must each be 0 or 1, so the
                // player's own tile and the eight around it count: player at (5,5) and monster at
                // (6,4) gives 1 and 1, which triggers the script.
                if (monster.aiMode == 3) {
                    // 坐标确认(16匹配)
                    if (monster.getPosX() % 16 == 0
                        && monster.getPosY() % 16 == 0) {
                        final int playerX = GameData.activeEntries[0].getTileX();
                        final int playerY = GameData.activeEntries[0].getTileY();
                        final int distX = Math.abs(playerX - monster.getTileX());
                        final int distY = Math.abs(playerY - monster.getTileY());
                        // 接近角色时的地图遷移
                        if (distX < 2 && distY < 2 && distX + distY <= 2) {
                            mapCommand = GameData.loadScript(
                                    GameData.tileMap.mapId, monster.spriteId);
                        }
                    }
                }
                // Stores the script loaded for this map and sprite id, or null when the player is
                // not close.
                GameData.currentScript = mapCommand;

                // 如果行动队列为空
                if (monster.actions.isEmpty()) {
                    // 设定下一行动时刻
                    monster.scheduleNext();
                }

                // After handling a queued action, update ends, so wandering starts only on a later
                // call once the queue is empty.
                refNpcChar = true;
            }

            if (refNpcChar) {
                // 处理结束
                return;
            }

            // 动作确认
            monster = this;
            // Wandering needs the monster visible, active and in state 1, with its next action
            // time passed and the monster on screen.
            if (!monster.visible || !monster.active
                || monster.state != 1

                // 时间确认
                || monster.nextActionTime >= System.currentTimeMillis()

                || !GameData.tileMap.isOnScreen(monster)) {
                return;
            }

            // [ 随机移动 ]

            // 方向
            int coord = 0;
            // 现在地
            int[] tilePos = {
                monster.getTileX(), monster.getTileY()
            };
            int ret = 0;

            // Three tries, each in a random direction. An accepted step moves tilePos on, so later
            // tries continue from the new tile and up to three steps can be queued in one call.
            // Tile coordinates become pixels with << 4 for the passability test.
            for (int j = 0; j < 3; ++j) {
                coord = Dice.roll(4);
                final int[] next = TileMap.stepInDirection(tilePos[0], tilePos[1], coord);

                // 可通过且在移动范围内时
                if (GameData.tileMap.isPassable(next[0] << 4, next[1] << 4)) {

                    if ((ret = Math.abs(next[0] - monster.homeX)) <= monster.rangeX) {

                        if ((ret = Math.abs(next[1] - monster.homeY)) <= monster.rangeY) {
                            tilePos = next;
                            final ScriptCommand scriptCommand = ScriptCommand
                            .createSpriteCommand(monster.spriteId,
                                    (byte) coord,
                                    (short) 1, (byte) coord,
                                    (short) 2);
                            // 行动的追加
                            monster.actions.addElement(scriptCommand);
                        }
                    }
                }
            }

            // 设定下一行动时刻
            monster.scheduleNext();
        }
    }

    /**
     * Position is read in tiles and stored as pixels via << 4, e.g. tile 5 becomes 80. Any
     * IOException is printed, and the fields not yet read keep their previous values.
     */
    public final void readFrom(final DataInputStream dis) {
        try {
            super.spriteId = dis.readShort();
            super.spriteName = dis.readUTF();

            // x
            super.setPosX(dis.readShort() << 4);
            // y
            super.setPosY(dis.readShort() << 4);
            // AI型
            this.aiMode = dis.readByte();
            // 像素显示
            this.visible = dis.readByte() == 1;
            // 有无重队的判定
            this.passable = dis.readByte() == 1;
            // 激活判定
            this.active = dis.readByte() == 1;

            // 状态
            this.state = dis.readByte();

            // 移动距离(x轴)
            this.rangeX = dis.readShort();
            // 移动距离(y轴)
            this.rangeY = dis.readShort();

            // 初期X坐标
            this.homeX = super.getTileX();
            // 初期Y坐标
            this.homeY = super.getTileY();

            // Out-of-range direction values are ignored by setDirectionValue.
            super.setDirectionValue(dis.readByte());
            this.dead = dis.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final byte getAiMode() {
        return this.aiMode;
    }

    /**
     * 取得MAP画面的数据。
     * 
     * @param dis
     */

    public final void readState(final DataInputStream dis) {
        // Mirrors toBytes: two tile coordinates, then a flag byte with bit 2 visible, bit 1
        // passable and bit 0 active, then direction, animation and AI mode.
        try {
            // 坐标
            super.setPosX(dis.readShort() << 4);
            super.setPosY(dis.readShort() << 4);

            // 显示判定
            final byte readByte = dis.readByte();
            this.visible = (readByte & 4) != 0;
            this.passable = (readByte & 2) != 0;
            this.active = (readByte & 1) != 0;

            // 向
            super.setDirectionValue(dis.readByte());

            // 动画帧
            this.currentAnimation = dis.readByte();

            // AI型
            this.aiMode = dis.readByte();

            // Restarts the saved animation with -1 repeats, the value setDirection also uses.
            super.setAnimation(this.currentAnimation, -1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */

    public final byte[] toBytes() {
        // Saves tile coordinates, so a reload lands on the tile origin: posX 85 is saved as 5 and
        // restored as 80. Returns null if writing fails. Both streams are closed in finally on
        // either path.
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // 坐标
            dos.writeShort(super.getTileX());
            dos.writeShort(super.getTileY());

            // 显示判定
            dos.writeByte((byte) (((this.visible ? 1 : 0) << 2)
                | ((this.passable ? 1 : 0) << 1) | (this.active ? 1 : 0)));

            // 向
            dos.writeByte(super.getDirection());

            // 动画帧
            dos.writeByte(this.currentAnimation);

            // AI型
            dos.writeByte(this.aiMode);

            // return
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Dice.closeQuietly(baos);
            Dice.closeQuietly(dos);
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */

    public final void unload() {

    }

    /**
     * {@inheritDoc}
     */

    public final void reset() {
    }

    /**
     * {@inheritDoc}
     */

    public final String getTitle() {
        // 无标题

        return null;
    }

    /**
     * 有无重队的取得。
     * 
     * @return true有
     */

    public final boolean isPassable() {
        // Persisted as bit 1 of the flag byte.
        return this.passable;
    }

    /**
     * @param passable
     *            有无重队
     */

    public final void setPassable(final boolean passable) {
        this.passable = passable;
    }

    /**
     * 激活判定的获得
     * 
     * @return true激活
     */

    public final boolean isActive() {
        return this.active;
    }

    /**
     * 激活判定的设置
     * 
     * @param active
     *            激活判定
     */

    public final void setActive(final boolean active) {
        this.active = active;
    }

    /**
     * setter
     * 
     * @param aiType
     *            AI类型
     */

    public final void setAiMode(final byte aiType) {
        this.aiMode = aiType;
    }

    /**
     * Only state 1 lets update start random wandering.
     */
    public final void setState(final byte state) {
        this.state = state;
    }

    /**
     * setter(X轴)
     * 
     * @param rangeX
     *            移动距离X
     */

    public final void setRangeX(final short rangeX) {
        this.rangeX = rangeX;
    }

    /**
     * setter(Y轴)
     */

    public final void setRangeY(final short rangeY) {
        this.rangeY = rangeY;
    }

    /**
     * 设定下一行动时刻
     */

    private void scheduleNext() {
        // 当前时刻 + 2秒 + 随机秒数
        this.nextActionTime = System.currentTimeMillis() + 2000L
                + Dice.roll(3) * 1000;
    }

}
