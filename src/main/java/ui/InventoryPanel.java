/*
 * Picks equipment for one slot of a hero. release filters the slot's item type down to pieces this
 * hero can wear that are not already equipped, and fills parallel id, item and count arrays. Each
 * row shows the item's name and held count, while the description compares its six stat bonuses
 * with what the hero wears in that slot. confirm equips the selected id and closes the owning
 * panel.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.skill.Effect;
import app.skill.StatusEffect;
import sprite.GameData;
import sprite.Hero;

public final class InventoryPanel extends ScrollListPanel {

    private Hero hero = null;
    /**
     * Index into Hero.slotTypes and into the hero's equipment; -1 only until the constructor sets
     * it.
     */
    private byte slotIndex = -1;

    /**
     * items, quantities and itemIds share indexes after release; itemIds keeps the raw ids that
     * equipAt needs.
     */
    private StatusEffect[] items = null;
    private int[] quantities = null;
    private int[] itemIds = null;

    /** 创建装备选取面板。 */
    public InventoryPanel(Hero hero, byte slotIndex) {
        this.hero = hero;
        this.slotIndex = slotIndex;
    }

    protected final void drawName(Graphics g, int row, int x, int y) {
        if (items != null && row >= 0 && row < items.length) {
            g.drawString(items[row].name, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected final void drawValue(Graphics g, int row, int x, int y) {
        if (quantities != null && row >= 0 && row < quantities.length) {
            g.drawString(String.valueOf(quantities[row]), x, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    protected final String getDetailText() {
        if (items == null || selectedIndex < 0 || selectedIndex >= items.length || items[selectedIndex] == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // Stat deltas against the slot's current equipment; with nothing equipped, the candidate's
        // own bonuses are shown.
        int[] delta = getStatsDelta(hero.getEquipmentAt(slotIndex), items[selectedIndex]);
        if (delta != null && delta.length == 6) {
            // Each value gets a marker chosen by its sign and is closed by #: +5 renders as
            // "@1+5#" and -3 as "@0-3#", the minus coming from the number itself.
            sb.append(GameData.names[4]).append(" ").append(delta[0] >= 0 ? "@1+" : "@0").append(delta[0]).append("#").append(" ");
            sb.append(GameData.names[5]).append(" ").append(delta[1] >= 0 ? "@1+" : "@0").append(delta[1]).append("#").append(" ");
            sb.append(GameData.names[6]).append(" ").append(delta[2] >= 0 ? "@1+" : "@0").append(delta[2]).append("#").append(" ");
            sb.append(GameData.getName(74)).append(" ").append(delta[3] >= 0 ? "@1+" : "@0").append(delta[3]).append("#").append(" ");
            sb.append(GameData.getName(75)).append(" ").append(delta[4] >= 0 ? "@1+" : "@0").append(delta[4]).append("#").append(" ");
            sb.append(GameData.getName(76)).append(" ").append(delta[5] >= 0 ? "@1+" : "@0").append(delta[5]).append("#");
            return sb.toString();
        }
        return null;
    }

    /** 计算候选装备相对当前装备的六项属性差值；当前装备为空时直接返回候选装备的属性。 */
    private static int[] getStatsDelta(StatusEffect current, StatusEffect candidate) {
        // Fixed order of attack, defense, agility, life, spirit and body, matching the labels in
        // getDetailText; the candidate must not be null.
        int[] delta = new int[6];
        if (current == null) {
            delta[0] = candidate.attackBonus;
            delta[1] = candidate.defenseBonus;
            delta[2] = candidate.agilityBonus;
            delta[3] = candidate.lifeBonus;
            delta[4] = candidate.spiritBonus;
            delta[5] = candidate.bodyBonus;
        } else {
            // Positive means the candidate raises the stat: candidate attack 12 against current
            // attack 8 gives 4.
            delta[0] = candidate.attackBonus - current.attackBonus;
            delta[1] = candidate.defenseBonus - current.defenseBonus;
            delta[2] = candidate.agilityBonus - current.agilityBonus;
            delta[3] = candidate.lifeBonus - current.lifeBonus;
            delta[4] = candidate.spiritBonus - current.spiritBonus;
            delta[5] = candidate.bodyBonus - current.bodyBonus;
        }
        return delta;
    }

    protected final void confirm() {
        if (itemIds == null || selectedIndex < 0 || selectedIndex >= itemIds.length) {
            return;
        }
        // Equips by inventory id rather than row index, then closes the owner; when itemIds is
        // null, confirm returns before this point.
        hero.equipAt(itemIds[selectedIndex], slotIndex);
        owner.reset();
    }

    protected final void cancel() {
        owner.reset();
    }

    public final void release() {
        // The slot's type selects which inventory ids become candidates.
        byte slotType = Hero.slotTypes[slotIndex];
        this.itemIds = GameData.listItemsOfType(slotType);
        if (this.itemIds != null && this.itemIds.length > 0) {
            int[] ids = this.itemIds;
            boolean removed = false;
            if (ids != null && ids.length > 0) {
                // Without a hero there is no spriteId to test against wearerMask, so every id of
                // the type is kept.
                if (hero == null) {
                    this.itemIds = ids;
                    removed = true;
                }
                if (!removed) {
                    Vector result = new Vector();
                    int[] candidate = null;
                    Effect eff = null;
                    StatusEffect skill = null;
                    for (int i = 0; i < ids.length; ++i) {
                        eff = GameData.getSlotItem(ids[i]);
                        // Skips ids with no item, items that are not equipment, and items already
                        // equipped.
                        if (eff == null || !eff.isEquipment() || GameData.isEquipped(ids[i])) continue;
                        skill = (StatusEffect)eff;
                        // wearerMask holds one bit per spriteId: a hero with spriteId 2 needs bit
                        // value 4 set.
                        if ((skill.wearerMask & 1 << hero.spriteId) == 0) continue;
                        result.addElement(new Integer(ids[i]));
                    }
                    // No wearable candidates leaves itemIds null, which clears items and
                    // quantities below and gives zero rows.
                    if (result.isEmpty()) {
                        this.itemIds = null;
                    } else {
                        candidate = new int[result.size()];
                        for (int i = 0; i < candidate.length; ++i) {
                            // Unboxes the collected Integer ids into a plain array in the same
                            // order.
                            candidate[i] = (Integer)result.elementAt(i);
                        }
                        this.itemIds = candidate;
                    }
                }
            } else {
                this.itemIds = null;
            }
            if (this.itemIds != null && this.itemIds.length > 0) {
                this.items = new StatusEffect[this.itemIds.length];
                this.quantities = new int[this.itemIds.length];
                for (int i = 0; i < this.itemIds.length; ++i) {
                    this.items[i] = (StatusEffect)GameData.getSlotItem(this.itemIds[i]);
                    // Item and count are looked up by the same id, so the rows stay aligned.
                    this.quantities[i] = GameData.getSlotCount(this.itemIds[i]);
                }
            } else {
                this.items = null;
                this.quantities = null;
            }
            // scrollable is derived from the current visibleRows, so the content height must
            // already be set.
            this.setRowCount(this.items == null ? 0 : this.items.length);
        }
        updateText();
    }
}
