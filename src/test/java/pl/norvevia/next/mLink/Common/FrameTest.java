/*
 * Feeds the frame code damaged input: a header with one flipped bit, a compressed stream cut in
 * half, and a GUID that must round-trip unchanged.
 */
package pl.norvevia.next.mLink.Common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.util.zip.DataFormatException;

import org.junit.Test;

/** Frames that arrive damaged (job 2): plain JUnit, so that a hang fails by its timeout. */
public class FrameTest
{
	@Test(timeout = 10000)
	public void CorruptedHeaderAndTruncatedBodyAreRejected() throws Exception
	{
		byte[] buffer = new byte[200];
		KronosFrame frame = new KronosFrame();
		frame.setBody("<Data><Login>jan</Login></Data>");
		frame.FillBytes(buffer, 0);
		// The untouched 24-byte header parses, so the exception below can come only from the
		// flipped bit.
		new KronosFrame().ParseHeader(buffer, 0, 24);
		buffer[5] ^= 1;
		try
		{
			new KronosFrame().ParseHeader(buffer, 0, 24);
			fail("corrupted header accepted");
		}
		catch (Exceptions.EFrameAnalyseCRCHeaderException e)
		{
		}

		// Compresses the whole 200-byte buffer, then hands Decompress only half of the result.
		byte[] compressed = Compressor.Compress(buffer, 0, buffer.length);
		try
		{
			Compressor.Decompress(compressed, 0, compressed.length / 2);
			fail("truncated body accepted");
		}
		catch (DataFormatException e)
		{
		}

		byte[] guid = new byte[16];
		for (int i = 0; i < guid.length; i++)
			guid[i] = (byte)(i * 17);
		GUID parsed = new GUID();
		parsed.Parse(guid);
		assertArrayEquals(guid, parsed.AsByteArray());
	}
}
