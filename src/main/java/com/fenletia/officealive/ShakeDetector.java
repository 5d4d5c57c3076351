/*
 * Counts strong accelerometer jolts and acts on a second jolt that comes between 250 ms and 1 s
 * after the first counted one. It vibrates and posts IssuedCardLoader for the MainActivity behind
 * the listener. The listener must be a MainActivity.ShakeHandler, because it is cast to one when
 * the shake fires.
 */
package com.fenletia.officealive;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import logging.AppLogger;
import app.ui.IssuedCardLoader;

public final class ShakeDetector implements SensorEventListener {

	private static final float GRAVITY = 9.80665F;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	@Override
	public void onSensorChanged(SensorEvent event) {

		if (this.listener == null) {
			return;
		}

		// 각 축의 중력가속도 계산
		final float gx = event.values[0] / GRAVITY;
		final float gy = event.values[1] / GRAVITY;
		final float gz = event.values[2] / GRAVITY;

		// xyz축의 중력가속도 vector 합 계산
		final float gX = (gx * gx);
		final float gY = (gy * gy);
		final float gZ = (gz * gz);

		final float g = (float) Math.sqrt(gX + gY + gZ);

		// 흔들림 감지 값 설정
		if (g > 2.7F) {

			// 현재 흔들림 감지 시간
			final long currentTime = System.currentTimeMillis();

			// 특정 시간 이내의 흔들림은 같은 흔들림
			if ((lastShakeTime + 250) > currentTime) {
				return;
			}

			AppLogger.log("shake", "reset  : " + ( (int) (currentTime-(lastShakeTime + 1000))) );

			// 일정 시간이 지난 흔들림이면 카운트 초기화
			if ((lastShakeTime + 1000) < currentTime) {
				shakeCount = 0;
				AppLogger.log("shake", "count1 : " + shakeCount);
			}

			AppLogger.log("shake", "count : " + shakeCount);
			
			if (shakeCount == 1) {
				AppLogger.log("shake", "==============================================> SUCCESS");
				MainActivity.ShakeHandler handler = (MainActivity.ShakeHandler) listener;
				AppLogger.log("MainActivity", "onShake : " + shakeCount);
				MainActivity activity = handler.activity;
				// Fires only when the page is not already a mobileCard.do URL and a user id other
				// than "NULL" is signed in.
				if (!activity.webView.getUrl().contains("mobileCard.do") && !activity.app.getSignedInUserId().equals("NULL")) {
					((Vibrator) activity.getSystemService("vibrator")).vibrate(1000L);
					AppLogger.log("MainActivity", "reloadWebView2 : https://portal.example/mbl/issuedHisCard.do");
					new Handler(Looper.getMainLooper()).postDelayed(new IssuedCardLoader(activity), 10L);
				}
				shakeCount = 0;
				return;
			}

			// 흔들림 감지 시간 업데이트
			lastShakeTime = currentTime;
			shakeCount = shakeCount + 1;
		}
	}
	
	public interface ShakeCallback {
	}
	
	public int shakeCount = 0;
	// 흔들림이 감지된 마지막시간(ms)
	public long lastShakeTime;
	
	public ShakeCallback listener; 
}
