/*
 * Computes an 8-bit CRC over a byte range. It starts from 0 and feeds each byte in bit by bit,
 * least significant bit first.
 */
package pl.norvevia.next.mLink.Common;

public class Crc
{		
	public static byte GetCRC(byte[] data, int startPosition, int limit)
	{
		int crc = 0x00;           
		int extract;             
		int sum;
		
		int l = 0;
		
		// The end index is clamped to the array length, and an empty range returns 0.
		if ((startPosition + limit) > data.length)
			l = data.length;
		else
			l = startPosition + limit;
		
		for (int i = startPosition; i < l; i++)	  
		{
			extract = (data[i] & 0xFF); 
			
			for (int tempI = 8; tempI > 0; tempI--) 
			{
				sum = ((crc ^ extract) & 0x01);
				
				if (sum == 1)
					crc = (((crc ^ 0x18) >> 1) | 0x80) & 0xFF;
				else
					crc = (crc >> 1) & 0xFF;
				
				extract = (extract >> 1) & 0xFF;
			}
		}	  

		return (byte)crc;
	}
}
