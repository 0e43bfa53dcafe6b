/*
 * Runs the buy-and-sell screen as a full-screen canvas driven by key presses. The main list's
 * cursor sets focusPage: 0 opens buying, 1 selling and 2 leaves. Confirming pushes an item list,
 * then a yes/no list, into activeLists, with the item list at index 0 and the dialog at index 1.
 * Boolean flags record which list has focus, and keyPressed moves cursors and changes gold and
 * PlayerData.ownedItems, then repaints. resetState must run before the screen is shown, because it
 * builds shopItemIds and ownedItemIds; returnToMap drops both and hands control back to the game
 * canvas.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ShopScreen extends FullCanvas {
   /**
    * Copied from the main list cursor only while at the main menu, so it keeps choosing the branch
    * for fire and back while a sub-screen is open; drawSelection also reads it to pick which
    * list's cursor to show.
    */
   private int focusPage;
   private int listStep;
   private int scrollIndex;
   private boolean atMainMenu;
   private boolean inShop;
   private boolean inSell;
   private boolean inBuy;
   private boolean inConfirm;
   private boolean inPlacement;
   private boolean inDialog;
   private InfoPanel statPanel;
   /**
    * 0 hides the item panel and price lines in paint; buying sets 1 and selling sets 2, though
    * paint only tests for non-zero and then branches on focusPage.
    */
   public int screenMode;
   /**
    * Item id under the sell cursor; paint shows how many of it the player owns.
    */
   private int pendingItem;
   private ListMenu mainList;
   public ListMenu shopList;
   public ListMenu sellList;
   private ListMenu confirmList;
   /**
    * Ids of items whose itemStats column 8 is 0, in ascending id order.
    */
   int[] shopItemIds;
   /**
    * Ids of items with a count above 0, rebuilt by countOwned after every purchase or sale so the
    * sell list matches the inventory.
    */
   int[] ownedItemIds;
   /**
    * Lists drawn over the main list in paint, in index order, so the confirm dialog at index 1 is
    * drawn on top of the item list at index 0.
    */
   private Vector activeLists = new Vector();
   private int ownedKinds;
   /**
    * Price from itemStats column 7 of the highlighted item.
    */
   private int selectedCost;

   public ShopScreen() {
      int[] defaults = new int[]{2, 3, 4};
      int[] options = new int[3];

      for(int i = 0; i < 3; ++i) {
         options[i] = defaults[i];
      }

      this.mainList = new ListMenu(1, 1, 57, GameCanvas.screenHeight - 3, 0, options, 8, 6);
   }

   public void resetState() {
      this.countOwned();
      int count = 0;

      // Two passes with the same filter, one to size the array and one to fill it; if only items 1
      // and 5 have column 8 equal to 0, shopItemIds becomes {1, 5}.
      for(int i = 0; i < GameData.itemCount; i++) {
         if(GameData.itemStats[i][8] == 0) {
            count++;
         }
      }

      this.shopItemIds = new int[count];
      int next = 0;

      for(int i = 0; i < GameData.itemCount; i++) {
         if(GameData.itemStats[i][8] == 0) {
            this.shopItemIds[next++] = i;
         }
      }

      // Puts the screen back at the main menu with no sub-list or dialog focused.
      this.inPlacement = false;
      this.inDialog = false;
      this.atMainMenu = true;
      this.inShop = false;
      this.inBuy = false;
      this.inSell = false;
      this.inConfirm = false;
      this.listStep = 1;
      this.scrollIndex = 0;
      this.statPanel = new InfoPanel();
      this.screenMode = 0;
   }

   private void countOwned() {
      this.ownedKinds = 0;

      // ownedKinds first counts the array length, then is reused as the fill index and ends equal
      // to that length again.
      for(int i = 0; i < GameData.itemCount; ++i) {
         if(PlayerData.ownedItems[i] > 0) {
            ++this.ownedKinds;
         }
      }

      this.ownedItemIds = new int[this.ownedKinds];
      this.ownedKinds = 0;

      for(int i = 0; i < GameData.itemCount; ++i) {
         if(PlayerData.ownedItems[i] > 0) {
            this.ownedItemIds[this.ownedKinds] = i;
            ++this.ownedKinds;
         }
      }

   }

   protected void paint(Graphics g) {
      this.drawFrame(g);
      if(this.screenMode != 0) {
         this.drawSelection(g);
         if(this.focusPage == 0) {
            // When buying, an unaffordable price adds the texts[56] line above the price line.
            if(PlayerData.gold - this.selectedCost >= 0) {
               g.drawString(Resources.texts[55] + " = " + this.selectedCost, 63, this.getHeight() - 32, 20);
            } else {
               g.drawString(Resources.texts[56], 63, this.getHeight() - 44, 20);
               g.drawString(Resources.texts[55] + " = " + this.selectedCost, 63, this.getHeight() - 32, 20);
            }
         } else {
            // When selling, paint shows the price with the owned count of pendingItem below it.
            g.drawString(Resources.texts[55] + " = " + this.selectedCost, 63, this.getHeight() - 44, 20);
            g.drawString(Resources.texts[57] + " = " + PlayerData.ownedItems[this.pendingItem], 63, this.getHeight() - 32, 20);
         }
      }

      this.mainList.drawMenu(g);
      int size = this.activeLists.size();

      for(int i = 0; i < size; ++i) {
         ((ListMenu)this.activeLists.elementAt(i)).drawMenu(g);
      }

   }

   /**
    * Draws the static frame: a left panel 45 wide, a title box at the top right, and a bottom box
    * with the current gold. height is reduced by 2 so the rounded boxes fit, and anchor 20 is
    * TOP|LEFT.
    */
   private void drawFrame(Graphics g) {
      int width = GameCanvas.screenWidth;
      int height = GameCanvas.screenHeight;
      height -= 2;
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, width, GameCanvas.screenHeight);
      // Per MIDP Font constants, this requests the system face, bold style and small size.
      g.setFont(Font.getFont(0, 1, 8));
      g.setColor(0, 0, 0);
      g.fillRoundRect(1, 1, 45, height, 10, 10);
      g.setColor(255, 255, 255);
      g.drawRoundRect(1, 1, 45, height, 10, 10);
      g.drawString(Resources.texts[5], 4, 6, 20);
      g.drawRoundRect(52 + 6, 1, width - (52 + 6), 17, 10, 10);
      g.drawString(Resources.texts[6], 100, 6, 20);
      g.setColor(0, 0, 0);
      g.drawRoundRect(52 + 6, height - 14, width - (52 + 6), 14, 10, 10);
      g.setColor(255, 255, 255);
      g.drawRoundRect(52 + 6, height - 14, width - (52 + 6), 14, 10, 10);
      g.drawString(Resources.texts[7] + " = " + PlayerData.gold + "$", 63, height - 12, 20);
   }

   /**
    * Fills the info panel from whichever item the active list's cursor is on, taken from shopList
    * when buying and sellList when selling.
    */
   private void drawSelection(Graphics g) {
      if(this.focusPage == 0) {
         this.statPanel.setLayout(52, 18, GameCanvas.screenWidth - 53 + 6, 174, 22, 1, 3, this.shopItemIds[this.shopList.cursor]);
      } else {
         this.statPanel.setLayout(52, 18, GameCanvas.screenWidth - 53 + 6, 174, 22, 1, 3, this.ownedItemIds[this.sellList.cursor]);
      }

      this.statPanel.drawInfo(g);
   }

   /**
    * Game actions follow the Canvas constants: 1 is UP, 6 is DOWN, 8 is FIRE, and 9 is GAME_A,
    * used here as back; other actions only repaint.
    */
   public void keyPressed(int keyCode) {
      switch(this.getGameAction(keyCode)) {
      // Each flagged list moves independently and wraps: at cursor 0 in a five-entry list, UP goes
      // to 4. Moving in the shop or sell list also refreshes selectedCost so the price line
      // follows the cursor.
      case 1:
         if(this.atMainMenu) {
            this.mainList.cursorUp();
            if(this.mainList.cursor < 0) {
               this.mainList.cursor = this.mainList.itemCount - 1;
            }

            this.focusPage = this.mainList.cursor;
            break;
         } else {
            int itemId;
            if(this.inShop) {
               this.shopList.cursorUp();
               if(this.shopList.cursor < 0) {
                  this.shopList.cursor = this.shopList.itemCount - 1;
               }

               itemId = this.shopItemIds[this.shopList.cursor];
               this.selectedCost = GameData.itemStats[itemId][7];
            }

            if(this.inPlacement) {
               this.sellList.cursorUp();
               if(this.sellList.cursor < 0) {
                  this.sellList.cursor = this.sellList.itemCount - 1;
               }

               this.pendingItem = this.ownedItemIds[this.sellList.cursor];
               this.selectedCost = GameData.itemStats[this.pendingItem][7];
            }

            if(this.inDialog) {
               this.confirmList.cursorUp();
               if(this.confirmList.cursor < 0) {
                  this.confirmList.cursor = this.confirmList.itemCount - 1;
               }
            }
            break;
         }
      case 2:
      case 3:
      case 4:
      case 5:
      case 7:
      default:
         break;
      // Mirrors UP but wraps past the last entry back to 0.
      case 6:
         if(this.atMainMenu) {
            this.mainList.cursorDown();
            if(this.mainList.cursor > this.mainList.itemCount - 1) {
               this.mainList.cursor = 0;
            }

            this.focusPage = this.mainList.cursor;
            break;
         } else {
            int itemId;
            if(this.inShop) {
               this.shopList.cursorDown();
               if(this.shopList.cursor > this.shopList.itemCount - 1) {
                  this.shopList.cursor = 0;
               }

               itemId = this.shopItemIds[this.shopList.cursor];
               this.selectedCost = GameData.itemStats[itemId][7];
            }

            if(this.inPlacement) {
               this.sellList.cursorDown();
               if(this.sellList.cursor > this.sellList.itemCount - 1) {
                  this.sellList.cursor = 0;
               }

               this.pendingItem = this.ownedItemIds[this.sellList.cursor];
               this.selectedCost = GameData.itemStats[this.pendingItem][7];
            }

            if(this.inDialog) {
               this.confirmList.cursorDown();
               if(this.confirmList.cursor > this.confirmList.itemCount - 1) {
                  this.confirmList.cursor = 0;
               }
            }
            break;
         }
      // FIRE advances through three steps per page: open the item list, open the yes/no dialog,
      // then act on the dialog's answer.
      case 8:
         switch(this.focusPage) {
         case 0:
            this.screenMode = 1;
            int itemId;
            // Opening the shop starts with the price of shopItemIds[0], so there must be at least
            // one shop item.
            if(!this.inShop & !this.inDialog) {
               itemId = this.shopItemIds[0];
               this.selectedCost = GameData.itemStats[itemId][7];
               this.atMainMenu = false;
               this.inShop = true;
               this.shopList = new ListMenu(1, 31, 56, 170, 0, this.shopItemIds, -1, 13, 0, 0);
               this.activeLists.addElement(this.shopList);
               break;
            } else if(this.inDialog) {
               // Cursor 1, the second choice, cancels and returns focus to the shop list.
               if(this.confirmList.cursor == 1) {
                  this.inShop = true;
                  this.inDialog = false;
                  ((ListMenu)this.activeLists.elementAt(1)).release();
                  this.activeLists.removeElementAt(1);
                  this.confirmList = null;
               } else {
                  itemId = this.shopItemIds[this.shopList.cursor];
                  this.selectedCost = GameData.itemStats[itemId][7];
                  // Without enough gold, the dialog closes and nothing changes; with gold 50 and
                  // cost 30, gold becomes 20 and the item count rises by one.
                  if(PlayerData.gold >= this.selectedCost) {
                     PlayerData.ownedItems[itemId]++;
                     PlayerData.gold -= this.selectedCost;
                     // Rebuilding ownedItemIds here lets a later sell list include the new item.
                     this.countOwned();
                  }

                  this.inShop = true;
                  this.inDialog = false;
                  ((ListMenu)this.activeLists.elementAt(1)).release();
                  this.activeLists.removeElementAt(1);
                  this.confirmList = null;
               }
            } else {
               int[] choices = new int[]{0, 1};
               this.inShop = false;
               this.inDialog = true;
               this.confirmList = new ListMenu(34, 32, 54, 43, 0, choices, 2, 2);
               this.activeLists.addElement(this.confirmList);
            }
            break;
         case 1:
            // Selling needs at least one owned kind; otherwise the else branch shows an empty list
            // with screenMode 0, so no price panel is drawn.
            if(this.ownedKinds > 0) {
               this.screenMode = 2;
               if(!this.inPlacement & !this.inDialog) {
                  this.selectedCost = GameData.itemStats[this.ownedItemIds[0]][7];
                  this.pendingItem = this.ownedItemIds[0];
                  this.atMainMenu = false;
                  this.inPlacement = true;
                  this.sellList = new ListMenu(1, 43, 56, 158, 0, this.ownedItemIds, -1, 12, 0, 0);
                  this.activeLists.addElement(this.sellList);
               } else if(!this.inDialog) {
                  int[] choices = new int[]{0, 1};
                  this.inPlacement = false;
                  this.inDialog = true;
                  this.confirmList = new ListMenu(34, 32, 34, 41, 0, choices, 3, 2);
                  this.activeLists.addElement(this.confirmList);
               } else {
                  if(this.confirmList.cursor == 1) {
                     this.inPlacement = true;
                     this.inDialog = false;
                     ((ListMenu)this.activeLists.elementAt(1)).release();
                     this.activeLists.removeElementAt(1);
                     this.confirmList = null;
                     break;
                  }

                  // Saved so the rebuilt list keeps its position when the sold item still has
                  // copies left.
                  int savedCursor = this.sellList.cursor;
                  this.pendingItem = this.ownedItemIds[this.sellList.cursor];
                  this.selectedCost = GameData.itemStats[this.pendingItem][7];
                  // Selling the equipped weapon or armor unequips it by setting the slot to -1.
                  if(this.pendingItem == PlayerData.weapon) {
                     PlayerData.weapon = -1;
                  }

                  if(this.pendingItem == PlayerData.armor) {
                     PlayerData.armor = -1;
                  }

                  PlayerData.ownedItems[this.pendingItem]--;
                  // items sell back for three quarters of their price
                  PlayerData.gold += (this.selectedCost >> 1) + (this.selectedCost >> 2);
                  // Each shift rounds down separately, so a cost of 10 returns 5 + 2 = 7 gold.
                  this.countOwned();
                  this.inPlacement = true;
                  this.inDialog = false;
                  ((ListMenu)this.activeLists.elementAt(1)).release();
                  this.activeLists.removeElementAt(1);
                  this.confirmList = null;
                  // Once the last copy is gone, the item drops out of ownedItemIds, so the cursor
                  // restarts at 0. If nothing is left, screenMode 0 hides the panel. The dialog
                  // was already removed, so the rebuilt list is appended back at index 0.
                  if(PlayerData.ownedItems[this.pendingItem] == 0) {
                     if(this.ownedKinds <= 0) {
                        this.screenMode = 0;
                        this.inPlacement = false;
                     } else {
                        this.pendingItem = this.ownedItemIds[0];
                        this.selectedCost = GameData.itemStats[this.pendingItem][7];
                     }

                     ((ListMenu)this.activeLists.elementAt(0)).release();
                     this.activeLists.removeElementAt(0);
                     this.sellList = new ListMenu(1, 43, 56, 158, 0, this.ownedItemIds, -1, 12, 0, 0);
                     this.activeLists.addElement(this.sellList);
                     this.sellList.cursor = 0;
                     break;
                  }

                  ((ListMenu)this.activeLists.elementAt(0)).release();
                  this.activeLists.removeElementAt(0);
                  this.sellList = new ListMenu(1, 43, 56, 158, 0, this.ownedItemIds, -1, 12, 0, 0);
                  this.activeLists.addElement(this.sellList);
                  this.sellList.cursor = savedCursor;
               }
            } else {
               this.atMainMenu = false;
               this.inPlacement = false;
               this.screenMode = 0;
               this.sellList = new ListMenu(1, 43, 41, 84, 0, this.ownedItemIds, -1, 6, 0, 0);
               this.activeLists.addElement(this.sellList);
            }
            break;
         case 2:
            this.returnToMap();
         }
         break;
      // Back leaves the shop from the main menu. In a sub-screen it closes an open dialog, or else
      // clears every list and returns to the main menu.
      case 9:
         if(this.atMainMenu) {
            this.returnToMap();
            break;
         } else {
            switch(this.focusPage) {
            case 0:
               if(this.inShop) {
                  this.screenMode = 0;
                  this.inShop = false;
                  this.atMainMenu = true;
                  this.activeLists.removeAllElements();
                  this.shopList = null;
               } else {
                  this.inShop = true;
                  this.inDialog = false;
                  ((ListMenu)this.activeLists.elementAt(1)).release();
                  this.activeLists.removeElementAt(1);
                  this.confirmList = null;
               }
               break;
            case 1:
               if(this.inPlacement) {
                  this.screenMode = 0;
                  this.inPlacement = false;
                  this.atMainMenu = true;
                  this.activeLists.removeAllElements();
                  this.sellList = null;
               } else if(this.ownedKinds <= 0) {
                  this.atMainMenu = true;
                  this.inPlacement = false;
                  this.activeLists.removeAllElements();
                  this.sellList = null;
               } else {
                  this.inPlacement = true;
                  this.inDialog = false;
                  ((ListMenu)this.activeLists.elementAt(1)).release();
                  this.activeLists.removeElementAt(1);
                  this.confirmList = null;
               }
               break;
            default:
               break;
            }
         }
      }

      this.repaint();
   }

   /**
    * Resets the main-list cursor, switches the display to the game canvas, and drops both id
    * arrays before restarting the game, so resetState must run before this screen is shown again.
    */
   public synchronized void returnToMap() {
      this.mainList.cursor = 0;
      this.focusPage = 0;
      Display.getDisplay(RPGMid.instance).setCurrent(RPGMid.instance.gameCanvas);
      this.ownedItemIds = null;
      this.shopItemIds = null;
      RPGMid.instance.gameCanvas.startGame();
   }

   public void clearLists() {
      this.ownedItemIds = null;
      this.shopItemIds = null;
   }
}
