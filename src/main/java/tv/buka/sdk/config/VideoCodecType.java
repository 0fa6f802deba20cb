package tv.buka.sdk.config;

/**
 * code 为引擎的编码ID，flag 为写进流状态里的类型标识
 */
public enum VideoCodecType {
	VideoCodecTypeH264(100, 1),
	VideoCodecTypeMC264(101, 2);

	private int code;
	private int flag;

	VideoCodecType(int code, int flag) {
		this.code = code;
		this.flag = flag;
	}

	public int getCode() {
		return code;
	}

	public int getFlag() {
		return flag;
	}

	/**
	 * Null for a flag that no type has.
	 */
	public static VideoCodecType getTypeByFlag(int flag) {
		for (VideoCodecType type : values()) {
			if (type.flag == flag) {
				return type;
			}
		}
		return null;
	}
}
