/*
 * A battle character read from a fixed-layout data stream, with reward, level and rank values plus
 * two tables that map skill objects to remaining use counts. load fills inherited stats and both
 * tables, then recalculates the gauge maximum. pickRandomSkill draws from the first table.
 * decreaseSkill lowers the count for one skill in both tables, removing entries that reach zero.
 */
package sprite;

import app.skill.BuffEffect;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import util.Dice;

public final class Character extends Hero {

	/** 金钱 */
	public int goldReward;

	/** 级别 */
	public short level2;

	/** 转生 */
	public byte rank;

	/**
	 * Both tables map a BuffEffect to a Byte use count, and load and decreaseEntry store only
	 * counts above zero.
	 */
	private Hashtable skills;
	private Hashtable equippedSkills;

	public Character() {

		super();
		// 类型
		kind = 8;

		// gold
		this.goldReward = 0;

		// Lv
		this.level2 = 0;

		// 转生
		this.rank = 0;

		this.skills = new Hashtable();
		this.equippedSkills = new Hashtable();
	}

	/**
	 * {@inheritDoc}
	 */

	public final void load(final DataInputStream dis) {
		// Reads must follow the stream layout exactly. Values read without being assigned only
		// move the stream past bytes this class does not keep. Any exception is printed and stops
		// loading partway.
		try {
			this.spriteId = dis.readShort();
			name = dis.readUTF();

			// 像素
			this.width = dis.readShort();
			this.height = dis.readShort();
			dis.readByte();

			// level
			level = dis.readShort();

			stats[2] = dis.readInt();
			// The second stat slot starts equal to the first, both taken from one int.
			stats[3] = stats[2];

			attack = dis.readShort();
			defense = dis.readShort();

			stats[8] = dis.readShort();
			stats[9] = dis.readShort();
			stats[11] = dis.readShort();
			stats[10] = dis.readShort();

			this.exp = dis.readInt();

			this.goldReward = dis.readInt();

			// level
			this.level2 = dis.readShort();

			// 转生
			this.rank = dis.readByte();

			dis.readShort();

			dis.readByte();

			// 职业
			this.jobId = dis.readByte();

			// 各属性的抵抗
			setResists(this.jobId, dis.readByte());

			// 技
			byte skillCount = dis.readByte();
			if (skillCount > 0) {
				for (int i = 0; i < skillCount; ++i) {
					// Each entry is an id short and a use byte. Entries whose id GameData.getSpell
					// does not resolve, or whose count is not positive, are still consumed from
					// the stream but not stored.
					final short skillId = dis.readShort();

					final byte uses = dis.readByte();

					// 该当技取得
					final BuffEffect skill = GameData.getSpell(skillId);
					if (skill != null && uses > 0) {
						this.skills.put(skill, new Byte(uses));
					}
				}
			}

			// 装备
			byte count = dis.readByte();
			if (count > 0) {
				for (int i = 0; i < count; ++i) {
					final short skillId = dis.readShort();
					final byte uses = dis.readByte();
					final BuffEffect skill = GameData.getSpell(skillId);
					if (skill != null && uses > 0) {
						this.equippedSkills.put(skill, new Byte(uses));
					}
				}
			}

			// The sprite name is the letter r followed by the number read, e.g. 12 gives r12.
			spriteName = new StringBuffer().append("r").append(
					dis.readShort()).toString();
			immuneMask = dis.readShort();

			// Runs after the stats and resists above are set.
			super.recalcGaugeMax();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final BuffEffect pickRandomSkill() {
		if (this.skills.isEmpty()) {
			return null;
		}

		// Walks the keys up to position r. Hashtable order is not fixed, so which skill a given
		// roll picks can change as entries are added or removed.
		final int r = Dice.roll(this.skills.size());

		final Enumeration keys = this.skills.keys();
		BuffEffect skill = null;

		int i = 0;
		while (keys.hasMoreElements()) {
			final Object obj = keys.nextElement();
			if (i == r) {
				skill = (BuffEffect) obj;
				break;
			}
			++i;
		}

		return skill;
	}

	public final void decreaseSkill(final BuffEffect skill, final int amount) {
		if (skill == null) {
			return;
		}

		// amount is negated because decreaseEntry takes a signed delta. An amount of 0 changes
		// nothing, and a skill missing from a table is left alone there.
		decreaseEntry(this.skills, skill, -amount);
		decreaseEntry(this.equippedSkills, skill, -amount);
	}

	private static void decreaseEntry(final Hashtable hashtable,
			final BuffEffect skill, final int delta) {
		if (hashtable == null || skill == null || delta == 0) {
			return;
		}

		// 存在确认
		final Byte entry = (Byte) hashtable.get(skill);
		if (entry == null) {
			return;
		}

		final byte uses = entry.byteValue();
		// A result of zero or less removes the entry instead of storing a zero count.
		final int clamped = Dice.clamp(uses, delta, Byte.MAX_VALUE, 0);
		if (clamped <= 0) {
			// 该当要素削除
			hashtable.remove(skill);
			return;
		}

		// 更新
		hashtable.put(skill, new Byte((byte) clamped));
	}

	/**
	 * 放弃身上携带的技能
	 */

	public final void releaseAll() {
		BuffEffect se;

		Enumeration keys = this.skills.keys();
		while (keys.hasMoreElements()) {
			se = (BuffEffect) keys.nextElement();
			GameData.getSkill(se.skillId);
		}
		keys = this.equippedSkills.keys();
		while (keys.hasMoreElements()) {
			se = (BuffEffect) keys.nextElement();
			GameData.getSkill(se.skillId);
		}

	}
}
