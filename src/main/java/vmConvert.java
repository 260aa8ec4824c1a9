/**
 * Converts between bytes and unsigned little-endian values: one byte to 0..255, eight bytes to a
 * long and back, and two bytes to an int.
 */
class vmConvert{


	// unsigned value of a byte
	static long byteToLong(byte b){
		// Example: the byte −1 gives 127+128=255.
		return (b&0x7f)+(b<0?0x80:0);
	}

	// little-endian
	static long byteToLong(byte[] b,int i){
		return byteToLong(b[i++])|(byteToLong(b[i++])<<8)|(byteToLong(b[i++])<<16)|(byteToLong(b[i++])<<24)
							|(byteToLong(b[i++])<<32)|(byteToLong(b[i++])<<40)|(byteToLong(b[i++])<<48)|(byteToLong(b[i])<<56);
	}

	static void longToByte(long t,byte[] b,int i){
		b[i++] = (byte)(t&0xff);
		b[i++] = (byte)((t>>8)&0xff);
		b[i++] = (byte)((t>>16)&0xff);
		b[i++] = (byte)((t>>24)&0xff);
		b[i++] = (byte)((t>>32)&0xff);
		b[i++] = (byte)((t>>40)&0xff);
		b[i++] = (byte)((t>>48)&0xff);
		b[i] = (byte)((t>>56)&0xff);
	}

  static int byteToInt16(byte[] b,int i){

		return (int)(byteToLong(b[i++])|(byteToLong(b[i++])<<8));

	}


}
