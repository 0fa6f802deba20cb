package tv.buka.sdk.entity.secret;

import java.nio.charset.StandardCharsets;

/**
 * 信令包 TAG - LENGTH - VALUE：1字节类型，4字节小端长度，UTF-8内容。类型1、内容"{}"为
 * 01 02 00 00 00 7B 7D。
 */
public class PackageBean {

	private byte type;
	private int length;
	private String content;

	/**
	 * Reads one package. A length beyond the bytes after the header is cut to those bytes, and a
	 * tlv shorter than the header gives type 0 and empty content.
	 */
	public PackageBean(byte[] tlv) {
		if (tlv == null || tlv.length < 5) {
			content = "";
			return;
		}
		type = tlv[0];
		length = (tlv[1] & 0xff) | (tlv[2] & 0xff) << 8 | (tlv[3] & 0xff) << 16 | (tlv[4] & 0xff) << 24;
		if (length < 0 || length > tlv.length - 5) {
			length = tlv.length - 5;
		}
		content = new String(tlv, 5, length, StandardCharsets.UTF_8);
	}

	/**
	 * 组包：类型只保留低8位，长度按字节计
	 */
	public static byte[] writeTlv(char type, String content) {
		byte[] value = content.getBytes(StandardCharsets.UTF_8);
		byte[] tlv = new byte[5 + value.length];
		tlv[0] = (byte) (0xff & type);
		for (int i = 0; i < 4; i++) {
			tlv[i + 1] = (byte) (value.length >> (8 * i));
		}
		System.arraycopy(value, 0, tlv, 5, value.length);
		return tlv;
	}

	public byte getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public String getContent() {
		return content;
	}
}
