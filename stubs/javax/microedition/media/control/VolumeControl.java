/*
 * Stand-in for the Mobile Media API's VolumeControl, with the member the game calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {

    int setLevel(int level);
}
