/*
 * Base sprite holding a 16.16 fixed-point position, a hit box of pixel half sizes, an image and a
 * flip flag. Drawing shifts x by the shared camera offset, leaves y unscrolled and skips images
 * that are off screen. Collision is an axis-aligned box overlap test.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
  // Position in 16.16 fixed point
  protected int x;
  protected int y;
  protected int halfWidth;
  protected int halfHeight;
  protected Image image;
  protected boolean flipped;
  
  public Sprite(int x, int y, int halfWidth, int halfHeight)
  {
    // Whole-pixel coordinates must stay within about ±32767 to survive the shift.
    this.x = (x << 16);
    this.y = (y << 16);
    this.halfWidth = halfWidth;
    this.halfHeight = halfHeight;
    this.flipped = false;
  }
  
  public void setPosition(int x, int y)
  {
    this.x = (x << 16);
    this.y = (y << 16);
  }
  
  public int getX()
  {
    return this.x >> 16;
  }
  
  public int getY()
  {
    return this.y >> 16;
  }
  
  public void draw(Graphics g)
  {
    if (this.image != null)
    {
      int i = (this.x >> 16) - Camera.cameraX;
      // Culls with a margin of one full image width on each side of the 176 px screen.
      if ((i - this.image.getWidth() < 176) && (i + this.image.getWidth() > 0))
      {
        if (this.flipped) {
          DirectUtils.getDirectGraphics(g).drawImage(this.image, i, this.y >> 16, Graphics.HCENTER | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);
        } else {
          g.drawImage(this.image, i, this.y >> 16, Graphics.HCENTER | Graphics.VCENTER);
        }
      }
    }
  }
  
  public void update(long delta) {}
  
  public boolean collidesWith(Sprite other)
  {
    if (other != null)
    {
      int i = getX() - other.getX();
      if (i < 0) {
        i = -i;
      }
      int j = getY() - other.getY();
      if (j < 0) {
        j = -j;
      }
      // Touching edges count as a hit: centres 8 px apart with half widths 5 and 3 collide. A null
      // other never collides.
      if ((i <= this.halfWidth + other.halfWidth) && (j <= this.halfHeight + other.halfHeight)) {
        return true;
      }
    }
    return false;
  }
}
