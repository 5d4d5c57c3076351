/*
 * Logs a logout callback's outcome under the MainActivity tag at error level; a non-null Throwable
 * means failure and is logged with its stack trace.
 */
package app.ui;

import android.util.Log;

import app.functions.Function1;

public final class LogoutResultLogger implements Function1 {

    @Override
    public final Object invoke(Object o) {
        // A non-Throwable argument throws ClassCastException here, while null passes the cast and
        // takes the success branch.
        Throwable throwable = (Throwable) o;
        if (throwable != null) {
            Log.e("MainActivity", "로그아웃 실패, SDK에서 토큰 삭제됨", throwable);
        } else {
            Log.e("MainActivity", "로그아웃 성공, SDK에서 토큰 삭제됨");
        }
        return null;
    }
}
