/*
 * Runs a pool of five moles at ground level. The grounded player picks a mole up by standing on it
 * and drops it off near x 1672, after which it walks left and escapes. update advances each mole's
 * state machine through idle, waiting, walking left or right, caught, released and escaped,
 * checking the player's distance on every call. Static counters read by the HUD track caught and
 * alive moles, and a static cooldown spaces out releases. initMoles must run first, and moles stay
 * inactive and are not updated until spawnMole activates one.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Mole
  extends MovingSprite
{
  boolean active;
  int animFrame;
  private static final byte STATE_STANDING = 0;
  private static final byte STATE_WAITING = 1;
  private static final byte STATE_WALKING_LEFT = 2;
  private static final byte STATE_WALKING_RIGHT = 3;
  private static final byte STATE_CAUGHT = 4;
  private static final byte STATE_RELEASED = 5;
  private static final byte STATE_ESCAPED = 6;
  private int state;
  private int stateTimer;
  private int frameTimer;
  private int walkCount;
  private static int cooldown;
  public static int aliveCount;
  public static int caughtCount;
  public static Mole[] moles;
  public static Image upImage;
  public static Image downImage;
  
  public Mole(int x, int y, boolean up)
  {
    // Each construction resets the shared cooldown to zero.
    super(x, y, 0, 0, 0, 0);
    this.image = (up ? upImage : downImage);
    this.active = false;
    this.state = 0;
    this.walkCount = 0;
    this.animFrame = 0;
    cooldown = 0;
  }
  
  public void draw(Graphics g)
  {
    if (!this.active) {
      return;
    }
    // The image is a vertical strip of 8x15 frames
    g.setClip(getX() - Camera.cameraX, getY(), 8, 15);
    // animFrame picks the row: the image is shifted up 15 px per frame, so frame 6 is drawn 90 px
    // higher and its row lands in the clip.
    if (this.flipped) {
      DirectUtils.getDirectGraphics(g).drawImage(this.image, getX() - Camera.cameraX, getY() - this.animFrame * 15, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
    } else {
      g.drawImage(this.image, getX() - Camera.cameraX, getY() - this.animFrame * 15, Graphics.TOP | Graphics.LEFT);
    }
    // Restores the full screen clip for the drawing that follows.
    g.setClip(0, 0, 176, 208);
  }
  
  public void checkPlayerNear()
  {
    // i is the mole's x minus the player's x. Within 4 px the mole is caught (state 4) and
    // caughtCount rises. Within 50 px on either side it switches to a state that moves it toward
    // the player.
    if ((this.state < 4) && (Player.instance.grounded))
    {
      int i = getX() - Player.instance.getX();
      if ((i > -5) && (i < 5))
      {
        this.state = 4;
        caughtCount += 1;
      }
      else if ((0 < i) && (i < 50))
      {
        // Re-entering this state on every call while in range resets stateTimer, so the walk lasts
        // until 5000 ms after the player leaves the 50 px band.
        this.state = 2;
        this.stateTimer = 0;
        this.animFrame = 5;
      }
      else if ((-50 < i) && (i < 0))
      {
        this.state = 3;
        this.stateTimer = 0;
        this.animFrame = 5;
      }
    }
  }
  
  public void checkRelease()
  {
    // A caught mole is released into state 5 only with zero cooldown and a grounded player within
    // 50 px of x 1672. Release takes one off caughtCount and adds 15 cooldown.
    if ((cooldown <= 0) && (this.state == 4) && (Player.instance.grounded))
    {
      int i = 1672 - getX();
      if ((i > -50) && (i < 50))
      {
        this.state = 5;
        this.animFrame = 5;
        cooldown += 15;
        caughtCount -= 1;
      }
    }
  }
  
  public void checkEscape()
  {
    if (this.state == 5)
    {
      // The cooldown added by a release drains by one per update call of each released mole.
      if (cooldown > 0) {
        cooldown -= 1;
      }
      // Below x 1624 the mole has escaped. aliveCount drops but stays at 0 or above, Level.score
      // gains 10, and health gains 10 only if that keeps it at or under 100.
      if (getX() - 1584 < 40)
      {
        this.state = 6;
        if (aliveCount > 0) {
          aliveCount -= 1;
        }
        Level.score += 10;
        cooldown = 0;
        if (Player.health <= 90) {
          Player.health += 10;
        }
      }
    }
  }
  
  public void update(long delta)
  {
    boolean tick = false;
    // Animation advances once per 200 ms. Only 200 is subtracted, so a long delta leaves a backlog
    // for later calls.
    this.frameTimer += delta;
    if (this.frameTimer > 200)
    {
      tick = true;
      this.frameTimer -= 200;
    }
    this.stateTimer += delta;
    // Checked before the switch, so a catch or chase takes effect in this same call.
    checkPlayerNear();
    switch (this.state)
    {
    // Idle plays frames 0 and 1 for 500 ms, then moves to waiting.
    case 0: 
      if (this.stateTimer > 500)
      {
        this.stateTimer = 0;
        this.state = 1;
      }
      else if (tick)
      {
        if (++this.animFrame > 1) {
          this.animFrame = 0;
        }
      }
      break;
    // Waiting plays frames 0 to 4 for 1000 ms, then starts a walk.
    case 1: 
      if (this.stateTimer > 1000)
      {
        this.stateTimer = 0;
        // walkCount makes the walk direction cycle through states 2, 3, 3, 2. Each branch moves the
        // sprite before returning, as the end of the method would.
        switch (this.walkCount)
        {
        case 0: 
          this.state = 2;
          this.animFrame = 5;
          this.walkCount += 1;
          super.update(delta);
          return;
        case 2: 
        case 1: 
          this.state = 3;
          this.animFrame = 5;
          this.walkCount += 1;
          super.update(delta);
          return;
        default: 
          this.state = 2;
          this.animFrame = 5;
          this.walkCount = 0;
          super.update(delta);
          return;
        }
      }
      else if (tick)
      {
        if (++this.animFrame > 4) {
          this.animFrame = 0;
        }
      }
      break;
    // Walks left at -1000 per ms in 16.16 units for 5000 ms, about 76 px, looping frames 5 to 8,
    // then returns to idle.
    case 2: 
      if (this.stateTimer > 5000)
      {
        this.stateTimer = 0;
        this.state = 0;
        this.animFrame = 0;
        this.velocityX = 0;
      }
      else
      {
        this.velocityX = -1000;
        this.flipped = false;
        if (tick)
        {
          if (++this.animFrame > 8) {
            this.animFrame = 5;
          }
        }
      }
      break;
    // Mirror of the left walk: moves right with the image flipped.
    case 3: 
      if (this.stateTimer > 5000)
      {
        this.stateTimer = 0;
        this.state = 0;
        this.animFrame = 0;
        this.velocityX = 0;
      }
      else
      {
        this.velocityX = 1000;
        this.flipped = true;
        if (tick)
        {
          if (++this.animFrame > 8) {
            this.animFrame = 5;
          }
        }
      }
      break;
    case 4: 
      // A caught mole follows the player's x on each call until released.
      setPosition(Player.instance.getX(), getY());
      checkRelease();
      break;
    case 5: 
      // Released moles walk left until checkEscape sees them pass x 1624. As the last case, this
      // one falls through to the move below.
      this.velocityX = -1000;
      this.flipped = false;
      if (tick)
      {
        if (++this.animFrame > 8) {
          this.animFrame = 5;
        }
      }
      checkEscape();
    }
    super.update(delta);
  }
  
  public static void initMoles()
  {
    // Three moles count as alive at the start, though five objects exist. Moles 3 and 4 use
    // upImage and moles 0 to 2 use downImage, all at y 193.
    aliveCount = 3;
    caughtCount = 0;
    moles = new Mole[5];
    for (int i = 0; i < moles.length; i++) {
      moles[i] = new Mole(100 * i, 193, i > 2);
    }
  }
  
  public static void updateMoles(long delta)
  {
    for (int i = 0; i < moles.length; i++) {
      if (moles[i].active) {
        moles[i].update(delta);
      }
    }
  }
  
  public static void drawMoles(Graphics g)
  {
    for (int i = 0; i < moles.length; i++) {
      // Caught and escaped moles are not drawn, but they stay active and keep updating.
      if ((moles[i].active) && (moles[i].state != 4) && (moles[i].state != 6)) {
        moles[i].draw(g);
      }
    }
  }
  
  public static void spawnMole(int x)
  {
    // Reuses the first inactive mole and keeps its y; with all five active, the call does nothing.
    for (int i = 0; i < moles.length; i++) {
      if (!moles[i].active)
      {
        moles[i].active = true;
        moles[i].setPosition(x, moles[i].getY());
        return;
      }
    }
  }
}
