/*
 * Implements RpcLevel with a single constant whose getLevel returns 100.
 */
package tv.buka.sdk.config;

import tv.buka.sdk.listener.RpcLevel;

/**
 * SDK自己发出的Rpc所用的级别
 */
public enum RpcLevelPrivate implements RpcLevel {
	RpcLevelSDK(100);

	private int level;

	RpcLevelPrivate(int level) {
		this.level = level;
	}

	@Override
	public int getLevel() {
		return level;
	}
}
