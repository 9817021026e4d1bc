/*
 * Stand-in for the Mobile Media API's Player, with the members the game calls.
 */
package javax.microedition.media;

public interface Player extends Controllable {

    void setLoopCount(int count);

    void start() throws MediaException;

    void close();
}
