package app.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

public class EffectsProcessorTest {
    private static byte[] tone(int frames) {
        byte[] pcm = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            short s = (short) (8000 * Math.sin(i * 0.05));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    @After
    public void off() {
        EffectsProcessor.state = new IntBox(1);
    }

    @Test
    public void modeOneLeavesAudioAndOtherModesChangeIt() {
        byte[] original = tone(4096);
        byte[] pcm = original.clone();
        EffectsProcessor.state = new IntBox(1);
        EffectsProcessor.processAudio(pcm.length, 16000, 1, pcm);
        assertArrayEquals(original, pcm);

        for (int mode = 2; mode <= 25; mode++) {
            pcm = original.clone();
            EffectsProcessor.state = new IntBox(mode);
            EffectsProcessor.processAudio(pcm.length, 16000, 1, pcm);
            assertFalse("mode " + mode + " changes the audio", Arrays.equals(original, pcm));
        }
    }
}
