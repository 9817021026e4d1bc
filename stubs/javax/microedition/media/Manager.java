/*
 * Stand-in for the Mobile Media API's Manager. MicroEmulator's own MIDI player
 * answers null for the VolumeControl asked for by its full name, so the game
 * dies in FMaya's constructor; this one hands out a MidiPlayer instead.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        // Unlike MMAPI, which tries to work out a null type from the data, this stub throws.
        if (!"audio/midi".equals(type)) {
            throw new MediaException("Unsupported content type: " + type);
        }
        return new MidiPlayer(stream);
    }
}
