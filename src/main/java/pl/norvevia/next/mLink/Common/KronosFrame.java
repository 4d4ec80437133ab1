/*
 * Represents one protocol frame: header fields, a GUID and a text body. FillBytes serialises it
 * into a caller's array as a 24-byte header followed by the body, which is optionally compressed
 * and then encrypted. ParseHeader reads such a header back, checks its CRC and leaves body empty
 * for the caller to fill. Clone gives an independent copy with its own GUID object.
 */
package pl.norvevia.next.mLink.Common;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * 
 * 
 * mLink protocol class
 * 
 */
public class KronosFrame {

	/**
	 * Zaszyfrowane
	 */
	public boolean isEncrypted;

	/**
	 * Skompresowane
	 */
	public boolean isCompressed;

	/**
	 * Wersja protokołu
	 */
	public byte protocolVersion;

	/**
	 * GUID (Globally Unique Identifier) ramki
	 */
	public GUID frameGUID;

	/**
	 * Typ ramki
	 */
	public byte frameType;

	/**
	 * Kierunek przesyłania ramki (nowe, odpowiedź)
	 */
	public byte frameDirection;

	/**
	 * Index części w wiadomości
	 */
	public byte partIndex;

	/**
	 * Rozmiar całkowity danych
	 */
	public long dataSize;

	/**
	 * CRC części nagłówka
	 */
	public byte headerCRC;

	/**
	 * CRC danych
	 */
	public byte dataCRC;

	private String body;

	public KronosFrame() {

		protocolVersion = Consts.ProtocolVersion;
		frameGUID = new GUID(UUID.randomUUID());
		isEncrypted = false;
		isCompressed = false;
		partIndex = 0;

		dataSize = 0;
		headerCRC = 0;
		dataCRC = 0;

		body = new String("");
	}

	/** Zwraca zawartość ramki */
	public String getBody() {
		return body;
	}

	/** Ustawia zawartość ramki */
	public void setBody(String value) {
		body = new String(value);
	}
	
	
	/**
	 * Wypełnia tablicę bajtów danymi ramki
	 * 
	 * @param frame
	 *            - Tablica z utworzonym frame-amie
	 * @param index
	 *            - Index do tablicy
	 * @return - index po wpisaniu danych
	 * @throws IOException
	 */
	public int FillBytes(byte[] frame, int index)
			throws IOException {

		try {
			// wrap keeps absolute positions, so writing starts at frame[index], and bb.position()
			// at the end is the index just past the last byte written, not a count.
			ByteBuffer bb = ByteBuffer.wrap(frame, index, frame.length - index);

			bb.order(ByteOrder.BIG_ENDIAN);

			short[] header = new short[12];

			// The low bits carry the version; 0x80 marks compression and 0x40 encryption, which
			// ParseHeader tests as 0x8000 and 0x4000 on its first short.
			short bitsHeader = protocolVersion;

			byte[] compessedData = new byte[0];
			
			if (isCompressed) {
				bitsHeader |= 0x80;
				compessedData = Compressor.Compress(body.getBytes(), 0,
						body.getBytes().length);
			}

			byte[] outputData = new byte[isCompressed ? compessedData.length
					: body.getBytes().length];

			int outputDataSize = 0;

			// Encryption runs on the compressed bytes when compression is on, keyed by
			// Settings.CryptFramesCode and a vector from frameType; the cipher's output is as long
			// as its input, so outputData is sized to match.
			if (isEncrypted) {
				bitsHeader |= 0x40;

				boolean status = false;

				if (isCompressed) {
					status = VMPC.CodeDecode(Settings.CryptFramesCode.getBytes(),
							VMPC.GenerateVectorB(this.frameType,
									(short) 0x16BF), compessedData, outputData);

					outputDataSize = outputData.length;
				} else {
					status = VMPC.CodeDecode(Settings.CryptFramesCode.getBytes(),
							VMPC.GenerateVectorB(this.frameType,
									(short) 0x16BF), body.getBytes(), outputData);

					outputDataSize = outputData.length;
				}

				// A failed cipher call sets the size to 0, so neither payload nor data CRC is
				// written.
				if (status == true)
					outputDataSize = outputData.length;
				else
					outputDataSize = 0;

			} else {
				if (isCompressed)
					outputDataSize = compessedData.length;
				else
					outputDataSize = body.getBytes().length;

			}

			// Byte 0 holds flags and version, bytes 1..16 hold the GUID in AsShort order
			// 3,2,1,0,5,4,7,6,8..15, then frameType, frameDirection and partIndex fill bytes
			// 17..19.
			header[0] = (short) ((((short) (bitsHeader << 8)) & 0xFF00) | ((short) (frameGUID.AsShort[3] & 0xFF)));
			header[1] = (short) (((short) (frameGUID.AsShort[2] & 0xFF) << 8) | ((short) (frameGUID.AsShort[1] & 0xFF)));
			header[2] = (short) (((short) (frameGUID.AsShort[0] & 0xFF) << 8) | ((short) (frameGUID.AsShort[5] & 0xFF)));
			header[3] = (short) (((short) (frameGUID.AsShort[4] & 0xFF) << 8) | ((short) (frameGUID.AsShort[7] & 0xFF)));
			header[4] = (short) (((short) (frameGUID.AsShort[6] & 0xFF) << 8) | ((short) (frameGUID.AsShort[8] & 0xFF)));
			header[5] = (short) (((short) (frameGUID.AsShort[9] & 0xFF) << 8) | ((short) (frameGUID.AsShort[10] & 0xFF)));
			header[6] = (short) (((short) (frameGUID.AsShort[11] & 0xFF) << 8) | ((short) (frameGUID.AsShort[12] & 0xFF)));
			header[7] = (short) (((short) (frameGUID.AsShort[13] & 0xFF) << 8) | ((short) (frameGUID.AsShort[14] & 0xFF)));
			header[8] = (short) (((short) (frameGUID.AsShort[15] & 0xFF) << 8) | ((short) (frameType & 0xFF)));
			header[9] = (short) (((short) (frameDirection & 0xFF) << 8) | ((short) (partIndex & 0xFF)));
			// The size goes low byte first and keeps only its low 16 bits: 300 (0x012C) is written
			// as 0x2C, 0x01.
			header[10] = (short) (((short) (outputDataSize & 0xFF) << 8) | ((short) ((outputDataSize & 0xFF00) >> 8)));
			header[11] = 0; // CRC

			short val = 0;

			for (int i = 0; i < header.length; i++) {
				bb.putShort(header[i]);
			}

			// The header CRC covers bytes 0..21 only, so it must be computed after the header
			// shorts are put, and it excludes both CRC bytes.
			frame[index + 22] = Crc.GetCRC(frame, index, 22);

			// Pairs go out as big-endian shorts, which keeps byte order, and an odd last byte goes
			// out alone: for size 5 this writes pairs at 0 and 2, then one byte at 4; for size 4
			// it breaks at i = 4.
			for (int i = 0; i <= outputDataSize; i += 2) {

				val = 0;

				if (outputDataSize - i > 1) {
					if (isEncrypted == true) {
						val = (short) (((short) (outputData[i] << 8)) & 0xFF00);
						val |= ((short) (outputData[i + 1] & 0xFF));
					} else if (isCompressed == true) {
						val = (short) (((short) (compessedData[i] << 8)) & 0xFF00);
						val |= ((short) (compessedData[i + 1] & 0xFF));
					} else {
						val = (short) (((short) (body.getBytes()[i] << 8)) & 0xFF00);
						val |= ((short) (body.getBytes()[i + 1] & 0xFF));
					}

					bb.putShort(val);
				} else if (outputDataSize - i == 1) {
					if (isEncrypted == true) {
						val = (short) (outputData[i]);
					} else if (isCompressed == true) {
						val = (short) (compessedData[i]);
					} else {
						val = (short) (body.getBytes()[i]);
					}
					bb.put((byte) val);
				} else
					break;

			}

			// The data CRC starts at the header-length offset and is skipped for an empty payload,
			// leaving byte 23 as 0.
			if (outputDataSize > 0) {
				frame[index + 23] = Crc.GetCRC(frame, index + Consts.KronosFrameHeaderLength,
						outputDataSize);
			}

			return bb.position();
		} catch (Exception e) {
			return 0;
		}

	}

	
	/**
	 * Reads only the 24-byte header at data[index]; it throws on a GUID parse failure or when the
	 * stored header CRC differs from one recomputed over bytes 0..21.
	 */
	public void ParseHeader(byte[] data, int index, int size) throws Exceptions.EGUIDParseException, Exceptions.EFrameAnalyseCRCHeaderException {

		ByteBuffer bb = ByteBuffer.wrap(data, index, data.length - index);

		bb.order(ByteOrder.BIG_ENDIAN);

		short d1 = bb.getShort();
		
		// The version is the low six bits of byte 0; its top two bits are the compression and
		// encryption flags.
		protocolVersion = (byte) ((d1 >> 8) & 0x3f);
		isCompressed = ((d1 & 0x8000) == 0x8000 ? true : false);
		isEncrypted = ((d1 & 0x4000) == 0x4000 ? true : false);

		byte[] guid = new byte[16];

		// Byte 1 already sits in the low half of d1, so only bytes 2..16 are read from the buffer.
		guid[0] = (byte) (d1 & 0xff);
		for (int i = 1; i < 16; i++)
			guid[i] = bb.get();
		
		try {
		frameGUID.Parse(guid);
		} catch (Exceptions.EGUIDParseException e) {
			throw new Exceptions.EGUIDParseException();
		}
				
		frameType = bb.get();
		frameDirection = bb.get();
		partIndex = bb.get();

		// Rozmiar danych: najpierw młodszy, potem starszy bajt
		d1 = bb.get();
		// bb.get() is signed, hence the masks: bytes 0x34 then 0x12 give 0x1234 = 4660.
		dataSize = ((long) (bb.get() << 8) & 0xFF00) | (d1 & 0xff);

		headerCRC = bb.get();
		if (Crc.GetCRC(data, index, 22) != headerCRC)
			throw new Exceptions.EFrameAnalyseCRCHeaderException();
		
		dataCRC = bb.get();
		
		body = "";
	}


	public KronosFrame Clone() {
		
		KronosFrame buf = new KronosFrame();
		
		// Strings are immutable, so sharing body is enough; the GUID is reparsed from Id into the
		// clone's own object, so AsShort is not shared.
		buf.body = body;
		buf.dataCRC = dataCRC;
		buf.dataSize = dataSize;
		buf.frameDirection = frameDirection;
		buf.frameGUID.Parse(frameGUID.Id);
		buf.frameType = frameType;
		buf.headerCRC = headerCRC;
		buf.isCompressed = isCompressed;
		buf.isEncrypted = isEncrypted;
		buf.partIndex = partIndex;
		buf.protocolVersion = protocolVersion;
		
		return buf;
	}
	
	public void SaveLog(String text) {
		// Writes only when Settings.Logging is set.
		SDLogging.Save("MCC_LOG", text + ": FT: " + Integer.toString(frameType) + ", FD: " + Integer.toString(frameDirection) + ", DS: " + Long.toString(dataSize)+"\nBody: "+body);
	}
	
}
