/*
 * Runs one turn-based fight. enter loads up to three monsters and at most three party members into
 * fixed slots. handleInput is called once per frame and advances a state machine: GAUGE ticks
 * speed gauges until a unit is full, COMMAND waits for the command menu, a list panel or the
 * target pointer, SHOW keeps pop-ups up for a fixed count, and END waits for the result alert.
 * Each pushed dialog, panel or stage reports back through onStart, onPause and onResume. The
 * choice being built lives in fields that the stages read and write through the static accessors,
 * and getCommand resolves that choice to an effect.
 */
package app.battle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.skill.BuffEffect;
import app.skill.DamageEffect;
import app.skill.Effect;
import app.skill.StatusEffect;
import io.ResourceBundle;
import main.GameCanvas;
import main.Scene;
import main.ScriptCommand;
import sprite.Character;
import sprite.GameData;
import sprite.Hero;
import sprite.ImageSprite;
import sprite.Sprite;
import ui.Dialog;
import ui.PanelItem;
import ui.SkillEffect;
import ui.TabbedPanel;
import ui.UiComponent;
import util.Dice;

/**
 * The battle scene started by script command 31: speed gauges decide who acts, allies choose
 * through a command menu, list stages and the target pointer, enemies act on their own.
 */
public final class BattleScreen extends Scene {

    /** Pop-up images shared with the effects. */
    public static Image upIcon = null;
    public static Image downIcon = null;
    /** 13 equal frames; status bit b uses frame b - 1. */
    public static Image statusImage = null;
    /** 0 attack, 1 defense, 2 speed. */
    public static Image[] stateIcons = null;

    /** Sprite bottom-centre of each slot: enemies on the left, allies on the right. */
    private static final int[][] ENEMY_POSITIONS = { { 70, 200 }, { 45, 250 }, { 95, 150 } };
    /**
     * Indexed like allies, so slot i of place and drawUnits reads row i: rows 0..2 are the party
     * and rows 3..4 are called units.
     */
    private static final int[][] ALLY_POSITIONS = { { 175, 200 }, { 200, 250 }, { 150, 150 },
            { 215, 295 }, { 160, 295 } };

    // battle states
    private static final byte GAUGE = 0;
    /**
     * While in this state no gauge ticks; only job callbacks move the battle on.
     */
    private static final byte COMMAND = 1;
    /**
     * Pop-ups stay visible while timer counts down to endAction.
     */
    private static final byte SHOW = 2;
    /**
     * Nothing advances until onResume sees the result alert close.
     */
    private static final byte END = 3;
    /** Frames an action's pop-ups stay on screen. */
    private static final int SHOW_FRAMES = 20;

    /**
     * Gives up to three monster ids; finish is reached only after a victory.
     */
    private final ScriptCommand cmd;
    private byte state = GAUGE;
    /**
     * Frames left in SHOW, lowered once per handleInput call.
     */
    private int timer = 0;
    /**
     * Set by victory or by the defeat branch of endAction; leave reads it to pick the next scene.
     */
    private boolean won = false;

    /** Slots 0..2 party, 3..4 units called by type-16 items. */
    private final Hero[] allies = new Hero[5];
    private final Character[] enemies = new Character[3];
    /**
     * One {x, y} per party member placed in enter; leave restores from it.
     */
    private int[][] mapPositions = null;

    private Image background = null;
    private Image pointerImage = null;
    private Image panelBackground = null;

    /**
     * The actor from startTurn until endAction; null between turns.
     */
    private Hero activeHero = null;
    /**
     * Index into the side chosen by mode; it is -1 when findNextTarget finds no usable unit.
     */
    private int focusIndex = 0;
    /** Pointer side: 0 enemies, 1 allies. */
    private byte mode = 0;
    /** Item side (Effect.mode): 1 enemies, 0 allies. */
    private byte sideMode = 0;
    /** 0 ally pick, 1 enemy pick, 3 item pick. */
    private byte phase = -1;
    /** Effect.target: 0 whole group, 1 one. */
    private byte targetMode = 1;
    /** 0 attack, 1 spell, 2 skill, 5 equipment skill. */
    private byte action = -1;
    private BuffEffect selectedBuff = null;
    private DamageEffect selectedSkill = null;
    private SkillEffect selectedItem = null;
    /**
     * Read by getCommand only when phase is 3, and by callUnit as a StatusEffect.
     */
    private Effect selectedEffect = null;

    private Dialog commandMenu = null;
    /**
     * A slot chooser set by a stage for a type-16 item; its confirm calls callUnit with the
     * selected index.
     */
    private Dialog pendingDialog = null;
    private Dialog resultAlert = null;
    /**
     * Cleared when the panel closes toward targeting or the commands, or after a unit is called.
     */
    private TabbedPanel listPanel = null;
    /**
     * The target pointer, created once in enter and pushed again for each pick.
     */
    private MenuStage menuStage = null;

    public BattleScreen(ScriptCommand cmd) {
        super((byte) 4);
        this.cmd = cmd;
    }

    /* ===== Scene ===== */

    public final void enter() {
        System.gc();
        background = Dice.loadImage("/bt/bg.png");
        pointerImage = Dice.loadImage("/bt/pt.png");
        // The shared pop-up images load only once; later battles reuse the static fields.
        if (statusImage == null) {
            upIcon = Dice.loadImage("/bt/up.png");
            downIcon = Dice.loadImage("/bt/dn.png");
            statusImage = Dice.loadImage("/bt/st.png");
            stateIcons = new Image[] { Dice.loadImage("/bt/s0.png"),
                    Dice.loadImage("/bt/s1.png"), Dice.loadImage("/bt/s2.png") };
        }
        panelBackground = ResourceBundle.open("/c.pak").findImage("bg.png");
        // The map's images are not drawn during the battle.
        GameData.tileMap.unloadImages();
        GameData.tileMap.releaseObjectAnimations();

        // A negative id leaves that enemy slot null.
        short[] ids = { cmd.spriteIndex, cmd.param, cmd.secondParam };
        for (int i = 0; i < enemies.length; ++i) {
            // A load that returns null also leaves the slot empty, and every loop here skips null
            // slots.
            if (ids[i] < 0 || (enemies[i] = GameData.loadMonster(ids[i])) == null) {
                continue;
            }
            enemies[i].loadAnimationSet(null);
            place(enemies[i], ENEMY_POSITIONS[i]);
        }
        // The party keeps its map positions, given back when the battle ends.
        mapPositions = new int[Math.min(GameData.activeEntries.length, 3)][];
        // Slots past the active entries stay null.
        for (int i = 0; i < mapPositions.length; ++i) {
            allies[i] = GameData.activeEntries[i];
            mapPositions[i] = new int[] { allies[i].getPosX(), allies[i].getPosY() };
            place(allies[i], ALLY_POSITIONS[i]);
        }
        // Confirm and back on the pointer arrive at onStart and onPause.
        menuStage = new MenuStage(this);
        menuStage.setListener(this);
        // soft-key icons while aiming: confirm and back
        menuStage.leftKeyIcon = 0;
        menuStage.rightKeyIcon = 1;
    }

    /**
     * Dice.random needs a gauge maximum above 0; the start value lies in 0..max-1.
     */
    private static void place(Hero unit, int[] position) {
        unit.setPosX(position[0]);
        unit.setPosY(position[1]);
        // a random start so the first turns differ
        unit.setGauge((short) Dice.random(unit.getGaugeMax()));
    }

    /**
     * Fallen enemies are left out while fallen allies are drawn. Widgets go last so pop-ups and
     * dialogs cover the units.
     */
    public final void render(Graphics g) {
        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            Scene.clearScreen(g);
        }
        drawUnits(g, enemies, ENEMY_POSITIONS, false);
        drawUnits(g, allies, ALLY_POSITIONS, true);
        super.renderWidgets(g);
    }

    /**
     * Each unit with its HP bar and speed gauge below it; fallen enemies are not drawn.
     */
    private static void drawUnits(Graphics g, Hero[] units, int[][] positions, boolean drawDead) {
        for (int i = 0; i < units.length; ++i) {
            Hero u = units[i];
            // drawDead is false only for enemies.
            if (u == null || (u.isDead() && !drawDead)) {
                continue;
            }
            int x = positions[i][0];
            int y = positions[i][1];
            u.paint(g, x, y, (short) i);
            // A unit with no animation set shows its name at the slot instead.
            if (u.animationSet == null) {
                g.setColor(0xffffff);
                g.drawString(u.name, x, y, Graphics.BOTTOM | Graphics.HCENTER);
            }
            // 30-px bars start 15 px left of the slot centre: HP 2 px below the base, the gauge 5
            // px under that.
            drawLevelBar(g, 30, x - 15, y + 2, u.getHpPercent(), GameData.hpBarColors);
            drawLevelBar(g, 30, x - 15, y + 7, u.getGaugePercent(), GameData.gaugeBarColors);
        }
    }

    /**
     * A bar at most 5 px high: four rows in the given colours over a black track, filled to
     * percent of width.
     */
    public static void drawLevelBar(Graphics g, int width, int x, int y, int percent, int[] colors) {
        // The black track is drawn even at 0%.
        g.setColor(0);
        g.fillRect(x, y, width, 5);
        // For example, width 30 at 50% fills 15 px, drawn from x to x+14. Values outside 0..100
        // are clamped first.
        int fill = width * Math.max(0, Math.min(percent, 100)) / 100;
        if (fill <= 0) {
            return;
        }
        // At most four colours are used, one per row, so the fifth row stays black.
        for (int i = 0; i < colors.length && i < 4; ++i) {
            g.setColor(colors[i]);
            g.drawLine(x, y + i, x + fill - 1, y + i);
        }
    }

    /**
     * Jobs update first and only the top job gets the key. The state then advances, so a job's
     * callback can change state within the same frame.
     */
    public final void handleInput(int keyCode, int heldKey) {
        super.updateJobs();
        UiComponent top = super.peekJob();
        if (top != null) {
            top.handleKey(keyCode, heldKey);
        }
        switch (state) {
        case GAUGE:
            tickGauges();
            break;
        case SHOW:
            if (--timer <= 0) {
                endAction();
            }
            break;
        }
    }

    /* ===== Turns ===== */

    private void tickGauges() {
        // Every living unit fills first. Allies are checked before enemies, so on a tie an ally
        // acts first. At most one turn starts per call.
        for (int i = 0; i < allies.length; ++i) {
            if (allies[i] != null && !allies[i].isDead()) {
                allies[i].tickGauge();
            }
        }
        for (int i = 0; i < enemies.length; ++i) {
            if (enemies[i] != null && !enemies[i].isDead()) {
                enemies[i].tickGauge();
            }
        }
        for (int i = 0; i < allies.length; ++i) {
            if (allies[i] != null && !allies[i].isDead() && allies[i].isGaugeFull()) {
                startTurn(allies[i], i);
                return;
            }
        }
        for (int i = 0; i < enemies.length; ++i) {
            if (enemies[i] != null && !enemies[i].isDead() && enemies[i].isGaugeFull()) {
                startTurn(enemies[i], -1);
                return;
            }
        }
    }

    /**
     * Runs the unit's statuses, then gives an ally the commands; enemies and called units act at
     * once. allyIndex is -1 for an enemy.
     */
    private void startTurn(Hero u, int allyIndex) {
        activeHero = u;
        // Clears any choice left from the previous turn.
        resetSelection(this);
        if (u.isPoisoned()) {
            // Poison takes a tenth of stat 3 from stat 2, at least 1. For example, stat 3 of 95
            // loses 9 and stat 3 of 5 loses 1.
            int loss = Math.max(1, u.getStat(3) / 10);
            u.addStat((byte) 2, -loss);
            numberPopup(u, loss);
        }
        // Stun is read before the status countdown, so a stun that runs out this turn still costs
        // the turn.
        boolean stunned = u.isStunned();
        // Any status lowers the shared counter; at 0 every status clears together.
        if (u.getStatusFlags() != 0) {
            u.setTurnCounter(u.getTurnCounter() - 1);
            if (u.getTurnCounter() <= 0) {
                u.applyStatus((short) 0);
                u.setTurnCounter(0);
            }
        }
        // Each timed bonus counts down and is removed on reaching 0. A value of 0 already means no
        // bonus, so nothing happens for it.
        for (int i = 0; i < u.attrBonusTurns.length; ++i) {
            if (u.attrBonusTurns[i] > 0 && --u.attrBonusTurns[i] == 0) {
                u.removeBonus(i);
            }
        }
        // A stunned unit or one killed by poison just passes through SHOW, so endAction still
        // resets its gauge.
        if (stunned || u.isDead()) {
            show();
        } else if (allyIndex >= 0 && allyIndex < 3) {
            openCommands();
        } else if (allyIndex >= 0) {
            attack(u, u.pickTarget(enemies));
            show();
        } else {
            enemyTurn((Character) u);
        }
    }

    private void enemyTurn(Character c) {
        BuffEffect spell = c.pickRandomSkill();
        // Spell mode 1 aims at the other side, 0 at the caster's own.
        Hero[] side = spell != null && spell.mode == 0 ? (Hero[]) enemies : allies;
        Hero target = c.pickTarget(side);
        // With no spell, or no target on the chosen side, the monster falls back to a plain attack
        // on an ally.
        if (spell == null || target == null) {
            attack(c, c.pickTarget(allies));
        } else {
            useEffect(spell, c, target, side, spell.pickMode);
            c.decreaseSkill(spell, 1);
        }
        show();
    }

    private void attack(Hero attacker, Hero target) {
        if (target == null) {
            return;
        }
        // A hit is critical when Dice.random(100) is below critChance, so a critChance of 25 gives
        // about a one-in-four chance.
        int damage = attacker.calcDamageTo(target, Dice.random(100) < attacker.critChance);
        // Damage comes off stat 2, the same stat poison lowers.
        target.addStat((byte) 2, -damage);
        numberPopup(target, damage);
    }

    /** Shows each reached unit's pop-ups, then applies the effect. */
    private void useEffect(Effect e, Hero caster, Hero chosen, Hero[] side, int targetMode) {
        for (int i = 0; i < side.length; ++i) {
            // A targetMode of 0 reaches the whole side and 1 only the chosen unit. Fallen units
            // are reached only when the effect reaches the dead.
            if (side[i] != null && (targetMode == 0 || side[i] == chosen)
                    && (!side[i].isDead() || e.reachesDead())) {
                Sprite[] popups = e.buildSprites(caster, side[i]);
                for (int j = 0; popups != null && j < popups.length; ++j) {
                    addPopup(popups[j]);
                }
            }
        }
        // The effect is applied once, after every pop-up is built, so the sprites are made from
        // the state before the effect.
        e.applyEffect(caster, chosen, side);
    }

    private void numberPopup(Hero u, int amount) {
        // The x shift is half the number's width. For example, an 80-px strip and damage 123 shift
        // x left by 3*80/10/2 = 12. The number sits half the unit's height above its base.
        addPopup(ImageSprite.createIcon(amount, u.getPosX() - String.valueOf(amount).length()
                * GameData.redDigitsImage.getWidth() / 10 / 2, u.getPosY() - u.height / 2,
                GameData.redDigitsImage));
    }

    private void addPopup(Sprite popup) {
        if (popup != null) {
            popup.setVisible(true);
            super.addWidget(popup);
        }
    }

    private void show() {
        state = SHOW;
        timer = SHOW_FRAMES;
    }

    /** Clears the pop-ups, ends the actor's turn and checks for the battle's end. */
    private void endAction() {
        // Removes every widget, the pop-ups included.
        super.getWidgets().removeAllElements();
        activeHero.resetGauge();
        activeHero = null;
        resetSelection(this);
        // Enemies are checked first, so an action that fells both sides counts as a victory.
        if (!anyAlive(enemies)) {
            victory();
        } else if (!anyAlive(allies)) {
            won = false;
            showResult(GameData.names[89]);
        } else {
            state = GAUGE;
        }
    }

    /**
     * Null slots count as absent, so a side of all nulls is not alive.
     */
    private static boolean anyAlive(Hero[] units) {
        for (int i = 0; i < units.length; ++i) {
            if (units[i] != null && !units[i].isDead()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exp (x3 when bought) goes to every standing party member, gold (x2 when bought) to the purse;
     * level-ups and learned spells are listed.
     */
    private void victory() {
        int exp = 0;
        int gold = 0;
        // Every enemy present counts, fallen or not, with stat 1 as its exp.
        for (int i = 0; i < enemies.length; ++i) {
            if (enemies[i] != null) {
                exp += enemies[i].getStat(1);
                gold += enemies[i].goldReward;
            }
        }
        // For example, 40 exp becomes 120, and with the second check 15 gold becomes 30.
        if (GameData.reachedThirdRank()) {
            exp *= 3;
        }
        if (GameData.reachedSecondTier()) {
            gold *= 2;
        }
        GameData.addGold(gold);
        StringBuffer text = new StringBuffer(GameData.names[84]).append('\n')
                .append(GameData.names[85]).append(exp).append('\n')
                .append(GameData.names[86]).append(gold);
        // Only living party members in slots 0..2 gain exp; called units get none.
        for (int i = 0; i < 3; ++i) {
            Hero h = allies[i];
            if (h == null || h.isDead()) {
                continue;
            }
            // Level and spell count are read before exp is added, so the changes can be listed.
            int level = h.getStat(0);
            BuffEffect[] spells = h.getLearnedSpells();
            int known = spells == null ? 0 : spells.length;
            h.addStat((byte) 1, exp);
            if (h.getStat(0) > level) {
                text.append('\n').append(h.name).append(GameData.names[87]).append(h.getStat(0));
            }
            spells = h.getLearnedSpells();
            // Spells past the old count are listed as newly learned.
            for (int j = known; spells != null && j < spells.length; ++j) {
                text.append('\n').append(h.name).append(GameData.names[88]).append(spells[j].name);
            }
        }
        won = true;
        showResult(text.toString());
    }

    private void showResult(String text) {
        // Closing the alert reaches onResume, which calls leave.
        state = END;
        resultAlert = Dialog.createAlert(text, 3000L, null);
        resultAlert.setListener(this);
        super.pushJob(resultAlert);
    }

    /**
     * After a victory the party gets its map state back and the map script goes on; after a
     * defeat the game returns to the title.
     */
    private void leave() {
        // On a defeat the map is not restored.
        if (!won) {
            setNextScene(new MainMenuStage());
            return;
        }
        // Only the party entries saved in enter are restored.
        for (int i = 0; i < mapPositions.length; ++i) {
            Hero h = allies[i];
            h.setPosX(mapPositions[i][0]);
            h.setPosY(mapPositions[i][1]);
            // timed bonuses and statuses end with the battle
            for (int j = 0; j < h.attrBonusTurns.length; ++j) {
                if (h.attrBonusTurns[j] > 0) {
                    h.removeBonus(j);
                    h.attrBonusTurns[j] = 0;
                }
            }
            h.applyStatus((short) 0);
            h.setTurnCounter(0);
        }
        // The map images unloaded in enter are loaded again before the scene switches.
        GameData.tileMap.loadResources();
        GameData.tileMap.loadObjectAnimations();
        GameData.tileMap.restartAnimations();
        setNextScene(new GameMenuScreen());
        // The map script continues only from here, so only after a victory.
        cmd.finish();
    }

    /* ===== Commands ===== */

    private void openCommands() {
        state = COMMAND;
        // Choices 0..3 match the cases in onStart; the fifth falls to the default, which opens the
        // item lists.
        commandMenu = Dialog.createMenu(new String[] { GameData.names[81], GameData.names[82],
                GameData.names[7], GameData.names[83], GameData.names[8] }, null, (byte) 0,
                (byte) 4);
        // at the top, clear of the field
        commandMenu.setPosY(4);
        commandMenu.setListener(this);
        super.pushJob(commandMenu);
    }

    private void openList(PanelItem[] items, Image[] icons) {
        listPanel = new TabbedPanel(icons, items, GameCanvas.screenWidth,
                GameCanvas.screenHeight, null);
        listPanel.setBackground(panelBackground);
        listPanel.setListener(this);
        super.pushJob(listPanel);
    }

    /** Moves the focus onto a valid target of the chosen side and shows the pointer. */
    private void startTargeting() {
        Hero[] side = mode == 1 ? allies : (Hero[]) enemies;
        boolean includeDead = getCommand(this) != null && getCommand(this).reachesDead();
        // The last focus is kept while it is still valid; otherwise the focus moves to the next
        // valid unit, wrapping. It can become -1 on a side with no usable unit.
        if (focusIndex < 0 || focusIndex >= side.length || side[focusIndex] == null
                || (side[focusIndex].isDead() && !includeDead)) {
            focusIndex = findNextTarget(this, focusIndex, side, includeDead);
        }
        super.pushJob(menuStage);
    }

    /** The target is confirmed: the chosen command is carried out. */
    private void execute() {
        Hero[] side = mode == 1 ? allies : (Hero[]) enemies;
        Effect e = getCommand(this);
        if (e == null) {
            // A plain attack hits only the focused unit.
            attack(activeHero, side[focusIndex]);
        } else {
            useEffect(e, activeHero, side[focusIndex], side, targetMode);
            // Phase 3 means a carried item, and one of them is used up. Spells and skills consume
            // nothing here.
            if (phase == 3) {
                GameData.useItem(e, 1);
            }
        }
        show();
    }

    /**
     * A type-16 item calls a unit into ally slot 3 or 4, built from its values; the user pays its
     * cost from stat 6.
     */
    private void callUnit(int slot) {
        // When the slot dialog confirms, selectedEffect must hold a StatusEffect.
        StatusEffect item = (StatusEffect) selectedEffect;
        Hero unit = new Hero();
        unit.name = item.name;
        // Each stat pair, 3/2, 5/4 and 7/6, gets the same bonus value.
        unit.setStat((byte) 3, item.lifeBonus);
        unit.setStat((byte) 2, item.lifeBonus);
        unit.setStat((byte) 5, item.spiritBonus);
        unit.setStat((byte) 4, item.spiritBonus);
        unit.setStat((byte) 7, item.bodyBonus);
        unit.setStat((byte) 6, item.bodyBonus);
        unit.setStat((byte) 8, item.attackBonus);
        unit.setStat((byte) 9, item.defenseBonus);
        unit.setStat((byte) 11, item.agilityBonus);
        // rebuilds attack, defense, speed and the gauge from the stats
        unit.reequip();
        // Slot 0 or 1 from the dialog maps to ally slot 3 or 4, replacing any unit already there.
        allies[3 + slot] = unit;
        place(unit, ALLY_POSITIONS[3 + slot]);
        // Overrides the random gauge that place gave.
        unit.resetGauge();
        // The cost comes off the active hero's stat 6.
        activeHero.addStat((byte) 6, -item.spCost);
        GameData.useItem(item, 1);
    }

    /**
     * Every confirm arrives here, and the source is told apart by identity.
     */
    public final void onStart(UiComponent source) {
        if (source == commandMenu) {
            int selected = commandMenu.getSelected();
            commandMenu.reset();
            // The list tab shows the active hero's portrait, looked up by spriteId.
            Image[] portrait = { GameData.heroPortraits[activeHero.spriteId] };
            switch (selected) {
            case 0:
                action = 0;
                phase = 1;
                targetMode = 1;
                // Action 0 with phase 1 makes a plain attack aimed at the enemies.
                prepareTargets(this);
                startTargeting();
                break;
            case 1:
                openList(new PanelItem[] { new SkillMenuStage(this, activeHero) }, portrait);
                break;
            case 2:
                openList(new PanelItem[] { new ActionStage(this, activeHero) }, portrait);
                break;
            case 3:
                openList(new PanelItem[] { new ItemMenuStage(this, activeHero) }, portrait);
                break;
            default:
                // battle items: consumables, battle items, type-16 items
                openList(new PanelItem[] { new TurnAction(this, (byte) 1),
                        new TurnAction(this, (byte) 2), new TurnAction(this, (byte) 5) },
                        new Image[] { GameData.categoryIcons[1], GameData.categoryIcons[2],
                                GameData.categoryIcons[5] });
                break;
            }
        } else if (source == pendingDialog) {
            callUnit(pendingDialog.getSelected());
            pendingDialog.reset();
            // listPanel is nulled first, so a later onResume from this panel matches nothing and
            // SHOW runs on.
            TabbedPanel panel = listPanel;
            listPanel = null;
            panel.reset();
            show();
        } else if (source == menuStage) {
            super.removeJob(menuStage);
            execute();
        } else {
            source.reset();
        }
    }

    public final void onPause(UiComponent source) {
        if (source == menuStage) {
            // back to the commands
            super.removeJob(menuStage);
            resetSelection(this);
            openCommands();
        } else if (source != commandMenu) {
            source.reset();
        }
    }

    public final void onResume(UiComponent source) {
        // The closing job is removed before the next one is pushed.
        super.removeJob(source);
        if (source == resultAlert) {
            leave();
        } else if (source == listPanel && state == COMMAND) {
            listPanel = null;
            // An action of 0 or more covers an attack, a spell, a skill or an equipment skill set
            // by a stage; phase 3 covers an item. Anything else returns to the commands.
            if (action >= 0 || phase == 3) {
                startTargeting();
            } else {
                openCommands();
            }
        }
    }

    public final void onStop(UiComponent source) {
    }

    /* ===== Accessors for the stages ===== */

    static int getFocusIndex(BattleScreen battle) {
        return battle.focusIndex;
    }

    static void setTargetIndex(BattleScreen battle, int index) {
        battle.focusIndex = index;
    }

    static Hero[] getAllies(BattleScreen battle) {
        return battle.allies;
    }

    static Character[] getEnemies(BattleScreen battle) {
        return battle.enemies;
    }

    static int[][] getEnemyPositions() {
        return ENEMY_POSITIONS;
    }

    static int[][] getAllyPositions() {
        return ALLY_POSITIONS;
    }

    static Image getPointerImage(BattleScreen battle) {
        return battle.pointerImage;
    }

    static int getMode(BattleScreen battle) {
        return battle.mode;
    }

    static void setSideMode(BattleScreen battle, byte sideMode) {
        battle.sideMode = sideMode;
    }

    static int getSideMode(BattleScreen battle) {
        return battle.sideMode;
    }

    static void setPhase(BattleScreen battle, byte phase) {
        battle.phase = phase;
    }

    static int getPhase(BattleScreen battle) {
        return battle.phase;
    }

    static void setTargetMode(BattleScreen battle, byte targetMode) {
        battle.targetMode = targetMode;
    }

    static int getTargetMode(BattleScreen battle) {
        return battle.targetMode;
    }

    static void setAction(BattleScreen battle, byte action) {
        battle.action = action;
    }

    static void setSelectedBuff(BattleScreen battle, BuffEffect buff) {
        battle.selectedBuff = buff;
    }

    static void setSelectedSkill(BattleScreen battle, DamageEffect skill) {
        battle.selectedSkill = skill;
    }

    static void setSelectedItem(BattleScreen battle, SkillEffect item) {
        battle.selectedItem = item;
    }

    static void setSelectedEffect(BattleScreen battle, Effect effect) {
        battle.selectedEffect = effect;
    }

    static Effect getSelectedEffect(BattleScreen battle) {
        return battle.selectedEffect;
    }

    /** The chosen command's effect; null for a plain attack. */
    static Effect getCommand(BattleScreen battle) {
        // The action takes precedence over the phase. For example, an attack (action 0) with phase
        // 1 gives null.
        switch (battle.action) {
        case 1:
            return battle.selectedBuff;
        case 2:
            return battle.selectedSkill;
        case 5:
            return battle.selectedItem;
        }
        return battle.phase == 3 ? battle.selectedEffect : null;
    }

    static Hero getActiveHero(BattleScreen battle) {
        return battle.activeHero;
    }

    static void setPendingDialog(BattleScreen battle, Dialog dialog) {
        battle.pendingDialog = dialog;
    }

    static Dialog getPendingDialog(BattleScreen battle) {
        return battle.pendingDialog;
    }

    static void resetSelection(BattleScreen battle) {
        // mode, sideMode and focusIndex survive, so the pointer starts where it last was.
        battle.action = -1;
        battle.phase = -1;
        battle.targetMode = 1;
        battle.selectedBuff = null;
        battle.selectedSkill = null;
        battle.selectedItem = null;
        battle.selectedEffect = null;
    }

    /** Cancel in the item list: closes it, back to the commands. */
    static void resetTurn(BattleScreen battle) {
        resetSelection(battle);
        // Needs an open listPanel.
        battle.listPanel.reset();
    }

    /** Pointer side from the phase: an ally pick (0) aims at allies, the others at enemies. */
    static void prepareTargets(BattleScreen battle) {
        // Phase 0 aims at the allies; any other phase, including -1, aims at the enemies.
        battle.mode = (byte) (battle.phase == 0 ? 1 : 0);
    }

    /** Pointer side from the item's side, then the item list closes for the pick. */
    static void refreshTargets(BattleScreen battle) {
        // A sideMode of 1 aims at the enemies and anything else at the allies.
        battle.mode = (byte) (battle.sideMode == 1 ? 0 : 1);
        battle.listPanel.reset();
    }

    /**
     * The next present unit after from, wrapping; dead ones only when includeDead. -1 when none.
     */
    static int findNextTarget(BattleScreen battle, int from, Hero[] list, boolean includeDead) {
        return findTarget(from, 1, list, includeDead);
    }

    static int findPrevTarget(BattleScreen battle, int from, Hero[] list, boolean includeDead) {
        return findTarget(from, -1, list, includeDead);
    }

    /** Steps from the index by step (1 or -1) through the list. */
    private static int findTarget(int from, int step, Hero[] list, boolean includeDead) {
        // k runs up to the list's length, so the start index itself is checked last.
        for (int k = 1; k <= list.length; ++k) {
            // The double modulo keeps a backward step in range. For example, from 0 with step -1
            // over length 3: (-1 % 3 + 3) % 3 = 2. From -1 with step 1 the search begins at 0.
            int i = ((from + k * step) % list.length + list.length) % list.length;
            if (list[i] != null && (includeDead || !list[i].isDead())) {
                return i;
            }
        }
        // No present unit matches, or only fallen ones do when includeDead is false.
        return -1;
    }
}
