/*
 * Keeps a static pool of enemies that move vertically, built from x, y pairs by createEnemies.
 * createEnemies must run before the draw, update and hit methods. updateEnemies moves each live
 * enemy and resolves contact with the player. checkEnemyHit lets another sprite damage the first
 * live enemy it overlaps.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy
  extends MovingSprite
{
  public static Image enemyImage;
  private static Enemy[] enemies;
  boolean dead;
  int hitPoints;
  
  private Enemy(int x, int y)
  {
    // Starts moving down at 500 per ms in 16.16 units; the parity of x picks the facing.
    super(x, y, enemyImage.getWidth() / 2, enemyImage.getHeight() / 2, 0, 500);
    this.image = enemyImage;
    this.dead = false;
    this.hitPoints = 300;
    this.flipped = (x % 2 == 0);
  }
  
  void takeHit()
  {
    // With 300 points at 30 per hit, the tenth hit kills.
    this.hitPoints -= 30;
    if (this.hitPoints <= 0) {
      this.dead = true;
    }
  }
  
  public void update(long delta)
  {
    super.update(delta);
    // Reverses at each limit and snaps back onto it, so after the first turn the enemy moves at
    // 300 between y 75 and 158.
    if ((getY() > 158) && (this.velocityY > 0))
    {
      this.velocityY = -300;
      setPosition(getX(), 158);
    }
    else if ((getY() < 75) && (this.velocityY < 0))
    {
      this.velocityY = 300;
      setPosition(getX(), 75);
    }
  }
  
  // positions holds x, y pairs
  static void createEnemies(int[] positions)
  {
    enemies = new Enemy[positions.length / 2];
    for (int j = 0; j < enemies.length; j++) {
      enemies[j] = new Enemy(positions[(2 * j)], positions[(2 * j + 1)]);
    }
  }
  
  static void drawEnemies(Graphics g)
  {
    for (int i = 0; i < enemies.length; i++) {
      if (!enemies[i].dead) {
        enemies[i].draw(g);
      }
    }
  }
  
  static void updateEnemies(long delta)
  {
    for (int i = 0; i < enemies.length; i++) {
      if (!enemies[i].dead)
      {
        enemies[i].update(delta);
        // Player.collidesWith costs the player 20 health on every overlapping call. Contact
        // therefore repeats the damage, the enemy hit and the explosion each frame it lasts.
        if (Player.instance.collidesWith(enemies[i]))
        {
          enemies[i].takeHit();
          Explosion.spawn(enemies[i].getX(), enemies[i].getY(), false);
        }
      }
    }
  }
  
  public static boolean checkEnemyHit(Sprite other)
  {
    // Stops at the first live overlap, so one call damages at most one enemy. Dead enemies stay in
    // the array and are skipped.
    for (int i = 0; i < enemies.length; i++) {
      if ((!enemies[i].dead) && (enemies[i].collidesWith(other)))
      {
        enemies[i].takeHit();
        return true;
      }
    }
    return false;
  }
}
