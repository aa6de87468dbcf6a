/*
 * Plays a looping animation that runs forward through the shared frames and then back mirrored.
 * Once a collision sets finished, update shows only the last frame. update must run before
 * anything is drawn, since draw renders only after update has assigned an image. The newest
 * instance is kept in the static instance field.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite
  extends Sprite
{
  public static Image[] frames;
  protected int flip;
  int frameIndex;
  int frameTimer;
  boolean finished = false;
  public static AnimatedSprite instance;
  
  public AnimatedSprite(int x, int y)
  {
    // The static frames array must be loaded before construction; the hit box is half the first
    // frame's size.
    super(x, y, frames[0].getWidth() / 2, frames[0].getHeight() / 2);
    this.frameTimer = 0;
    this.frameIndex = 0;
    instance = this;
  }
  
  public void update(long delta)
  {
    if (!this.finished)
    {
      this.frameTimer = ((int)(this.frameTimer + delta));
      if (this.frameTimer > 200)
      {
        // Only one step is taken per call, so a delta over 400 ms leaves the surplus for later
        // calls. With five frames, the index runs up to 3, back down to 0, and repeats, which
        // leaves frame 4 for the finished state.
        this.frameTimer -= 200;
        // Animation plays forward, then backward mirrored; the last frame is reserved for the finished state
        if (this.flip == 0)
        {
          if (++this.frameIndex >= frames.length - 2) {
            this.flip = DirectGraphics.FLIP_HORIZONTAL;
          }
        }
        else if (--this.frameIndex <= 0) {
          this.flip = 0;
        }
        this.image = frames[this.frameIndex];
      }
    }
    else {
      this.image = frames[(frames.length - 1)];
    }
  }
  
  public void draw(Graphics g)
  {
    if (this.image != null)
    {
      if (this.flip == 0) {
        // Unlike the base sprite, this one is anchored at its bottom centre.
        g.drawImage(this.image, getX() - Camera.cameraX, getY(), Graphics.HCENTER | Graphics.BOTTOM);
      } else {
        DirectUtils.getDirectGraphics(g).drawImage(this.image, getX() - Camera.cameraX, getY(), Graphics.HCENTER | Graphics.BOTTOM, this.flip);
      }
    }
  }
  
  public boolean collidesWith(Sprite other)
  {
    if (super.collidesWith(other))
    {
      this.finished = true;
      return true;
    }
    return false;
  }
}
