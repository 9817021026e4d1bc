/*
 * An animated character sprite whose integer state selects a frame sequence and, in states 3, 7,
 * 9, 10 and 12, a mirror transform. setState ignores a request for the state it is already in, so
 * calling it every tick does not restart the animation. States that set no transform keep
 * whichever mirror was last applied; for example, 13 entered after 12 stays mirrored.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PlayerSprite extends Sprite
{
  /**
   * Starts at 1 rather than 0 so that the constructor's setState(0) counts as a change and
   * installs standFrames.
   */
  public int state = 1;
  private final int[] walkFrames = { 2, 2, 3, 3, 4, 4, 5, 5 };
  private final int[] sitFrames = { 2, 3, 4, 5 };
  private final int[] standFrames = { 0, 0, 0, 1, 1, 1, 1 };
  private final int[] upFrames = { 10, 10, 11, 11, 12, 12, 13, 13 };
  private final int[] downFrames = { 6, 6, 7, 7, 8, 8, 9, 9 };
  /**
   * Holds frame 14 for seven ticks, then frame 1 for seven ticks.
   */
  private final int[] hurtFrames = { 14, 14, 14, 14, 14, 14, 14, 1, 1, 1, 1, 1, 1, 1 };
  private final int[] kickFrames = { 15 };
  private final int[] danceFrames = { 16, 16, 16, 17, 17, 17 };

  public PlayerSprite(Image image, int frameWidth, int frameHeight) {
    super(image, frameWidth, frameHeight);
    setState(0);
  }

  /**
   * An unlisted state is still stored, but the previous frame sequence and transform stay in
   * place.
   */
  public final void setState(int newState) {
    if (state != newState) {
      state = newState;
      switch (state) {
      case 0:
        setFrameSequence(standFrames);
        break;
      case 1:
      case 2:
      case 8:
        setFrameSequence(upFrames);
        break;
      case 3:
        setTransform(TRANS_MIRROR);
        setFrameSequence(walkFrames);
        break;
      case 7:
        setTransform(TRANS_NONE);
        setFrameSequence(walkFrames);
        break;
      case 4:
      case 5:
      case 6:
        setFrameSequence(downFrames);
        break;
      case 11:
        setFrameSequence(hurtFrames);
        break;
      case 9:
        setTransform(TRANS_MIRROR);
        setFrameSequence(kickFrames);
        break;
      case 10:
        setTransform(TRANS_NONE);
        setFrameSequence(kickFrames);
		break;
	  case 12:
        setTransform(TRANS_MIRROR);
        setFrameSequence(sitFrames);
		break;
	  case 13:
        setFrameSequence(sitFrames);
		break;
	  case 14:
        setFrameSequence(danceFrames);
      }
    }
  }
}
