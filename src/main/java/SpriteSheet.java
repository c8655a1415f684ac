/*
 * Loads a sprite-sheet resource into per-sprite images and region tables plus a packed byte block
 * of named animations, then draws animation frames by interpreting that block. Each animation
 * record holds a frame count, a length-prefixed name and 16-bit little-endian offsets to frame
 * records. getFrameOffset resolves those offsets; drawFrame, findRegion and getFrameDelay then
 * read the frame record found there. Frame elements can draw a sprite region, shapes, lines,
 * gradients or nested animation frames, while findRegion returns the rectangle of a named element
 * instead of drawing.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet extends GameScreen
{
    
    // Bytes left to skip per element type, after the element's position
    private static final byte[][] SKIP_TABLE = {
	  { 0,4,7,7,9,9,4,4,7,11 },		// byte coords.
	  { 0,6,11,11,13,13,8,6,11,15 }	// 16-bit coords.
    };
    
    /**
     * Four shorts per region: x, y, width and height within the sprite's image, as drawSprite
     * reads them.
     */
    public short[][] regions;
    public Image[] images;
    
    public short[] frameIndex;
    public byte[] data;
	
    
    //load all frame data/animation
    public SpriteSheet(String filename) throws Exception 
    {
	load(filename);
    }
    
    
    
    //load all frame data/animation
    private void load(String filename) throws Exception 
    {
	StringBuffer name = new StringBuffer();
	InputStream is = openResource(filename);
	DataInputStream dis = new DataInputStream(is);
	
	byte version = dis.readByte();
	byte spriteCount;
		
	// Load in sprite image regions
	if ((spriteCount = dis.readByte()) > 0) 
	{
	    regions = new short[spriteCount][];
	    images = new Image[spriteCount];
	    for (int s=0; s < spriteCount; s++) 
	    {
		// Load image name
		if (version < 2) 
		{
		    name.setLength(0);
		    name.append("/");
		    int len = dis.readByte();
		    while (len-- > 0) 
		    {
			name.append((char)dis.readByte());
		    }
		    images[s] = loadImage(name.toString());
		}
		// Load region coordinates
		int regionCount = dis.readByte() & 255;
		regions[s] = new short[4*regionCount];
		for (int r=0; r < regions[s].length; r++) 
		{
		    regions[s][r] = dis.readShort();
		}
	    }
	}
	
	// Load in sprite frame data
	int animationCount;
	if ((animationCount = dis.readByte() & 255) > 0) 
	{
	    // Size and offsets are little-endian and assembled by hand, since readShort is big-endian;
	    // e.g. bytes 0x34, 0x12 give 0x1234.
	    int size = (dis.readByte() & 255) | ((dis.readByte() & 255) << 8);
	    frameIndex = new short[animationCount];
	    for (int a=0; a < animationCount; a++) 
	    {
		frameIndex[a] = (short)((dis.readByte() & 255) | ((dis.readByte() & 255) << 8));
	    }
	    data = new byte[size];
	    for (int ix=0; ix < data.length; ix++) 
	    {
		data[ix] = dis.readByte();
	    }
	}
	dis.close();
    }
    
    
    
    public final int findNameIndex(String spriteName) 
    {
	for (int i=0; i < frameIndex.length; i++) 
	{
	    // Masked so the stored offset is treated as unsigned 16-bit. Names are compared byte by
	    // byte against the low 8 bits of each char; the first match wins and -1 means none.
	    int pos = frameIndex[i] & 65535;
	    pos++;				// skip frame count
	    int cnt = data[pos++];
	    if (cnt == spriteName.length()) 
	    {
		boolean match = true;
		for (int ix=0; ix < cnt; ix++) 
		{
		    if (data[pos++] != (byte)spriteName.charAt(ix)) 
		    {
			match = false;
			break;
		    }
		}
		if (match) return i;
	    }
	}
	return -1;
    }
    
    
    private static short[] EMPTY_RECT = { 0,0,0,0 };
    
    
    public final short[] findRegion(final int spriteIx,
				    final int frameIx,
				    final String spriteName,
				    short[] outRect)
    {
	// With no outRect, the shared EMPTY_RECT is filled and returned, so its contents change on the
	// next such call.
	if (outRect == null) outRect = EMPTY_RECT;
		
	int pos = getFrameOffset(spriteIx, frameIx);
	int cnt = data[pos++];
	pos++;				// skip duration
		
	while (cnt-- > 0) 
	{
	  // Bit 7 selects 16-bit coordinates, bit 6 marks a length-prefixed ID, and the low six bits
	  // give the element type.
	  int flags = data[pos++];
    	  int largeCoords = flags & 0x80;
    	  int hasID = flags & 0x40;
    	  int type = flags & 0x3F;
    	  if (hasID != 0) 
    	  {
    	      byte len = data[pos++];
    	      int lastPos = pos;
    	      boolean match = false;
    	      if (spriteName.length() == len) 
    	      {
    		  match = true;
    		  for (int ch = 0; ch < len; ch++) 
    		  {
    		      if (data[pos++] != (byte) spriteName.charAt(ch)) 
    		      {
    			  match = false;
    			  break;
    		      }
    		  }
    	      }
    	      if (match) 
    	      {
    		  // In the one-byte form, x and y are read signed while width and height are read
    		  // unsigned. Returns at the first element whose ID equals spriteName.
    		  outRect[0] = (short)(largeCoords != 0 ? (data[pos++] & 255) | (data[pos++] << 8) : data[pos++]);
    		  outRect[1] = (short)(largeCoords != 0 ? (data[pos++] & 255) | (data[pos++] << 8) : data[pos++]);
    		  outRect[2] = (short)(largeCoords != 0 ? (data[pos++] & 255) | (data[pos++] << 8) : (data[pos++] & 255));
    		  outRect[3] = (short)(largeCoords != 0 ? (data[pos++] & 255) | (data[pos] << 8)   : (data[pos] & 255));
    		  return outRect;
    	      }
    	      // A non-matching ID is skipped whole, leaving pos just after it, so the table skip
    	      // lines up.
    	      pos = lastPos + len;
    	  }
    	  pos += SKIP_TABLE[largeCoords != 0 ? 1 : 0][type];
	}
	// No element with that name
	return null;
    }
    
    
	
    public final void drawFrame(final Graphics g,
				final int spriteIx, 
				final int frameIx, 
				final int x, 
				final int y) 
    {
	int pos = getFrameOffset(spriteIx, frameIx);
	int cnt = data[pos++];
	pos++;				// skip duration
	  
	while (cnt-- > 0) 
	{
	    int flags = data[pos++];
    	    int largeCoords = flags & 0x80;
    	    int hasID = flags & 0x40;
    	    int type = flags & 0x3F;
    	    if (hasID != 0) 
    	    {
    		pos += 1 + data[pos];
    	    }
    	    // Positions are relative to the frame origin; one-byte positions are signed, ranging
    	    // from -128 to 127.
    	    int px = (largeCoords != 0 ? (data[pos++] & 255) | (data[pos++] << 8) : data[pos++]) + x;
    	    int py = (largeCoords != 0 ? (data[pos++] & 255) | (data[pos++] << 8) : data[pos++]) + y;
    	    switch (type) 
    	    {
    	    case  1: // Frame
		    
    		 // Reads the sprite index, then the region index within that sprite.
    		 drawSprite(g, data[pos++] & 255, data[pos++] & 255, px, py);
    		 break;
    		 
    	     case  2: // Rect
    	     case  3: // Fill Rect
    	     case  4: // Arc
    	     case  5: // Fill Arc	
    		 
    		 short width  = (short)(largeCoords != 0 ? (data[pos++] & 255) | (data[pos++] & 255) << 8 : data[pos++] & 255);
    		 short height = (short)(largeCoords != 0 ? (data[pos++] & 255) | (data[pos++] & 255) << 8 : data[pos++] & 255);
    		 g.setColor(data[pos++] & 255, data[pos++] & 255, data[pos++] & 255);
		    
    		 if (type == 2) 
    		 {
    		     // drawRect outlines width+1 by height+1 pixels, so one is taken off each to cover
    		     // exactly width by height.
    		     g.drawRect(px, py, width-1, height-1);
    		 }
    		 else if (type == 3) 
    		 {
    		     g.fillRect(px, py, width, height);
    		 } 
    		 else 
    		 {
    		    // Angles are stored as 0..255 fractions of a full turn; e.g. 128 maps to
    		    // 128*360/255 = 180 degrees.
    		    int startAngle = (data[pos++] & 255) * 360 / 255;
    		    int arcAngle   = (data[pos++] & 255) * 360 / 255;
    		    if (type == 4) 
    		    {
    		    	g.drawArc(px, py, width, height, startAngle, arcAngle);
    		    }
    		    else 
    		    {
    		    	g.fillArc(px, py, width, height, startAngle, arcAngle);
    		    }
    		 }
		 break;
		
    	     case  6: // Not drawn, data skipped
    		 
    		 pos += (largeCoords != 0) ? 4 : 2;
		 break;
		
    	     case  7: // Animation
    	     {
		 int seqIndex = data[pos++] & 255;
		 int frmIndex = data[pos++] & 255;
		 if (seqIndex >= 0) 
    		 {
    		     // Nested frames are drawn with this element's position as their origin.
    		     drawFrame(g, seqIndex, frmIndex, px, py);
    		 }
		 break;
		}
    		
    	     case  8: // Line
    	     
    		 short x2 = (short)(largeCoords != 0 ? (data[pos++] & 255) | (data[pos++] << 8) : data[pos++]);
    		 short y2 = (short)(largeCoords != 0 ? (data[pos++] & 255) | (data[pos++] << 8) : data[pos++]);
    		 g.setColor(data[pos++] & 255, data[pos++] & 255, data[pos++] & 255);
    		 
    		 g.drawLine(px, py, x2 + x, y2 + y);
		 break;
		 
    	     
    	     case  9: // Gradient Rect
    	     {
		 
    		 width  = (short)(largeCoords != 0 ? (data[pos++] & 255) | (data[pos++] & 255) << 8 : data[pos++] & 255);
    		 height = (short)(largeCoords != 0 ? (data[pos++] & 255) | (data[pos++] & 255) << 8 : data[pos++] & 255);
		 int flags2 = data[pos++];
		    
		    // High bit: vertical direction; low bits: log2 of the step count
		    int d = flags2 >> 7;
		    int m = flags2 & 0x7F;
    		 int r1 = data[pos++] & 255;
		    int g1 = data[pos++] & 255;
		    int b1 = data[pos++] & 255;
		    int r2 = data[pos++] & 255;
		    int g2 = data[pos++] & 255;
		    int b2 = data[pos++] & 255;
		    int m1 = 0;
		    int m2 = ((d == 0) ? width : height) << 16;
		    // Band step in 16.16 fixed point. E.g. width 40 and m 2 give 5 bands starting at s =
		    // 0, 8, 16, 24, 32. Each fill runs to the far edge and the next band paints over it,
		    // and band ix = 4 equals the end colour.
		    int m3 = m2 / ((1 << m) + 1);
		    
		    for (int ix=0; ix <= (1 << m); ix++) 
    		    {
    			int ri = ((r1 * ((1 << m) - ix)) + (r2 * ix)) >> m;
    			int gi = ((g1 * ((1 << m) - ix)) + (g2 * ix)) >> m;
    			int bi = ((b1 * ((1 << m) - ix)) + (b2 * ix)) >> m;
     			g.setColor(ri,gi,bi);
    			int s = m1 >> 16;
    			if (d == 0) 
    			{
    			    g.fillRect(px + s, py, width-s, height);
    			}
    			else 
    			{
    			    g.fillRect(px, py + s, width, height-s);
    			}
    			m1 += m3;
		    }
		    break;
		}
    	    }
	}
    }
	
    
    
    public final void drawSpriteRegion(final Graphics g,
				       final int ix, 
				       final int frm, 
				       final int x, 
				       final int y,
				       final int rx, 
				       final int ry, 
				       final int rw, 
				       final int rh) 
    {
		short[] r = regions[ix];
		// Regions hold four shorts each, so frm << 2 is the first entry of region frm.
		int i = frm << 2;
		// rx,ry offset into the region and rw,rh size the drawn part; this method does not limit
		// them to the region.
		g.drawRegion(images[ix], r[i] + rx, r[i + 1] + ry, rw, rh,
		             Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
	
   

   	
    public final void drawSprite(final Graphics g, 
				 final int ix, 
				 final int frm, 
				 final int x, 
				 final int y)
    {
	short[] r = regions[ix];
	System.out.println("sprite: " + ix + " " + frm);
	
	int i = frm << 2;
	g.drawRegion(images[ix], r[i], r[i + 1], r[i + 2], r[i + 3],
	             Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
    

    public final int getFrameCount(final int spriteIx) 
    {
	// The first byte of an animation record is its frame count.
	return data[frameIndex[spriteIx] & 65535] & 255;
    }

    
    
    public final int getFrameDelay(final int spriteIx, final int frameIx) 
    {
	// The second byte of a frame record is its duration; the first is its element count.
	return data[getFrameOffset(spriteIx, frameIx) + 1] & 255;
    }
    
    
	
    private int getFrameOffset(int spriteIx, int frameIx) 
    {
	// E.g. a record at offset 10 with a 3-byte name gives pos 11, then 15 past the name; frame 2
	// is at 19, and the offset is data[19] | data[20] << 8.
	int pos = (frameIndex[spriteIx] & 65535) + 1;
	pos += 1 + (data[pos] & 255);
	pos += (frameIx << 1);
	return (data[pos++] & 255) | ((data[pos] << 8) & 65535);
    }
    
    
	
    public final int getWidth(int frmIndex) 
    {
	// Reads sprite 0 only; the two-argument form picks the sprite.
	return regions[0][(frmIndex << 2) + 2];
    }
	
	
    public final int getWidth(int spriteIx, int frmIndex) 
    {
	return regions[spriteIx][(frmIndex << 2) + 2];
    }
	
       
	
    public final int getHeight(int frmIndex) 
    {
	return regions[0][(frmIndex << 2) + 3];
    }
	
	
    public final int getHeight(int spriteIx, int frmIndex) 
    {
	return regions[spriteIx][(frmIndex << 2) + 3];
    }

}
