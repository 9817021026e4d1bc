/*
 * Stand-in for the Mobile Media API's Controllable, with the member the game calls.
 */
package javax.microedition.media;

/**
 * Unlike MMAPI's Controllable, this stub has no getControls.
 */
public interface Controllable {

    Control getControl(String controlType);
}
