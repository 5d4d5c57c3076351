package analytics.sds;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

@SuppressWarnings("unchecked")
public final class MelSdsInsertTask implements Callable {
    public static int callState;
    public static int callDepth = 1;
    public MelSdsDaoImpl2 host;
    public String query;
    public MelSdsInsertTask(MelSdsDaoImpl2 that, String s) {
        this.host = that;
        this.query = s;
    }

    @Override
    public Object call() throws Exception {
        int state = callState;
        int shared = state & 0x55;
        int sum = ((state | 0x55) & ~shared) - ~(shared << 1) - 1;
        int depth = sum % 128;
        callDepth = depth;
        int sumParity = sum % 2;
        int depthShared = depth & 0x55;
        int depthEither = depth ^ 0x55 | depthShared;
        int depthSum = (depthShared & depthEither) + (depthShared | depthEither);
        callState = depthSum % 128;
        int depthParity = depthSum % 2;
            SupportSQLiteStatement _xsq = host.updateAdapter.acquire();
            String query = this.query;
            int next;
            if ((query == null ? 52 : 36) != 36) {
                int step = callDepth + 111;
                callState = step % 128;
                int stepParity = step % 2;
                _xsq.bindNull(1);
                int current = callDepth;
                next = ((current ^ 0x15 | current & 0x15) << 1) - ~-(~current & 0x15 | current & ~0x15) - 1;
            } else {
                _xsq.bindString(1,query);
                int current = callDepth;
                int doubled = (current ^ 0x59 | current & 0x59) << 1;
                int negated = -(~current & 0x59 | current & ~0x59);
                next = (doubled & negated) + (negated | doubled);
            }
            callState = next % 128;
            int nextParity = next % 2;
            host.database.beginTransaction();
            Unit unit;
            try {
                _xsq.executeUpdateDelete();
                host.database.setTransactionSuccessful();
                unit = Unit.INSTANCE;
            } finally {
                host.database.endTransaction();
                host.updateAdapter.release(_xsq);
            }
            int endState = callState;
            int endShared = endState & 0x7b;
            int endSum = ((endState | 0x7b) & ~endShared) + (endShared << 1);
            int endDepth = endSum % 128;
            callDepth = endDepth;
            int endParity = endSum % 2;
            int finalShared = endDepth & 0x37;
            int finalSum = finalShared + (endDepth ^ 0x37 | finalShared);
            callState = finalSum % 128;
            if ((finalSum % 2 != 0 ? 0 : 26) != 0) {
                return unit;
            }
            throw null;

    }
}
