/*
 * Wraps an MMAPI MIDI player built from a bundled resource, realized and prefetched in the
 * constructor so start can begin playback at once. The one-argument constructor loops forever and
 * the other loops loopCount times. stop acts only in the STARTED state and start only in
 * PREFETCHED, and close frees the player.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer
{
    private Player player;


    public MidiPlayer(String resourcePath)
    {
	// The path becomes "/" + resourcePath + ".mid", e.g. "title" loads "/title.mid".
	InputStream inputStream = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(resourcePath).append(".mid").toString());
	try{
	    this.player = Manager.createPlayer(inputStream, "audio/midi");
	    this.player.realize();
	    this.player.prefetch();
	    this.player.setLoopCount(-1);
	}catch (Exception e){
	}
    }


    public MidiPlayer(String resourcePath, int loopCount)
    {
	InputStream inputStream = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(resourcePath).append(".mid").toString());
	try{
	    this.player = Manager.createPlayer(inputStream, "audio/midi");
	    this.player.realize();
	    this.player.prefetch();
	    this.player.setLoopCount(loopCount);
	}catch (Exception e){
	}
    }


    public final void stop()
    {
	if (this.player != null){
	    if (this.player.getState() == Player.STARTED) {
		try{
		    this.player.stop();
		}catch (MediaException e){
		}
	    }
	}
    }


    public final void start()
    {
	if (this.player != null){
	    // A stopped MMAPI player drops back to PREFETCHED, so start also resumes playback after
	    // stop.
	    if (this.player.getState() == Player.PREFETCHED) {
		try{
		    this.player.start();
		}catch (MediaException e){
		}
	    }
	}
    }


    public final void close()
    {
	if (this.player == null) {
	    return;
	}
	// With the field null, later start, stop and close calls do nothing.
	this.player.close();
	this.player = null;
    }
}
