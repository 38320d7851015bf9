/*
 * Implements a modal box drawn over the game in one of several modes chosen by the static
 * factories: a scrolling option menu (1), a timed alert (2), a speech bubble with optional avatar
 * and title (4) and a full-screen message typed out character by character (5); mode 3 draws and
 * handles nothing. Boxes other than messages start in state 1, where update moves width and posX
 * toward targetWidth and targetX. They then enter state 2, where handleKey and update act per
 * mode. reset moves them to state 3, which animates back and then calls notifyFinished with the
 * selection. paint, update and handleKey all read the lines or wrappedRows the factory filled in.
 */
package ui;

import anim.AnimCursor;
import sprite.GameData;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import main.ScriptCommand;

/**
 * Built only through the create methods, which fill the mode-specific fields and set the animation
 * targets after the private constructor sets state 1 and the default border colours.
 */
public final class Dialog extends UiComponent {
  /**
   * Border colours from the outermost line inward; createBubble replaces the constructor defaults.
   */
  private int borderOuter;
  private int borderMiddle;
  private int borderInner;
  /**
   * 1 while opening, 2 while open and accepting keys, 3 while closing after reset; update moves
   * between them.
   */
  private int state;
  /**
   * Wrapped text for alert, bubble and message modes; menus keep their text in wrappedRows
   * instead.
   */
  private String[] lines = null;
  /**
   * Alert lifetime in milliseconds counted from startTime; -1 keeps the alert until a key closes
   * it.
   */
  private long timeout = 0L;
  private long startTime = 0L;
  /**
   * Set in the static initializer from the screen height, so it equals the maxRows that createMenu
   * computes.
   */
  private static final int MAX_VISIBLE_LINES;
  /**
   * One array of screen rows per menu option, since wrapping can split an option over several
   * rows.
   */
  private String[][] wrappedRows = null;
  private int totalRows = 0;
  private int textWidth = 0;
  private boolean scrollable = false;
  /**
   * Index of the highlighted menu option, also passed to notifyFinished when the box finishes
   * closing.
   */
  private int selected;
  /**
   * For menus, the option and the row inside it shown at the top; for bubbles, scrollRow counts
   * lines advanced.
   */
  private int scrollRow = 0;
  private int scrollCol = 0;
  /**
   * Bubble scroll in pixels: handleKey raises the target one line height and update eases scrollY
   * up to it.
   */
  private int targetScrollY = 0;
  private int scrollY = 0;
  private Image iconImage = null;
  private String title = null;
  /**
   * Bubble bit flags: 1 puts avatar and title on the left, 2 slides the box in from the right
   * instead of growing its width, 4 places it at the top with the title beneath.
   */
  private byte align = 9;
  /**
   * Message typing progress: lines before revealLine are drawn whole and revealLine shows its
   * first revealChar characters.
   */
  private int revealLine = 0;
  private int revealChar = 0;
  private int textOffsetY = 0;
  private byte mode = -1;
  /**
   * Shared corner graphic; drawBorder draws nothing at all while it is null.
   */
  public static Image cornerImage = null;
  private AnimCursor avatar = null;
  /**
   * Values that update moves posX and width toward during the opening and closing animations.
   */
  private int targetX = 0;
  private int targetWidth = 0;
  /**
   * Bubble x at creation, so text, avatar and title keep their place while posX slides.
   */
  private int textX = 0;

  private Dialog(byte mode) {
    super((byte) 1);
    this.borderOuter = 3739672;
    this.borderMiddle = 6373665;
    this.borderInner = 8870682;
    this.state = 1;
    this.selected = 0;
    this.scrollY = 0;
    this.targetScrollY = 0;
    this.mode = mode;
  }

  public final void paint(Graphics g, int offsetX, int offsetY) {
    switch(this.mode) {
    case 1: {
      int[] savedClip = util.Dice.saveClip(g);
      g.clipRect(this.getPosX(), this.getPosY(), this.width - 1, this.height - 1);
      this.drawBackground(g);
      this.drawBorder(g);
      // Pixel height of the selected option; for two rows at lineHeight 12 it is 24, split into
      // two 12-pixel gradient halves.
      int selectedHeight = util.Dice.lineHeight * this.wrappedRows[this.selected].length;
      int option = this.scrollRow;
      int optionLine = this.scrollCol;
      // Taking the minimum keeps short menus from walking past their last option.
      int nVisible = Math.min(MAX_VISIBLE_LINES, this.totalRows);
      int lineIndex = 0;

      for(int line = 0; line < nVisible; ++line) {
        int rowY = this.getPosY() + 3 + line * util.Dice.lineHeight;
        // The highlight appears only when the selected option's first row is on screen; if
        // scrolling cut that row off, its later rows show unhighlighted.
        if (option == this.selected && optionLine == 0) {
          util.Draw.fillGradient(g, 5851198, 3021840, this.getPosX() + 3, rowY, this.width - 6 - 1, selectedHeight / 2 - 1);
          util.Draw.fillGradient(g, 3021840, 5851198, this.getPosX() + 3, rowY + selectedHeight / 2, this.width - 6 - 1, selectedHeight / 2 - 1);
        }

        g.setColor(16776624);
        g.drawString(this.wrappedRows[option][optionLine], this.getPosX() + 3 + this.textWidth / 2, rowY, Graphics.TOP | Graphics.HCENTER);
        ++optionLine;
        // Once an option's rows are used up, drawing moves to the first row of the next option.
        if (optionLine >= this.wrappedRows[option].length) {
          optionLine = 0;
          ++option;
        }
      }

      if (this.scrollable) {
        lineIndex = 0;
        // The scroll bar position counts all rows above scrollRow plus scrollCol; with options of
        // 2, 1 and 3 rows, scrollRow 2 and scrollCol 1 give 4.
        if (this.scrollRow >= 0 && this.scrollRow < this.wrappedRows.length) {
          int accum = 0;

          for(int prev = 0; prev < this.scrollRow; ++prev) {
            accum += this.wrappedRows[prev].length;
          }

          lineIndex = accum;
        }

        util.Dice.drawScrollBar(g, this.totalRows, lineIndex + this.scrollCol, MAX_VISIBLE_LINES, this.getPosX() + this.width - 6, this.getPosY() + GameData.scrollCapImage.getHeight(), this.height - 2 * GameData.scrollCapImage.getHeight());
      }

      util.Dice.restoreClip(g, savedClip);
      break;
    }
    case 2: {
      int[] savedClip = util.Dice.saveClip(g);
      g.clipRect(this.getPosX(), this.getPosY(), this.width - 1, this.height - 1);
      this.drawBackground(g);
      this.drawBorder(g);
      // All lines are drawn centred; the clip hides those past the height, which createAlert caps
      // at the lines that fit.
      if (this.lines != null) {
        for(int line = 0; line < this.lines.length; ++line) {
          g.setColor(16776624);
          g.drawString(this.lines[line], this.getPosX() + this.width / 2, this.getPosY() + 3 + line * util.Dice.lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
      }

      util.Dice.restoreClip(g, savedClip);
      break;
    }
    case 3:
      break;
    case 4: {
      int[] savedClip = util.Dice.saveClip(g);
      g.clipRect(this.getPosX(), this.getPosY(), this.width, this.height);
      // Three coloured rules at top and bottom frame a vertical gradient fill between them.
      g.setColor(this.borderOuter);
      g.drawLine(this.getPosX(), this.getPosY(), this.getPosX() + this.width, this.getPosY());
      g.setColor(this.borderMiddle);
      g.drawLine(this.getPosX(), this.getPosY() + 1, this.getPosX() + this.width, this.getPosY() + 1);
      g.setColor(this.borderInner);
      g.drawLine(this.getPosX(), this.getPosY() + 2, this.getPosX() + this.width, this.getPosY() + 2);
      g.setColor(this.borderOuter);
      g.drawLine(this.getPosX(), this.getPosY() + this.height - 1, this.getPosX() + this.width, this.getPosY() + this.height - 1);
      g.setColor(this.borderMiddle);
      g.drawLine(this.getPosX(), this.getPosY() + 1 + this.height - 3, this.getPosX() + this.width, this.getPosY() + 1 + this.height - 3);
      g.setColor(this.borderInner);
      g.drawLine(this.getPosX(), this.getPosY() + 2 + this.height - 5, this.getPosX() + this.width, this.getPosY() + 2 + this.height - 5);
      util.Draw.fillGradient(g, 3217664, 8352325, this.getPosX(), this.getPosY() + 3, this.width, this.height - 6 - 1);
      if (this.lines != null) {
        int firstLine;
        // Finds the first line not fully scrolled away; with lineHeight 12 and scrollY 18 it stops
        // at 1.
        for(firstLine = 0; (firstLine + 1) * util.Dice.lineHeight <= this.scrollY; ++firstLine) {
        }

        int[] savedTextClip = util.Dice.saveClip(g);
        g.clipRect(this.textX, this.getPosY() + 3, this.width, this.height - 6);
        int textStartX;
        // Left-aligned bubbles shift text 80 pixels to make room for the avatar.
        if ((this.align & 1) != 0) {
          textStartX = this.textX + 3 + (this.avatar == null ? 0 : 80);
        } else {
          textStartX = this.textX + 9 + 3;
        }

        g.setColor(16777215);
        // The box is three lines tall, so a fourth line is drawn only while scrolling, letting the
        // incoming line slide into view.
        int maxLines = this.targetScrollY == this.scrollY ? 3 : 4;

        for(int line = 0; line < maxLines && firstLine + line < this.lines.length; ++line) {
          int cx = textStartX;

          for(int i = 0; i < this.lines[firstLine + line].length(); ++i) {
            char c;
            // '{' starts highlighted (red) text, '}' switches back to white
            if ((c = this.lines[firstLine + line].charAt(i)) == '{') {
              g.setColor(16711680);
            } else if (c == '}') {
              g.setColor(16777215);
            } else {
              // Characters are drawn one at a time so the brace markers are skipped and each
              // advance comes from the font's width for that character.
              g.drawChar(c, cx, this.getPosY() + 3 + (firstLine + line) * util.Dice.lineHeight - this.scrollY, Graphics.TOP | Graphics.LEFT);
              cx += util.Dice.font.charWidth(c);
            }
          }
        }

        util.Dice.restoreClip(g, savedTextClip);
      }

      util.Dice.restoreClip(g, savedClip);
      if (this.state == 2) {
        this.drawArrow(g);
      }

      if (this.avatar != null) {
        int avatarY = 0;
        int avatarX;
        if ((this.align & 1) != 0) {
          // The avatar is centred in the 80-pixel column beside the text, with its anchor at the
          // box's inner bottom edge.
          avatarX = this.textX + 40;
        } else {
          avatarX = this.textX + this.width - 40;
        }

        avatarY = this.getPosY() + this.height - 3;
        this.avatar.draw(g, avatarX, avatarY);
      }

      if (this.title != null && this.title.trim().length() != 0) {
        int titleX = 0;
        int titleWidth = util.Dice.font.stringWidth(this.title) + 6;
        // The title sits above the box, or below it when bit 4 put the box at the top.
        int titleY = (this.align & 4) != 0 ? this.getPosY() + this.height : this.getPosY() - util.Dice.lineHeight - 3;
        if ((this.align & 1) != 0) {
          titleX = 0;
        } else {
          titleX = main.GameCanvas.screenWidth - titleWidth;
        }

        g.setColor(8077832);
        // Three filled rectangles, each inset one pixel, give the title tab a layered frame before
        // its text.
        g.fillRect(titleX, titleY, util.Dice.font.stringWidth(this.title) + 5, util.Dice.lineHeight + 5);
        g.setColor(15440139);
        g.fillRect(titleX + 1, titleY + 1, util.Dice.font.stringWidth(this.title) + 3, util.Dice.lineHeight + 3);
        g.setColor(3086592);
        g.fillRect(titleX + 2, titleY + 2, util.Dice.font.stringWidth(this.title) + 1, util.Dice.lineHeight + 1);
        util.Draw.drawText(g, 0, this.title, titleX + 3, titleY + 3, Graphics.TOP | Graphics.LEFT);
      }

      // As above, the arrow shows only once the box has opened.
      if (this.state == 2) {
        this.drawArrow(g);
      }
      // The shadow bar goes on the edge away from the avatar side and extends 3 pixels above and
      // below the box.
      if ((this.align & 1) != 0) {
        drawShadowBar(g, this.getPosX() + this.width - 9, this.getPosY() - 3, this.height + 6);
        return;
      }

      drawShadowBar(g, this.getPosX(), this.getPosY() - 3, this.height + 6);
      return;
    }
    case 5: {
      if (this.lines != null) {
        g.setColor(0);
        g.fillRect(this.getPosX(), this.getPosY(), this.width, this.height);
        g.setColor(16777215);
        // Centring uses the full line count, so the text block stays put while more of it is
        // revealed.
        int textTop = this.getPosY() + this.height / 2 - this.lines.length * util.Dice.lineHeight / 2;

        for(int line = 0; line < this.revealLine; ++line) {
          g.drawString(this.lines[line], this.getPosX(), textTop + line * util.Dice.lineHeight, Graphics.TOP | Graphics.LEFT);
        }

        // Relies on update clamping revealLine to the last line so this index and substring stay
        // in range.
        g.drawString(this.lines[this.revealLine].substring(0, this.revealChar), this.getPosX(), textTop + this.revealLine * util.Dice.lineHeight, Graphics.TOP | Graphics.LEFT);
      }
      break;
    }
    default:
      break;
    }

  }

  /**
   * Draws the rotated arrow centred under the box, bobbing 3 pixels down on 9 of every 20 frames.
   */
  private void drawArrow(Graphics g) {
    int arrowX = this.getPosX() + this.width / 2;
    int arrowY = this.getPosY() + this.height;
    if (main.GameCanvas.frameCount % 20 > 10) {
      arrowY += 3;
    }

    util.Dice.drawRegion(g, GameData.arrowImage, 0, 0, GameData.arrowImage.getWidth(), GameData.arrowImage.getHeight(), Sprite.TRANS_ROT270, arrowX, arrowY, Graphics.BOTTOM | Graphics.HCENTER);
  }

  /**
   * Keys are ignored unless the box is fully open; keyCode is the key just pressed and heldKey a
   * key still held.
   */
  public final void handleKey(int keyCode, int heldKey) {
    if (this.state == 2) {
      switch(this.mode) {
      case 1:
        switch(keyCode) {
        case -7:
          this.notifyCancelled();
          return;
        case -6:
        case Canvas.KEY_NUM5:
          this.notifyConfirmed();
          return;
        case Canvas.KEY_NUM2:
          // Moving up from the first option wraps to the last: with 4 options, (0 - 1 + 4) % 4 is
          // 3.
          this.selected = (this.selected - 1 + this.wrappedRows.length) % this.wrappedRows.length;
          this.scrollToSelected();
          return;
        case Canvas.KEY_NUM8:
          this.selected = (this.selected + 1) % this.wrappedRows.length;
          this.scrollToSelected();
          return;
        default:
          return;
        }
      case 2:
        if (keyCode == Canvas.KEY_NUM5 || keyCode == -6) {
          this.reset();
          return;
        }
        return;
      case 3:
        return;
      case 4:
        // A bubble advances only after the previous scroll has settled, on key 5 or while '#' or
        // code 999 is held.
        if ((keyCode == Canvas.KEY_NUM5 || heldKey == Canvas.KEY_POUND || heldKey == 999) && this.targetScrollY == this.scrollY) {
          // Closes when the last three lines are already in view; with 5 lines, scrollRow 2 gives
          // 5 and closes.
          if (this.scrollRow + 3 >= this.lines.length) {
            this.reset();
            return;
          }

          ++this.scrollRow;
          this.targetScrollY = this.scrollY + util.Dice.lineHeight;
          return;
        }
        return;
      case 5:
        if (keyCode == Canvas.KEY_NUM5) {
          // The first press shows the whole message at once; a press after it is complete finishes
          // with -1.
          if (this.revealLine == this.lines.length - 1 && this.revealChar == this.lines[this.revealLine].length()) {
            this.notifyFinished(-1);
            return;
          }

          this.revealLine = this.lines.length - 1;
          this.revealChar = this.lines[this.revealLine].length();
          return;
        }
      }

    }
  }

  /**
   * Keeps the selected option on screen: if it lies above the top, or the top starts partway into
   * it, the top snaps to its first row; otherwise rows are counted down to its end and the top is
   * moved up if they exceed MAX_VISIBLE_LINES.
   */
  private void scrollToSelected() {
    if (this.selected >= this.scrollRow && (this.selected != this.scrollRow || this.scrollCol == 0)) {
      int visibleLines = 0;
      int startRow = this.scrollRow;
      int startCol = this.scrollCol;
      int endRow = this.selected;
      if (startRow >= 0 && startRow < this.wrappedRows.length && endRow >= 0 && endRow < this.wrappedRows.length && startCol >= 0 && startCol < this.wrappedRows[startRow].length) {
        visibleLines = this.wrappedRows[startRow].length - startCol;

        for(int row = startRow + 1; row < endRow; ++row) {
          visibleLines += this.wrappedRows[row].length;
        }

        // The top row, counted above, is not counted again when it is the selected one.
        if (endRow != startRow) {
          visibleLines += this.wrappedRows[endRow].length;
        }
      } else {
        // Invalid indices give -1, which never exceeds the limit, so the view stays where it is.
        visibleLines = -1;
      }

      // Backs up from the selected option until its last row lands on the last visible line; with
      // a limit of 5, a 3-row selected option and a 4-row option before it, the top becomes row 2
      // of that earlier option.
      if (visibleLines > MAX_VISIBLE_LINES) {
        int linesNeeded = MAX_VISIBLE_LINES;
        this.scrollRow = this.selected + 1;

        while(linesNeeded > 0) {
          --this.scrollRow;
          if (linesNeeded < this.wrappedRows[this.scrollRow].length) {
            this.scrollCol = this.wrappedRows[this.scrollRow].length - linesNeeded;
            break;
          }

          linesNeeded -= this.wrappedRows[this.scrollRow].length;
          this.scrollCol = 0;
        }

      }
    } else {
      this.scrollRow = this.selected;
      this.scrollCol = 0;
    }
  }

  public final void update() {
    switch(this.state) {
    case 1:
      // Opening ends once both width and x reach their targets, which also starts the alert's
      // timer.
      this.width = util.Dice.approach(this.width, 0, this.targetWidth, 0)[0];
      this.setPosX(util.Dice.approach(this.getPosX(), 0, this.targetX, 0)[0]);
      if (this.width == this.targetWidth && this.getPosX() == this.targetX) {
        this.startTime = System.currentTimeMillis();
        this.state = 2;
      }

      return;
    case 2:
      switch(this.mode) {
      case 1:
      case 3:
      default:
        return;
      case 2:
        if (this.timeout != -1L && System.currentTimeMillis() > this.startTime + this.timeout) {
          this.reset();
          return;
        } else {
          return;
        }
      case 4:
        if (this.avatar != null) {
          this.avatar.advance();
        }

        if (this.targetScrollY > this.scrollY) {
          int delta;
          // Halves the remaining distance each frame and snaps when the step is 2 or less: for
          // target 24 from 0, scrollY goes 12, 18, 21, 24.
          if ((delta = (this.targetScrollY - this.scrollY) / 2) <= 2) {
            this.scrollY = this.targetScrollY;
          } else {
            this.scrollY += delta;
          }

          if (this.scrollY > this.targetScrollY) {
            this.scrollY = this.targetScrollY;
          }
        }
        break;
      case 5:
        // Reveals one character per update; past the end, the last line is pinned fully shown so
        // paint's index and substring stay valid.
        ++this.revealChar;
        if (this.revealChar >= this.lines[this.revealLine].length()) {
          ++this.revealLine;
          this.revealChar = 0;
          if (this.revealLine >= this.lines.length) {
            this.revealLine = this.lines.length - 1;
            this.revealChar = this.lines[this.revealLine].length();
            return;
          }

          if ((this.revealLine + 1) * util.Dice.lineHeight > this.height / 2) {
            this.textOffsetY -= util.Dice.lineHeight;
          }
        }
      }

      return;
    case 3:
      // Closing uses the same stepping toward the targets set by reset, then reports the selected
      // index.
      this.width = util.Dice.approach(this.width, 0, this.targetWidth, 0)[0];
      this.setPosX(util.Dice.approach(this.getPosX(), 0, this.targetX, 0)[0]);
      if (this.width == this.targetWidth && this.getPosX() == this.targetX) {
        this.notifyFinished(this.selected);
      }
      break;
    default:
    }
  }

  /**
   * Returns null for a null or empty option list; otherwise wraps each option, caps the height at
   * the rows that fit and starts with width 0 so the menu grows open.
   */
  public static Dialog createMenu(String[] options, ScriptCommand callback, byte id, byte rightKeyIcon) {
    if (options != null && options.length != 0) {
      Dialog menu = new Dialog((byte) 1);
      int totalRows = 0;
      int menuWidth = main.GameCanvas.screenWidth - 30;
      menu.wrappedRows = new String[options.length][];
      menu.textWidth = menuWidth - 6;

      for(int i = 0; i < options.length; ++i) {
        menu.wrappedRows[i] = util.Dice.wrapText(options[i], util.Dice.font, menu.textWidth);
        totalRows += menu.wrappedRows[i].length;
      }

      menu.totalRows = totalRows;
      // For example, a screen height of 208 and lineHeight 14 allow (208 - 36) / 14 = 12 rows.
      int maxRows = (main.GameCanvas.screenHeight - 30 - 6) / util.Dice.lineHeight;
      int menuHeight;
      if (totalRows > maxRows) {
        menuHeight = maxRows * util.Dice.lineHeight + 6;
        menu.scrollable = true;
        // The extra 10 pixels make room for the scroll bar at the right edge.
        menuWidth += 10;
      } else {
        menuHeight = totalRows * util.Dice.lineHeight + 6;
        menu.scrollable = false;
      }

      menu.setPosX(15);
      menu.setPosY(main.GameCanvas.screenHeight / 2 - menuHeight / 2);
      menu.width = menuWidth;
      menu.height = menuHeight;
      menu.callback = callback;
      menu.leftKeyIcon = 0;
      menu.rightKeyIcon = rightKeyIcon;
      menu.targetWidth = menu.width;
      menu.width = 0;
      menu.targetX = menu.getPosX();
      return menu;
    } else {
      return null;
    }
  }

  /**
   * Builds a centred alert whose height follows its wrapped line count, capped like the menu's,
   * and which opens by growing its width from 0.
   */
  public static Dialog createAlert(String info, long timeoutMillis, ScriptCommand callback) {
    Dialog alert = new Dialog((byte) 2);
    alert.timeout = timeoutMillis;
    int infoWidth = main.GameCanvas.screenWidth - 30;
    alert.lines = util.Dice.wrapText(info, util.Dice.font, infoWidth - 6);
    alert.callback = callback;
    int maxLines = (main.GameCanvas.screenHeight - 30 - 6) / util.Dice.lineHeight;
    int alertHeight;
    if (alert.lines.length > maxLines) {
      alertHeight = maxLines * util.Dice.lineHeight + 6;
    } else {
      alertHeight = alert.lines.length * util.Dice.lineHeight + 6;
    }

    alert.setPosX(15);
    alert.setPosY(main.GameCanvas.screenHeight / 2 - alertHeight / 2);
    alert.width = infoWidth;
    alert.height = alertHeight;
    alert.targetWidth = alert.width;
    alert.width = 0;
    alert.targetX = alert.getPosX();
    return alert;
  }

  /**
   * A null text becomes empty; the bubble spans the screen width and is three lines plus 6 pixels
   * of rules tall.
   */
  public static Dialog createBubble(String info, ScriptCommand callback, String title, AnimCursor avatar, byte align) {
    if (info == null) {
      info = "";
    }

    Dialog bubble = new Dialog((byte) 4);
    bubble.width = main.GameCanvas.screenWidth;
    bubble.height = util.Dice.lineHeight * 3 + 6;
    bubble.align = align;
    if ((bubble.align & 4) != 0) {
      // At the top with an avatar, the box moves down so the 80-pixel avatar drawn above its inner
      // bottom edge stays on screen: with lineHeight 12, height 42 gives posY 41 and that edge at
      // 80.
      if (avatar != null && bubble.height - 3 < 80) {
        bubble.setPosY(80 - bubble.height + 3);
      } else {
        bubble.setPosY(0);
      }
    } else {
      bubble.setPosY(main.GameCanvas.screenHeight - bubble.height);
    }

    bubble.callback = callback;
    bubble.title = title;
    bubble.avatar = avatar;
    if (bubble.avatar != null) {
      // The wrap width leaves 9 pixels for the shadow bar and 80 more for the avatar when there is
      // one.
      bubble.lines = util.Dice.wrapText(info, util.Dice.font, bubble.width - 80 - 9);
    } else {
      bubble.lines = util.Dice.wrapText(info, util.Dice.font, bubble.width - 9);
    }

    bubble.textX = bubble.getPosX();
    // Sliding bubbles start one width to the right with full width and move to the original x;
    // their avatar is mirrored.
    if ((align & 2) != 0) {
      bubble.targetX = bubble.getPosX();
      bubble.setPosX(bubble.getPosX() + bubble.width);
      bubble.targetWidth = bubble.width;
      if (avatar != null) {
        avatar.setMirrored(true);
      }
    } else {
      bubble.targetWidth = bubble.width;
      bubble.width = 0;
      bubble.targetX = bubble.getPosX();
    }

    bubble.borderOuter = 8077832;
    bubble.borderMiddle = 15440139;
    bubble.borderInner = 16304136;
    return bubble;
  }

  /**
   * Throws on null text; the message fills the screen and starts in state 2, skipping the opening
   * animation.
   */
  public static Dialog createMessage(String info, ScriptCommand onFinish) {
    if (info == null) {
      throw new NullPointerException("message == null");
    } else {
      Dialog message = new Dialog((byte) 5);
      message.height = main.GameCanvas.screenHeight;
      message.width = main.GameCanvas.screenWidth;
      message.setPosX(0);
      message.setPosY(0);
      message.callback = onFinish;
      message.lines = util.Dice.wrapText(info, util.Dice.font, message.width - 6);
      message.state = 2;
      return message;
    }
  }

  /**
   * A bubble that slid in from the right slides back out to the right; every other box shrinks its
   * width to 0.
   */
  public final void reset() {
    if (this.mode == 4 && (this.align & 2) != 0) {
      this.targetX = this.getPosX() + this.width;
    } else {
      this.targetWidth = 0;
    }

    this.state = 3;
  }

  private void drawBackground(Graphics g) {
    g.setColor(2890254);
    g.fillRect(this.getPosX(), this.getPosY(), this.width, this.height);
  }

  /**
   * Draws three nested rectangles, then the corner image at each corner, rotated to face outward.
   */
  private void drawBorder(Graphics g) {
    if (cornerImage == null) {
      return;
    } else {
      g.setColor(this.borderOuter);
      g.drawRect(this.getPosX(), this.getPosY(), this.width - 1, this.height - 1);
      g.setColor(this.borderMiddle);
      g.drawRect(this.getPosX() + 1, this.getPosY() + 1, this.width - 3, this.height - 3);
      g.setColor(this.borderInner);
      g.drawRect(this.getPosX() + 2, this.getPosY() + 2, this.width - 5, this.height - 5);
      util.Dice.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), Sprite.TRANS_NONE, this.getPosX(), this.getPosY(), Graphics.TOP | Graphics.LEFT);
      util.Dice.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), Sprite.TRANS_ROT90, this.getPosX() + this.width - cornerImage.getWidth(), this.getPosY(), Graphics.TOP | Graphics.LEFT);
      util.Dice.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), Sprite.TRANS_ROT180, this.getPosX() + this.width - cornerImage.getWidth(), this.getPosY() + this.height - cornerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      util.Dice.drawRegion(g, cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), Sprite.TRANS_ROT270, this.getPosX(), this.getPosY() + this.height - cornerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
  }

  public final int getSelected() {
    return this.selected;
  }

  /**
   * Joins the selected option's wrapped rows with nothing between them; null when there are no
   * menu rows or the index is out of range.
   */
  public final String getTitle() {
    if (this.wrappedRows != null && this.selected >= 0 && this.selected < this.wrappedRows.length) {
      StringBuffer title = new StringBuffer();

      for(int i = 0; i < this.wrappedRows[this.selected].length; ++i) {
        title.append(this.wrappedRows[this.selected][i]);
      }

      return title.toString();
    } else {
      return null;
    }
  }

  public final void unload() {
  }

  /**
   * Draws a 9-pixel-wide vertical bar of paired coloured lines, mirrored about its middle, with
   * 2-pixel light caps near the top and bottom.
   */
  private static void drawShadowBar(Graphics g, int x, int y, int barHeight) {
    g.setColor(0);
    g.drawLine(x, y, x, y + barHeight - 1);
    g.drawLine(x + 9 - 1, y, x + 9 - 1, y + barHeight - 1);
    g.setColor(8209160);
    g.drawLine(x + 1, y, x + 1, y + barHeight - 1);
    g.drawLine(x + 9 - 2, y, x + 9 - 2, y + barHeight - 1);
    g.setColor(9983497);
    g.drawLine(x + 2, y, x + 2, y + barHeight - 1);
    g.drawLine(x + 9 - 3, y, x + 9 - 3, y + barHeight - 1);
    g.setColor(15440139);
    g.drawLine(x + 3, y, x + 3, y + barHeight - 1);
    g.drawLine(x + 9 - 4, y, x + 9 - 4, y + barHeight - 1);
    g.setColor(16304136);
    g.drawLine(x + 4, y, x + 4, y + barHeight - 1);
    g.setColor(16444773);
    g.fillRect(x + 1, y + 1, 7, 2);
    g.fillRect(x + 1, y + barHeight - 1 - 2, 7, 2);
  }

  static {
    // Rows that fit in the screen height less a 30-pixel margin and 6 pixels of border.
    MAX_VISIBLE_LINES = (main.GameCanvas.screenHeight - 30 - 6) / util.Dice.lineHeight;
  }
}
