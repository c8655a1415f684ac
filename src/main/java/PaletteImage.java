import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A paletted PNG whose palette colours are replaced before the image is created.
 */
public final class PaletteImage
{
    private byte[] data;

    public PaletteImage(String path) throws IOException
    {
        data = GameScreen.readResource(path);
    }

    /**
     * Writes the colours (0xRRGGBB) into the PLTE chunk and gives it a fresh CRC.
     */
    public final void setPalette(int[] colours)
    {
        // Chunks follow the 8-byte signature: length, type, data, CRC.
        for (int pos = 8; pos + 8 <= data.length; pos += 12 + readInt(pos))
        {
            int length = readInt(pos);
            if (data[pos + 4] == 'P' && data[pos + 5] == 'L' && data[pos + 6] == 'T' && data[pos + 7] == 'E')
            {
                // Writes no more entries than the chunk holds, length / 3. Extra colours are
                // ignored, and missing ones leave the old entries.
                for (int i = 0; i < colours.length && i * 3 + 3 <= length; i++)
                {
                    data[pos + 8 + i * 3] = (byte) (colours[i] >> 16);
                    data[pos + 9 + i * 3] = (byte) (colours[i] >> 8);
                    data[pos + 10 + i * 3] = (byte) colours[i];
                }
                // CRC-32 as PNG uses it, over the type and data but not the length field.
                int crc = 0xFFFFFFFF;
                for (int i = pos + 4; i < pos + 8 + length; i++)
                {
                    crc ^= data[i] & 255;
                    for (int bit = 0; bit < 8; bit++)
                    {
                        crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
                    }
                }
                crc = ~crc;
                for (int i = 0; i < 4; i++)
                {
                    // Stored big-endian, as PNG stores all integers.
                    data[pos + 8 + length + i] = (byte) (crc >> (24 - 8 * i));
                }
                return;
            }
        }
    }

    public final Image getImage()
    {
        return Image.createImage(data, 0, data.length);
    }

    private int readInt(int pos)
    {
        return ((data[pos] & 255) << 24) | ((data[pos + 1] & 255) << 16) | ((data[pos + 2] & 255) << 8) | (data[pos + 3] & 255);
    }
}
