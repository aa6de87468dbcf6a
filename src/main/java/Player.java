/*
 * Drives the player from a key bitmask once per frame. handleInput first moves by the previous
 * velocities, then applies vertical acceleration and the crash, bounds and ground checks. It then
 * steps a facing and movement state machine that sets horizontal velocity, animation frame and
 * shots. The chosen frame picks the image and a hit box slightly smaller than it. health and
 * instance are static and read by the camera, moles and enemies; collisions with this player cost
 * health and play a sound.
 */
import javax.microedition.lcdui.Image;

public class Player
  extends MovingSprite
{
  public static Image[] frames;
  int frame;
  byte state;
  private static final byte STATE_FRONT = 0;
  private static final byte STATE_LEFT = 1;
  private static final byte STATE_RIGHT = 2;
  private static final byte STATE_FRONT_MOVING_LEFT = 3;
  private static final byte STATE_FRONT_MOVING_RIGHT = 4;
  private static final byte STATE_LEFT_FORWARD = 5;
  private static final byte STATE_RIGHT_FORWARD = 6;
  private static final byte STATE_LEFT_BACKWARD = 7;
  private static final byte STATE_RIGHT_BACKWARD = 8;
  private static final byte STATE_TURNING_LEFT = 9;
  private static final byte STATE_TURNING_RIGHT = 10;
  private static final byte STATE_TURNING_FRONT_FROM_LEFT = 11;
  private static final byte STATE_TURNING_FRONT_FROM_RIGHT = 12;
  public static int health;
  private final int accelStep = 4000;
  private final int slowVelocity = 3000;
  private final int maxVelocity = 6000;
  private final int turnStep = 4000;
  private final int maxVelocityAlt = 6000;
  private final int jumpVelocity = 12000;
  public boolean grounded;
  public static Player instance;
  
  public Player()
  {
    // Starts grounded at x 1672, y 188 in state 1 with frame 0. frames must be loaded first, and
    // health resets to 100.
    super(1672, 188, 0, 0, 0, 0);
    this.state = 1;
    this.frame = 0;
    this.image = frames[this.frame];
    health = 100;
    instance = this;
    this.grounded = true;
  }
  
  // keys is a bitmask of the currently pressed game keys
  public final void handleInput(long delta, int keys)
  {
    // Moving before the key checks means velocity changes made in this call take effect on the
    // next call.
    super.update(delta);
    // Each press adds 4000, up to a magnitude of 6000. Velocity is not damped when no key is held,
    // so vertical motion continues until a clamp at y 75 or 188 zeroes it.
    if ((keys & 0x8002) != 0)
    {
      this.velocityY += 4000;
      if (this.velocityY > 6000) {
        this.velocityY = 6000;
      }
    }
    else if ((keys & 0x201) != 0)
    {
      this.velocityY -= 4000;
      if (this.velocityY < -6000) {
        this.velocityY = -6000;
      }
    }
    // With no health left, the player is pushed down at 3000 until reaching the ground.
    if ((health <= 0) && (getY() < 188)) {
      this.velocityY = 3000;
    }
    // Reaching the ground in any state other than the stationary 0, 1 and 2 spawns an explosion
    // and zeroes health and velocity. It then returns before the frame and hit box update.
    if ((getY() >= 188) && (this.state > 2))
    {
      Explosion.spawn(getX(), getY(), false);
      health = 0;
      this.velocityY = 0;
      this.velocityX = 0;
      return;
    }
    if ((getY() > 188) && (this.velocityY > 0))
    {
      this.velocityY = 0;
      setPosition(getX(), 188);
    }
    else if ((getY() < 75) && (this.velocityY < 0))
    {
      this.velocityY = 0;
      setPosition(getX(), 75);
    }
    // 1716 is the level length 1760 minus 44, mirroring the left limit.
    if (getX() < 44) {
      setPosition(44, getY());
    } else if (getX() > 1716) {
      setPosition(1716, getY());
    }
    // Moles only react to a grounded player, and this equality test holds only at exactly y 188.
    this.grounded = (getY() == 188);
    // Bit 0x804 steers toward negative x and 0x2008 toward positive x. 0x100 and 0x400 start
    // turns, and 0x1080 fires on every call it is held. States 1 and 2 stand sideways, 0 faces
    // front, 3 and 4 move at 4000, and 5 and 6 run at 6000. States 7 and 8 keep the facing of 1
    // and 2 but move the other way at 4000, and 9 to 12 are timed turns.
    switch (this.state)
    {
    case 1: 
      this.velocityX = 0;
      this.flipped = false;
      if (++this.frame > 2) {
        this.frame = 0;
      }
      if ((keys & 0x804) != 0)
      {
        this.state = 5;
        this.frame = 3;
      }
      else if ((keys & 0x2008) != 0)
      {
        this.state = 7;
        this.frame = 7;
      }
      else if ((keys & 0x400) != 0)
      {
        this.state = 11;
        this.frame = 10;
      }
      if ((keys & 0x1080) != 0) {
        // Only the two sideways standing states start the shot 5 px lower.
        Bullet.spawn(getX(), getY() + 5, -12000, 0, 0);
      }
      break;
    // From front-facing state 0, turns lead to the side states: 0x100 through 9 and 0x400 through
    // 10.
    case 0: 
      this.velocityX = 0;
      this.flipped = false;
      if (++this.frame > 15) {
        this.frame = 13;
      }
      if ((keys & 0x804) != 0)
      {
        this.state = 3;
        this.frame = 16;
      }
      else if ((keys & 0x2008) != 0)
      {
        this.flipped = true;
        this.state = 4;
        this.frame = 16;
      }
      else if ((keys & 0x100) != 0)
      {
        this.flipped = false;
        this.state = 9;
        this.frame = 12;
      }
      else if ((keys & 0x400) != 0)
      {
        this.flipped = true;
        this.state = 10;
        this.frame = 12;
      }
      if ((keys & 0x1080) != 0) {
        Bullet.spawn(getX(), getY(), 0, 12000, 0);
      }
      break;
    // States 3 and 4 move at 4000 while facing front, and the opposite direction key returns to
    // state 0.
    case 3: 
      this.velocityX = -4000;
      this.flipped = false;
      if (++this.frame > 18) {
        this.frame = 16;
      }
      if ((keys & 0x2008) != 0)
      {
        this.flipped = false;
        this.state = 0;
        this.frame = 13;
      }
      else if ((keys & 0x100) != 0)
      {
        this.flipped = false;
        this.state = 9;
        this.frame = 12;
      }
      else if ((keys & 0x400) != 0)
      {
        this.flipped = true;
        this.state = 10;
        this.frame = 12;
      }
      if ((keys & 0x1080) != 0) {
        Bullet.spawn(getX(), getY(), 0, 12000, 0);
      }
      break;
    // State 5 runs at -6000, and the opposite key drops back to standing state 1 rather than
    // reversing.
    case 5: 
      this.velocityX = -6000;
      this.flipped = false;
      if (++this.frame > 6) {
        this.frame = 4;
      }
      if ((keys & 0x2008) != 0)
      {
        this.state = 1;
        this.frame = 3;
      }
      else if ((keys & 0x400) != 0)
      {
        this.state = 11;
        this.frame = 10;
      }
      if ((keys & 0x1080) != 0) {
        Bullet.spawn(getX(), getY(), -12000, 12000, 0);
      }
      break;
    case 2: 
      this.velocityX = 0;
      this.flipped = true;
      if (++this.frame > 2) {
        this.frame = 0;
      }
      if ((keys & 0x2008) != 0)
      {
        this.state = 6;
        this.frame = 3;
      }
      else if ((keys & 0x804) != 0)
      {
        this.state = 8;
        this.frame = 7;
      }
      else if ((keys & 0x100) != 0)
      {
        this.state = 12;
        this.frame = 10;
      }
      if ((keys & 0x1080) != 0) {
        Bullet.spawn(getX(), getY() + 5, 12000, 0, 0);
      }
      break;
    case 4: 
      this.velocityX = 4000;
      this.flipped = true;
      if (++this.frame > 18) {
        this.frame = 16;
      }
      if ((keys & 0x804) != 0)
      {
        this.flipped = false;
        this.state = 0;
        this.frame = 13;
      }
      else if ((keys & 0x100) != 0)
      {
        this.flipped = false;
        this.state = 9;
        this.frame = 12;
      }
      else if ((keys & 0x400) != 0)
      {
        this.flipped = true;
        this.state = 10;
        this.frame = 12;
      }
      if ((keys & 0x1080) != 0) {
        Bullet.spawn(getX(), getY(), 0, 12000, 0);
      }
      break;
    case 6: 
      this.velocityX = 6000;
      this.flipped = true;
      if (++this.frame > 6) {
        this.frame = 4;
      }
      if ((keys & 0x804) != 0)
      {
        this.state = 2;
        this.frame = 3;
      }
      else if ((keys & 0x100) != 0)
      {
        this.state = 12;
        this.frame = 10;
      }
      if ((keys & 0x1080) != 0) {
        Bullet.spawn(getX(), getY(), 12000, 12000, 0);
      }
      break;
    case 7: 
      this.velocityX = 4000;
      this.flipped = false;
      if (++this.frame > 9) {
        this.frame = 7;
      }
      if ((keys & 0x804) != 0)
      {
        this.state = 1;
        this.frame = 0;
      }
      else if ((keys & 0x400) != 0)
      {
        this.state = 11;
        this.frame = 10;
      }
      if ((keys & 0x1080) != 0) {
        Bullet.spawn(getX(), getY(), -12000, -2000, 0);
      }
      break;
    case 8: 
      this.velocityX = -4000;
      this.flipped = true;
      if (++this.frame > 9) {
        this.frame = 7;
      }
      if ((keys & 0x2008) != 0)
      {
        this.state = 2;
        this.frame = 0;
      }
      else if ((keys & 0x100) != 0)
      {
        this.state = 12;
        this.frame = 10;
      }
      if ((keys & 0x1080) != 0) {
        Bullet.spawn(getX(), getY(), 12000, -2000, 0);
      }
      break;
    // From frame 12, the next calls show 11 and 10. The call after that drops below 10 and
    // switches to state 1 with frame 0.
    case 9: 
      this.velocityX = 0;
      this.flipped = false;
      if (--this.frame < 10)
      {
        this.frame = 0;
        this.state = 1;
      }
      if ((keys & 0x1080) != 0) {
        Bullet.spawn(getX(), getY(), 0, 12000, 0);
      }
      break;
    case 10: 
      this.velocityX = 0;
      this.flipped = true;
      if (--this.frame < 10)
      {
        this.frame = 0;
        this.state = 2;
      }
      if ((keys & 0x1080) != 0) {
        Bullet.spawn(getX(), getY(), 0, 12000, 0);
      }
      break;
    // Turning to the front counts up from frame 10: 11 and 12 are shown, then state 0 starts at
    // frame 13.
    case 11: 
      this.velocityX = 0;
      this.flipped = false;
      if (++this.frame > 12)
      {
        this.flipped = false;
        this.state = 0;
        this.frame = 13;
      }
      if ((keys & 0x1080) != 0) {
        Bullet.spawn(getX(), getY(), 0, 12000, 0);
      }
      break;
    case 12: 
      this.velocityX = 0;
      this.flipped = true;
      if (++this.frame > 12)
      {
        // Both turns to the front end unflipped in state 0.
        this.flipped = false;
        this.state = 0;
        this.frame = 13;
      }
      if ((keys & 0x1080) != 0) {
        Bullet.spawn(getX(), getY(), 0, 12000, 0);
      }
      break;
    }
    this.image = frames[this.frame];
    // The hit box is half the frame size, less 5 px on each side and 4 px top and bottom. A 30x24
    // frame gives half sizes 10 and 8.
    this.halfWidth = (this.image.getWidth() - 10 >> 1);
    this.halfHeight = (this.image.getHeight() - 8 >> 1);
  }
  
  public boolean collidesWith(Sprite other)
  {
    // Each overlapping call costs 20 health, with no lower clamp, so health can go negative while
    // contact lasts.
    if (super.collidesWith(other))
    {
      SoundPlayer.instance.playEnemyHit();
      health -= 20;
      return true;
    }
    return false;
  }
}
