/*
 * Draws a scenery piece whose bottom edge sits on the 208 px screen bottom. A second image is
 * centred on the front image's left edge, with the same bottom alignment. Both images must be
 * loaded before construction.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Background
  extends Sprite
{
  public static Image frontImage;
  public static Image backImage;
  int shadowY = 208 - (backImage.getHeight() >> 1);
  
  public Background(int x)
  {
    super(x, 208 - (frontImage.getHeight() >> 1), frontImage.getWidth(), frontImage.getHeight());
  }
  
  public void draw(Graphics g)
  {
    g.drawImage(frontImage, (this.x >> 16) - Camera.cameraX, this.y >> 16, Graphics.HCENTER | Graphics.VCENTER);
    g.drawImage(backImage, (this.x >> 16) - (frontImage.getWidth() >> 1) - Camera.cameraX, this.shadowY, Graphics.HCENTER | Graphics.VCENTER);
  }
}
