/*
 * Shows the party's inventory entries of one category as a scrollable list with names and
 * quantities, built from the slot ids GameData returns. release() resets the scroll and rebuilds
 * the list. confirm() pushes an action menu, and the menu's choice comes back through onStart.
 * There, names[28] either applies the item at once or opens a hero picker that routes to useItem,
 * and names[29] consumes the selection. Each use goes through GameData.useItem and then a reload,
 * so rows, quantities and selection stay in step. onStart compares against the stored actionMenu
 * and heroMenu references to tell which dialog reported.
 */
package ui;

import app.skill.Effect;
import javax.microedition.lcdui.Graphics;
import main.GameCanvas;
import main.SceneLifecycle;
import sprite.GameData;
import sprite.Hero;

public class ItemListScreen extends ScrollListPanel implements SceneLifecycle {
   public static final byte[] SEQUENCE = new byte[]{0, 1, 2, 3, 4, 5, 6};
   /**
    * Both label arrays end with names[2], which matches no branch in onStart, so picking it only
    * resets the dialog.
    */
   private static String[] useLabels = new String[]{GameData.names[28], GameData.names[29], GameData.names[2]};
   private static String[] discardLabels = new String[]{GameData.names[29], GameData.names[2]};
   /**
    * items, quantities and ids are parallel arrays: index i of each describes row i. All are null
    * when GameData lists nothing.
    */
   private Effect[] items = null;
   private int[] quantities = null;
   private int[] ids = null;
   private byte category = -1;
   private boolean skipEquipped = false;
   private Dialog actionMenu = null;
   private Dialog heroMenu = null;

   public ItemListScreen(byte category, boolean skipEquipped) {
      this.category = category;
      this.skipEquipped = skipEquipped;
   }

   protected final void drawName(Graphics g, int index, int x, int y) {
      if (this.items != null && index >= 0 && index < this.items.length) {
         g.drawString(this.items[index].name, x, y, Graphics.TOP | Graphics.LEFT);
      }
   }

   protected final void drawValue(Graphics g, int index, int x, int y) {
      if (this.quantities != null && index >= 0 && index < this.quantities.length) {
         g.drawString(String.valueOf(this.quantities[index]), x, y, Graphics.TOP | Graphics.RIGHT);
      }
   }

   protected final String getDetailText() {
      return this.items == null || this.selectedIndex < 0 || this.selectedIndex >= this.items.length || this.items[this.selectedIndex] == null ? null : this.items[this.selectedIndex].description;
   }

   protected final Object getSelectedItem() {
      return this.items != null && this.selectedIndex >= 0 && this.selectedIndex < this.items.length ? this.items[this.selectedIndex] : null;
   }

   protected void confirm() {
      if (this.items != null) {
         // Only category 1 offers the names[28] entry, which is the only one that leads to applying an
         // item.
         if (this.category == 1) {
            // The null argument and the byte arguments are passed the same way for both menus and
            // for the hero menu.
            this.actionMenu = Dialog.createMenu(useLabels, null, (byte)0, (byte)2);
         } else {
            this.actionMenu = Dialog.createMenu(discardLabels, null, (byte)0, (byte)2);
         }

         this.actionMenu.setListener(this);
         GameCanvas.instance.currentScene.pushJob(this.actionMenu);
      }
   }

   protected void cancel() {
      owner.reset();
   }

   public final void release() {
      // Zeroing selection and scroll before reload means the clamp there only has to handle an
      // empty or shorter list.
      this.selectedIndex = 0;
      this.topIndex = 0;
      this.reload(this.category);
      this.updateText();
   }

   private void reload(byte type) {
      this.ids = GameData.listItemsByType(type, this.skipEquipped);
      if (this.ids == null) {
         this.items = null;
         this.quantities = null;
         this.setRowCount(0);
      } else {
         this.items = new Effect[this.ids.length];
         this.quantities = new int[this.ids.length];

         for(int i = 0; i < this.ids.length; ++i) {
            this.items[i] = GameData.getSlotItem(this.ids[i]);
            this.quantities[i] = GameData.getSlotCount(this.ids[i]);
         }

         // The clamp keeps a surviving selection in range after items run out. For example, with a
         // selection of 4 and a new list of 3, selection becomes 2. With an empty but non-null
         // list, it becomes -1, and the getters then return null.
         if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
         } else if (this.selectedIndex >= this.quantities.length) {
            this.selectedIndex = this.quantities.length - 1;
         }

         this.setRowCount(this.items.length);
      }
   }

   public final void onStart(UiComponent source) {
      if (source == this.heroMenu) {
         // The picked menu entry is read back through getTitle, so the branches compare label text
         // rather than indexes.
         String title = source.getTitle();
         // Names 43, 44 and 45 map to hero ids 0, 1 and 3, and findActiveEntry resolves each id to
         // a hero.
         if (title.equals(GameData.names[43])) {
            this.useItem((short)0);
         } else if (title.equals(GameData.names[44])) {
            this.useItem((short)1);
         } else if (title.equals(GameData.names[45])) {
            this.useItem((short)3);
         }
      } else if (source == this.actionMenu) {
         String title = source.getTitle();
         if (title.equals(GameData.names[28])) {
            Effect item;
            if ((item = (Effect)this.getSelectedItem()) != null) {
               String[] labels;
               switch(item.target) {
               // Target 0 applies the item to the first active entry, passing the whole party.
               // Target 1 asks which hero should receive it. Any other target does nothing.
               case 0:
                  item.applyEffect(GameData.activeEntries[0], null, GameData.activeEntries);
                  GameData.useItem(item, 1);
                  this.reload(this.category);
                  break;
               case 1:
                  // One slot longer than the party, so the last entry can hold the names[2] label.
                  labels = new String[GameData.activeEntries.length + 1];

                  for(int i = 0; i < GameData.activeEntries.length; ++i) {
                     labels[i] = GameData.activeEntries[i].name;
                  }

                  labels[labels.length - 1] = GameData.names[2];
                  this.heroMenu = Dialog.createMenu(labels, null, (byte)0, (byte)2);
                  this.heroMenu.setListener(this);
                  GameCanvas.instance.currentScene.pushJob(this.heroMenu);
               }
            }
         } else if (title.equals(GameData.names[29])) {
            Effect item;
            if ((item = (Effect)this.getSelectedItem()) != null) {
               // names[29] consumes the selection, taking 999 when isStackable() returns true and 1
               // otherwise.
               GameData.useItem(item, item.isStackable() ? 999 : 1);
               this.reload(this.category);
            }
         }
      }

      // Each dialog is reset after its choice is handled, whether or not any branch matched.
      source.reset();
   }

   /**
    * The resolved hero acts as both caster and target. Nothing is consumed if the hero or the
    * selection is missing.
    */
   private void useItem(short heroId) {
      Hero hero;
      if ((hero = GameData.findActiveEntry(heroId)) != null) {
         Effect item;
         if ((item = (Effect)this.getSelectedItem()) != null) {
            item.applyEffect(hero, hero, null);
            GameData.useItem(item, 1);
            this.reload(this.category);
         }
      }
   }

   public final void onStop(UiComponent source) {
   }

   public final void onPause(UiComponent source) {
      source.reset();
   }

   public final void onResume(UiComponent source) {
      // Resuming takes the reporting dialog off the current scene's job stack.
      GameCanvas.instance.currentScene.removeJob(source);
   }
}
