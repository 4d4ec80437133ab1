/*
 * Provides a symmetric stream cipher. CodeDecode mixes a 256-entry permutation first with a key
 * and then with a 16-byte vector from GenerateVectorB, and XORs the resulting keystream into the
 * data, so the same call both encrypts and decrypts. The static phase and step fields record
 * progress and are shared by all callers.
 */
package pl.norvevia.next.mLink.Common;

/** -----------------------------------------------------------   
 *	VMPC
 *  
 * -----------------------------------------------------------   
 * */
public class VMPC {

	static int phase;
	static int step;
	
	// Inicjacja vectora B
	public static byte[] GenerateVectorB(short value, short value2) {
		int A = 0;
		int B = 0;	
		
		A = value;
		B = value2 & 0xffff;
		
		byte[] res = new byte[16];
		
		for (int i = 0; i < 16; i++)
		{
			// Each round rotates A left and B right within 16 bits and keeps the low byte of their
			// XOR; with value 1 and value2 0x16BF, the first round gives A = 2, B = 0x8B5F and
			// byte 0x5D.
			A = ((A << 1 | (A & 0x8000)>>15 ) & 0xffff); // ROL
			B = ((B >> 1 | (B & 1)<<15) & 0xffff); // ROR
			res[i] = (byte)(A ^ B);
		} 
		
		return res;
	}
	
	public static Boolean CodeDecode(byte[] key, byte[] B, byte[] plain, byte[] output) {

		Boolean res = true;
		
		try {
		
		short[] T = new short[256];
		
		short n = 0; 
		short m = 0;
		short a = 0;
		short b = 0;
		
		int keyLen =  key.length;
		int BLen =  B.length;
		int plainLen =  plain.length;
		
		// An empty input returns true without touching output; an output shorter than plain makes
		// the index failure turn the result false.
		if (plainLen > 0) {		
	 
		do 
		{
			T[n] = n;
			n++;
		} 
		while (n != 256);
	 
		n = 0;
		
		for (m = 0; m <= 767; m++) {
			phase = 1;
			step = m;
			
			a = (short) ((((m) % 256)) & 0xFF);
			n = (short) (T[(n + T[a] + (key[(m) % keyLen] & 0xFF)) % 256] & 0xFF);
			b = (short) ((T[a]) & 0xFF);		
			T[a] = T[n];
			T[n] = b;
		}
		
	 
		for (m = 0; m <= 767; m++) {
			phase = 2;
			step = m;
			
			a = (short) ((((m) % 256)) & 0xFF);
			n = (short) (T[(n + T[a] + (B[(m) % BLen] & 0xFF)) % 256] & 0xFF);
			b = (short) (((T[a]) & 0xFF));		
			T[a] = (short) ((T[n]) & 0xFF);
			T[n] = (short) ((b) & 0xFF);			
		}
		
		
		m = 0;
		
		for (int i = 0; i < plainLen; i++) {
			phase = 3;
			step = i;
			
			n = (short) (T[(n + T[m]) % 256] & 0xFF);
			output[i] = (byte) ((plain[i] ^ T[(T[T[n]] + 1) % 256]) & 0xFF);
			
			b = (short) ((T[m]) & 0xFF);		
			T[m] = (short) ((T[n]) & 0xFF);
			T[n] = (short) ((b) & 0xFF);					
			
			m++;
			m = (short) ((m > 255) ? 0 : m);
		}
		
		} // IF
		
		} catch(Exception e) {
			res = false;
		}
		
		return res;
	}

	
}
