/*
 * Stand-in for the Mobile Media API's MIDI player: plays a Standard MIDI File
 * through javax.sound.midi (a Sequencer driving the default Synthesizer), and
 * is its own VolumeControl. A MIDI or device failure becomes a MediaException.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;

final class MidiPlayer implements Player, VolumeControl {

    private final Sequence sequence;
    private Sequencer sequencer;
    private Synthesizer synthesizer;
    private int loopCount = 1;

    MidiPlayer(InputStream stream) throws IOException, MediaException {
        try {
            sequence = MidiSystem.getSequence(stream);
        } catch (InvalidMidiDataException e) {
            throw new MediaException(e.toString());
        }
    }

    /**
     * Zero is accepted here, while MMAPI throws IllegalArgumentException.
     */
    public void setLoopCount(int count) {
        loopCount = count;
    }

    public void start() throws MediaException {
        try {
            synthesizer = MidiSystem.getSynthesizer();
            synthesizer.open();
            sequencer = MidiSystem.getSequencer(false);
            sequencer.open();
            sequencer.getTransmitter().setReceiver(synthesizer.getReceiver());
            sequencer.setSequence(sequence);
            // the Player counts every play, the Sequencer only the repeats
            sequencer.setLoopCount(loopCount == -1 ? Sequencer.LOOP_CONTINUOUSLY : loopCount - 1);
            sequencer.start();
        } catch (MidiUnavailableException | InvalidMidiDataException e) {
            close();
            throw new MediaException(e.toString());
        }
    }

    public void close() {
        if (sequencer != null) {
            sequencer.close();
        }
        if (synthesizer != null) {
            synthesizer.close();
        }
    }

    public Control getControl(String controlType) {
        if ("javax.microedition.media.control.VolumeControl".equals(controlType) || "VolumeControl".equals(controlType)) {
            return this;
        }
        return null;
    }

    /**
     * Out-of-range levels pass through unclamped here; MMAPI clamps to 0..100 and returns the
     * level set.
     */
    public int setLevel(int level) {
        // channel volume (controller 7) runs 0..127, the Player's level 0..100
        for (MidiChannel channel : synthesizer.getChannels()) {
            channel.controlChange(7, level * 127 / 100);
        }
        return level;
    }
}
