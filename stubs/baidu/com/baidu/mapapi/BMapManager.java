/*
 * STAND-IN for the Baidu map and location SDK, which no registry serves: only the members that
 * FollowMe calls, written from its callers.
 */
package com.baidu.mapapi;

import android.content.Context;

/** The SDK's manager: keeps the key it is given; the plain stand-in needs no engine to start. */
public class BMapManager {
	private String _key;

	public BMapManager(Context context) {
	}

	public void init(String key, Object listener) {
		_key = key;
	}

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}
}
