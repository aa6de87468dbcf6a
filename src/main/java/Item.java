/*
 * Places pickups along the level, at most one per screen width, that a sprite collects by
 * overlapping them. Collection takes several overlapping calls of checkItems. Once an item is
 * collected, update waits and then has Mole spawn a mole at the item's x, except for types 0, 7
 * and 8. createItems must run first, because the other static methods walk the items array.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Item
  extends Sprite
{
  public static Image[] itemFrames;
  public static Image[] collectedFrames;
  public static Item[] items;
  int type;
  boolean collected;
  int molesLeft;
  int respawnTimer;
  int collectTimer;
  
  private Item(int x, int y, int type)
  {
    // Moves the centre up by half the image height, so the item's bottom sits on the given y.
    super(x, y - itemFrames[type].getHeight() / 2, itemFrames[type].getWidth() / 2, itemFrames[type].getHeight() / 2);
    this.type = type;
    this.image = itemFrames[type];
    this.collected = false;
    // Types 0, 7 and 8 release no mole; every other type releases one.
    this.molesLeft = ((type == 0) || (type == 7) || (type == 8) ? 0 : 1);
    this.respawnTimer = 3000;
    this.collectTimer = 100;
  }
  
  void markCollected()
  {
    // Starting at 100 and losing 30 per call, the timer goes 70, 40, 10, then -20, so the fourth
    // call marks the item collected.
    this.collectTimer -= 30;
    if (this.collectTimer <= 0)
    {
      this.image = collectedFrames[this.type];
      this.collected = true;
    }
  }
  
  public void update(long delta)
  {
    if ((this.collected) && (this.respawnTimer > 0)) {
      this.respawnTimer -= delta;
    }
    // Once collected, the item waits 3000 ms and then spawns one mole at its x until
    // molesLeft runs out.
    if ((this.collected) && (this.molesLeft > 0) && (this.respawnTimer <= 0))
    {
      Mole.spawnMole(getX());
      this.molesLeft -= 1;
      this.respawnTimer = 1800;
    }
  }
  
  // One slot per screen width; a negative entry leaves the slot empty
  static void createItems(int[] layout)
  {
    // The first pass counts non-negative entries to size the array, and the second pass fills it.
    // For example, {2, -1, 0} yields two items, at x 88 and 440.
    int i = 0;
    for (int j = 0; j < layout.length; j++) {
      if (layout[j] >= 0) {
        i++;
      }
    }
    items = new Item[i];
    int j = 0;
    for (int k = 0; k < layout.length; k++) {
      if (layout[k] >= 0)
      {
        items[j] = new Item(k * 176 + 88, 183, layout[k]);
        j++;
      }
    }
  }
  
  static void drawItems(Graphics g)
  {
    for (int i = 0; i < items.length; i++) {
      items[i].draw(g);
    }
  }
  
  static void updateItems(long delta)
  {
    for (int i = 0; i < items.length; i++) {
      items[i].update(delta);
    }
  }
  
  public static boolean checkItems(Sprite other)
  {
    int savedHalfWidth = 0;
    int savedHalfHeight = 0;
    for (int i = 0; i < items.length; i++)
    {
      if (items[i].type == 8)
      {
        savedHalfWidth = items[i].halfWidth;
        savedHalfHeight = items[i].halfHeight;
        // a collected item of this type uses a different hit box
        if (items[i].collected)
        {
          items[i].halfWidth = (collectedFrames[8].getWidth() / 2);
          items[i].halfHeight = 10;
        }
      }
      // Only the first overlapping item is handled, and the method returns true even if that item
      // was already collected.
      if (items[i].collidesWith(other))
      {
        if (!items[i].collected) {
          items[i].markCollected();
        }
        return true;
      }
      if (items[i].type == 8)
      {
        items[i].halfWidth = savedHalfWidth;
        items[i].halfHeight = savedHalfHeight;
      }
    }
    return false;
  }
}
