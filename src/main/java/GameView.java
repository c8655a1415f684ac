/*
 * Full-screen game canvas that turns the two tracked direction keys, and touches on the bottom
 * strip of the panel, into the leftPressed and rightPressed flags. It also records the last raw
 * key codes and pauses or resumes music and the game loop when the view is hidden or shown.
 * initGraphics must run before graphics or key matching are used, since it sets GameScreen.leftKey
 * and rightKey.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas 
  {
  	
	// Some keys we need to monitor manually
	public boolean leftPressed, rightPressed;
	
	public Graphics graphics;

	
	public int lastKeyPressed  = 0;
	public int lastKeyReleased = 0;
	
	
	public GameView() 
	{
	    super(false);
	    setFullScreenMode(true);
	}
	
	
	public final void initGraphics() 
	{
	    graphics = getGraphics();
	    initKeyCodes();
	}
	
	
	public final void hideNotify() 
	{
	    if (GameScreen.midiPlayer != null) GameScreen.midiPlayer.setPaused(true);
	}
	
	
	public final void showNotify() 
	{
	    if (GameScreen.midiPlayer != null) GameScreen.midiPlayer.setPaused(false);
	    // At the start the view is shown before the loop exists.
	    if (GameScreen.gameLoop != null) GameScreen.gameLoop.refresh(true);
	}


	public final void keyPressed(int keyCode) 
	{	    
	    lastKeyPressed = keyCode;
	    
	    // Key codes are compared by absolute value, so a negative code for the same key also
	    // matches. The direction keys return before super, so GameCanvas never sees them pressed.
	    if (Math.abs(keyCode) == GameScreen.leftKey) 	
	    {
		leftPressed = true;
		return;
	    }
	    else if (Math.abs(keyCode) == GameScreen.rightKey) 
	    {
		rightPressed = true;
		return;
	    }
	    
	    super.keyPressed(keyCode);
	}

	
	
	public final void keyReleased(int keyCode)  
	{
	    lastKeyReleased = keyCode;
	    
	    if (Math.abs(keyCode) == GameScreen.leftKey) 
	    {
		leftPressed = false;
	    }
	    else if (Math.abs(keyCode) == GameScreen.rightKey) 
	    {
		rightPressed = false;
	    }
	    
	    super.keyReleased(keyCode);
	}
	
	
	public final void keyRepeated(int keyCode) 
	{
	    super.keyRepeated(keyCode);
	}
       

	

	private static void initKeyCodes() 
	{
	    GameScreen.leftKey = 21;
	    GameScreen.rightKey = 22;
	}
	
	
	
	public final void pointerPressed(final int x, final int y)
	{
	    // Only touches below the panel bottom minus one font line count. The left half of the
	    // panel sets left and the right half sets right; e.g. originX 0 and panelWidth 240 split
	    // at x 120.
	    if (y > (GameScreen.originY + GameScreen.panelHeight - GameScreen.font.lineHeight))
	    {
		if (x < (GameScreen.originX + GameScreen.panelWidth / 2))
			leftPressed = true;
		else
			rightPressed = true;
	    }
	}
	
	
	public final void pointerReleased(final int x, final int y)
	{
	    leftPressed = rightPressed = false;
	}
}
