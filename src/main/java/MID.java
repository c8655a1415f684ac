/*
 * MIDlet lifecycle glue: it initialises GameScreen on construction, launches the game on the first
 * startApp only, and resumes or pauses music on later start and pause calls. Pausing while the
 * game runs, a destroy request, or a failed launch all end in shutdown, which stops music and
 * calls notifyDestroyed.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MID extends MIDlet 
{
    
    public MID() 
    {
	GameScreen.init();	
    }
    
	
    private boolean started = false;
    
    
    public final void startApp() throws MIDletStateChangeException 
    {
	if (!started) 
	{
	    started = true;
	    startGame();
	}
		
	if (GameScreen.midiPlayer != null)
	{
	    GameScreen.midiPlayer.setPaused(false);
	}
    }

	
    public final void pauseApp() 
    {
	if (GameScreen.running) 
	{
	    shutdown();
	}
		
	if ((GameScreen.midiPlayer != null) && !(GameScreen.screen.paused))
	{
	    GameScreen.midiPlayer.setPaused(true);
	}
	
	System.gc(); 
	Thread.yield();
    }
    
    
    public final void destroyApp(boolean unconditional) 
    {
	GameScreen.gameLoop.stopThread();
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
	    shutdown();	
	}
    }
    
    
    public final void shutdown() 
    {
	try 
	{
	    // If midiPlayer is null, the NullPointerException is caught here, so notifyDestroyed still
	    // runs.
	    GameScreen.midiPlayer.stop();
	    System.gc();
	    Runtime.getRuntime().gc();
	    Thread.yield();
	}
	catch (Exception e) 
	{/* do nothing */}
	
	notifyDestroyed();
    }

}
