/*
 * Wraps java.util.zip to compress and decompress a slice of a byte array in the zlib format, so
 * Decompress reverses Compress. Both methods pump output through a 1024-byte buffer into a growing
 * stream. Each frees its native codec with end() before returning.
 */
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
		 
		// finish() must come before the loop; without it, finished() never turns true and the loop
		// never ends.
		deflater.finish();		
		 
		// Sized to the input length as a first guess; the stream grows as needed.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(length);
		
		byte[] buffer = new byte[1024];
		
		while (!deflater.finished())
		{
			int count = deflater.deflate(buffer, 0, buffer.length);
			
			bos.write(buffer, 0, count);
		}
		
		bos.close();
		// Releases the native zlib memory at once rather than leaving it to garbage collection.
		deflater.end();
		 
		return bos.toByteArray();
	}
	
	public static byte[] Decompress(byte[] data, int offset, int length) throws IOException, DataFormatException
	{		
		Inflater inflater = new Inflater();   
		inflater.setInput(data, offset, length);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream(length);
		byte[] buffer = new byte[1024];
		
		// Input that is truncated or needs a dictionary makes inflate return 0 with the stream
		// unfinished: that is an error, not a wait.
		while (!inflater.finished())
		{
			int count = inflater.inflate(buffer);
			if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
				throw new DataFormatException("Incomplete compressed data");
			bos.write(buffer, 0, count);
		}
		
		bos.close();
		// Same release for the inflater, done only after the whole stream has been read.
		inflater.end();
		
		return bos.toByteArray();	
	}	 
	
}
