/*
 * Keeps the horizontal scroll offset in the static cameraX, which the sprites' draw methods
 * subtract. It also draws the parallax background layers and the HUD. updateCamera must run each
 * frame before drawing: it centres the view on the player, clamps it to the level, accumulates
 * elapsed time and raises the low-health alarm. drawHud renders an animated icon, the elapsed time
 * as MM:SS digits, the caught and alive mole counts, and a blinking alarm.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Camera
{
  public static int cameraX;
  public static final int LEVEL_LENGTH = 1760;
  int farTileWidth;
  int nearTileWidth;
  public static Image farTile;
  public static Image nearTile;
  public static Image hudFrame;
  public static Image alarmIcon;
  public static Image alarmText;
  public static Image[] iconFrames;
  public static Image digitImage;
  int iconFrame;
  int elapsedTime;
  boolean alarmActive;
  int alarmTick;
  
  // Elapsed time in steps of 5 seconds
  public byte getTimeStage()
  {
    return (byte)(this.elapsedTime / 5000);
  }
  
  public boolean isTimeUp()
  {
    // Time runs out after 240,000 ms, four minutes of accumulated delta.
    return this.elapsedTime > 240000;
  }
  
  public Camera()
  {
    cameraX = 0;
    this.farTileWidth = farTile.getWidth();
    this.nearTileWidth = nearTile.getWidth();
    this.alarmActive = false;
    this.elapsedTime = 0;
  }
  
  public void drawHud(Graphics g)
  {
    g.drawImage(hudFrame, 0, 0, Graphics.TOP | Graphics.LEFT);
    // iconFrame cycles from 0 to 31. Steps 0 to 19 show frames 0 to 4, four calls each. Steps 20
    // to 31 show frames 3, 2 and 1 mirrored, so iconFrames needs at least five images.
    if (this.iconFrame < 20) {
      g.drawImage(iconFrames[(this.iconFrame >> 2)], 118, 3, Graphics.TOP | Graphics.LEFT);
    } else {
      DirectUtils.getDirectGraphics(g).drawImage(iconFrames[(8 - (this.iconFrame >> 2))], 118, 3, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
    }
    if (++this.iconFrame >= 32) {
      this.iconFrame = 0;
    }
    // Digits are drawn from a vertical strip, clipped to one digit height
    g.setClip(145, 37, 25, 5);
    int i = this.elapsedTime / 1000;
    int j = i / 60;
    int k = i - j * 60;
    // Each digit image is shifted up five pixels per digit value, so only that digit shows through
    // the clip. For example, 125,000 ms gives 2 minutes 5 seconds, drawn as 0, 2, 0, 5.
    g.drawImage(digitImage, 147, 37 - j / 10 * 5, Graphics.TOP | Graphics.LEFT);
    g.drawImage(digitImage, 152, 37 - j % 10 * 5, Graphics.TOP | Graphics.LEFT);
    g.drawImage(digitImage, 162, 37 - k / 10 * 5, Graphics.TOP | Graphics.LEFT);
    g.drawImage(digitImage, 167, 37 - k % 10 * 5, Graphics.TOP | Graphics.LEFT);
    // Restores the full 176x208 clip for the drawing that follows.
    g.setClip(0, 0, 176, 208);
    g.setColor(16776960);
    g.drawString(String.valueOf(Mole.caughtCount), 152, 9, Graphics.TOP | Graphics.HCENTER);
    g.drawString(":", 158, 9, Graphics.TOP | Graphics.HCENTER);
    g.drawString(String.valueOf(Mole.aliveCount), 165, 9, Graphics.TOP | Graphics.HCENTER);
    if (this.alarmActive)
    {
      g.drawImage(alarmIcon, 2, 3, Graphics.TOP | Graphics.LEFT);
      // alarmTick counts calls. The text is hidden on ticks 1 to 5 and shown on 6 to 11, after
      // which the count restarts, so it blinks on an 11-call cycle.
      if (++this.alarmTick > 5)
      {
        g.drawImage(alarmText, 4, 35, Graphics.TOP | Graphics.LEFT);
        if (this.alarmTick > 10) {
          this.alarmTick = 0;
        }
      }
    }
  }
  
  public void drawBackground(Graphics g)
  {
    // The far layer scrolls at a quarter of the camera speed
    for (int i = (cameraX >> 2) / this.farTileWidth * this.farTileWidth; i < (cameraX >> 2) + 176; i += this.farTileWidth) {
      g.drawImage(farTile, i - (cameraX >> 2), hudFrame.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
    // Near tiles sit below the far layer and scroll at full camera speed. Each loop starts at the
    // tile boundary at or left of the view and stops once the 176 px screen width is covered.
    for (int i = cameraX / this.nearTileWidth * this.nearTileWidth; i < cameraX + 176; i += this.nearTileWidth) {
      g.drawImage(nearTile, i - cameraX, hudFrame.getHeight() + farTile.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
  }
  
  private int lastScroll;
  
  private int playerX;
  
  public void updateCamera(long delta, Player player)
  {
    this.playerX = player.getX();
    // 88 is half the 176 px screen width, so the player stays centred. The view is clamped to 0
    // and 1584, which is the level length 1760 minus one screen.
    cameraX = this.playerX - 88;
    if (cameraX < 0) {
      cameraX = 0;
    } else if (cameraX > 1584) {
      cameraX = 1584;
    }
    // delta is in milliseconds, since drawHud divides this total by 1000 to get seconds.
    this.elapsedTime += delta;
    // The alarm is switched on here once health falls below 50.
    if (Player.health < 50) {
      this.alarmActive = true;
    }
  }
}
