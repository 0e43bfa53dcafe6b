/*
 * Wraps one MMAPI Player for background MIDI: load builds a player from a resource and sets it
 * looping, start and stop toggle playback and the playing flag, and release frees it. All four
 * methods are synchronized so calls from the UI and worker threads do not interleave.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MusicPlayer
{
    Player player;
    public boolean playing;
    
    public MusicPlayer() {
        player = null;
    }
    
    public synchronized void load(final String s) {
        try {
            InputStream stream = getClass().getResourceAsStream(s);

            // The old player is closed before the new one is made, so a failed load leaves player
            // null and later calls do nothing.
            if (player != null) {
                player.close();
                player = null;
            }

            player = Manager.createPlayer(stream, "audio/midi");
            
        } catch (IOException ex) {
        } catch (MediaException ex2) {
        } catch (SecurityException ex3) {
        }
        
        if (player != null) {
            // A loop count of -1 repeats the tune until stopped.
            player.setLoopCount(-1);
        }
    }
    
    public synchronized void stop() {
        // State 0 is Player.CLOSED; a closed player is left untouched.
        if (player != null && player.getState() != 0) {
            try {
                player.stop();
                playing = false;
            }
            catch (MediaException ex) {}
        }
    }
    
    public synchronized void start() {
        // Playback is skipped while Resources.soundOn is false, and playing changes only if start
        // succeeds.
        if (player != null && player.getState() != 0 && Resources.soundOn) {
            try {
                player.start();
                playing = true;
            }
            catch (MediaException ex) {}
        }
    }
    
    public synchronized void release() {
        if (player != null) {
            // deallocate is skipped for a closed player; close always follows and the reference is
            // dropped.
            if (player.getState() != 0) {
                player.deallocate();
            }
            player.close();
            player = null;
            System.gc();
        }
    }
}
