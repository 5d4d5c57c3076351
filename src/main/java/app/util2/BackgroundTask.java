/*
 * Runs doInBackground on a new thread and hands its result to onPostExecute on the main thread.
 * execute stores the input and calls onPreExecute on the caller's thread first. run then stores
 * the result and sends an empty message to mainHandler, which triggers onPostExecute.
 */
package app.util2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class BackgroundTask<T1, T2> implements Runnable {
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onPostExecute(result);
        }
    };

    public T1 input;
    public T2 result;

    public abstract void onPreExecute();

    public abstract Integer doInBackground(Object value);

    public abstract void onPostExecute(T2 result);

    public final void execute(Integer value) {
        input = (T1) value;
        onPreExecute();
        new Thread(this).start();
    }

    @Override
    public final void run() {
        result = (T2) doInBackground(input);
        mainHandler.sendEmptyMessage(0);
    }
}
