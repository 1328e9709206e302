package unnamed;

/**
 * Takes in a BCD array of 4 bytes and returns a formatted date string.
 *  The date format that it is returned in is DD/MM/YYYY.
 * 
 */
public class BcdDateFormatter {

	/**
	 * Each nibble prints as one digit, so leading zeros in day and month are kept.
	 */
	public static String decodeDate(byte[] bcd){
		
		if (bcd.length <  4){ // four BCD bytes are needed
			return "";
		}
		
		// A zero first byte is treated as no date and gives an empty string.
		if (bcd[0] == 0x00){
			return "";
		}
		
		 // BCD format
        // 00000000 00000000 00000000 00000000
        // *y1* *y2* *y3* *y4* *m1* *m2* *d1* *d2*
		
		// extract the 8 digits from the four bytes
		int y1 = (bcd[0] >> 4) & 0x0F;
		int y2 = bcd[0] & 0x0F;
		int y3 = (bcd[1] >> 4) & 0x0F;
		int y4 = bcd[1] & 0x0F;
		int m1 = (bcd[2] >> 4) & 0x0F;
		int m2 = bcd[2] & 0x0F;
		int d1 = (bcd[3] >> 4) & 0x0F;
		int d2 = bcd[3] & 0x0F;

	    return String.format("%d%d/%d%d/%d%d%d%d", d1, d2, m1, m2, y1, y2, y3, y4); // dd/mm/yyyy	   

	}	
}
