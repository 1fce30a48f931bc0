/*
 * Plays sound effects for game events and sends a vibration request for wrong answers, through one
 * shared instance created on first use. loadSounds fills an event-to-Sound map once and sets up
 * the particle textures first. playSound calls loadSounds itself if nobody has, so callers need no
 * set-up order. When the bundled tap asset is missing, a tone generated into local storage
 * replaces it, and TAP and CLICK share that one Sound. dispose frees the sounds and the particle
 * resources and clears the flag, so the next play loads everything again.
 */
package app.crossword;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import app.settings.GameSettings;
import app.CrosswordGame;
import app.GameListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class FeedbackManager {

    /**
     * Created lazily by getInstance; the null check and assignment are not synchronized.
     */
    private static FeedbackManager instance;

    /**
     * Holds only sounds that loaded; an event whose file failed has no entry, and playSound logs
     * it as missing on every play.
     */
    private final Map<FeedbackEvent, Sound> sounds = new HashMap<FeedbackEvent, Sound>();

    /**
     * Set as soon as loading starts, so failed assets are not retried until dispose clears it.
     */
    private boolean initialized;

    public enum FeedbackEvent {
        TAP, CORRECT, WRONG, WIN, COIN, CLICK
    }

    public static FeedbackManager getInstance() {
        if (instance == null) {
            instance = new FeedbackManager();
        }
        return instance;
    }

    /**
     * Returns null instead of throwing when the asset under the internal sfx folder is absent or
     * cannot be decoded, so one bad file leaves the other events playable.
     */
    private Sound loadSound( String fname )
    {
        try {
            FileHandle sfile = Gdx.files.internal("sfx/" + fname);
            if( !sfile.exists() ) {
                Gdx.app.error("FeedbackManager", "Missing sfx asset: " + sfile.path());
                return null;
            }
            Sound sound = Gdx.audio.newSound(sfile);
            Gdx.app.log("FeedbackManager", "Loaded " + sfile.path());
            return sound;
        } catch ( Exception ex ) {
            Gdx.app.error("FeedbackManager", "Failed loading sfx/" + fname, ex);
            return null;
        }
    }

    /**
     * Tries the bundled tap.mp3 first. Otherwise it writes the ToneGenerator tone to a local cache
     * file once and reuses that file on later launches.
     */
    private Sound loadTapFallback()
    {
        Sound sound = loadSound( "tap.mp3" );
        if( sound != null ) {
            return sound;
        }

        try {
            FileHandle wav = Gdx.files.local( "sfx-cache/tap.wav" );
            if( !wav.exists() ) {
                wav.parent().mkdirs();
                wav.writeBytes( ToneGenerator.createTapWav(), false );
            }
            sound = Gdx.audio.newSound( wav );
            Gdx.app.log( "FeedbackManager", "Using generated tap fallback" );
            return sound;
        } catch ( Exception ex ) {
            Gdx.app.error( "FeedbackManager", "Failed to create tap fallback", ex );
            return null;
        }
    }

    private void putSound( FeedbackEvent event, Sound sound )
    {
        if( sound != null ) {
            sounds.put( event, sound );
        }
    }

    public void dispose()
    {
        // TAP and CLICK map to the same Sound, so the set makes sure each instance is disposed
        // only once.
        Set<Sound> disposed = new HashSet<Sound>();
        for( Sound sound : sounds.values() ) {
            if( sound != null && disposed.add( sound ) ) {
                sound.dispose();
            }
        }
        sounds.clear();
        initialized = false;
        ParticleEffects.dispose();
    }

    public void trigger( FeedbackEvent event )
    {
        playSound( event );
        playHaptic( event );
    }

    public void loadSounds()
    {
        if( initialized ) {
            return;
        }
        // Particle textures are prepared here even when audio turns out to be unavailable below.
        ParticleEffects.init();

        if( Gdx.audio == null ) {
            Gdx.app.error( "FeedbackManager", "Gdx.audio is null, sfx disabled" );
            initialized = true;
            return;
        }
        initialized = true;

        Sound tapSound = loadTapFallback();
        if( tapSound != null ) {
            sounds.put( FeedbackEvent.TAP, tapSound );
            sounds.put( FeedbackEvent.CLICK, tapSound );
        }

        putSound( FeedbackEvent.CORRECT, loadSound( "word.mp3" ) );
        putSound( FeedbackEvent.WRONG, loadSound( "wrong.mp3" ) );
        putSound( FeedbackEvent.WIN, loadSound( "win.mp3" ) );
        putSound( FeedbackEvent.COIN, loadSound( "coin.mp3" ) );
    }

    public void playSound( FeedbackEvent event )
    {
        // Checked before the lazy load, so with sound off no audio file is opened.
        if( !GameSettings.getInstance().isSoundEnabled() )
            return;
        if( !initialized ) {
            loadSounds();
        }
        Sound s = sounds.get( event );
        if( s != null ) {
            // A volume of 1 is full volume.
            s.play( 1 );
        } else {
            Gdx.app.error( "FeedbackManager", "Missing sound for event: " + event );
        }
    }

    public void playHaptic( FeedbackEvent event )
    {
        // Only a wrong answer gives a haptic signal, and only with vibration enabled. The request
        // goes to the game listener's onStop.
        if( event != FeedbackEvent.WRONG )
            return;
        if( !GameSettings.getInstance().isVibrationEnabled() )
            return;
        GameListener listener = CrosswordGame.listener;
        if( listener != null ) {
            listener.onStop();
        }
    }
}
