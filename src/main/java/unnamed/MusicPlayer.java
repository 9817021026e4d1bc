/*
 * Plays one of three MIDI tracks, or a short vibration, through one lazily created instance that
 * holds at most one open Player at a time. Before opening the next resource, playTrack closes the
 * current player through stopMusic, so changing tracks replaces the sound instead of layering it.
 * Music plays only while OptionsScreen reports music on. The vibration needs both a display and
 * effects switched on. Media and I/O errors are printed and then swallowed.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
  /**
   * Has to be assigned from outside; while it is null, track 3 does nothing.
   */
  public Display display = null;
  private static MusicPlayer instance;
  private Player player = null;
  
  private MusicPlayer() {}
  
  /**
   * Creates the instance on first call with no synchronization, so concurrent first calls could
   * each construct one.
   */
  public static MusicPlayer getInstance() {
    if (instance == null) {
      instance = new MusicPlayer();
    }
    return instance;
  }

  /**
   * Track 0 loops the main theme, 1 plays the over theme once, 2 loops the in-game theme and 3
   * vibrates for 20 ms. Any other value, or a switched-off option, does nothing and leaves the
   * current player running.
   */
  public final void playTrack(int track) {
    try {
      if ((track == 0) && (OptionsScreen.isMusicOn())) {
        stopMusic();
        InputStream is = getClass().getResourceAsStream("/music/maya_main.mid");
        player = Manager.createPlayer(is, "audio/midi");
        // A loop count of -1 repeats until stopMusic closes the player.
        player.setLoopCount(-1);
        player.start();
        VolumeControl vc = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");
        vc.setLevel(100);
        is.close();
      } else if ((track == 1) && (OptionsScreen.isMusicOn())) {
        stopMusic();
        InputStream is = getClass().getResourceAsStream("/music/maya_over.mid");
        player = Manager.createPlayer(is, "audio/midi");
        // No loop count is set here, so this track plays a single time.
        player.start();
        VolumeControl vc = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");
        vc.setLevel(100);
        is.close();
      } else if ((track == 2) && (OptionsScreen.isMusicOn())) {
	 	stopMusic();
        InputStream is = getClass().getResourceAsStream("/music/maya_ingame.mid");
        player = Manager.createPlayer(is, "audio/midi");
        player.setLoopCount(-1);
        player.start();
        VolumeControl vc = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");
        vc.setLevel(100);
        is.close();
      }else if ((track == 3) && (this.display != null) && (OptionsScreen.isSfxOn())) {
        this.display.vibrate(20);
      }
    } catch (MediaException e) {
      System.out.println("Media execption: " + e);
    } catch (IOException ex) {
      System.out.println("IOExecption: " + ex);
    }
  }

  /**
   * Does nothing when no player is open, which lets playTrack call it unconditionally before every
   * new track.
   */
  public final void stopMusic() {
    if (player != null) {
      player.close();
      // Clearing the field lets the next call skip close and drops the last reference before
      // requesting garbage collection.
      player = null;
      System.gc();
    }
  }
}
