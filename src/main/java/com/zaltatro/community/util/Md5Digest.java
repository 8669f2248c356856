/*
 * Computes the MD5 hash of a string and returns it as 32 lowercase hex characters. hexDigest
 * resets the state and feeds the text bytes to update, which collects them into 64-byte blocks and
 * runs transform on each full one. finish then appends padding and the bit length and writes the
 * state words into digestBytes. These steps share the instance fields, so one call must finish
 * before another starts on the same instance.
 */
package com.zaltatro.community.util;

public class Md5Digest {
	private long[] state;
	/**
	 * Message length in bits, held as a low and a high word; buffer's fill is derived from the low
	 * word rather than stored.
	 */
	private long[] count;
	private byte[] buffer;
	private byte[] digestBytes;
	
	// 0x80 followed by zeros, used to pad the message to 56 bytes mod 64
	static final byte[] PADDING;

	static {
		byte[] padding = new byte[64];
		padding[0] = -128;
		PADDING = padding;
	}

	/**
	 * Holds the last result in uppercase hex; hexDigest returns a lowercased copy.
	 */
	public String digest;

	private static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6',
		'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public Md5Digest() {
		state = new long[4];
		count = new long[2];
		buffer = new byte[64];
		digestBytes = new byte[16];
		
		resetState();
	}

	public String hexDigest(String text) {
		// Resetting lets one instance hash many strings; buffer needs no clearing because its fill
		// is read back from count, which is now zero.
		resetState();
		update(text.getBytes(), text.getBytes().length);
		finish();
		this.digest = "";
		for (int i = 0;; i++) {
			if (i >= 16)
				return this.digest.toLowerCase();
			this.digest += byteToHex(this.digestBytes[i]);
		}
	}

	private void resetState() {
		this.count[0] = 0L;
		this.count[1] = 0L;

		this.state[0] = 1732584193L;
		this.state[1] = 4023233417L;
		this.state[2] = 2562383102L;
		this.state[3] = 271733878L;
	}

	/**
	 * 0xffffffff is the int -1, widened to a long of all ones, so XOR with it is a full NOT; the
	 * result takes y's bit where x is 1, else z's.
	 */
	private long funcF(long x, long y, long z) {
		return x & y | (0xffffffff ^ x) & z;
	}

	private long funcG(long x, long y, long z) {
		return x & z | (0xffffffff ^ z) & y;
	}

	private long funcH(long x, long y, long z) {
		return x ^ y ^ z;
	}

	private long funcI(long x, long y, long z) {
		return (0xffffffff ^ z | x) ^ y;
	}

	// Each step rotates the sum left by s bits within 32 bits and adds b.
	private long ffStep(long a, long b, long c,
			long d, long x, long s, long ac) {
		long sum = funcF(b, c, d) + x + ac + a;
		// Casting to int keeps the low 32 bits so the shifts act as a 32-bit rotation; adding b
		// may leave bits above 32, which the next cast and encodeLongs drop.
		return ((int) sum >>> (int) (32L - s) | (int) sum << (int) s) + b;
	}

	private long ggStep(long a, long b, long c,
			long d, long x, long s, long ac) {
		long sum = funcG(b, c, d) + x + ac + a;
		return ((int) sum >>> (int) (32L - s) | (int) sum << (int) s) + b;
	}

	private long hhStep(long a, long b, long c,
			long d, long x, long s, long ac) {
		long sum = funcH(b, c, d) + x + ac + a;
		return ((int) sum >>> (int) (32L - s) | (int) sum << (int) s) + b;
	}

	private long iiStep(long a, long b, long c,
			long d, long x, long s, long ac) {
		long sum = funcI(b, c, d) + x + ac + a;
		return ((int) sum >>> (int) (32L - s) | (int) sum << (int) s) + b;
	}

	private void update(byte[] input, int length) {
		int inputIndex = 0;
		byte[] block = new byte[64];
		// Bytes already waiting in buffer: the bit count divided by 8, modulo 64.
		int index = (int) (this.count[0] >>> 3) & 0x3F;
		this.count[0] += length << 3;
		if (this.count[0] < length << 3)
			this.count[1] += 1L;
		this.count[1] += (length >>> 29);
		int partLength = 64 - index;
		// Example: with 10 bytes buffered and 100 passed in, partLength is 54, so 54 bytes
		// complete the buffer and it is transformed; the loop is skipped because 117 is not below
		// 100; the last 46 bytes go into the emptied buffer from input offset 54.
		if (length >= partLength) {
			copyBytes(this.buffer, input, index, 0, partLength);
			transform(this.buffer);
			for (; partLength + 63 < length; partLength += 64) {
				copyBytes(block, input, 0, partLength, 64);
				transform(block);
			}
			index = 0;
			inputIndex = partLength;
		}
		copyBytes(this.buffer, input, index, inputIndex, length - inputIndex);
	}
	
	private void finish() {
		byte[] bits = new byte[8];
		// Encoded first because the padding update below also adds to count, which must reflect
		// only the message.
		encodeLongs(bits, this.count, 8);
		int index = (int) (this.count[0] >>> 3) & 0x3F;
		// Pads so the fill reaches 56 mod 64: with 3 bytes buffered the pad is 53, and with 60
		// buffered it is 60, ending at 120 bytes.
		int padLength = index < 56 ? 56 - index : 120 - index;
		update(PADDING, padLength);
		// These 8 bytes bring the fill to exactly 64, so transform runs on the final block.
		update(bits, 8);
		encodeLongs(this.digestBytes, this.state, 16);
	}

	private void copyBytes(byte[] dest, byte[] src,
			int destOffset, int srcOffset, int length) {
		for (int i = 0;; i++) {
			if (i >= length)
				return;
			dest[(destOffset + i)] = src[(srcOffset + i)];
		}
	}

	/**
	 * Decodes the block into sixteen words and runs four rounds of sixteen steps, each round using
	 * its own mixing function, word order and shift amounts; adding the results into state chains
	 * each block onto the ones before.
	 */
	private void transform(byte[] block) {
		long a = this.state[0];
		long b = this.state[1];
		long c = this.state[2];
		long d = this.state[3];
		long[] x = new long[16];
		decodeBytes(x, block, 64);
		a = ffStep(a, b, c, d, x[0], 7L, 3614090360L);
		d = ffStep(d, a, b, c, x[1], 12L, 3905402710L);
		c = ffStep(c, d, a, b, x[2], 17L, 606105819L);
		b = ffStep(b, c, d, a, x[3], 22L, 3250441966L);
		a = ffStep(a, b, c, d, x[4], 7L, 4118548399L);
		d = ffStep(d, a, b, c, x[5], 12L, 1200080426L);
		c = ffStep(c, d, a, b, x[6], 17L, 2821735955L);
		b = ffStep(b, c, d, a, x[7], 22L, 4249261313L);
		a = ffStep(a, b, c, d, x[8], 7L, 1770035416L);
		d = ffStep(d, a, b, c, x[9], 12L, 2336552879L);
		c = ffStep(c, d, a, b, x[10], 17L, 4294925233L);
		b = ffStep(b, c, d, a, x[11], 22L, 2304563134L);
		a = ffStep(a, b, c, d, x[12], 7L, 1804603682L);
		d = ffStep(d, a, b, c, x[13], 12L, 4254626195L);
		c = ffStep(c, d, a, b, x[14], 17L, 2792965006L);
		b = ffStep(b, c, d, a, x[15], 22L, 1236535329L);
		a = ggStep(a, b, c, d, x[1], 5L, 4129170786L);
		d = ggStep(d, a, b, c, x[6], 9L, 3225465664L);
		c = ggStep(c, d, a, b, x[11], 14L, 643717713L);
		b = ggStep(b, c, d, a, x[0], 20L, 3921069994L);
		a = ggStep(a, b, c, d, x[5], 5L, 3593408605L);
		d = ggStep(d, a, b, c, x[10], 9L, 38016083L);
		c = ggStep(c, d, a, b, x[15], 14L, 3634488961L);
		b = ggStep(b, c, d, a, x[4], 20L, 3889429448L);
		a = ggStep(a, b, c, d, x[9], 5L, 568446438L);
		d = ggStep(d, a, b, c, x[14], 9L, 3275163606L);
		c = ggStep(c, d, a, b, x[3], 14L, 4107603335L);
		b = ggStep(b, c, d, a, x[8], 20L, 1163531501L);
		a = ggStep(a, b, c, d, x[13], 5L, 2850285829L);
		d = ggStep(d, a, b, c, x[2], 9L, 4243563512L);
		c = ggStep(c, d, a, b, x[7], 14L, 1735328473L);
		b = ggStep(b, c, d, a, x[12], 20L, 2368359562L);
		a = hhStep(a, b, c, d, x[5], 4L, 4294588738L);
		d = hhStep(d, a, b, c, x[8], 11L, 2272392833L);
		c = hhStep(c, d, a, b, x[11], 16L, 1839030562L);
		b = hhStep(b, c, d, a, x[14], 23L, 4259657740L);
		a = hhStep(a, b, c, d, x[1], 4L, 2763975236L);
		d = hhStep(d, a, b, c, x[4], 11L, 1272893353L);
		c = hhStep(c, d, a, b, x[7], 16L, 4139469664L);
		b = hhStep(b, c, d, a, x[10], 23L, 3200236656L);
		a = hhStep(a, b, c, d, x[13], 4L, 681279174L);
		d = hhStep(d, a, b, c, x[0], 11L, 3936430074L);
		c = hhStep(c, d, a, b, x[3], 16L, 3572445317L);
		b = hhStep(b, c, d, a, x[6], 23L, 76029189L);
		a = hhStep(a, b, c, d, x[9], 4L, 3654602809L);
		d = hhStep(d, a, b, c, x[12], 11L, 3873151461L);
		c = hhStep(c, d, a, b, x[15], 16L, 530742520L);
		b = hhStep(b, c, d, a, x[2], 23L, 3299628645L);
		a = iiStep(a, b, c, d, x[0], 6L, 4096336452L);
		d = iiStep(d, a, b, c, x[7], 10L, 1126891415L);
		c = iiStep(c, d, a, b, x[14], 15L, 2878612391L);
		b = iiStep(b, c, d, a, x[5], 21L, 4237533241L);
		a = iiStep(a, b, c, d, x[12], 6L, 1700485571L);
		d = iiStep(d, a, b, c, x[3], 10L, 2399980690L);
		c = iiStep(c, d, a, b, x[10], 15L, 4293915773L);
		b = iiStep(b, c, d, a, x[1], 21L, 2240044497L);
		a = iiStep(a, b, c, d, x[8], 6L, 1873313359L);
		d = iiStep(d, a, b, c, x[15], 10L, 4264355552L);
		c = iiStep(c, d, a, b, x[6], 15L, 2734768916L);
		b = iiStep(b, c, d, a, x[13], 21L, 1309151649L);
		a = iiStep(a, b, c, d, x[4], 6L, 4149444226L);
		d = iiStep(d, a, b, c, x[11], 10L, 3174756917L);
		c = iiStep(c, d, a, b, x[2], 15L, 718787259L);
		b = iiStep(b, c, d, a, x[9], 21L, 3951481745L);
		this.state[0] += a;
		this.state[1] += b;
		this.state[2] += c;
		this.state[3] += d;
	}

	/**
	 * length counts output bytes; each long gives four bytes, least significant first, taken from
	 * its low 32 bits.
	 */
	private void encodeLongs(byte[] output, long[] input,
			int length) {
		int i = 0;
		for (int j = 0;; j += 4) {
			if (j >= length)
				return;
			output[j] = (byte) (int) (input[i] & 0xFF);
			output[(j + 1)] = (byte) (int) (0xFF & input[i] >>> 8);
			output[(j + 2)] = (byte) (int) (0xFF & input[i] >>> 16);
			output[(j + 3)] = (byte) (int) (0xFF & input[i] >>> 24);
			i++;
		}
	}

	/**
	 * Each four input bytes become one word, first byte lowest, so bytes 01 02 03 04 give
	 * 0x04030201; toUnsigned keeps negative bytes from setting high bits.
	 */
	private void decodeBytes(long[] output, byte[] input,
			int length) {
		int i = 0;
		for (int j = 0;; j += 4) {
			if (j >= length)
				return;
			output[i] = (toUnsigned(input[j])
					| (toUnsigned(input[(j + 1)]) << 8)
					| (toUnsigned(input[(j + 2)]) << 16) | (toUnsigned(input[(j + 3)]) << 24));
			i++;
		}
	}

	public static long toUnsigned(byte value) {
		if (value < 0)
			return value & 0xFF;
		return value;
	}

	public static String byteToHex(byte value) {
		char[] hexChars = new char[2];
		// A negative byte is sign-extended before the shift, but masking with 0xF keeps only bits
		// 4 to 7, so -1 yields FF.
		hexChars[0] = HEX_DIGITS[(0xF & value >>> 4)];
		hexChars[1] = HEX_DIGITS[(value & 0xF)];
		return new String(hexChars);
	}
}
