/*
 * After a two-minute sleep, unless LogController.stopped is set, joins the app's files directory
 * with a string produced by LogController.decode and passes the result to LogFileManager.cleanup.
 * It reads and rewrites LogController.opaqueCounter and opaqueState, and their parity decides
 * whether run returns normally. Any throwable, including an InterruptedException from the sleep,
 * is rethrown unchecked.
 */
package app.log;

import android.content.Context;
import android.view.ViewConfiguration;

import text.MessageBuilder;

import java.io.File;

import org.slf4j.Logger;

public final class FileCleanupRunnable implements Runnable {
    public static final FileCleanupRunnable INSTANCE = new FileCleanupRunnable();

    @Override
    public final void run() {
        try {
            int i = LogController.opaqueCounter + 123;
            LogController.opaqueState = i % 128;
            // The parity of opaqueCounter+123 sets i1 to 56 or 93, which picks the exit path at
            // the end.
            int i1 = i % 2 == 0 ? 56 : 93;
            // Waits two minutes, then hands a path below the app's files directory to the cleanup.
            Thread.sleep(120000L);
            // stopped is read only after the sleep, so setting it during the wait still prevents
            // the cleanup.
            boolean stopped = LogController.stopped;
            int i2 = 0;
            if (!stopped) {
                Logger logger = LogFileManager.logger;
                LogConfig config = LogController.config;
                LogConfig.ContextHolder holder;
                Context context;
                File filesDir;
                String absolutePath;
                // Any missing link in this chain yields null, and then no cleanup runs.
                if (config != null && (holder = config.getContextHolder()) != null && (context = holder.getContext()) != null
                        && (filesDir = context.getFilesDir()) != null) {
                    absolutePath = filesDir.getAbsolutePath();
                } else {
                    absolutePath = null;
                }
                // A null path is appended as the text "null" and decode still runs, but the check
                // below skips the cleanup.
                StringBuilder builder = new StringBuilder(36).append(absolutePath);
                int[] encoded = {1273666634, -196697314, 43263793, -512703500, 1072751945, -1943326799, 1108319752,
                        1518746988, -803823874, 82462759};
                int i3 = (ViewConfiguration.getJumpTapTimeout() >> 16) + 20;
                Object[] os = new Object[1];
                LogController.decode(encoded, i3, os);
                String path = MessageBuilder.build((String) os[0], builder);
                if (absolutePath != null) {
                    LogFileManager.cleanup(new File(path));
                }
            }
            // Returns normally only when i1 is 93 and opaqueState+105 is even; otherwise a
            // NullPointerException is thrown. For example, opaqueCounter 0 gives i 123, so i1 is
            // 93 and opaqueState is 123; then 123+105 is 228, which is even, so run returns.
            if (i1 == 93) {
                int i3 = LogController.opaqueState + 105;
                LogController.opaqueCounter = i3 % 128;
                if ((i3 % 2 == 0 ? 1 : i2) != 0) {
                    return;
                }
                throw null;
            }
            throw null;
        } catch (Throwable undeclared) {
            // Rethrows the throwable unchanged without wrapping it, so the thread that runs this
            // task sees the original exception.
            throw sneakyThrow(undeclared);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
