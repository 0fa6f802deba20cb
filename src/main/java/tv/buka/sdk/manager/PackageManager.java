package tv.buka.sdk.manager;

import android.util.Log;

import tv.buka.sdk.entity.block.Package;
import tv.buka.sdk.jni.signal.SignalJNI;

/**
 * message package management
 * 
 * 
 */
public class PackageManager {

	/**
	 * log tag
	 */
	private static final String TAG = "PackageManager";

	/**
	 * Static inner hiding PackageManager single instance
	 * 
	 * 
	 */
	private static class LazyHolder {
		/**
		 * PackageManager single instance
		 */
		private static final PackageManager INSTANCE = new PackageManager();
	}

	/**
	 * Container of PackageManager single instance
	 * 
	 * @return PackageManager single instance
	 */
	public static final PackageManager getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * send a package to a TCP service
	 * 
	 * @param serverType server type
	 * @param pkg package bytes
	 */
	public void sendPackage(final int serverType, final byte[] pkg) {
		Log.d(TAG, "sendPackage:" + serverType);
		SignalJNI.getInstance().SendMsg(pkg, pkg.length, serverType);
	}

	/**
	 * create byte[] @ TAG - LENGTH - VALUE
	 * 
	 * @param type package type
	 * @param json json data
	 */
	public byte[] writeTlv(final char type, final String json) {
		// Layout: 1-byte type, 4-byte little-endian length, then the bytes. Type 1 with "{}" gives
		// 01 02 00 00 00 7B 7D.
		byte[] w_buffer = new byte[5];

		// Length counts bytes, not chars. The type keeps only its low 8 bits.
		int length = json.getBytes().length;
		w_buffer[0] = (byte) (0xff & type);
		byte[] b = intToByte(length);

		for (int i = 0; i < b.length; i++) {
			w_buffer[i + 1] = b[i];
		}
		w_buffer = appendBytes(w_buffer, json.getBytes());
		return w_buffer;
	}

	/**
	 * create byte[] @ TAG - LENGTH - VALUE
	 * 
	 * @param type package type
	 * @param json json data
	 */
	public byte[] writeTCPTlv(final char type, final String json) {
		// Adds a 2-byte little-endian string length after the header, and the header length covers
		// both. "abc" gives 10 bytes with header length 5.
		byte[] w_buffer = new byte[5];
		// The cast to short wraps for strings over 32767 bytes.
		short strLength = (short) json.getBytes().length;
		byte[] b = shortToByte(strLength);
		w_buffer = appendBytes(w_buffer, b);
		w_buffer = appendBytes(w_buffer, json.getBytes());
		w_buffer[0] = (byte) (0xff & type);
		int length = w_buffer.length - 5;
		b = intToByte(length);
		for (int i = 0; i < b.length; i++) {
			w_buffer[i + 1] = b[i];
		}
		return w_buffer;

	}

	/**
	 * read package
	 * 
	 * @param tlv
	 * @return
	 */
	public Package readTlv(final byte[] tlv) {
		byte[] r_tag = subBytes(tlv, 0, 1);
		char type = byteToChar(r_tag);
		// tlv must hold at least 5 bytes, or these header reads throw.
		byte[] r_length = subBytes(tlv, 1, 4);
		int length = byteToInt(r_length);
		int available = Math.max(tlv.length - 5, 0);
		// A negative or oversized length is clamped to the bytes after the header, so subBytes
		// stays in range.
		if (length < 0 || length > available) {
			length = available;
		}
		byte[] r_value = subBytes(tlv, 5, length);
		Package pkg = new Package();
		pkg.setLength(length);
		pkg.setJson(new String(r_value));
		pkg.setType(type);
		return pkg;
	}

	/**
	 * byte to char
	 * 
	 * @param bytes
	 * @return
	 */
	public char byteToChar(final byte[] bytes) {
		return (char) (bytes[0] & 0xff);
	}

	/**
	 * byte to short
	 * 
	 * @param bytes
	 * @return
	 */
	public short byteToShort(final byte[] bytes) {
		// Little-endian: bytes[0] is low and bytes[1] high. Needs at least 2 bytes.
		return (short) (bytes[1] << 8 | bytes[0] & 0xff);
	}

	/**
	 * byte to int
	 * 
	 * @param bytes
	 * @return int
	 */
	public int byteToInt(final byte[] bytes) {
		int r = 0;
		for (int i = 0; i < bytes.length; i++) {
			byte t = bytes[i];
			// Little-endian: {0x10,0,0,0} gives 16. A top byte of 0x80 or more yields a negative
			// int.
			r += (t & 0xff) << (8 * i);
		}
		return r;
	}

	/**
	 * byte to string
	 * 
	 * @param bytes
	 * @return
	 */
	public String byteToString(final byte[] bytes) {
		return new String(bytes);
	}

	/**
	 * short to byte
	 * 
	 * @param value
	 * @return
	 */
	public byte[] shortToByte(final short value) {
		byte[] b = new byte[2];
		b[0] = (byte) (value & 0xff);
		b[1] = (byte) ((value & 0xff00) >> 8);
		return b;
	}

	/**
	 * int to byte
	 * 
	 * @param num
	 * @return
	 */
	private byte[] intToByte(final int num) {
		byte[] b = new byte[4];
		b[0] = (byte) (num & 0xff);
		b[1] = (byte) ((num & 0xff00) >> 8);
		b[2] = (byte) ((num & 0xff0000) >> 16);
		b[3] = (byte) ((num & 0xff000000) >> 24);
		return b;
	}

	/**
	 * append two bytes[] in one byte[]
	 * 
	 * @param first
	 * @param second
	 * @return byte[]
	 */
	private byte[] appendBytes(final byte[] first,
			final byte[] second) {
		byte[] r = new byte[first.length + second.length];
		int i = 0;
		for (; i < first.length; i++) {
			r[i] = first[i];
		}
		for (int j = 0; i < r.length; i++, j++) {
			r[i] = second[j];
		}
		return r;

	}

	/**
	 * cut a part of a byte[]
	 * 
	 * @param source
	 *            source bytes
	 * @param start
	 *            start subscript
	 * @param length
	 *            length
	 */
	public byte[] subBytes(final byte[] source, final int start, final int length) {
		// No bounds check. The caller must keep start + length within source.
		byte[] r = new byte[length];
		for (int i = 0; i < length; i++) {
			r[i] = source[start + i];
		}
		return r;
	}

}
