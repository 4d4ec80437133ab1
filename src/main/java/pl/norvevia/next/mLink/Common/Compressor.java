package pl.norvevia.next.mLink.Common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Compressor
{
	public static byte[] Compress(byte[] data, int offset, int length) throws IOException
	{
		Deflater deflater = new Deflater();
		deflater.setInput(data, offset, length);
		 
		deflater.finish();		
		 
		// The output buffer is sized from the input length as an initial capacity only; it grows
		// as needed.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(length);
		
		byte[] buffer = new byte[1024];
		
		while (!deflater.finished())
		{
			int count = deflater.deflate(buffer, 0, buffer.length);
			
			bos.write(buffer, 0, count);
		}
		
		bos.close();
		 
		return bos.toByteArray();
	}
	
	public static byte[] Decompress(byte[] data, int offset, int length) throws IOException, DataFormatException
	{		
		Inflater inflater = new Inflater();   
		inflater.setInput(data, offset, length);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream(length);
		byte[] buffer = new byte[1024];
		
		// If the input is truncated and the stream never ends, inflate returns 0 and this loop
		// never exits.
		while (!inflater.finished())
		{
			int count = inflater.inflate(buffer);
			bos.write(buffer, 0, count);
		}
		
		bos.close();
		
		return bos.toByteArray();	
	}	 
	
}
