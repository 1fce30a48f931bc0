/*
 * Checks the game's sound feedback: within the running game each feedback event plays its bundled
 * sound, every file is loaded only once however often it plays, and no tone cache is written;
 * separately, the tap tone generator must produce a short mono 16-bit WAV that starts and ends
 * near silence.
 */
package app.crossword;

import app.crossword.FeedbackManager.FeedbackEvent;
import app.settings.GameSettings;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.Gdx;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static app.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

class FeedbackManagerTest {

    @Test
    void eachEventPlaysItsSoundLoadedOnceFromTheBundledSfx() {
        start();
        try {
            run(() -> {
                // Sound is switched on so the manager plays at all, and dispose() clears any
                // sounds already loaded, so the spy sees each load anew.
                GameSettings.getInstance().setSoundEnabled(true);
                FeedbackManager.getInstance().dispose();
                spyAudio();
                for (FeedbackEvent event : FeedbackEvent.values()) FeedbackManager.getInstance().playSound(event);
                FeedbackManager.getInstance().playSound(FeedbackEvent.TAP);
            });
            // Five loads then plays: the list shows each file loaded once, even though tap is
            // played more than once.
            assertEquals(Arrays.asList("load tap.mp3", "load word.mp3", "load wrong.mp3", "load win.mp3", "load coin.mp3",
                    "play tap.mp3", "play word.mp3", "play wrong.mp3", "play win.mp3", "play coin.mp3", "play tap.mp3",
                    "play tap.mp3"), new ArrayList<String>(audioLog));
            // The tap tone is generated only when sfx/tap.mp3 is missing.
            assertFalse(call(() -> Gdx.files.local("sfx-cache").exists()));
        } finally {
            // In finally, so a failed assertion still hands the real audio back and drops sounds
            // that hold spy proxies.
            run(() -> {
                restoreAudio();
                FeedbackManager.getInstance().dispose();
            });
        }
    }

    @Test
    void generatedTapToneIsAShortMonoWav() throws Exception {
        byte[] wav = ToneGenerator.createTapWav();
        AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(wav));
        AudioFormat format = in.getFormat();
        assertEquals(AudioFormat.Encoding.PCM_SIGNED, format.getEncoding());
        assertEquals(44100f, format.getSampleRate());
        assertEquals(16, format.getSampleSizeInBits());
        assertEquals(1, format.getChannels());
        assertEquals((int) (44100 * 0.12f), in.getFrameLength());
        // Bytes 4 to 7 hold the little-endian RIFF chunk size, the file length minus the eight
        // bytes of the "RIFF" tag and the size itself.
        assertEquals(wav.length - 8, (wav[4] & 0xFF) | (wav[5] & 0xFF) << 8 | (wav[6] & 0xFF) << 16 | (wav[7] & 0xFF) << 24);
        // It starts and ends at silence.
        assertEquals(0, wav[44] | wav[45]);
        // The last two bytes form the final little-endian signed 16-bit sample, whose magnitude
        // must stay under 100.
        assertTrue(Math.abs((short) ((wav[wav.length - 2] & 0xFF) | wav[wav.length - 1] << 8)) < 100);
    }
}
