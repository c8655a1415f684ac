/*
 * Plays background MIDI tracks from bundled resources, one at a time through a single Player,
 * chosen by index into trackPaths. play is gated by volume, the pause flag and musicEnabled; it
 * reuses the player when the same track is asked for, and otherwise stops the old player and
 * builds a new one. stop frees the player and sets currentTrack back to -1, which GameLoop reads
 * as no track loaded. As the player's listener, it replays the current track when the audio device
 * becomes available again.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer extends GameScreen implements PlayerListener
{
    /**
     * 0 makes play return early; MenuScreen2 treats 1 as enabled.
     */
    public int musicEnabled = 0;
    private boolean muted = false;
    
    private String[] trackPaths = {"/0.mid", "/1.mid", "/2.mid", "/3.mid"};

    private int volumeLevel = 100;

    private Player player;
    private VolumeControl volumeControl;
    /**
     * -1 whenever no player has been set up.
     */
    public int currentTrack = -1;

    public final void resetVolume()
    {
        this.musicEnabled = 0;
    }

    public final void play(int trackIndex, int resetPosition)
    {
        if (volumeLevel <= 0 || muted)
        {
            return;
        }
        if (this.musicEnabled == 0)
        {
            return;
        }
        try
        {
            // Already playing this track?
            if (player != null && this.currentTrack == trackIndex)
            {
                // For the same track, a player that is not running is started again instead of
                // being rebuilt.
                int state = player.getState();
                if (state != Player.STARTED)
                {
                    player.start();
                }
                return;
            }
            
            // New track?
            stop();
            // A trackIndex outside 0..3 throws here and lands in the catch, which leaves no player
            // and currentTrack at -1.
            player = this.createPlayer(this.trackPaths[trackIndex]);
            player.addPlayerListener(this);
            
            if (player != null)
            {
                this.currentTrack = trackIndex;
                // realize and prefetch come before getControl and start, so the volume control can
                // be fetched and set before playback begins.
                player.realize();
                player.prefetch();
                volumeControl = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");
                if (volumeControl != null)
                {
                    volumeControl.setLevel(volumeLevel); 
                }
                player.start();
            }
            return;
        }
        catch (Exception e)
        {
            // Resetting here lets a later play call, such as GameLoop's per-frame retry of track
            // 1, build a new player.
            stop();
            this.currentTrack = -1;
            player = null;
        }
    }

    public final void stop()
    {
        if (player != null)
        {
            try
            {
                player.stop();
            }
            catch (Exception e)
            {
            }
            player.deallocate();
            player.close();
            player = null;
            volumeControl = null;
            this.currentTrack = -1;
        }
    }

    private Player createPlayer(String resourcePath)
    {
        InputStream input;
        if ((input = this.getClass().getResourceAsStream(resourcePath)) != null)
        {
            try
            {
                // On success the stream stays open for the player to read; it is closed here only
                // when player creation fails.
                return Manager.createPlayer(input, "audio/midi");
            }
            catch (Exception e)
            {
                try
                {
                    input.close();
                }
                catch (Exception closeError)
                {
                }
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * While paused, play does nothing and the current player is stopped; unpausing restarts it.
     */
    public final void setPaused(boolean paused)
    {
        // muted also makes play return early, so no track starts while paused.
        muted = paused;
        try
        {
            if (player != null)
            {
                if (paused)
                {
                    player.stop();
                }
                else
                {
                    player.start();
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    public final void setMusicEnabled(int value)
    {
        this.musicEnabled = value;

        if (this.musicEnabled == 0)
        {
            this.stop();
        }
    }

    public final void playerUpdate(Player source, String event, Object eventData)
    {
        // END_OF_MEDIA and STOPPED do nothing here, so a finished track is not looped by the
        // listener; DEVICE_AVAILABLE replays currentTrack through the same-track path of play.
        if (event != PlayerListener.END_OF_MEDIA)
        {
            if (event == PlayerListener.STOPPED)
            {
                return;
            }
            if (event == PlayerListener.DEVICE_AVAILABLE)
            {
                this.play(this.currentTrack, 1);
            }
        }
    }


}
