/*
 * Guards a SQLite database by name with two layers: a ReentrantLock shared by every instance with
 * the same name in the process and, for exclusive locks, an OS file lock for other processes. lock
 * takes the thread lock and then the file lock; unlock closes the channel and then releases the
 * thread lock, so calls must be paired on one thread.
 */
package db.lock

import android.util.Log
import util.NameUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.HashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
SQLITE 동시성을 관리하기 위한 클래스
 */
class SqliteLock(name : String, mLockDir : File?, @JvmField val multiprocess : Boolean) {

    @JvmField
    var mLockChannel: FileChannel? = null

    @JvmField
    val mLockFile: File? = if (mLockDir != null) File(mLockDir, NameUtils.concat(name, "")) else null

    @JvmField
    val mThreadLock: Lock
    init {
        // 같은 이름끼리는 프로세스 안에서 하나의 락을 공유
        synchronized(sProcessLocks) {
            var lock: Lock? = sProcessLocks[name]
            if (lock == null) {
                lock = ReentrantLock()
                sProcessLocks[name] = lock
            }
            mThreadLock = lock
        }
    }



    /**
     * A missing directory or failed file lock is logged and swallowed, leaving the caller holding
     * only the thread lock.
     */
    fun lock(exclusive: Boolean) {
        mThreadLock.lock()
        if (exclusive) {
            try {
                if (mLockFile == null) {
                    throw IOException("No lock directory was provided.")
                } else {
                    mLockFile.parentFile?.mkdirs()
                    val channel: FileChannel = FileOutputStream(mLockFile).getChannel()

                    channel.lock()
                    mLockChannel = channel
                }
            }
            catch (e: IOException) {
                mLockChannel = null
                Log.w("SupportSQLiteLock", "Unable to grab file lock.", e)
            }
        }
    }

    fun unlock() {
        try {
            if (mLockChannel != null) {
                mLockChannel!!.close()
            }
        }
        catch (e: IOException) {
            // 채널 닫기 실패는 무시
        }
        mThreadLock.unlock()
    }

    companion object {
        @JvmField
        val sProcessLocks = HashMap<String,Lock>()
    }

}
