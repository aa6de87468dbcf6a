/**
 * Adds a velocity to a sprite: update moves x and y by velocity times delta in 16.16 units, so a
 * velocity of 65536 moves one pixel per unit of delta.
 */
public class MovingSprite
  extends Sprite
{
  protected int velocityX;
  protected int velocityY;
  
  public MovingSprite(int x, int y, int halfWidth, int halfHeight, int velocityX, int velocityY)
  {
    super(x, y, halfWidth, halfHeight);
    this.velocityX = velocityX;
    this.velocityY = velocityY;
  }
  
  public void update(long delta)
  {
    this.x = ((int)(this.x + this.velocityX * delta));
    this.y = ((int)(this.y + this.velocityY * delta));
  }
}
