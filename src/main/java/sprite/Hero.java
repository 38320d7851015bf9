/*
 * Keeps one party member's state and map movement: tile-grid walking driven by keys, level and
 * experience, current and maximum stats, eleven equipment slots, learned skills and spells, a
 * battle gauge, status flags, timed bonuses and a byte record. handleKey walks the hero four move
 * steps per tile, drags each follower in GameData.activeEntries along the leader's last direction,
 * and sets GameData.currentScript from tile or object scripts. Level and equipment changes share
 * one path: setLevel calls applyClassStats, which loads the maxima and base stats from
 * GameData.expTable and then calls rebuildStats. rebuildStats recomputes attack, defense, speed,
 * resistances and item skill flags from the equipped items. Any later change to a slot through
 * setEquipSlot reruns rebuildStats and recalcGaugeMax, so the derived values always follow the
 * current slots.
 */
package sprite;

import app.skill.BuffEffect;
import app.skill.DamageEffect;
import app.skill.Effect;
import app.skill.StatusEffect;
import anim.AnimCursor;
import main.ScriptCommand;
import ui.SkillEffect;
import util.Dice;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Hero extends Sprite {
	private static final int MORALE_MAX = 100;
	/**
	 * setLevel clamps to this, and setExp stops adding experience once the level reaches it.
	 */
	private static final int LEVEL_MAX = 20;

	//skill flags granted by equipment
	public short itemFlags;
	/**
	 * Saved with a length byte; readBase replaces the array only when the stored count is above
	 * zero.
	 */
	public short extraValues[] = new short[3];
	//movement
	private int speed = 0;
	/**
	 * Counts 0, 4, 8, 12 while a tile walk is in progress; reaching 16 ends the walk.
	 */
	private byte moveStep = 0;
	/**
	 * Direction held at the end of the last full tile step. A follower copies its leader's value,
	 * so it retraces the leader's path one tile behind. The value 4 is the "no direction" code
	 * that keyToDir also uses.
	 */
	private byte savedMoveDir = 4;

	//status effect flags
	private short statusFlags = 0;
	private int turnCounter = 0;
	/**
	 * Entry j is 1 << j. rebuildStats uses it to map position j of an item's resistBonuses to one
	 * element bit.
	 */
	public static final byte bitMasks[] = new byte[] {
		0x01, 0x02, 0x04, 0x08, 0x10
	};
	
	//equipment
	public static final byte equipSlotOrder[] = {
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10
	};

	/**
	 * Slots 5 and 6, 7 and 8, and 9 and 10 share a label, matching the paired types in slotTypes.
	 */
	public static String slotLabels[] = new String[] {
		GameData.names[19], GameData.names[20], GameData.names[21],
		GameData.names[22], GameData.names[23], GameData.names[24],
		GameData.names[24], GameData.names[25], GameData.names[25],
		GameData.names[26], GameData.names[26],
	};

	/**
	 * The item type each slot accepts. setEquipSlot rejects any item whose type differs, so slot 0
	 * takes only type 4 and slots 9 and 10 take only type 16.
	 */
	public static final byte slotTypes[] = new byte[] {
    	4, 6, 7, 8, 9, 10, 10, 11, 11, 16, 16
    };

	/**
	 * Last magnitude given to each timed bonus id 0..7, kept so removeBonus can subtract exactly
	 * that amount.
	 */
	private int attrBonuses[] = null;
	public byte attrBonusTurns[] = null;
	/**
	 * Item id per equipment slot, or -1 when empty. Saved as one byte each by toBytes.
	 */
	private int itemIds[] = null;

	public String name = "";

	private boolean active = false;
	protected int level = 1;
	protected int exp = 0;
	private int morale = MORALE_MAX;
	/**
	 * Progress counter for learning skills. advanceSkillCounter keeps it within 0..300.
	 */
	private int skillCounter = 0; 

	//temporary attributes
	protected int attack = 0, defense = 0;
	// item bonuses held in the maxima 3, 5 and 7 since the last rebuildStats
	private int maxBonuses[] = new int[3];
	/**
	 * Sums of the items' lifeBonus, spiritBonus and bodyBonus, rebuilt from zero by rebuildStats.
	 */
	public int bonusA = 0, bonusB = 0, critChance = 0;

	private String title = "";

	//stats
	// 0 = level, 1 = exp (held in their own fields)
	// 2, 4, 6 = current values, capped by 3, 5, 7
	// 8 = base attack, 9 = base defense, 11 = base speed
	protected int stats[] = null;
	/**
	 * Resistance per element bit 1, 2, 4, 8 and 16. rebuildStats zeroes them, sets the job values
	 * through setResists, then adds item values clamped to 0..255.
	 */
	private short resistBit1 = 0, resistBit2 = 0, resistBit4 = 0;
	private short resistBit8 = 0, resistBit16 = 0;
	private int spareA = 0, spareB = 0, spareC = 0,
	spareD = 0, spareE = 0;

	//(default) properties
	public byte jobId = 0;
	private byte subJobId = 0;

	//skills/spells
	private DamageEffect learnedSkills[] = null;
	private BuffEffect learnedSpells[] = null;

	//gauge
	private short currentGauge = 0;
	/**
	 * Replaced by recalcGaugeMax from base speed; 120 holds only until the first recalculation.
	 */
	private short gaugeMax = 120;

	/**
	 * When the receiver has this set, calcDamageTo scales the hit to (50 + Dice.randomBelow(50))
	 * percent.
	 */
	public boolean boosted = false;
	/**
	 * applyStatus refuses a positive flag set whose bits all lie inside this mask.
	 */
	public short immuneMask = 0;


	public Hero() {
		super((byte) 6);
		// Thirteen entries cover stat ids 0..12. getStat and setExtraStat treat any other id as
		// absent.
		stats = new int[13];
		width = 20;
		height = 50;
		itemIds = new int[11];
		for (int i = 0; i < itemIds.length; i++) {
			itemIds[i] = -1;
		}
		attrBonuses = new int[8];
		attrBonusTurns = new byte[8];
	}

	/**
	 * Does nothing while a script runs. Key 5 looks at the object in front of the hero. A held
	 * direction key either turns the hero or starts a tile walk. While walking, each call advances
	 * moveStep by 4, so one tile takes four calls. At the end of a tile, a script found there
	 * stops the whole party.
	 */
	public final void handleKey(int key, int heldKey) {
		if (GameData.currentScript != null)
			return;
		// Key '5' checks the tile in front of the hero. Tiles are 16 px, and direction 0 is
		// +x, 1 is -x, 2 is +y and 3 is -y.
		if (key == Canvas.KEY_NUM5 && idle != 0) {
			int frontX = getPosX() / 16;
			int frontY = getPosY() / 16;
			byte dir = getDirection();
			switch (dir) {
			case 0: // '\0'
				frontX++;
				break;

			case 1:
				frontX--;
				break;

			case 2:
				frontY++;
				break;

			case 3:
				frontY--;
				break;
			}
			Monster monster;
			ScriptCommand script = null;
			// Only an active object of kind 7 in ai mode 1 yields a talk script. It turns to face
			// the hero only when alive and playing animation 0..7.
			if ((monster = GameData.tileMap.getObjectAt(frontX, frontY)) != null && monster.kind == 7) {
				if (monster.getAiMode() == 1 && monster.isActive()) {
					if (!monster.dead && monster.currentAnimation >= 0 && monster.currentAnimation <= 7) {
						byte facing = Sprite.opposite(dir);
						monster.setDirection(facing, false, false);
					}
					script = GameData.loadScript(GameData.tileMap.mapId, monster.spriteId);
				}
			}
			// Stays null when nothing fitting stands in front of the hero, so the key press starts
			// nothing.
			GameData.currentScript = script;
			return;
		}
		byte keyDir;
		// keyToDir gives 4 for keys that are not directions, and 4 means no movement.
		if (idle != 0 && (keyDir = keyToDir(heldKey)) != 4) {
			// Walking starts only when the key matches the current facing and the next tile is
			// passable. Any other direction only turns the hero, so a new direction needs a second
			// press or a held key to move.
			if (getDirection() == keyDir && canMoveDir(getDirection())) {
				idle = 0;
				moveStep = 0;
				setDirection(getDirection(), true, false);
			} else {
				setDirectionValue(keyDir);
				setDirection(keyDir, false, false);
			}
		}
		if (idle == 0) {
			if (moveStep < 16) {
				step(getDirection());
				moveStep += 4;
				if (GameData.followersShown) {
					Hero leader = null;
					Hero follower = null;
					int gap = 0;
					// Each entry is compared with the one before it. The Manhattan gap is in
					// pixels, so a follower moves only while it is more than one tile behind.
					for (int i = 1; i < GameData.activeEntries.length; i++) {
						leader = GameData.activeEntries[i - 1];
						follower = GameData.activeEntries[i];
						gap = Math.abs(leader.getPosX() - follower.getPosX()) + Math.abs(leader.getPosY() - follower.getPosY());
						if (gap > 16) {
							if (follower.getDirection() != leader.savedMoveDir) {
								follower.setDirectionValue(leader.savedMoveDir);
							}
							follower.setDirection(follower.getDirection(), true, false);
							follower.step(follower.getDirection());
						}
					}
				}
			}
			if (moveStep >= 16) {
				moveStep = 0;
				// Every entry records its direction here, and followers read these values on the
				// next tile walk.
				for (int i = 0; i < GameData.activeEntries.length; i++) {
					GameData.activeEntries[i].savedMoveDir = GameData.activeEntries[i].getDirection();
				}

				// Walking continues into the next tile only while the same direction key is held
				// and that tile is passable. Otherwise every entry is turned in place to stop its
				// walk animation.
				if (heldKey == 0 || keyToDir(heldKey) != getDirection() || !canMoveDir(getDirection())) {
					for (int i = 0; i < GameData.activeEntries.length; i++) {
						GameData.activeEntries[i].setDirection(GameData.activeEntries[i].getDirection(), false, false);
					}

					idle = 1;
				}
				Monster monster;
				// A type 2 tile script takes priority and returns early, so the nearby-object
				// check below is skipped.
				if ((GameData.currentScript = GameData.tileMap.getScriptAt(getTileX(), getTileY(), (byte)2)) != null) {
					for (int i = 0; i < GameData.activeEntries.length; i++) {
						GameData.activeEntries[i].setDirection(GameData.activeEntries[i].getDirection(), false, false);
					}

					idle = 1;
					return;
				}
				// A nearby object starts its script only when it is active and in ai mode 3.
				if ((GameData.currentScript = (monster = GameData.tileMap.findNearbyObject(getTileX(), getTileY())) == null || !monster.isActive() || monster.getAiMode() != 3 ? null : GameData.tileMap.getScriptFor(monster)) != null) {
					for (int i = 0; i < GameData.activeEntries.length; i++) {
						GameData.activeEntries[i].setDirection(GameData.activeEntries[i].getDirection(), false, false);
					}

					idle = 1;
				}
			}
		}
	}

	private static byte keyToDir(int key) {
		switch (key) {
		case Canvas.KEY_NUM4:
			return 1;

		case Canvas.KEY_NUM6:
			return 0;

		case Canvas.KEY_NUM8:
			return 2;

		case Canvas.KEY_NUM2:
			return 3;
		}
		return 4;
	}

	/**
	 * Positions are in pixels, so the tile checked lies 16 px away. An unknown direction counts as
	 * blocked.
	 */
	private boolean canMoveDir(int i) {
		switch (i) {
		case 0: // '\0'
			return GameData.tileMap.isPassable(getPosX() + 16, getPosY());

		case 1:
			return GameData.tileMap.isPassable(getPosX() - 16, getPosY());

		case 2:
			return GameData.tileMap.isPassable(getPosX(), getPosY() + 16);

		case 3:
			return GameData.tileMap.isPassable(getPosX(), getPosY() - 16);
		}
		return false;
	}

	/**
	 * Ids 0 and 1 come from the level and exp fields, not from the array. Out-of-range ids give 0.
	 */
	public final int getStat(int i) {
		if (i < 0 || i >= stats.length) {
			return 0;
		}
		switch (i) {
		case 0:
			return level;
		case 1:
			return exp;
		default:
			return stats[i];
		}
	}

	//statID, value
	public final void setStat(byte statId, int value) {
		switch (statId) {
		case 0: // '\0'
			setLevel(value);
			return;

		case 1: // '\001'
			setExp(value);
			return;
		}

		setExtraStat(statId, value);
	}

	/**
	 * Id 13 goes to morale and id 12 to the skill counter. Every other id adds to its current
	 * value, so adding to a maximum (3, 5 or 7) is clamped at 9999.
	 */
	public final void addStat(byte statId, int amount) {
		switch (statId) {
		case 0: // '\0'
			setLevel(level + amount);
			return;

		case 1: // '\001'
			// setExp takes the total, so the amount is added to the current exp here.
			setExp(exp + amount);
			return;

		case 13: // '\r'
			setMorale(morale + amount);
			return;

		case 12: // '\f'
			advanceSkillCounter(amount);
			return;
		}
		setExtraStat(statId, getStat(statId) + amount);
	}

	/**
	 * Advances the step counter and learns every skill whose threshold was passed.
	 * @param amount amount to add to the counter
	 * @return the skills learned, or null if none
	 */
	public final DamageEffect[] advanceSkillCounter(int amount) {
		// Only entries whose learnStep lies in (old, new] fire. Example: 100 plus 50 fires steps
		// 101 to 150, so a step is never learned twice by moving forward.
		int oldCounter = skillCounter;
		skillCounter += amount;
		// Clamped to 0..300. A negative amount lowers the counter, so the window (old, new] is
		// empty and nothing is learned.
		skillCounter = Dice.clamp(skillCounter, 300, 0);
		int newCounter = skillCounter;
		Vector v = new Vector();
		Effect e = null;
		for (int j = 0; j < GameData.learnableSkills.length; j++) {
			if (GameData.learnableSkills[j].learnerId != spriteId) {
				continue;
			}
			if (GameData.learnableSkills[j].learnStep <= oldCounter) {
				continue;
			}
			if (GameData.learnableSkills[j].learnStep > newCounter) {
				continue;
			}
			e = GameData.getLearnableSkill(GameData.learnableSkills[j].skillId);
			if (e == null) {
				continue;
			}
			//learn it
			learnSkill(e.skillId);
			v.addElement(e);
		}
		if (v.size() == 0) {
			return null;
		}
		DamageEffect items[] = new DamageEffect[v.size()];
		v.copyInto(items);
		return items;
	}

	//to id, data
	private void setExtraStat(byte statId, int value) {
		// Current values 2, 4 and 6 are clamped between 0 and their maxima 3, 5 and 7. Every other
		// stat is clamped to 0..9999.
		if (statId < 0 || statId >= stats.length || statId == 1 || statId == 0) {
			return;
		}
		switch (statId) {
		case 2: // '\002'
			stats[statId] = Dice.addClamped(0, value, stats[3], 0);
			break;

		case 4: // '\004'
			stats[statId] = Dice.addClamped(0, value, stats[5], 0);
			break;

		case 6: // '\006'
			stats[statId] = Dice.addClamped(0, value, stats[7], 0);
			break;

		default:
			stats[statId] = Dice.addClamped(0, value, 9999, 0);
			break;
		}
	}

	private boolean setExp(int total) {
		int newExp = total;
		if (newExp > Integer.MAX_VALUE) {
			newExp = Integer.MAX_VALUE;
		} else if (newExp < 0) {
			newExp = 0;
		}
		// At the top level the new total is dropped and exp keeps its old value.
		if (level >= LEVEL_MAX) {
			return false;
		}
		// Row [level] holds the threshold of the next level. After addStat raises the level, row
		// [level - 1] is the threshold just passed, and it is subtracted so the rest carries over.
		// Example: at level 3 with a threshold of 100, a total of 130 gives level 4 and 30 exp.
		// Recursion repeats this for each further level reached.
		if (newExp >= GameData.expTable[spriteId][level].expNeeded) {
			addStat((byte) 0, 1);
			setExp(newExp - GameData.expTable[spriteId][level - 1].expNeeded);
			return true;
		}
		exp = newExp;
		return false;
	}

	/**
	 * Matches by skillId. A null array holds nothing.
	 */
	private static boolean containsItem(Effect items[], short itemId) {
		if (items == null) {
			return false;
		}
		for (int i = 0; i < items.length; i++) {
			if (items[i].skillId == itemId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clamps to 1..20, clears exp, reloads the level row, then fills current HP, MP and SP to the
	 * new maxima.
	 */
	private void setLevel(int newLevel) {
		if (newLevel <= 0) {
			newLevel = 1;
		} else if (newLevel > LEVEL_MAX) {
			newLevel = LEVEL_MAX;
		}
		exp = 0;
		level = newLevel;
		applyClassStats();
		setStat((byte) 2, getStat(3));
		setStat((byte) 4, getStat(5));
		setStat((byte) 6, getStat(7));
	}

	/**
	 * Op 0 adds the amount and op 1 sets it. Any other op is ignored.
	 */
	public final void applyBonus(byte op, byte statId, short amount) {
		switch (op) {
		case 0:
			addStat(statId, amount);
			break;

		case 1:
			setStat(statId, amount);
			break;
		}
	}



	/**
	 * Draws animation 20 at the given point, and draws nothing until an animation set is loaded.
	 */
	public final void paint(Graphics g, int x, int y, short index) {
		if (animationSet == null) {
			return;
		}
		AnimCursor c = animationSet.getAnimation(20);
		c.draw(g, x, y);
	}

	public final boolean isActive() {
		return active;
	}

	public final int getMorale() {
		return morale;
	}

	public final void setMorale(int value) {
		morale = Dice.clamp(value, MORALE_MAX, 0);
	}

	/**
	 * Recruiting equips the stored ids of storedEquipment[spriteId]. Dismissing writes the current
	 * equipment back there and returns each item to the inventory with reduceSlot.
	 */
	public final void setActive(boolean recruited) {
		active = recruited;
		if (active) {
			for (int i = 0; i < GameData.storedEquipment[spriteId].length; i++) {
				// Only a returned id within 0..255 is equipped, and equipAt still checks the
				// slot's type.
				int id = GameData.addItem(GameData.storedEquipment[spriteId][i], 1);
				if (id >= 0 && id < 256) {
					equipAt(id, i);
				}
			}
			return;
		}
		Effect e = null;
		for (int i = 0; i < GameData.storedEquipment[spriteId].length; i++) {
			e = GameData.getSlotItem(itemIds[i]);
			if (e == null) {
				GameData.storedEquipment[spriteId][i] = -1;
			} else {
				GameData.storedEquipment[spriteId][i] = e.skillId;
				GameData.reduceSlot(itemIds[i], 1);
			}
			itemIds[i] = -1;
		}
	}

	public final int getGaugePercent() {
		// Whole percent, rounded down. Example: 60 of 120 gives 50.
		return currentGauge * 100 / gaugeMax;
	}

	public final void resetGauge() {
		currentGauge = 0;
	}

	public final void setGauge(short initialValue) {
		currentGauge = initialValue;
	}

	public final short getGaugeMax() {
		return gaugeMax;
	}

	public final void tickGauge() {
		currentGauge++;
		if (currentGauge > gaugeMax) {
			currentGauge = gaugeMax;
		}
	}

	public final boolean isGaugeFull() {
		return currentGauge >= gaugeMax;
	}

	public final boolean isDead() {
		return stats[2] <= 0;
	}

	/**
	 * Makes no change when the table, the hero's row or the level row is missing.
	 */
	public final void applyClassStats() {
		if (GameData.expTable == null || spriteId >= GameData.expTable.length
				|| level - 1 >= GameData.expTable[spriteId].length
				|| GameData.expTable[spriteId][level - 1] == null) {
			return;
		}
		SpriteInfo row = GameData.expTable[spriteId][level - 1];
		stats[3] = row.maxHp;
		stats[5] = row.maxMp;
		stats[7] = row.maxSp;
		// The maxima were just overwritten with the row values, which contain no item bonuses.
		// Clearing the record keeps rebuildStats from subtracting old bonuses from these fresh
		// values.
		maxBonuses = new int[3];
		stats[8] = row.attack;
		stats[9] = row.defense;
		stats[10] = row.luck;
		stats[11] = row.speed;
		short spellId = row.spellId;
		if (spellId > 0) {
			BuffEffect spell;
			if ((spell = GameData.getSpell(spellId)) != null) {
				// The spell of the level row is added to the spells once, without duplicates.
				if (learnedSpells == null) {
					learnedSpells = new BuffEffect[1];
					learnedSpells[0] = spell;
				} else if (!Hero.containsItem(learnedSpells, spellId)) {
					BuffEffect updatedItems[] = new BuffEffect[learnedSpells.length + 1];
					System.arraycopy(learnedSpells, 0, updatedItems, 0, learnedSpells.length);
					updatedItems[updatedItems.length - 1] = spell;
					learnedSpells = updatedItems;
				}
			}
		}

		rebuildStats();
		recalcGaugeMax();
	}

	protected final void recalcGaugeMax() {
		// Uses base speed (stat 11), not item-adjusted speed. Speed 0 gives 150, speed 50 gives
		// (45000 - 150000 + 150000) / 1000 = 45, and speed 100 gives 30. The lowest value, about
		// 25, falls near speed 83, so a faster hero fills the gauge sooner up to that point.
		gaugeMax = (short) ((18 * stats[11] * stats[11] - 3000 * stats[11] + 150000) / 1000);
	}

	/**
	 * Resets derived values to the base stats and then adds every equipped item. It must run after
	 * the base stats are loaded, and again after every slot change, so the maxima carry exactly
	 * one copy of the item bonuses.
	 */
	private void rebuildStats() {
		StatusEffect t;
		attack = getStat(8);
		speed = getStat(11);
		defense = getStat(9);
		bonusA = 0;
		bonusB = 0;
		critChance = 0;
		itemFlags = 0;
		resistBit16 = 0;
		resistBit2 = 0;
		resistBit1 = 0;
		resistBit8 = 0;
		resistBit4 = 0;
		// The maxima lose the last call's item bonuses before the items add theirs again.
		for (int i = 0; i < maxBonuses.length; i++) {
			addStat((byte) (3 + 2 * i), -maxBonuses[i]);
			maxBonuses[i] = 0;
		}
		// The job resistances are set before the items add theirs.
		setResists(jobId, subJobId);
		StatusEffect[] equippedItems = getEquippedItems();
		for (int i = 0; i < equippedItems.length; i++) {
			if ((t = equippedItems[i]) == null) {
				continue;
			}
			attack += t.attackBonus;
			defense += t.defenseBonus;
			speed += t.speedBonus;
			bonusA += t.lifeBonus;
			bonusB += t.spiritBonus;
			critChance += t.bodyBonus;
			addStat((byte) 3, t.hpBonus);
			addStat((byte) 5, t.mpBonus);
			addStat((byte) 7, t.spBonus);
			maxBonuses[0] += t.hpBonus;
			maxBonuses[1] += t.mpBonus;
			maxBonuses[2] += t.spBonus;
			for (int j = 0; j < t.resistBonuses.length; j++) {
				// Each mask has one bit, so exactly one branch below adds position j's value.
				byte mask = bitMasks[j];
				short value = t.resistBonuses[j];
				if (mask != 0) {
					if ((mask & 0x10) != 0) {
						resistBit16 = (short) Dice.addClamped(resistBit16, value, 255, 0);
					}
					if ((mask & 1) != 0) {
						resistBit1 = (short) Dice.addClamped(resistBit1, value, 255, 0);
					}
					if ((mask & 8) != 0) {
						resistBit8 = (short) Dice.addClamped(resistBit8, value, 255, 0);
					}
					if ((mask & 4) != 0) {
						resistBit4 = (short) Dice.addClamped(resistBit4, value, 255, 0);
					}
					if ((mask & 2) != 0) {
						resistBit2 = (short) Dice.addClamped(resistBit2, value, 255, 0);
					}
				}
			}
			// the item grants the skill at this bit index
			if (t.skillBit >= 0) {
				// Bit 15 makes the short negative. getFlaggedSkills reads the word unsigned for
				// that reason.
				itemFlags |= 1 << t.skillBit;
			}
		}
	}

	// ---------------------------------------
	public final byte[] toBytes() {
		ByteArrayOutputStream baos;
		DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
		try {
			dos.writeShort(spriteId);
			dos.writeUTF(name);
			dos.writeUTF(title);
			dos.writeShort(level);
			dos.writeBoolean(active);
			dos.writeShort(stats[2]);// HP
			dos.writeShort(stats[4]);
			dos.writeShort(stats[6]);
			dos.writeShort(morale);
			dos.writeUTF(spriteName);
			dos.writeByte(jobId);
			dos.writeByte(subJobId);
			dos.writeShort(skillCounter);
			dos.writeInt(exp);
			for (int i = 0; i < itemIds.length; i++) {
				dos.writeByte(itemIds[i]);
			}
			//learned skills
			if (learnedSkills == null) {
				dos.writeByte(0);
			} else {
				dos.writeByte(learnedSkills.length);
				for (int i = 0; i < learnedSkills.length; i++) {
					dos.writeShort(learnedSkills[i].skillId);
				}
			}
			//learned spells
			if (learnedSpells == null) {
				dos.writeByte(0);
			} else {
				dos.writeByte(learnedSpells.length);
				for (int i = 0; i < learnedSpells.length; i++) {
					dos.writeShort(learnedSpells[i].skillId);
				}
			}
			//extra values
			dos.writeByte(extraValues.length);
			for (int i = 0; i < extraValues.length; i++) {
				dos.writeShort(extraValues[i]);
			}
			return baos.toByteArray();
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			Dice.closeQuietly(baos);
			Dice.closeQuietly(dos);
		}
	}

	/**
	 * Ids with no matching skill or spell are dropped. When the count is zero or no entry is
	 * found, the arrays already in place are kept. Any exception is printed, and the fields read
	 * before it stay set.
	 */
	public final void readBase(DataInputStream dis) {
		int count = 0;
		try {
			spriteId = dis.readShort();
			name = dis.readUTF();
			title = dis.readUTF();
			level = dis.readShort();
			active = dis.readBoolean();
			stats[2] = dis.readShort();// HP
			stats[4] = dis.readShort();
			stats[6] = dis.readShort();
			morale = dis.readShort();
			spriteName = dis.readUTF();
			jobId = dis.readByte();
			subJobId = dis.readByte();
			skillCounter = dis.readShort();
			exp = dis.readInt();
			//equipment ids
			for (int i = 0; i < itemIds.length; i++) {
				itemIds[i] = Dice.fromSignedByte(dis.readByte());//id
			}
			//learned skills
			Vector items = new Vector();
			Effect e = null;
			if ((count = dis.readByte()) > 0) {
				for (int i = 0; i < count; i++) {
					if ((e = GameData.getLearnableSkill(dis.readShort())) != null) {
						items.addElement(e);
					}
				}
				if (items.size() > 0) {
					//create skills array
					learnedSkills = new DamageEffect[items.size()];
					items.copyInto(learnedSkills);
				}
			}
			//learned spells
			items.removeAllElements();
			if ((count = dis.readByte()) > 0) {
				for (int i = 0; i < count; i++) {
					if ((e = GameData.getSpell(dis.readShort())) != null) {
						items.addElement(e);
					}
				}
				if (items.size() > 0) {
					//create spells array
					learnedSpells = new BuffEffect[items.size()];
					items.copyInto(learnedSpells);
				}
			}
			//extra values
			if ((count = dis.readByte()) > 0) {
				extraValues = new short[count];
				for (int i = 0; i < extraValues.length; i++) {
					extraValues[i] = dis.readShort();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// ---------------------------------------
	public void load(DataInputStream inputStream) {
		try {
			spriteId = inputStream.readShort();
			name = inputStream.readUTF();
			title = inputStream.readUTF();
			spriteName = inputStream.readUTF();
			active = inputStream.readBoolean();
			level = inputStream.readShort();
			jobId = inputStream.readByte();
			subJobId = inputStream.readByte();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each element bit has one weakness bit and one strength bit: 1 has 2 and 4, 2 has 16 and 8, 4
	 * has 8 and 2, 8 has 1 and 16, 16 has 4 and 1. Any other element uses 32, which getResist
	 * reads as 0, so the neutral branch applies. Since getResistBase is 0, data 20 gives -30 when
	 * the target is weak, +10 when it resists at 50, and -20 otherwise, before the random spread.
	 */
	public static int calcDamage(byte element, int data, Hero target) {
		if (target == null || data == 0) {
			return 0;
		}
		byte weakness = 32;
		switch (element) {
		case 1:
			weakness = 2;
			break;
		case 2:
			weakness = 16;
			break;
		case 4:
			weakness = 8;
			break;
		case 8:
			weakness = 1;
			break;
		case 16:
			weakness = 4;
			break;
		}
		byte strength = 32;
		switch (element) {
		case 1:
			strength = 4;
			break;
		case 2:
			strength = 8;
			break;
		case 4:
			strength = 2;
			break;
		case 8:
			strength = 16;
			break;
		case 16:
			strength = 1;
			break;
		}
		int result = 0;
		if (target.getResist((byte) weakness) > 0) {
			// weak +50%
			result = (int) ((-data) * 3 / 2
					* (100 - target.getResistBase(element)) / 100);
		} else if (target.getResist((byte) strength) > 0) {
			// resisted: scaled by resistance
			result = (int) (data
					* (target.getResistBase(strength) + target
							.getResist(strength)) / 100);
		} else {
			// no effect
			result = (int) ((-data) * (100 - target.getResistBase(element)) / 100);
		}
		// Adds a random spread of Dice.randomSpread(10) percent of the result.
		return result + (result * Dice.randomSpread(10) / 100);
	}

	public final int getAttack() {
		return attack;
	}

	public final int getDefense() {
		return defense;
	}

	/**
	 * Indexed like the slots, with null for an empty slot or an item that is not equipment.
	 */
	public final StatusEffect[] getEquippedItems() {
		StatusEffect items[] = new StatusEffect[itemIds.length];
		Effect e = null;
		for (int i = 0; i < items.length; i++) {
			if ((e = GameData.getSlotItem(itemIds[i])) == null) {
				continue;
			}
			if (!e.isEquipment()) {
				continue;
			}
			items[i] = (StatusEffect) e;
		}
		return items;
	}

	public final void equipAt(int itemId, int slot) {
		if (slot < 0 || slot >= itemIds.length) {
			return;
		}
		setEquipSlot(GameData.getSlotItem(itemId), slot, itemId);
	}

	/**
	 * A null item empties the slot. A wrong type leaves the slot unchanged. Any accepted change
	 * reruns rebuildStats and recalcGaugeMax.
	 */
	private void setEquipSlot(Effect e, int slot, int itemId) {
		if (slot < 0 || slot >= itemIds.length) {
			return;
		}
		if (e == null) {
			itemId = -1;
		} else {
			if (Hero.slotTypes[slot] != e.type) {
				return;
			}
		}
		itemIds[slot] = itemId;
		rebuildStats();
		recalcGaugeMax();
	}

	/**
	 * Returns only items of category 4, and null for anything else or an empty slot.
	 */
	public final StatusEffect getEquipmentAt(byte slot) {
		if (slot < 0 || slot >= itemIds.length) {
			return null;
		}
		Effect e = null;
		if ((e = GameData.getSlotItem(itemIds[slot])) == null
				|| Effect.categoryOf(e.type) != 4) {
			return null;
		}
		return (StatusEffect) e;
	}

	/**
	 * equipSlotOrder maps i to i, so each slot is checked against its own type. Every slot
	 * triggers a full rebuild.
	 */
	public final void reequip() {
		Effect e;
		for (int i = 0; i < itemIds.length; i++) {
			// An item that no longer fits is passed as missing, which setEquipSlot empties.
			if ((e = GameData.getSlotItem(itemIds[i])) != null
					&& e.type != Hero.slotTypes[Hero.equipSlotOrder[i]]) {
				e = null;
			}
			setEquipSlot(e, Hero.equipSlotOrder[i], itemIds[i]);
		}
	}

	/**
	 * Gets the resistance for an element bit.
	 */
	public final short getResist(byte element) {
		switch (element) {
		case 16:
			return resistBit16;
		case 8:
			return resistBit8;
		case 1:
			return resistBit1;
		case 2:
			return resistBit2;
		case 4:
			return resistBit4;
		}
		return 0;
	}

	/**
	 * Returns 0 for every element, so the calcDamage formulas reduce to plain percentages.
	 */
	private int getResistBase(byte element) {
		switch (element) {
		case 16:
			return 0;
		case 8:
			return 0;
		case 1:
			return 0;
		case 2:
			return 0;
		case 4:
			return 0;
		}
		return 0;
	}

	/**
	 * Each set bit gets the power clamped to -255..255. Unset bits keep their values, which
	 * rebuildStats has just zeroed.
	 */
	public final void setResists(byte elements, int power) {
		if ((elements & 0x10) != 0) {
			resistBit16 = (short) Dice.addClamped(0, power, 255, -255);
		}
		if ((elements & 1) != 0) {
			resistBit1 = (short) Dice.addClamped(0, power, 255, -255);
		}
		if ((elements & 8) != 0) {
			resistBit8 = (short) Dice.addClamped(0, power, 255, -255);
		}
		if ((elements & 4) != 0) {
			resistBit4 = (short) Dice.addClamped(0, power, 255, -255);
		}
		if ((elements & 2) != 0) {
			resistBit2 = (short) Dice.addClamped(0, power, 255, -255);
		}
	}

	/**
	 * Unknown ids and duplicates are ignored. A new skill grows the array by one.
	 */
	public final void learnSkill(short skillId) {
		DamageEffect skill;
		if ((skill = GameData.getLearnableSkill(skillId)) == null) {
			return;
		}
		if (learnedSkills == null) {
			learnedSkills = new DamageEffect[1];
			learnedSkills[0] = skill;
		} else {
			if (Hero.containsItem(learnedSkills, skillId)) {
				return;
			}
			DamageEffect updatedItems[] = new DamageEffect[learnedSkills.length + 1];
			System.arraycopy(learnedSkills, 0, updatedItems, 0,
					learnedSkills.length);
			updatedItems[updatedItems.length - 1] = skill;
			learnedSkills = updatedItems;
		}
	}

	/**
	 * Returns the field itself, which may be null.
	 */
	public final BuffEffect[] getLearnedSpells() {
		return learnedSpells;
	}

	public final DamageEffect[] getLearnedSkills() {
		return learnedSkills;
	}

	// ---------------------------------------
	public final void update() {
	}

	public final void reset() {
	}

	public final void unload() {
	}

	public final int getSpeed() {
		return speed;
	}

	/**
	 * A negative flag clears every bit it has set. For example, -5 keeps only bit 4. Zero clears
	 * all flags. A positive flag is refused when all its bits are immune; otherwise it replaces
	 * the flags as given.
	 */
	public final boolean applyStatus(short statusFlag) {
		if (statusFlag < 0) {
			statusFlags &= ~statusFlag;
		} else if (statusFlag == 0) {
			statusFlags = 0;
		} else {
			short actualFlag = (short)(statusFlag & (~immuneMask));
			if (actualFlag == 0) {
				return false;
			}
			statusFlags = statusFlag;
		}
		return true;
	}

	public final void setTurnCounter(int i) {
		turnCounter = i;
	}

	public final int getTurnCounter() {
		return turnCounter;
	}

	public final short getStatusFlags() {
		return statusFlags;
	}

	/**
	 * Arrays are copied, so changing the copy's equipment or stats leaves this hero unchanged. The
	 * skill and spell entries are the same objects. Status flags, the gauge and timed bonuses
	 * start fresh in the copy.
	 */
	public final Hero copy() {
		Hero g = new Hero();
		g.spriteId = spriteId;
		g.name = name;
		g.title = title;
		g.level = level;
		g.active = active;
		g.morale = morale;
		g.spriteName = spriteName;
		g.jobId = jobId;
		g.subJobId = subJobId;
		g.skillCounter = skillCounter;
		g.exp = exp;
		System.arraycopy(stats, 0, g.stats, 0, stats.length);
		System.arraycopy(itemIds, 0, g.itemIds, 0, itemIds.length);
		System.arraycopy(maxBonuses, 0, g.maxBonuses, 0, maxBonuses.length);
		if (learnedSkills != null) {
			g.learnedSkills = new DamageEffect[learnedSkills.length];
			System.arraycopy(learnedSkills, 0, g.learnedSkills, 0,
					learnedSkills.length);
		}
		if (learnedSpells != null) {
			g.learnedSpells = new BuffEffect[learnedSpells.length];
			System.arraycopy(learnedSpells, 0, g.learnedSpells, 0,
					learnedSpells.length);
		}
		// Runs with the copied maxBonuses, so the bonuses are removed from the copied maxima once
		// before the items add them again.
		g.rebuildStats();
		g.recalcGaugeMax();
		return g;
	}

	public final int indexOfItem(int skillId) {
		for (int i = 0; i < itemIds.length; i++) {
			if (itemIds[i] == skillId) {
				return i;
			}
		}
		return -1;
	}

	public final boolean isPoisoned() {
		return (statusFlags & 4) != 0;
	}

	public final boolean hasDebuff() {
		return (statusFlags & 0x80) != 0
				|| (statusFlags & 0x100) != 0
				|| (statusFlags & 0x10) != 0
				|| (statusFlags & 0x40) != 0;
	}

	public final boolean isStunned() {
		return (statusFlags & 0x800) != 0 || (statusFlags & 0x200) != 0;
	}

	/**
	 * The first pass counts the living targets other than this hero, and the second fills an array
	 * of exactly that size. Returns null when there are none, otherwise one picked with
	 * Dice.randomBelow(count).
	 */
	public final Hero pickTarget(Hero targets[]) {
		int count = 0;
		for (int i = 0; i < targets.length; i++) {
			if (targets[i] == null)
				continue;
			if (targets[i].isDead())
				continue;
			if (targets[i] == this)
				continue;
			count++;
		}
		if (count == 0) {
			return null;
		}
		Hero arr[] = new Hero[count];
		int idx = 0;
		for (int i = 0; i < targets.length; i++) {
			if (targets[i] == null)
				continue;
			if (targets[i].isDead())
				continue;
			if (targets[i] == this)
				continue;
			arr[idx] = targets[i];
			idx++;
		}
		// pick random
		int index = Dice.randomBelow(count);
		return arr[index];
	}

	/**
	 * Subtracts the magnitude last stored by addBonus for that id. Ids 3..7 are resist bits 1, 2,
	 * 4, 8 and 16.
	 */
	public final void removeBonus(int bonusId) {
		switch (bonusId) {
		case 0:
			// attack
			attack -= attrBonuses[0];
			break;
		case 1:
			// defense
			defense -= attrBonuses[1];
			break;
		case 2:
			// speed
			speed -= attrBonuses[2];
			break;
		case 3:
			resistBit1 -= attrBonuses[3];
			break;
		case 4:
			resistBit2 -= attrBonuses[4];
			break;
		case 5:
			resistBit4 -= attrBonuses[5];
			break;
		case 6:
			resistBit8 -= attrBonuses[6];
			break;
		case 7:
			resistBit16 -= attrBonuses[7];
			break;
		}
	}

	/**
	 * A zero magnitude or a non-positive duration removes the bonus instead. A new bonus
	 * overwrites the stored magnitude and duration. rebuildStats later resets the affected values
	 * to base plus items.
	 */
	public final void addBonus(int bonusId, int magnitude, int duration) {
		if (magnitude == 0 || duration <= 0) {
			removeBonus(bonusId);
			return;
		}
		switch (bonusId) {
		case 0:
			// attack
			attrBonuses[0] = magnitude;
			attack += magnitude;
			attrBonusTurns[0] = (byte) duration;
			break;
		case 1:
			// defense
			attrBonuses[1] = magnitude;
			defense += magnitude;
			attrBonusTurns[1] = (byte) duration;
			break;
		case 2:
			// speed
			attrBonuses[2] = magnitude;
			speed += magnitude;
			attrBonusTurns[2] = (byte) duration;
			break;
		case 3:
			attrBonuses[3] = magnitude;
			resistBit1 += magnitude;
			attrBonusTurns[3] = (byte) duration;
			break;
		case 4:
			attrBonuses[4] = magnitude;
			resistBit2 += magnitude;
			attrBonusTurns[4] = (byte) duration;
			break;
		case 5:
			attrBonuses[5] = magnitude;
			resistBit4 += magnitude;
			attrBonusTurns[5] = (byte) duration;
			break;
		case 6:
			attrBonuses[6] = magnitude;
			resistBit8 += magnitude;
			attrBonusTurns[6] = (byte) duration;
			break;
		case 7:
			attrBonuses[7] = magnitude;
			resistBit16 += magnitude;
			attrBonusTurns[7] = (byte) duration;
			break;
		}
	}

	/**
	 * Example: attack 30 against defense 10 gives 20. A weapon of element 1 with speedBonus 10,
	 * against a target with no resistance on bits 2 or 4, gets about -10 from calcDamage, making
	 * about 30 before the spread. Results are raised to at least 1 before a critical hit doubles
	 * them.
	 */
	public final int calcDamageTo(Hero receiver, boolean critHit) {
		if (receiver == null) {
			return 0;
		}
		int damage = attack - receiver.defense;
		StatusEffect weapon = getEquipmentAt((byte) 0);
		if (weapon != null) {
			damage -= Hero.calcDamage(weapon.flags,
					weapon.speedBonus, receiver);// consider resistance
		}
		damage = damage * (100 + Dice.randomSpread(10)) / 100;
		if (receiver.boosted) {
			damage = damage * (50 + Dice.randomBelow(50)) / 100;
		}
		if (damage <= 0)
			damage = 1;
		if (critHit)
			damage *= 2;
		return damage;
	}

	public final int getHpPercent() {
		// Whole percent of current over maximum HP. Example: 45 of 120 gives 37.
		return getStat(2) * 100 / getStat(3);
	}

	public final SkillEffect[] getFlaggedSkills() {
		if(itemFlags == 0)
			return null;
		Vector v = new Vector(); int i = 0;
		// The flag word is read unsigned, so the loop shifts until no set bit is left, and bit i
		// selects skill i.
		int bits = itemFlags & 0xFFFF;
		while(bits != 0) {
			if((bits & 0x1) != 0)
				v.addElement(GameData.getSkill(i));
			bits = bits >> 1;
			i++;
		}
		if(v.size() == 0)
			return null;
		// Entries are the objects GameData.getSkill returned for each set bit, in bit order.
		SkillEffect skills[] = new SkillEffect[v.size()];
		for(i = 0; i < skills.length; i++)
			skills[i] = (SkillEffect)v.elementAt(i);
		return skills;
	}

	public final String getTitle() {
		return null;
	}

	public final void fullyRestore() {
		// 9999 is clamped by setExtraStat to each maximum, so HP, MP and SP end full.
		setStat((byte) 2, 9999);
		setStat((byte) 4, 9999);
		setStat((byte) 6, 9999);
		setStat((byte) 13, MORALE_MAX);
	}
}
