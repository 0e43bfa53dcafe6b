/*
 * Moves and draws the player character on a tile grid. Callers pick a direction with moveUp,
 * moveDown, moveLeft, moveRight or stop. Each update call either advances the pixel offset of a
 * step already running, or, when idle, tests the next tile and starts a new step. The tile
 * position changes at once, while drawX/drawY slide the image in from the old tile. Stepping
 * toward an active entity's tile is refused and runs that entity's script through runEvents, which
 * sets GameCanvas state and the item and variable tables. draw combines the tile, the offset and
 * the animation frame into one image call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HeroSprite
{
  int tileX;
  int tileY;
  /**
   * Facing: 0 up, 1 right, 2 down, 3 left; it is also the column of the frame table that draw
   * picks from.
   */
  int direction;
  int animFrame;
  int tickCount = 0;
  /**
   * Time counted since the current step began; it is reset to 0 when a step starts or ends.
   */
  int moveTimer;
  int animPhase;
  /**
   * Pixel offset a step starts from, on the side opposite the move, so the sprite first appears
   * near its previous tile.
   */
  int offsetX = 0;
  int offsetY = 0;
  
  public int drawX = 0;
  public int drawY = 0;
  
  int stepDx = 0;
  int stepDy = 0;
  
  /**
   * Requested direction: 0 none, 1 up, 2 right, 3 down, 4 left. It is not cleared after a
   * successful step, so walking repeats until stop is called or a tile is refused.
   */
  int moveState;
  int nextTile;
  
  public int moveFlag = 0;
  boolean blocked;
  
  Image[] frames;
  boolean moving = false;
  
  public HeroSprite(Image[] frames)
  {
    this.tileX = 3;
    this.tileY = 6;
    this.tickCount = 0;
    this.animFrame = 0;
    this.frames = frames;
    this.moveState = 0;
    this.nextTile = 0;
    this.moveFlag = 0;
    this.blocked = false;
  }
  
  /**
   * Both counters are ints, so the compound assignment narrows the long elapsed value.
   */
  public  synchronized void update(long elapsed)
  {
    this.tickCount += elapsed;
    this.moveTimer += elapsed;
    if (this.moving)
    {
      // A step lasts until moveTimer passes 192; then every offset is zeroed and the sprite rests
      // exactly on its new tile.
      if (this.moveTimer > 192)
      {
        this.moveTimer = 0;
        this.moving = false;
        this.drawX = 0;
        this.drawY = 0;
        this.stepDx = 0;
        this.stepDy = 0;
        this.offsetX = 0;
        this.offsetY = 0;
      }
      else
      {
        // Moving right uses offsetX -12 and stepDx 4. drawX is -12 for moveTimer 0-63, -8 for
        // 64-127, -4 for 128-191 and 0 at 192.
        this.drawX = (this.offsetX + (this.moveTimer >> 6) * this.stepDx);
        this.drawY = (this.offsetY + (this.moveTimer >> 6) * this.stepDy);
      } 
    }
    else if (this.moveState != 0)
    {
      switch (this.moveState)
      {
        case 0:
          break;
        case 1:
          // Bounds and entities are checked first, and the tile id is read only after that, so the
          // array index stays inside the map.
          if (isWalkable(this.tileX, this.tileY - 1))
          {
            this.nextTile = TileMap.tiles[this.tileX][(this.tileY - 1)];
            // A tile whose walkFlags entry, offset by TileMap.tileFlag, is nonzero stops the step
            // but keeps moveState, so the step is tried again on the next update.
            if (GameData.walkFlags[(TileMap.tileFlag + this.nextTile)] == 0)
            {
              this.moving = true;
              this.offsetY = 12;
              this.stepDy = -4;
              this.moveTimer = 0;
              // The tile coordinate moves at once; offsetY 12 keeps the image drawn near the old
              // spot until the offset runs down.
              this.tileY -= 1;
              if (this.tileY < 0) {
                this.tileY = 0;
              }
            }
          }
          else
          {
            // If the edge or an entity blocks the step, the held direction is dropped, so the bump
            // and any entity script do not repeat on every update.
            this.moveState = 0;
          } 
          // The hero turns to face the direction even when the step is refused.
          this.direction = 0;
          break;
        case 2:
          if (isWalkable(this.tileX + 1, this.tileY))
          {
            this.nextTile = TileMap.tiles[(this.tileX + 1)][this.tileY];
            if (GameData.walkFlags[(TileMap.tileFlag + this.nextTile)] == 0)
            {
              this.moving = true;
              this.offsetX = -12;
              this.stepDx = 4;
              this.moveTimer = 0;
              this.tileX += 1;
              if (this.tileX > TileMap.mapWidth - 1) {
                this.tileX = (TileMap.mapWidth - 1);
              }
            }
          }
          else
          {
            this.moveState = 0;
          } 
          this.direction = 1;
          break;
        case 3:
          if (isWalkable(this.tileX, this.tileY + 1))
          {
            this.nextTile = TileMap.tiles[this.tileX][(this.tileY + 1)];
            if (GameData.walkFlags[(TileMap.tileFlag + this.nextTile)] == 0)
            {
              this.moving = true;
              this.offsetY = -12;
              this.stepDy = 4;
              this.moveTimer = 0;
              this.tileY += 1;
              if (this.tileY > TileMap.mapHeight - 1) {
                this.tileY = (TileMap.mapHeight - 1);
              }
            }
          }
          else
          {
            this.moveState = 0;
          } 
          this.direction = 2;
          break;
        case 4:
          if (isWalkable(this.tileX - 1, this.tileY))
          {
            this.nextTile = TileMap.tiles[(this.tileX - 1)][this.tileY];
            if (GameData.walkFlags[(TileMap.tileFlag + this.nextTile)] == 0)
            {
              this.moving = true;
              this.offsetX = 12;
              this.stepDx = -4;
              this.moveTimer = 0;
              this.tileX -= 1;
              if (this.tileX < 0) {
                this.tileX = 0;
              }
            }
          }
          else
          {
            this.moveState = 0;
          } 
          this.direction = 3;
          break;
        
      } 
      this.moveFlag = 1;
      // After a new step moveTimer is 0, so this leaves drawX/drawY at the start offset; after a
      // refused step the offsets are already 0.
      this.drawX = (this.offsetX + (this.moveTimer >> 7) * this.stepDx);
      this.drawY = (this.offsetY + (this.moveTimer >> 7) * this.stepDy);
    } 
    // animFrame cycles 0 to 3, advancing every 256 ms regardless of direction.
    this.animPhase = (this.tickCount >> 8);
    this.animFrame = (this.animPhase & 0x3);
    // tickCount is an int; pulling it back keeps it well away from overflow.
    if (this.tickCount > 1240000000) {
      this.tickCount -= 1240000000;
    }
  }
  
  public synchronized boolean isWalkable(int x, int y)
  {
    // A tile off the map is never walkable, so a step is not read past the map's edge.
    boolean walkable = x >= 0 && y >= 0 && x < TileMap.mapWidth && y < TileMap.mapHeight;
    // Each active entity on the tile makes it unwalkable, sets blocked and starts that entity's
    // script from its first step; if several stand there, each one runs.
    for (int i = 0; i < TileMap.entityCount; i++)
    {
      Entity entity = TileMap.entities[i];
      if ((entity.active) && (x == entity.tileX) && (y == entity.tileY))
      {
        walkable = false;
        this.blocked = true;
        runEvents(entity, 0);
      } 
    } 
    return walkable;
  }
  
  /**
   * Runs up to three script steps on a copy of the entity, starting at startIndex. Opcodes in
   * script[i][0]: 1 moves the hero to (script[i][1], script[i][2]) and loads map params[i]; 2
   * opens a message; 3 opens a dialog; 4 adds one of item params[i], capped at itemStats[..][9]; 5
   * triggers an event and continues; 6 sets variable params[i] to script[i][1].
   */
  public synchronized void runEvents(Entity source, int startIndex)
  {
    // Steps run on a copy of the entity, and the copy is released at the end.
    Entity entity = new Entity(source);
    for (int i = startIndex; i < 3; i++)
    {
      switch (entity.script[i][0])
      {
        case 1:
          // Input is switched off while the new map loads and switched back on after it.
          GameCanvas.canInput = false;
          this.tileX = entity.script[i][1];
          this.tileY = entity.script[i][2];
          RPGMid.instance.gameCanvas.map.loadMap(entity.params[i]);
          GameCanvas.canInput = true;
          break;
        case 2:
          // Cases 2 and 3 store the copy and i + 1 in GameCanvas and return at once, so
          // applyAction, the condition checks and release after the loop do not run on these
          // paths.
          GameCanvas.inMessage = true;
          GameCanvas.pendingEvent = true;
          GameCanvas.currentScript = entity;
          GameCanvas.currentIndex = (i + 1);
          return;
        case 3:
          GameCanvas.pendingEvent = true;
          GameCanvas.currentScript = entity;
          GameCanvas.currentIndex = (i + 1);
          GameCanvas.enterDialog();
          return;
        case 4:
          if (GameData.itemStats[entity.params[i]][9] > PlayerData.ownedItems[entity.params[i]]) {
            PlayerData.ownedItems[entity.params[i]] += 1;
          }
          break;
        case 5:
          GameCanvas.pendingEvent = true;
          GameCanvas.currentScript = entity;
          GameCanvas.currentIndex = (i + 1);
          // Unlike cases 2 and 3, this keeps the loop going; the pending fields set here are
          // cleared after the loop.
          GameCanvas.triggerEvent();
          break;
        case 6:
          GameData.vars[entity.params[i]] = entity.script[i][1];
        
      } 
    } 
    // This point is reached only when no step paused. It applies the entity's action, clears the
    // pending state, then reruns every entity's checkCondition so each one sees the vars and items
    // this script set.
    entity.applyAction();
    GameCanvas.pendingEvent = false;
    GameCanvas.currentScript = null;
    GameCanvas.currentIndex = 0;
    if (RPGMid.instance.gameCanvas.map != null) {
      for (int i = 0; i < TileMap.entityCount; i++) {
        TileMap.entities[i].checkCondition();
      }
    }
    entity.release();
    entity = null;
  }
  
  public void draw(Graphics graphics, int cameraX, int cameraY)
  {
    // Frame index is animFrame * 4 + direction, so frames needs at least 16 images; e.g. animFrame
    // 2 moving left uses frame 11. The sprite is drawn 8 pixels above its tile's top edge.
    graphics.drawImage(this.frames[(this.animFrame << 2) + this.direction], (this.tileX - cameraX << 4) + this.drawX, (this.tileY - cameraY << 4) - 8 + this.drawY, 20);
  }
  
  public void moveUp()
  {
    this.moveState = 1;
  }
  
  public void moveDown()
  {
    this.moveState = 3;
  }
  
  public void moveLeft()
  {
    this.moveState = 4;
  }
  
  public void moveRight()
  {
    this.moveState = 2;
  }
  
  public void stop()
  {
    this.moveState = 0;
  }
  
  /**
   * Clears every frame reference and the array itself, then requests garbage collection; draw
   * indexes frames, so it cannot run after this.
   */
  public void dispose()
  {
    if (this.frames != null)
    {
      for (int i = 0; i < this.frames.length; i++) {
        this.frames[i] = null;
      }
      this.frames = null;
    }
    System.gc();
  }
}
