/*
 * Draws text from a font image whose glyphs are packed in rows, using per-glyph advances and a
 * list of extra characters read from a matching .cfo resource. load builds the glyph table once.
 * getAdvance and drawChar map a character to a glyph index the same way, so measured and drawn
 * widths agree. drawWrapped word-wraps into the static wrapBuffer with wrapText, then drawLines
 * walks the result: it skips lines above the clip, applies vertical and per-line horizontal
 * alignment, and draws glyph by glyph. Both static buffers are shared by every instance, so
 * wrapBuffer holds only the most recent wrap.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont extends GameScreen 
{
    
    private Image fontImage;
    
    private byte[] advances;
    private short[] glyphX;
    private short[] glyphY;
    
    private int glyphCount;
    public int lineHeight;
    /**
     * Extra pixels added after every drawn glyph; spaces and unknown characters advance by
     * spaceWidth alone.
     */
    private byte letterSpacing = 1;
    
    /**
     * Characters outside the direct range; customChars[i] uses glyph glyphCount -
     * customChars.length + i, which are the last slots of the glyph arrays.
     */
    private char[] customChars;
    private int firstChar = 33;
    private int lastChar = 127;
    private int spaceWidth = 0;
	
    public static final StringBuffer wrapBuffer = new StringBuffer(128);
    private static final StringBuffer lineBuffer = new StringBuffer(32);
    private int lineGap = 0;
    
    
		
    // Load the font, tinted with the given colour
    public BitmapFont(String filename, int textColour)
    {
	load(filename, true, textColour);
	// Runs after load, so glyph lookups treat firstChar as the file value plus 33, while
	// customChars was sized with the unshifted value.
	firstChar += 33;
    }
		
	
    
    private void load(String path, boolean optimize, int textColour) 
    {
	try 
	{
	    if (optimize) 
	    {
		// Apply font colour swapping palette
		PaletteImage image = new PaletteImage("/" + path + ".png");
		image.setPalette(new int[]{0, textColour});
		fontImage = image.getImage();
	    }
	    else 
	    {
		fontImage = Image.createImage("/" + path + ".png");
	    }
	    DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/"+path+".cfo"));
	    dis.readByte();							   // skip first header byte
	    firstChar = dis.readByte();
	    lastChar = dis.readByte();
	    // Masked so a count above 127 stays positive; the other header bytes are read signed.
	    glyphCount = dis.readByte() & 255;
	    lineHeight = dis.readByte();
	    spaceWidth = dis.readByte();
	    advances = new byte[glyphCount];
	    glyphX = new short[glyphCount];
	    glyphY = new short[glyphCount];
	    
	    int x=0;
	    int y=0;
	    for ( int i=0; i < advances.length; i++ ) 
	    {
		advances[i] = dis.readByte();
		// Glyphs are packed left to right, and one that would pass the image's right edge starts a
		// new row lineHeight pixels lower. E.g. image width 64 and advances 30, 30, 10 give x = 0,
		// 30, then x = 0 on row 1, since 60 + 10 > 64.
		if (x + advances[i] > fontImage.getWidth()) 
		{
		    x = 0;
		    y++;
		}
		glyphX[i] = (short)x;
		glyphY[i] = (short)(y * lineHeight);
		x += advances[i];
	    }
	    
	    // Glyphs beyond the direct range are custom ones, each stored as a 16-bit char; e.g.
	    // glyphCount 100, firstChar 0 and lastChar 94 leave 6.
	    customChars = new char[glyphCount - (lastChar - firstChar)];
	    for (int i=0; i < customChars.length; i++) 
	    {
		customChars[i] = dis.readChar();
	    }
	    dis.close();
	}
	catch (Exception err) 
	{
	    /* do nothing */
	}
    }
    
    
	
	// Return width of character
    private int getAdvance(final char chr) 
    {
	int index = -1;
	// Characters from firstChar to lastChar+32 index glyphs directly; anything else is searched in
	// customChars, and an unlisted character falls back to spaceWidth.
	if (chr <= firstChar-1 || chr >= (lastChar+33))
        {
	    for (int i=0; i < customChars.length; i++) 
	    {
		if (chr == customChars[i]) 
		{
		    index = (glyphCount - customChars.length) + i;
		    break;
		}
	    }
	}
	else 
	{
	    index = chr - firstChar;
	}
	if (index >= 0) 
	{
	    return advances[index] + letterSpacing;
	}
        return spaceWidth;
    }
		
	
	
    
    public final int drawChar(final Graphics g, final char chr, final int x, final int y) 
    {
	// Spaces are never drawn; the -1 tells drawLines to advance by spaceWidth.
	if (chr == ' ') 
	{
	    return -1;
	}
	
	int index = -1;
	if (chr <= firstChar-1 || chr >= (lastChar+33)) 
	{
	    for ( int i=0; i < customChars.length; i++ ) 
	    {
		if (chr == customChars[i]) 
		{
		    index = (glyphCount - customChars.length) + i;
		    break;
		}
	    }
	}
	else 
	{
	    index = chr - firstChar;
	}
	if (index >= 0) 
	{
	    drawGlyph(g, fontImage, 
		      glyphX[index], 
		      glyphY[index], 
		      advances[index], 
		      lineHeight, 
		      x, y, Sprite.TRANS_NONE);
	}	
	// Returning the glyph index lets the caller advance by advances[index] + letterSpacing, the
	// same width getAdvance reports; -1 means nothing was drawn.
	return index;
    }
	

    
			
    
	// Word-wrap text into out, returns the number of lines
    private int wrapText(final StringBuffer out, 
			 final StringBuffer in, 
			 final int maxWidth)
    {
		// Splits in into tokens at spaces, after control characters such as '\n', and around '-',
		// '\\' and '/'. Each token is appended to out on the current line while the running width
		// fits maxWidth, otherwise after a '\n'. lines starts at 1 and grows by one per break,
		// explicit newlines included.
		int inIx = 0;
		
		int width = 0;
		int lines = 1;
		int len = in.length();
		
		out.setLength(0);
		
			
		while (inIx < len) 
		{
			lineBuffer.setLength(0);
			char chr;
			
			// Scan to first non-whitespace
			boolean space = false;
			// Remembers whether spaces preceded the token, so one space is re-inserted if the
			// token stays on the line; at the very start of out that space is dropped.
			while (inIx < len && in.charAt(inIx) == ' ') 
			{
				inIx++;
				space = true;
			}
			if (out.length() == 0) space = false;
			
			// Scan to the next string break
			while (inIx < len && (chr = in.charAt(inIx)) != ' ')
			{
				lineBuffer.append(chr);
				inIx++;
				
				// A break character ends the token. If other characters came first, it is handed
				// back to start the next token, so "a-b" yields "a", "-" and "b", and a '\n'
				// becomes a token of its own.
				if (chr <= ' ' || "-\\/".indexOf(chr) >= 0) 
				{
					if (lineBuffer.length() > 1) 
					{
						lineBuffer.setLength(lineBuffer.length()-1);
						inIx--;
					}
					break;
				}
			}
			
			if (lineBuffer.length() <= 0) break;
			
			chr = lineBuffer.charAt(lineBuffer.length()-1);
			int sw = getLineWidth(lineBuffer, 0);
			if (space) sw += spaceWidth;
			
			// A token ending in '\n' always takes the else branch, which writes it without adding
			// another break, so an explicit newline restarts the width count.
			if ((width + sw <= maxWidth) && (chr != '\n')) 
			{
				// Append to line
				if (space) 
				{
					out.append(' ');
				}
				out.append(lineBuffer);
				width += sw;
			}
			else 
			{
				if (chr != '\n') out.append('\n');
				out.append(lineBuffer);
				// The new line holds the token alone; its preceding space was never written, so
				// that width is removed.
				width = space ? sw - spaceWidth : sw;	// Start new line
				lines++;
			}
		}
		
		return lines;
    }
    

	
	// Get overall height of string 
    private int getTextHeight(StringBuffer in) 
    {
		// Uses lineHeight only; lineGap is not included.
		return countLines(in) * lineHeight;
    }
	
	// Calculate how many lines in string
    private static int countLines(StringBuffer in) 
    {
		int lines = 1;
		for (int i=0; i < in.length(); i++) 
		{
			if (in.charAt(i) == '\n') 
			{
				lines++;
			}
		}
		return lines;
    }
	

	
	// Get width of string to end of line
    private int getLineWidth(StringBuffer in, int x) 
    {
		int width = 0;
		
		for (int ix=x; ix < in.length(); ix++) 
		{
			if (in.charAt(ix) == '\n') 
			{
			    break;
			}
			width += getAdvance(in.charAt(ix));
		}
		return width;
    }
    
    
	// Get width of the first line of a string
    public final int getWidth(StringBuffer in) 
    {
		return getLineWidth(in, 0);
    }
   
    
    /**
     * Draws line anchored at x,y according to align. VCENTER centres the whole block on y, HCENTER
     * centres each line on x, and RIGHT ends each line at x. Drawing stops at the clip bottom, or
     * when the counter reaches num; a negative num means no limit.
     */
    private void drawLines(final Graphics g, 
			   final StringBuffer line, 
			   int x, 
			   int y, 
			   final int num, 
			   final int align)
    {
		int startX = x;
		// Grows once per character skipped or drawn, so a non-negative num caps characters rather
		// than lines.
		int lines = 0;
		int limit = 0;
		if (num >= 0) 
		{
			limit = num;
		}
		else
		{
			limit = Integer.MAX_VALUE;
		}

		// Maybe shift top
		if ((align & Graphics.VCENTER) != 0) 
		{
		    // E.g. three lines of height 10 give 30, so y moves up 15.
		    y -= getTextHeight(line) >> 1;	// Centered vertically
		}

		// Skip lines above the clip area
		int screenTop = g.getClipY();
		int screenBot = screenTop + g.getClipHeight();
		int ix = 0;
		// Whole lines whose bottom lies above the clip top are passed over without drawing, with
		// ix stepping past each line's '\n'.
		while (y + lineHeight < screenTop) 
		{
			while (ix < line.length() && line.charAt(ix) != '\n') 
			{
				ix++;
				lines++;
			}
			y += lineHeight + lineGap;
			ix++;
		}

		// Maybe shift left/right (single line margin)
		if ((align & Graphics.HCENTER) != 0) 
		{
			x -= getLineWidth(line, ix) >> 1;	// Centered horizontally
		}
		else if ((align & Graphics.RIGHT) != 0) 
		{
			x -= getLineWidth(line, ix);		// Right justified
		}
		
		// Get line data
		while (ix < line.length() && y < screenBot && lines < limit) 
		{
			char ch;
			if ((ch = line.charAt(ix)) == '\n') 
			{
				// A trailing '\n' ends drawing, so no empty final line is positioned.
				if (ix >= line.length()-1) break;	// Stop at line end
				
				// Each new line restarts at the anchor and is realigned by the width of the text
				// after the '\n'.
				x = startX;
				if ((align & Graphics.HCENTER) != 0) 
				{
					x -= getLineWidth(line, ix+1) >> 1;
				}
				else if ((align & Graphics.RIGHT) != 0) 
				{
					x -= getLineWidth(line, ix+1);
				}
				
				y += lineHeight + lineGap;
			}
			else 
			{
				lines++;
				int index = drawChar(g, ch, x, y);
				if (index < 0) 
				{
					x += spaceWidth;
				}
				else 
				{
					x += advances[index] + letterSpacing;
				}
			}
			ix++;
		}
    }
	
    
	// Append multi-line string to display
	public final int drawWrapped(final Graphics g, 
		               final StringBuffer txt, 
		               final int x, 
		               final int y, 
		               final int width, 
		               final int align) 
	{
		// Wraps into the shared wrapBuffer, then draws it; returns wrapText's line count.
		int l = wrapText(wrapBuffer, txt, width);
		drawLines(g, wrapBuffer, x, y, -1, align);
		
		return l;
	}
	
	
	
	

	// Append multi-line string to display
	public final void drawText(final Graphics g, 
			     final StringBuffer txt, 
			     final int x, 
			     final int y, 
			     final int align)
	{
	    drawLines(g, txt, x, y, -1, align);
	}
}
