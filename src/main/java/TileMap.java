/*
 * Loads a map resource into static tile and entity arrays, and draws the visible window of
 * 16-pixel tiles from a tileset image. loadMap stops the field music and frees the previous map
 * through unload. It then reads a tileset index, width, height and one byte per tile row by row,
 * followed by a little-endian entity count and fixed-size entity records. Finally it starts the
 * map's music if one is listed. scrollTo moves the view origin (viewX, viewY, in tiles) and paint
 * reads tiles offset by it; tiles is indexed [x][y].
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
   public int rows;
   public int cols;
   int viewX;
   int viewY;
   public static short[][] tiles;
   public static Entity[] entities;
   public static int entityCount;
   public static int mapWidth;
   public static int mapHeight;
   Image tileset;
   static int tileFlag;
   int tileCols;
   int tileRows;
   int tileValue;
   int tileCol;
   int tileRow;
   int mapIndex;
   public int musicId;

   public TileMap(int rows, int cols) {
      this.rows = rows;
      this.cols = cols;
      this.viewX = 0;
      this.viewY = 0;
      tileFlag = 0;
      this.tileset = null;
      this.musicId = -1;
   }

   /**
    * Clips each cell to its 16×16 square and draws the whole tileset shifted so only the wanted
    * tile shows; tile value 19 gives row 2, column 3, drawn 48 pixels left and 32 up from the
    * cell. The clip is reset after each tile.
    */
   public void paint(Graphics g) {
      if(this.tileset != null) {
         for(int x = 0; x < this.cols; ++x) {
            for(int y = 0; y < this.rows; ++y) {
               g.setClip(x << 4, y << 4, 16, 16);
               this.tileValue = tiles[x + this.viewX][y + this.viewY];
               // the tileset is laid out 8 tiles per row
               this.tileRow = this.tileValue >> 3;
               this.tileCol = this.tileValue - (this.tileRow << 3);
               g.drawImage(this.tileset, -(this.tileCol << 4) + (x << 4), -(this.tileRow << 4) + (y << 4), 20);
               g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
         }

      } else {
         // Without a loaded tileset, the application shuts down instead of drawing.
         RPGMid.shutdown();
      }
   }

   // little-endian 32-bit int
   public int readInt(byte[] bytes) {
      return (bytes[3] & 255) << 24 | (bytes[2] & 255) << 16 | (bytes[1] & 255) << 8 | bytes[0] & 255;
   }

   /**
    * Recenters only when the target tile drifts near an edge: with viewWidth 176 (11 tiles), x
    * relative to viewX must stay between 1 and 8. The new origin is then clamped to 0 and to the
    * map size minus the window size.
    */
   public synchronized void scrollTo(int x, int y, int viewHeight, int viewWidth) {
      if(x - this.viewX > (viewWidth >> 4) - 3 || y - this.viewY > (viewHeight >> 4) - 3 || x - this.viewX < 1 || y - this.viewY < 1) {
         this.viewX = x - (this.cols >> 1);
         this.viewY = y - (this.rows >> 1);
         if(this.viewX < 0) {
            this.viewX = 0;
         } else {
            int maxX = mapWidth - this.cols;
            if(this.viewX > maxX) {
               this.viewX = maxX;
            }
         }

         if(this.viewY < 0) {
            this.viewY = 0;
         } else {
            int maxY = mapHeight - this.rows;
            if(this.viewY > maxY) {
               this.viewY = maxY;
            }
         }

      }
   }

   public synchronized void loadMap(int index) {
      this.mapIndex = index;

      try {
         if(RPGMid.instance.gameCanvas.fieldMusic != null) {
            RPGMid.instance.gameCanvas.fieldMusic.stop();
         }

         this.unload();
         InputStream in = this.getClass().getResourceAsStream(GameData.mapPaths[index]);
         byte[] buf = new byte[4];
         if(in.read(buf, 0, 1) != -1) {
            this.setTileset(buf[0]);
            in.read(buf, 0, 1);
            mapWidth = buf[0];
            in.read(buf, 0, 1);
            mapHeight = buf[0];
            tiles = new short[mapWidth][mapHeight];

            for(int y = 0; y < mapHeight; ++y) {
               for(int x = 0; x < mapWidth; ++x) {
                  in.read(buf, 0, 1);
                  // Masking keeps tile values 128 to 255 positive instead of sign-extended.
                  int tile = 255 & buf[0];
                  tiles[x][y] = (short)tile;
               }
            }
         }

         in.read(buf, 0, 4);
         int count = this.readInt(buf);
         entityCount = count;
         entities = new Entity[count];

         // Each record is 31 bytes: position, kind and state (4), variable and condition (3),
         // three script slots of 1 + 4 + 2 bytes, then 3 action bytes.
         for(int n = 0; n < count; ++n) {
            entities[n] = new Entity();
            in.read(buf, 0, 4);
            entities[n].tileX = buf[0];
            entities[n].tileY = buf[1];
            entities[n].kind = buf[2];
            // A kind of -1 or below leaves the entity without an image.
            if(entities[n].kind > -1) {
               entities[n].image = Resources.images[entities[n].kind];
            }

            entities[n].state = buf[3];
            in.read(buf, 0, 3);
            entities[n].varIndex = buf[0];
            entities[n].condType = buf[1];
            entities[n].condValue = buf[2];

            for(int slot = 0; slot < 3; ++slot) {
               in.read(buf, 0, 1);
               entities[n].script[slot][0] = buf[0];
               in.read(buf, 0, 4);
               entities[n].params[slot] = this.readInt(buf);
               in.read(buf, 0, 2);
               entities[n].script[slot][1] = buf[0];
               entities[n].script[slot][2] = buf[1];
            }

            in.read(buf, 0, 3);
            entities[n].actVar = buf[0];
            entities[n].actType = buf[1];
            entities[n].actValue = buf[2];
            // The condition is checked only after the whole record, including the action bytes,
            // has been read.
            entities[n].checkCondition();
         }

         if(GameData.mapMusic[this.mapIndex] >= 0) {
            this.musicId = GameData.mapMusic[this.mapIndex];
            RPGMid.instance.gameCanvas.fieldMusic = Resources.music[this.musicId];
            RPGMid.instance.gameCanvas.fieldMusic.start();
         }

         buf = null;
         in.close();
         in = null;
      } catch (IOException e) {
      }

   }

   public synchronized void setTileset(int index) {
      this.tileset = null;
      this.tileset = Resources.icons[index];
      // Grid size of the tileset in 16-pixel tiles.
      this.tileCols = this.tileset.getWidth() >> 4;
      this.tileRows = this.tileset.getHeight() >> 4;
      tileFlag = GameData.tileFlags[index];
   }

   /**
    * Releases and nulls each entity before dropping the arrays, then asks for garbage collection
    * to free the old map before the next one loads.
    */
   public synchronized void unload() {
      this.tileset = null;
      tiles = null;
      if(entityCount > 0 && entities != null) {
         for(int i = 0; i < entityCount; ++i) {
            entities[i].release();
            entities[i] = null;
         }
      }

      entities = null;
      System.gc();
   }
}
