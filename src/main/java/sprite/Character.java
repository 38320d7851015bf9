package sprite;

import app.skill.BuffEffect;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import util.Dice;

public final class Character extends Hero {

	/** 经验值 */
	public int experience;

	/** 级别 */
	public short level2;

	/** 转生 */
	public byte rank;

	private Hashtable learnedSkills2;
	private Hashtable equippedSkills;

	public Character() {

		super();
		// 类型
		kind = 8;

		// EXP
		this.experience = 0;

		// Lv
		this.level2 = 0;

		// 转生
		this.rank = 0;

		this.learnedSkills2 = new Hashtable();
		this.equippedSkills = new Hashtable();
	}

	/**
	 * {@inheritDoc}
	 */

	public final void load(final DataInputStream dis) {
		try {
			this.spriteId = dis.readShort();
			name2 = dis.readUTF();

			// 像素
			this.width = dis.readShort();
			this.height = dis.readShort();
			dis.readByte();

			// level
			level = dis.readShort();

			stats[2] = dis.readInt();
			stats[3] = stats[2];

			attack = dis.readShort();
			defense = dis.readShort();

			stats[8] = dis.readShort();
			stats[9] = dis.readShort();
			stats[11] = dis.readShort();
			stats[10] = dis.readShort();

			this.exp = dis.readInt();

			this.experience = dis.readInt();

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
			byte m = dis.readByte();
			if (m > 0) {
				for (int i = 0; i < m; ++i) {
					final short weaponId = dis.readShort();

					final byte weaponLevel = dis.readByte();

					// 该当技取得
					final BuffEffect weapon = GameData.getWeapon(weaponId);
					if (weapon != null && weaponLevel > 0) {
						this.learnedSkills2.put(weapon, new Byte(weaponLevel));
					}
				}
			}

			// 装备
			byte count = dis.readByte();
			if (count > 0) {
				for (int i = 0; i < count; ++i) {
					final short weaponId = dis.readShort();
					final byte weaponLevel = dis.readByte();
					final BuffEffect weapon = GameData.getWeapon(weaponId);
					if (weapon != null && weaponLevel > 0) {
						this.equippedSkills.put(weapon, new Byte(weaponLevel));
					}
				}
			}

			spriteName = new StringBuffer().append("r").append(
					dis.readShort()).toString();
			immuneMask = dis.readShort();

			super.recalcGaugeMax();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final BuffEffect pickRandomSkill() {
		if (this.learnedSkills2.isEmpty()) {
			return null;
		}

		final int r = Dice.roll(this.learnedSkills2.size());

		final Enumeration keys = this.learnedSkills2.keys();
		BuffEffect weapon = null;

		int i = 0;
		while (keys.hasMoreElements()) {
			final Object obj = keys.nextElement();
			if (i == r) {
				weapon = (BuffEffect) obj;
				break;
			}
			++i;
		}

		return weapon;
	}

	public final void decreaseSkill(final BuffEffect weapon, final int amount) {
		if (weapon == null) {
			return;
		}

		decreaseEntry(this.learnedSkills2, weapon, -amount);
		decreaseEntry(this.equippedSkills, weapon, -amount);
	}

	private static void decreaseEntry(final Hashtable hashtable,
			final BuffEffect weapon, final int n) {
		if (hashtable == null || weapon == null || n == 0) {
			return;
		}

		// 存在确认
		final Byte entry = (Byte) hashtable.get(weapon);
		if (entry == null) {
			return;
		}

		final byte amount = entry.byteValue();
		final int clamped = Dice.clamp(amount, n, Byte.MAX_VALUE, 0);
		if (clamped <= 0) {
			// 该当要素削除
			hashtable.remove(weapon);
			return;
		}

		// 更新
		hashtable.put(weapon, new Byte((byte) clamped));
	}

	/**
	 * 放弃身上携带的技能
	 */

	public final void releaseAll() {
		BuffEffect se;

		Enumeration keys = this.learnedSkills2.keys();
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
