/*
 * Keeps a UUID together with its 16 bytes, stored as a short array in the order they appear in the
 * UUID text. Parse(byte[]) reads a 16-byte array whose first three groups are byte-reversed by
 * building the UUID text from it, then calls Parse(UUID), which refills AsShort. AsByteArray
 * writes that same reversed layout back, so the two round-trip, and KronosFrame writes and reads
 * the frame GUID in this layout.
 */
package pl.norvevia.next.mLink.Common;

import java.util.UUID;

/** -----------------------------------------------------------   
 *	Klasa obsługująca GUID-y
 *  
 * -----------------------------------------------------------   
 * */
public class GUID  {

	/**
	 * Kept in step with AsShort only by the Parse methods; assigning it directly leaves AsShort
	 * stale.
	 */
	public UUID Id;
	/**
	 * One byte value 0..255 per entry, in UUID text order, so entry 0 is the first hex pair.
	 */
	public short[] AsShort;

	// ---------------------------------------------------------------------------
  // Tworzy nowe GUID
	// ---------------------------------------------------------------------------
	public GUID(UUID value) {
		
		AsShort = new short[16];

	    Parse(value);
	}

	// ---------------------------------------------------------------------------
  // Tworzy nowe GUID
	// ---------------------------------------------------------------------------
	public GUID() {
		
	    // AsShort is zero-filled here rather than taken from this random Id, so it matches Id only
	    // after a Parse call.
	    Id = UUID.randomUUID();
		
		AsShort = new short[16];
		for (int i = 0; i < AsShort.length; i++) {
			AsShort[i] = (short) 0;
		}
	}
	
	// ---------------------------------------------------------------------------
  // Zwraca GUID jako tablice bytów
	// ---------------------------------------------------------------------------	
	public byte[] AsByteArray() {

		byte[] result = new byte[16];

		// The last eight bytes keep UUID order, because Parse(byte[]) reads bytes 8..15 forward.
		for (int i = 8; i < 16; i++) {
			result[i] = (byte) AsShort[i];
		}
		// The first eight bytes go in the order that Parse(byte[]) reads them.
		for (int i = 0; i < 8; i++) {
			// For i below 4 this takes entries 3,2,1,0; for 4..7 the XOR swaps each pair, giving
			// 5,4,7,6.
			result[i] = (byte) AsShort[i < 4 ? 3 - i : i ^ 1];
		}
		return result;
	}

  // ---------------------------------------------------------------------------
  // Parsuje dane z UUID
  // ---------------------------------------------------------------------------
	public void Parse(UUID value) {

		Id =  value;

	    // The shifts take bytes of the high long most significant first: for a UUID whose text
	    // begins 04030201, shift 56 gives AsShort[0] = 0x04 and shift 32 gives AsShort[3] = 0x01.
	    AsShort[3] = (short) ((Id.getMostSignificantBits() >> 32) & 0xFF) ;
	    AsShort[2] = (short) ((Id.getMostSignificantBits() >> 40) & 0xFF) ;
	    AsShort[1] = (short) ((Id.getMostSignificantBits() >> 48) & 0xFF) ;
	    AsShort[0] = (short) ((Id.getMostSignificantBits() >> 56) & 0xFF) ;

		AsShort[5] = (short) ((Id.getMostSignificantBits() >> 16) & 0xFF) ;
		AsShort[4] = (short) ((Id.getMostSignificantBits() >> 24) & 0xFF) ;
		
		AsShort[7] = (short) ((Id.getMostSignificantBits() >> 0) & 0xFF) ;
		AsShort[6] = (short) ((Id.getMostSignificantBits() >> 8) & 0xFF) ;	

		// The low long fills entries 8 to 15 in the same order; the 0xFF mask makes signed and
		// unsigned shifts give the same byte.
		AsShort[8] = (short) ((Id.getLeastSignificantBits() >> 56) & 0xFF) ;
		AsShort[9] = (short) ((Id.getLeastSignificantBits() >> 48) & 0xFF) ;	
		AsShort[10] = (short) ((Id.getLeastSignificantBits() >> 40) & 0xFF) ;
		AsShort[11] = (short) ((Id.getLeastSignificantBits() >> 32) & 0xFF) ;

		AsShort[12] = (short) ((Id.getLeastSignificantBits() >> 24) & 0xFF) ;
		AsShort[13] = (short) ((Id.getLeastSignificantBits() >> 16) & 0xFF) ;

		AsShort[14] = (short) ((Id.getLeastSignificantBits() >> 8) & 0xFF) ;
		AsShort[15] = (short) ((Id.getLeastSignificantBits() >>> 0) & 0xFF) ;				
}
	
   // ---------------------------------------------------------------------------
  // Parsuje dane z bytów (16)
  // ---------------------------------------------------------------------------
	public void Parse(byte[] value) throws Exceptions.EGUIDParseException {

		// Lengths other than 16 are rejected before any indexing; a malformed result makes
		// UUID.fromString throw IllegalArgumentException, which is not caught here.
		if (value.length != 16)
			throw new Exceptions.EGUIDParseException();

		int tempos = 0;
		String dat;
		
        // Bytes 3 down to 0 form the first group, then 5,4 and 7,6, then 8,9 and 10..15 forward,
        // the inverse of AsByteArray.
        tempos = 3;	           		
        dat = CommonFunctions.ByteToHex((short) value[tempos]);
        tempos--;
        dat += CommonFunctions.ByteToHex((short) value[tempos]);
        tempos--;
        dat += CommonFunctions.ByteToHex((short) value[tempos]);
        tempos--;
        dat += CommonFunctions.ByteToHex((short) value[tempos]);
        dat += "-";	  
        
        tempos = 5;
        dat += CommonFunctions.ByteToHex((short) value[tempos]);
        tempos--;	
        dat += CommonFunctions.ByteToHex((short) value[tempos]);
        dat += "-";
        
        tempos = 7;
        dat += CommonFunctions.ByteToHex((short) value[tempos]);
        tempos--;	
        dat += CommonFunctions.ByteToHex((short) value[tempos]);
        dat += "-";
        
        tempos = 8;
        dat += CommonFunctions.ByteToHex((short) value[tempos]);
        tempos++;
        dat += CommonFunctions.ByteToHex((short) value[tempos]);
        tempos++;
        dat += "-";
        
        dat += CommonFunctions.ByteToHex((short)value[tempos]);
        tempos++;
        dat += CommonFunctions.ByteToHex((short)value[tempos]);
        tempos++;
        dat += CommonFunctions.ByteToHex((short)value[tempos]);
        tempos++;
        dat += CommonFunctions.ByteToHex((short)value[tempos]);
        tempos++;
        dat += CommonFunctions.ByteToHex((short)value[tempos]);
        tempos++;
        dat += CommonFunctions.ByteToHex((short)value[tempos]);
        
        Id = UUID.fromString(dat);
       
		Parse(Id);
	}	
	
}
