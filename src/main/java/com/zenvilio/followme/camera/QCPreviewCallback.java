/*
 * Camera preview callback that ignores every frame it receives.
 */
package com.zenvilio.followme.camera;

import android.hardware.Camera;

public class QCPreviewCallback implements Camera.PreviewCallback {

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
	}
}
