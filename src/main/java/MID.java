import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point; lifecycle calls are forwarded to the static GameScreen state.
 */
public class MID extends MIDlet 
{
    
    public MID() 
    {
	GameScreen.init();	
    }
    
	
    private boolean started = false;
    
    
    public final void startApp() throws MIDletStateChangeException 
    {
	// The platform may call startApp again after a pause, so the game is launched only once.
	if (!started) 
	{
	    started = true;
	    startGame();
	}
		
	if (GameScreen.audio != null)
	{
	    GameScreen.audio.setPaused(false);
	}
    }

	
    public final void pauseApp() 
    {
	if (GameScreen.running) 
	{
	    shutdown();
	}
		
	// Audio stays running if the game is in its own paused state.
	if ((GameScreen.audio != null) && !(((GameState)GameScreen.screen).paused))
	{
	    GameScreen.audio.setPaused(true);
	}
	
	System.gc(); 
	Thread.yield();
    }
    
    
    public final void destroyApp(boolean unconditional) 
    {
	GameScreen.release();
	shutdown();
    }

    
    public final void startGame() 
    {
	try 
	{
	    GameScreen.launch(this);
	}
	catch (Exception e) 
	{
	    // A failed launch ends the MIDlet instead of leaving it half started.
	    shutdown();	
	}
    }
    
    
    public final void shutdown() 
    {
	try 
	{
	    // Throws if audio was never created; the catch still lets notifyDestroyed run.
	    GameScreen.audio.stop();
	    System.gc();
	    Runtime.getRuntime().gc();
	    Thread.yield();
	}
	catch (Exception e) 
	{/* do nothing */}
	
	notifyDestroyed();
    }

}
