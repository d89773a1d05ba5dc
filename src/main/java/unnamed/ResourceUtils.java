/*
 * Loads bundled resources, keeps a single saved record, and recolours PNG images in memory.
 * applyPalette unpacks packed colours into rows. patchPaletteChunk then writes those rows into the
 * PLTE chunk and recomputes that chunk's CRC with crc32, so the image still decodes. Most failures
 * come back as null or false rather than as exceptions, so callers must check the results.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ResourceUtils
{
	/**
	 * Built on the first call to crc32 and reused by later calls.
	 */
	private static int[] crcTable;

    private static long crc32(byte[] arr, int ofs, int length)
    {
        if (crcTable == null)
        {
            crcTable = new int[256];

            for (int i=0; i<256; ++i)
            {
                int t = i;
                // This is the reflected CRC-32 with polynomial 0xEDB88320 that PNG uses; each
                // table entry is the CRC of one byte value.
                for (int k=8; --k>=0;)
                    t = (t & 1) != 0
                        ? 0xEDB88320 ^ (t>>>1)
                            : t >>> 1;
                crcTable[i] = t;
            }
        }

        int crc = 0xFFFFFFFF;

        while (--length >= 0)
            crc = crcTable[(crc ^ arr[ofs++]) & 0xFF] ^ (crc>>>8);

        crc = ~crc;

        // Masked into a long so the 32-bit result reads as unsigned.
        return crc & 0xffffffffL;
    }

	private static boolean patchPaletteChunk(byte[] png, short[][] rows)
	{
        int chunkLen;

        // each chunk: length (4), type (4), data (chunkLen), CRC (4)
        for (int p = 8; p < png.length; p += 8 + chunkLen + 4)
        {
            chunkLen = (png[p]<<24) + (png[p+1]<<16) + (png[p+2]<<8) + (png[p+3] & 0xFF);

            if (png[p+4] == (byte) 'P' && png[p+5] == (byte) 'L' && png[p+6] == (byte) 'T' && png[p+7] == (byte) 'E')
            {
                p += 8;

                for (int i=0; i < rows.length; ++i)
                {
                    // Each palette entry is three bytes, R then G then B, so entry i sits 3*i
                    // bytes from the start of the chunk data.
                    int offset = p + rows[i][0]*3;

                    png[offset] = (byte) (rows[i][1] & 0xff);
                    png[offset+1] = (byte) (rows[i][2] & 0xff);
                    png[offset+2] = (byte) (rows[i][3] & 0xff);
                }

                // Updating CRC
                long crc = crc32(png, p-4, chunkLen+4);

                png[p+chunkLen] = (byte)((crc & 0xff000000) >> 24);
                png[p+chunkLen+1] = (byte)((crc & 0x00ff0000) >> 16);
                png[p+chunkLen+2] = (byte)((crc & 0x000fff00) >> 8);
                png[p+chunkLen+3] = (byte)(crc & 0x000000ff);

                return true;
            }
        }

        return false;
    }

	public static boolean applyPalette(byte[] png, int[] palette)
	{
		short[][] rows = new short[palette.length][4];
		int val;
		
		for(int i=0; i<palette.length; i++)
		{
			val = palette[i];
			
			// Each int packs the palette index in the top byte, then red, green and blue; for
			// example, 0x02FF8000 sets entry 2 to FF,80,00.
			rows[i][0] = (short)((val >> 24) & 0xff);
			rows[i][1] = (short)((val >> 16) & 0xff);
			rows[i][2] = (short)((val >> 8) & 0xff);
			rows[i][3] = (short)((val) & 0xff);
		}
		
		return patchPaletteChunk(png, rows);
	}
	
	public static byte[] readResourceBytes(String name) 
	{
		try
		{
			byte[] buffer = new byte[64];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The path is resolved through the Class of a library class. Any exception while
			// opening or reading, including a missing resource, returns null.
			DataInputStream dis = new DataInputStream(bos.getClass().getResourceAsStream(name));
		
			int bytesRead;
		
			while((bytesRead = dis.read(buffer)) != -1)
			{
				bos.write(buffer, 0, bytesRead);
			}
		
			byte[] result = bos.toByteArray();
			
			dis.close();
			bos.close();
			
			return result;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	public static DataInputStream openResource(String name)
	{
		try
		{
			// Uses the same lookup as readResourceBytes; the caller owns the returned stream and
			// must close it.
			return new DataInputStream(name.getClass().getResourceAsStream(name));
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	public static final String[] readStringArray(DataInputStream dis, int length)
	{
		String[] result = new String[length];
		
		try
		{
			for(int i=0; i<length; i++)
			{
				// The not sign stands for a line break in stored text. The stream is closed after
				// all reads; an IOException leaves the remaining entries null and skips the close.
				result[i] = replaceAll(dis.readUTF(), "\u00AC", "\n");
			}
			
			dis.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static void saveRecordStore(String id, ByteArrayOutputStream bos)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(id, true);
        	// Deleting every record before adding one keeps the store at exactly one record, which
        	// loadRecordStore reads back.
        	RecordEnumeration re = rs.enumerateRecords(null, null, false);
        	
        	while(re.hasNextElement())
        	{
        		rs.deleteRecord(re.nextRecordId());
        	}
        	
        	byte[] rawData = bos.toByteArray(); 
        	rs.addRecord(rawData, 0, rawData.length);
        	rs.closeRecordStore();
        	bos.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static DataInputStream loadRecordStore(String id)
	{
		try
		{
			// The store is opened without create, so a missing store throws and the method returns
			// null. The record bytes are copied out before the store closes, so the returned
			// stream stays readable.
			RecordStore rs = RecordStore.openRecordStore(id, false);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			ByteArrayInputStream bis = new ByteArrayInputStream(re.nextRecord());
			rs.closeRecordStore();
			return new DataInputStream(bis);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Replaces every occurrence of target found in text with replacement.
	 * @param text the string to change
	 * @param target the string to be replaced
	 * @param replacement the string to put in place of target
	 * @return the new string with changes applied*/
	public static String replaceAll(String text, String target, String replacement)
	{
		if (text.length() == 0)
		{
			return text;
		}
		int targetLn = target.length();
		if (targetLn == 0)
		{
			return text;
		}
		StringBuffer buffer = new StringBuffer();
		int index = text.indexOf(target);
		// Each pass appends the text before the match plus the replacement, then drops everything
		// through the match. For example, "a¬b" with "¬" replaced by "\n" gives "a\nb".
		while (index != -1)
		{
			if (index != 0)
			{
				buffer.append((new StringBuffer()).append(text.substring(0, index - targetLn + target.length())).append(replacement).toString());
			}
			else
			{
				buffer.append(replacement);
			}
			text = text.substring(index + targetLn);
			index = text.indexOf(target);
		}
		buffer.append(text);
		return buffer.toString();
	}
}
