package tv.buka.sdk.config;

/**
 * code 为引擎的编码ID，flag 为写进流状态里的类型标识
 */
public enum AudioCodecType {
	AudioCodecTypeOPUS(120, 1);

	private int code;
	private int flag;

	AudioCodecType(int code, int flag) {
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
	public static AudioCodecType getTypeByFlag(int flag) {
		for (AudioCodecType type : values()) {
			if (type.flag == flag) {
				return type;
			}
		}
		return null;
	}
}
