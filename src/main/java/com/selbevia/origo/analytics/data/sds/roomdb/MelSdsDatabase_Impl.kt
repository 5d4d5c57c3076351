/*
 * Provides the Room database behind MelSdsDatabase: createOpenHelper chains an OpenHelperDelegate
 * into a RoomOpenHelper and the configured SQLite helper factory, the delegate runs the create,
 * drop, open and validation steps for a four-column table, and getDao lazily builds one
 * MelSdsDaoImpl2. SQL statements, schema hashes and table and column names are not literals;
 * decoder functions in the two companion objects produce them, each writing its String into slot 0
 * of a one-element array that the caller casts and interns. The decoders reach helper methods by
 * reflection and keep each Method in ResourceLoader.methodCache under a fixed integer key, so each
 * lookup happens once per key. Static counter pairs are advanced modulo 128 on most calls, and
 * their parity picks the branch taken, so results depend on the order in which these methods run.
 */
package com.selbevia.origo.analytics.data.sds.roomdb

import app.reflect.ResourceLoader

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.d.cipher.Bounds
import com.d.cipher.Frame
import com.d.cipher.Header
import java.lang.reflect.Method
import java.util.Arrays
import java.util.Collections
import analytics.sds.MelSdsDao
import analytics.sds.MelSdsDaoImpl2

/**
 * Companion fields such as the counters, key chars and keyBytes are shared by all instances, and
 * the delegate writes the outer counters too; only dao belongs to one instance.
 */
class MelSdsDatabase_Impl : MelSdsDatabase() {
    @JvmField
    @Volatile
    var dao: MelSdsDaoImpl2? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The delegate keeps a reference to this instance so its callbacks can reach mCallbacks
        // and mDatabase.
        val delegate: RoomOpenHelper.Delegate = OpenHelperDelegate(this)
        // When decodeString decodes text, it keeps this many decoded chars (String(decoded, 0,
        // count)); the legacy hash below follows the same pattern with a different
        // platform-derived term.
        val identityLength = TextUtils.lastIndexOf("", '0', 0, 0) + 33
        val identityOut = arrayOfNulls<Any>(1)
        decodeString("", identityLength, identityOut)
        // intern() returns the pooled canonical String, so equal decoded values share one
        // instance; decoded SQL and schema names are interned the same way throughout.
        val identityHash = (identityOut[0] as String).intern()
        val legacyLength = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 32
        val legacyOut = arrayOfNulls<Any>(1)
        decodeString("", legacyLength, legacyOut)
        val legacyHash = (legacyOut[0] as String).intern()
        // Room compares the hash stored in the opened database with these two values, and treats a
        // match with neither as a schema mismatch.
        val roomOpenHelper = RoomOpenHelper(config, delegate, identityHash, legacyHash)
        val context: Context = config.context
        // A null name is passed through unchanged; SupportSQLiteOpenHelper treats it as an
        // in-memory database.
        val name: String? = config.name
        val configuration = SupportSQLiteOpenHelper.Configuration(context, name, roomOpenHelper)
        // The factory from the builder configuration picks the concrete SQLite helper;
        // RoomOpenHelper receives its lifecycle callbacks and forwards them to the delegate.
        val openHelper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(configuration)
        // The helper is returned only when openIndex + 81 is even; an odd sum throws
        // NullPointerException. With openIndex at its initial 1, the sum is 82, so openCounter
        // becomes 82 and the helper is returned.
        val branch = openIndex + 81
        openCounter = branch % 128
        if (branch % 2 == 0) {
            return openHelper
        }
        throw NullPointerException()
    }

    /**
     * Room reads this map to learn which type converters each DAO requires.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        // These counters live on MelSdsDaoImpl2, so this method and the DAO change the same static
        // state.
        val branch = MelSdsDaoImpl2.branchSeed + 89
        MelSdsDaoImpl2.branchStep = branch % 128
        val converters = Collections.emptyList<Class<*>>()
        val next = MelSdsDaoImpl2.branchStep + 123
        MelSdsDaoImpl2.branchSeed = next % 128
        // Only an even next stores the entry and returns; an odd value throws NullPointerException
        // and the map is discarded.
        if (next % 2 == 0) {
            // The single entry maps MelSdsDao to an empty list, meaning it needs no converter
            // classes.
            _typeConvertersMap.put(MelSdsDao::class.java, converters)
            // openIndex is updated from openCounter, which createOpenHelper and the delegate
            // callbacks also write.
            val step = openCounter + 29
            openIndex = step % 128
            return _typeConvertersMap
        }
        throw NullPointerException()
    }

    /**
     * Builds the tracker Room uses to tell observers when the listed table changes; it has no
     * shadow tables and no views.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap = HashMap<String, String>(0)
        val _viewTables = HashMap<String, Set<String>>(0)
        val tableNames = arrayOfNulls<String>(1)
        // The same length expression is used for the table name in onValidateSchema, so both
        // decoded names have equal length.
        val nameLength = 6 - TextUtils.getCapsMode("", 0, 0)
        val nameOut = arrayOfNulls<Any>(1)
        decodeString("", nameLength, nameOut)
        tableNames[0] = (nameOut[0] as String).intern()
        // requireNoNulls checks that no slot is null (slot 0 was just set), and the spread passes
        // the name as the vararg table list.
        val tracker = InvalidationTracker(this, _shadowTablesMap, _viewTables, *tableNames.requireNoNulls())
        // The tracker is returned only for an even sum; otherwise NullPointerException is thrown.
        // From openIndex 1 the sum is 28, so the tracker is returned.
        val branch = openIndex + 27
        openCounter = branch % 128
        if (branch % 2 == 0) {
            return tracker
        }
        throw NullPointerException()
    }

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        // The branch picks the list. With openCounter at 0 the sum is 101, which is odd, so the
        // result is an empty list from a zero-length array. An even sum gives a one-element list
        // from a one-slot array.
        val branch = openCounter + 101
        openIndex = branch % 128
        return (if (branch % 2 != 0) Arrays.asList(*arrayOfNulls<Migration>(0)) else Arrays.asList(*arrayOfNulls<Migration>(1))) as List<Migration>
    }

    /**
     * The result is an empty set, so Room expects no AutoMigrationSpec instances; the counter
     * update does not affect it.
     */
    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val specs = HashSet<Class<out AutoMigrationSpec>>()
        val branch = openCounter + 75
        openIndex = branch % 128
        return specs
    }

    // Empties every table of the schema (Room's own bookkeeping tables are kept).
    override fun clearAllTables() {
        // Room's check throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread()
        val db = openHelper.writableDatabase
        val tables = ArrayList<String>()
        // The names are gathered first, and use closes the cursor before any DELETE runs, so the
        // query is finished before the tables are modified.
        db.query("SELECT name FROM sqlite_master WHERE type = ?", arrayOf<Any?>("table")).use { cursor ->
            while (cursor.moveToNext()) tables.add(cursor.getString(0))
        }
        for (table in tables) {
            // android_metadata holds the locale, room_master_table holds the schema identity hash,
            // and sqlite_-prefixed names are SQLite's internal tables such as sqlite_sequence;
            // none of these is emptied.
            if (table != "android_metadata" && table != "room_master_table" && !table.startsWith("sqlite_")) {
                // Backquotes quote the identifier, so a table name that is a keyword or contains
                // spaces still forms valid SQL.
                db.execSQL("DELETE FROM `$table`")
            }
        }
    }

    /**
     * Double-checked creation: the unlocked read covers the common case, and the second null test
     * inside synchronized(this) ensures that concurrent first callers build only one
     * MelSdsDaoImpl2.
     */
    override fun getDao(): MelSdsDao {
        if (this.dao != null) {
            return this.dao!!
        }
        return synchronized(this) {
            if (this.dao == null) {
                this.dao = MelSdsDaoImpl2(this)
            }
            this.dao!!
        }
    }

    /**
     * Passes 1 to RoomOpenHelper.Delegate as the schema version; each override advances the
     * callbackCounter/callbackIndex pair, and several also advance the outer openCounter/openIndex
     * pair.
     */
    private class OpenHelperDelegate(private val database: MelSdsDatabase_Impl) : RoomOpenHelper.Delegate(1) {

        /**
         * Runs three decoded statements in a fixed order, taken from decodeLong, decodeGrid and
         * decodeLong; if one execSQL throws, the later statements are not run.
         */
        override fun createAllTables(db: SupportSQLiteDatabase) {
            // Example: with callbackCounter at 0, callbackIndex becomes 49.
            val branch = callbackCounter + 49
            callbackIndex = branch % 128
            val firstSeed = TextUtils.indexOf("", '0', 0) + 19374
            val firstOut = arrayOfNulls<Any>(1)
            decodeLong("", firstSeed, firstOut)
            db.execSQL((firstOut[0] as String).intern())
            val minVolume = AudioTrack.getMinVolume()
            // The nested if maps minVolume to its sign (-1, 0 or 1), so secondShift is 120, 119 or
            // 118; the same sign idiom recurs throughout this file.
            val secondShift = (119 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toByte()
            val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            // secondLength is 90, 89 or 88 for a negative, zero or positive timeout.
            val secondLength = 89 - (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1)
            val secondOut = arrayOfNulls<Any>(1)
            decodeGrid(secondShift, secondLength, "", secondOut)
            db.execSQL((secondOut[0] as String).intern())
            val thirdSeed = View.MeasureSpec.getSize(0) + 32467
            val thirdOut = arrayOfNulls<Any>(1)
            decodeLong("", thirdSeed, thirdOut)
            db.execSQL((thirdOut[0] as String).intern())
            val next = callbackIndex + 61
            callbackCounter = next % 128
            // The method returns only for an even sum; otherwise it throws NullPointerException
            // after all three statements have already run.
            if (next % 2 == 0) {
                return
            }
            throw NullPointerException()
        }

        /**
         * Runs one decoded statement, then, if a callbacks list exists, calls
         * onDestructiveMigration on each entry so they learn the data was dropped.
         */
        override fun dropAllTables(db: SupportSQLiteDatabase) {
            val branch = callbackIndex + 7
            callbackCounter = branch % 128
            // Both branches take the same steps and differ only in how shift and length are
            // derived.
            if (branch % 2 == 0) {
                // shr 16 drops the low 16 bits, so for a non-negative timeout below 65536 the term
                // is 0 and shift is 60.
                val shift = (60 - (ViewConfiguration.getTapTimeout() shr 16)).toByte()
                val length = (ViewConfiguration.getEdgeSlop() shr 16) + 29
                val statementOut = arrayOfNulls<Any>(1)
                decodeGrid(shift, length, "", statementOut)
                db.execSQL((statementOut[0] as String).intern())
                val step = MelSdsDatabase_Impl.openCounter + 15
                MelSdsDatabase_Impl.openIndex = step % 128
                val state = MelSdsDatabase_Impl.openIndex
                val callbacks = database.mCallbacks
                val next = state + 121
                MelSdsDatabase_Impl.openCounter = next % 128
                // With no callbacks list there is nothing to notify, so the method ends after the
                // statement.
                if (callbacks == null) {
                    return
                }
            } else {
                // Kotlin keeps only the low five bits of an Int shift count, so ushr 40 acts as
                // ushr 8 and ushr 118 on the next line acts as ushr 22.
                val shift = (61 % (ViewConfiguration.getTapTimeout() ushr 40)).toByte()
                val length = 74 ushr (ViewConfiguration.getEdgeSlop() ushr 118)
                val statementOut = arrayOfNulls<Any>(1)
                decodeGrid(shift, length, "", statementOut)
                db.execSQL((statementOut[0] as String).intern())
                val step = MelSdsDatabase_Impl.openCounter + 15
                MelSdsDatabase_Impl.openIndex = step % 128
                val state = MelSdsDatabase_Impl.openIndex
                val callbacks = database.mCallbacks
                val next = state + 121
                MelSdsDatabase_Impl.openCounter = next % 128
                if (callbacks == null) {
                    return
                }
            }
            val sizeStep = callbackIndex + 63
            callbackCounter = sizeStep % 128
            // The size is read once, so callbacks appended during the loop are not visited;
            // getCallbacks simply returns mCallbacks.
            val size = MelSdsDatabase_Impl.getCallbacks(database)!!.size
            val afterSize = callbackIndex + 103
            callbackCounter = afterSize % 128
            var position = 0
            // Each pass goes ahead only for an even openIndex + 61 and otherwise throws
            // NullPointerException; the counters are rewritten inside, so parity is checked again
            // for each callback.
            while (position < size) {
                var index = MelSdsDatabase_Impl.openIndex
                val step = index + 61
                MelSdsDatabase_Impl.openCounter = step % 128
                val odd = step % 2 != 0
                val callbacks = database.mCallbacks!!
                if (!odd) {
                    index += 53
                    MelSdsDatabase_Impl.openCounter = index % 128
                    if (index % 2 != 0) {
                        val never = 32 / 0
                    }
                    // A null entry in mCallbacks throws NullPointerException here, and the
                    // remaining callbacks are skipped.
                    callbacks[position]!!.onDestructiveMigration(db)
                    position++
                    val next = callbackIndex + 71
                    callbackCounter = next % 128
                    continue
                }
                throw NullPointerException()
            }
        }

        /**
         * For an odd callbackCounter + 117, calls onCreate on each registered callback; the even
         * case looks up the callbacks and throws NullPointerException. From callbackCounter 0 the
         * sum is 117, so the odd path runs.
         */
        override fun onCreate(db: SupportSQLiteDatabase) {
            val branch = callbackCounter + 117
            callbackIndex = branch % 128
            if (branch % 2 != 0) {
                // The returned list serves only as a null test; the loop below reads
                // database.mCallbacks directly.
                if (MelSdsDatabase_Impl.getCallbacksForMigration(database) != null) {
                    val step = callbackCounter + 49
                    callbackIndex = step % 128
                    // getOpenCallbacks also returns mCallbacks, and throws NullPointerException
                    // unless its own counter sum is even.
                    val size = MelSdsDatabase_Impl.getOpenCallbacks(database)!!.size
                    var position = 0
                    // An iteration calls its callback only for an even openIndex + 105 and
                    // otherwise throws NullPointerException; the loop body itself writes only
                    // openCounter, so the parity stays the same on every pass.
                    while (position < size) {
                        val next = MelSdsDatabase_Impl.openIndex + 105
                        MelSdsDatabase_Impl.openCounter = next % 128
                        val odd = next % 2 != 0
                        val callbacks = database.mCallbacks!!
                        if (!odd) {
                            callbacks[position]!!.onCreate(db)
                            position++
                            continue
                        }
                        throw NullPointerException()
                    }
                }
                val done = callbackIndex + 55
                callbackCounter = done % 128
                return
            }
            MelSdsDatabase_Impl.getCallbacksForMigration(database)
            throw NullPointerException()
        }

        /**
         * Stores db as mDatabase, initialises the invalidation tracker on it, and then calls
         * onOpen on each callback, in that order.
         */
        override fun onOpen(db: SupportSQLiteDatabase) {
            val branch = callbackCounter + 35
            callbackIndex = branch % 128
            var position = 0
            // From callbackCounter 0 the sum is 35, which is odd and takes this path; the even
            // path performs the same setup and then throws NullPointerException.
            if (branch % 2 != 0) {
                val step = MelSdsDatabase_Impl.openIndex + 53
                MelSdsDatabase_Impl.openCounter = step % 128
                // Assigned before internalInit, so the tracker setup and the callbacks that follow
                // run after the instance holds this connection.
                database.mDatabase = db
                val initStep = MelSdsDatabase_Impl.openIndex + 11
                MelSdsDatabase_Impl.openCounter = initStep % 128
                // internalInit calls internalInitInvalidationTracker(db) before any of its own
                // parity checks.
                MelSdsDatabase_Impl.internalInit(database, db)
                // getCallbacksForCreate returns mCallbacks only when both of its counter sums are
                // odd; otherwise it throws NullPointerException.
                if (MelSdsDatabase_Impl.getCallbacksForCreate(database) != null) {
                    val listStep = MelSdsDatabase_Impl.openIndex + 75
                    MelSdsDatabase_Impl.openCounter = listStep % 128
                    val state = MelSdsDatabase_Impl.openCounter
                    val callbacks = database.mCallbacks!!
                    val check = state + 7
                    MelSdsDatabase_Impl.openIndex = check % 128
                    // An even check throws before any callback runs.
                    if (check % 2 == 0) {
                        throw NullPointerException()
                    }
                    val size = callbacks.size
                    val sizeStep = callbackCounter + 47
                    callbackIndex = sizeStep % 128
                    while (position < size) {
                        val loopStep = callbackCounter + 81
                        callbackIndex = loopStep % 128
                        // The two halves of this loop do the same work and differ only in which
                        // loopStep parity selects them, so each callback index gets one onOpen
                        // call.
                        if (loopStep % 2 == 0) {
                            val index = MelSdsDatabase_Impl.openIndex
                            val first = index + 91
                            MelSdsDatabase_Impl.openCounter = first % 128
                            val current = database.mCallbacks!!
                            val second = index + 113
                            MelSdsDatabase_Impl.openCounter = second % 128
                            current[position]!!.onOpen(db)
                            position++
                            continue
                        }
                        val index = MelSdsDatabase_Impl.openIndex
                        val first = index + 91
                        MelSdsDatabase_Impl.openCounter = first % 128
                        val current = database.mCallbacks!!
                        val second = index + 113
                        MelSdsDatabase_Impl.openCounter = second % 128
                        current[position]!!.onOpen(db)
                        position++
                    }
                }
                return
            }
            val step = MelSdsDatabase_Impl.openIndex + 53
            MelSdsDatabase_Impl.openCounter = step % 128
            database.mDatabase = db
            val initStep = MelSdsDatabase_Impl.openIndex + 11
            MelSdsDatabase_Impl.openCounter = initStep % 128
            MelSdsDatabase_Impl.internalInit(database, db)
            MelSdsDatabase_Impl.getCallbacksForCreate(database)
            throw NullPointerException()
        }

        /**
         * Only advances callbackCounter; nothing is done after migration.
         */
        override fun onPostMigrate(db: SupportSQLiteDatabase) {
            val branch = callbackIndex + 119
            callbackCounter = branch % 128
        }

        /**
         * dropFtsSyncTriggers removes Room's FTS content-sync triggers so migrations can alter the
         * tables; it runs before the parity test, so the triggers are already gone if
         * NullPointerException follows.
         */
        override fun onPreMigrate(db: SupportSQLiteDatabase) {
            val branch = callbackIndex + 119
            callbackCounter = branch % 128
            val even = branch % 2 == 0
            dropFtsSyncTriggers(db)
            if (even) {
                return
            }
            throw NullPointerException()
        }

        /**
         * Compares the schema Room expects for the single table with what TableInfo.read finds in
         * db; equal infos pass, otherwise the result carries both descriptions.
         */
        override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
            // Capacity 4 matches the four columns added below.
            val columns = HashMap<String, TableInfo.Column>(4)
            // Each column needs three decoded strings: the map key, the column name and its SQL
            // type.
            val firstKeySeed = 13709 - ExpandableListView.getPackedPositionGroup(0L)
            val firstKeyOut = arrayOfNulls<Any>(1)
            decodeLong("", firstKeySeed, firstKeyOut)
            val firstKey = (firstKeyOut[0] as String).intern()
            val firstNameSeed = View.getDefaultSize(0, 0) + 13709
            val firstNameOut = arrayOfNulls<Any>(1)
            decodeLong("", firstNameSeed, firstNameOut)
            val firstName = (firstNameOut[0] as String).intern()
            val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val firstTypeShift = (109 - (if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1)).toByte()
            val firstTypeLength = 3 - ExpandableListView.getPackedPositionChild(0L)
            val firstTypeOut = arrayOfNulls<Any>(1)
            decodeGrid(firstTypeShift, firstTypeLength, "", firstTypeOut)
            val firstType = (firstTypeOut[0] as String).intern()
            // The Column arguments are name, type, notNull = true, primary-key position 0 (not in
            // the key), no default value, and createdFrom 1, which is Room's value for columns
            // that come from an entity.
            columns.put(firstKey, TableInfo.Column(firstName, firstType, true, 0, null, 1))

            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
            // The sign of zoomTimeout makes the shift 8, 7 or 6, and the sign of pointLength sets
            // the length on the next line.
            val secondKeyShift = (7 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)).toByte()
            val pointLength = PointF.length(0.0f, 0.0f)
            val secondKeyLength = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 16
            val secondKeyOut = arrayOfNulls<Any>(1)
            decodeGrid(secondKeyShift, secondKeyLength, "", secondKeyOut)
            val secondKey = (secondKeyOut[0] as String).intern()
            val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val secondNameShift = ((if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1) + 5).toByte()
            // myTid() shr 22 is 0 for thread ids below 4194304, which gives a length of 16.
            val secondNameLength = (android.os.Process.myTid() shr 22) + 16
            val secondNameOut = arrayOfNulls<Any>(1)
            decodeGrid(secondNameShift, secondNameLength, "", secondNameOut)
            val secondName = (secondNameOut[0] as String).intern()
            val secondTypeShift = (Gravity.getAbsoluteGravity(0, 0) + 110).toByte()
            val otherChildPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val secondTypeLength = (if (otherChildPosition < 0L) -1 else if (otherChildPosition == 0L) 0 else 1) + 5
            val secondTypeOut = arrayOfNulls<Any>(1)
            decodeGrid(secondTypeShift, secondTypeLength, "", secondTypeOut)
            val secondType = (secondTypeOut[0] as String).intern()
            columns.put(secondKey, TableInfo.Column(secondName, secondType, true, 0, null, 1))

            val thirdKeyShift = ((ViewConfiguration.getTouchSlop() shr 8) + 35).toByte()
            val thirdKeyLength = ExpandableListView.getPackedPositionGroup(0L) + 23
            val thirdKeyOut = arrayOfNulls<Any>(1)
            decodeGrid(thirdKeyShift, thirdKeyLength, "", thirdKeyOut)
            val thirdKey = (thirdKeyOut[0] as String).intern()
            val thirdNameShift = (35 - View.MeasureSpec.getSize(0)).toByte()
            // Uses the same myTid() shr 22 term as secondNameLength, here subtracted from 23
            // instead of added to 16.
            val thirdNameLength = 23 - (android.os.Process.myTid() shr 22)
            val thirdNameOut = arrayOfNulls<Any>(1)
            decodeGrid(thirdNameShift, thirdNameLength, "", thirdNameOut)
            val thirdName = (thirdNameOut[0] as String).intern()
            val thirdTypeSeed = 21268 - TextUtils.indexOf("", '0', 0)
            val thirdTypeOut = arrayOfNulls<Any>(1)
            decodeLong("", thirdTypeSeed, thirdTypeOut)
            val thirdType = (thirdTypeOut[0] as String).intern()
            // Primary-key position 1 makes this the table's only primary-key column; the other
            // three columns use 0.
            columns.put(thirdKey, TableInfo.Column(thirdName, thirdType, true, 1, null, 1))

            val fourthKeyShift = (TextUtils.getTrimmedLength("") + 103).toByte()
            val fourthKeyLength = 8 - View.MeasureSpec.getMode(0)
            val fourthKeyOut = arrayOfNulls<Any>(1)
            decodeGrid(fourthKeyShift, fourthKeyLength, "", fourthKeyOut)
            val fourthKey = (fourthKeyOut[0] as String).intern()
            val maxVolume = AudioTrack.getMaxVolume()
            val fourthNameShift = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 102).toByte()
            val fourthNameLength = KeyEvent.keyCodeFromString("") + 8
            val fourthNameOut = arrayOfNulls<Any>(1)
            decodeGrid(fourthNameShift, fourthNameLength, "", fourthNameOut)
            val fourthName = (fourthNameOut[0] as String).intern()
            val fourthTypeShift = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 110).toByte()
            val fourthTypeLength = (ViewConfiguration.getWindowTouchSlop() shr 8) + 4
            val fourthTypeOut = arrayOfNulls<Any>(1)
            decodeGrid(fourthTypeShift, fourthTypeLength, "", fourthTypeOut)
            val fourthType = (fourthTypeOut[0] as String).intern()
            columns.put(fourthKey, TableInfo.Column(fourthName, fourthType, true, 0, null, 1))

            val tableShift = (TextUtils.indexOf("", '0') + 22).toByte()
            val tableLength = 6 - TextUtils.getCapsMode("", 0, 0)
            val tableOut = arrayOfNulls<Any>(1)
            decodeGrid(tableShift, tableLength, "", tableOut)
            val tableName = (tableOut[0] as String).intern()
            // No foreign keys or indices are expected; TableInfo equality compares the name, the
            // columns and these sets.
            val tableInfo = TableInfo(tableName, columns, HashSet<TableInfo.ForeignKey>(0), HashSet<TableInfo.Index>(0))
            val existingShift = (MotionEvent.axisFromString("") + 22).toByte()
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val existingLength = 6 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
            val existingOut = arrayOfNulls<Any>(1)
            decodeGrid(existingShift, existingLength, "", existingOut)
            // The table is read back under a separately decoded name; TableInfo.read queries
            // SQLite's column, foreign-key and index information for it.
            val existing = TableInfo.read(db, (existingOut[0] as String).intern())
            // On a mismatch the message is built as a decoded prefix, the expected TableInfo, a
            // decoded separator and the found TableInfo.
            if (tableInfo != existing) {
                val builder = StringBuilder()
                val prefixSeed = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 50119
                val prefixOut = arrayOfNulls<Any>(1)
                decodeLong("", prefixSeed, prefixOut)
                val withExpected = builder.append((prefixOut[0] as String).intern()).append(tableInfo)
                val separatorSeed = Color.alpha(0) + 46439
                val separatorOut = arrayOfNulls<Any>(1)
                decodeLong("", separatorSeed, separatorOut)
                val message = withExpected.append((separatorOut[0] as String).intern()).append(existing).toString()
                val result = RoomOpenHelper.ValidationResult(false, message)
                val branch = callbackIndex + 23
                callbackCounter = branch % 128
                // The failure result is returned only for an even sum; an odd sum throws
                // NullPointerException instead.
                if (branch % 2 == 0) {
                    return result
                }
                throw NullPointerException()
            }
            // A successful result carries no message.
            return RoomOpenHelper.ValidationResult(true, null)
        }

        /**
         * State for the decoders that the delegate uses; the decodeCounter/decodeIndex pair
         * decides branches inside decodeGrid and decodeLong.
         */
        companion object {
            @JvmField
            var keyBytes: ByteArray? = null

            // Branch counters that steer the opaque predicates.
            @JvmField
            var decodeCounter: Int = 0

            @JvmField
            var decodeIndex: Int = 1

            @JvmField
            var callbackCounter: Int = 0

            @JvmField
            var callbackIndex: Int = 1

            /**
             * decodeLong mixes this into each value together with a fixed 64-bit mask.
             */
            @JvmField
            var longKey: Long = -7807854830298082794L

            /**
             * The grid for decodeGrid; each call passes every entry through a reflective char
             * helper into a fresh array and leaves this one unchanged.
             */
            @JvmField
            var alphabet: CharArray? = charArrayOf()

            /**
             * decodeGrid turns this char into the grid width through the same helper it uses for
             * the table entries.
             */
            @JvmField
            var encodedGridWidth: Char = '\u2aac'

            /**
             * Runs when the companion is initialised, so keyBytes is non-null before any decoder
             * reads it.
             */
            init {
                initKeyBytes()
            }

            // Decodes a string through a character grid; the result is stored in out[0].
            @JvmStatic
            fun decodeGrid(shift: Byte, length: Int, text: String, out: Array<Any?>) {
                // Works in steps: decode the table and the width, handle a trailing odd char on
                // its own, map the text two chars at a time through the grid, then xor the chars
                // with a mask. text must hold at least length chars, or indexing throws.
                val chars = text.toCharArray()
                val frame = Frame()
                var table = alphabet
                var tableIndex = 0
                if (table != null) {
                    val tableLength = table.size
                    val decodedTable = CharArray(tableLength)
                    while (tableIndex < tableLength) {
                        val entry = table[tableIndex]
                        val decodedEntry = try {
                            val args = arrayOf<Any?>(entry.code)
                            val cache = ResourceLoader.methodCache
                            // Key 888871159 caches the char helper; the first miss resolves the
                            // class and the method name, and later calls reuse the cached Method.
                            var method = cache[888871159]
                            if (method == null) {
                                val owner = ResourceLoader.loadClass(Gravity.getAbsoluteGravity(0, 0) + 1086,
                                        20 - KeyEvent.getDeadChar(0, 0),
                                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()) as Class<*>
                                val zero: Byte = 0
                                val zeroCopy: Byte = zero
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName((zeroCopy + 1).toByte(), zero.toShort(), zeroCopy.toShort(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[888871159] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        decodedTable[tableIndex] = decodedEntry
                        tableIndex++
                    }
                    // Only the local table points at the decoded copy; alphabet is not replaced,
                    // so the next call decodes it again.
                    table = decodedTable
                }
                val widthKey = encodedGridWidth
                // The width is the grid's row length: cells are addressed below as row * width +
                // column.
                val width = try {
                    val args = arrayOf<Any?>(widthKey.code)
                    val cache = ResourceLoader.methodCache
                    var method = cache[888871159]
                    if (method == null) {
                        val owner = ResourceLoader.loadClass((ViewConfiguration.getWindowTouchSlop() shr 8) + 1086,
                                TextUtils.getCapsMode("", 0, 0) + 20,
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()) as Class<*>
                        val zero: Byte = 0
                        val zeroCopy: Byte = zero
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName((zeroCopy + 1).toByte(), zero.toShort(), zeroCopy.toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[888871159] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                val decoded = CharArray(length)
                val end: Int
                // For an odd length the last char is decoded alone by subtracting shift, and end
                // drops to the even count for the pair loop.
                if (length % 2 != 0) {
                    val branch = decodeIndex + 125
                    decodeCounter = branch % 128
                    if (branch % 2 == 0) {
                        // Example: length 5 gives end 4, so decoded[4] = chars[4] - shift and the
                        // pairs are positions 0–1 and 2–3.
                        end = length - 1
                        decoded[end] = (chars[end].code - shift).toChar()
                    } else {
                        end = length + 55
                        decoded[end] = (chars[end].code - shift).toChar()
                    }
                } else {
                    end = length
                }
                // The pair loop runs only when at least one full pair exists.
                if (end > 1) {
                    frame.index = 0
                    while (true) {
                        val position = frame.index
                        if (position >= end) {
                            break
                        }
                        val first = chars[position]
                        // The pair is stored on frame before frame is handed to the locator below.
                        frame.mark = first
                        val nextPosition = position + 1
                        val second = chars[nextPosition]
                        frame.fill = second
                        // Two equal chars skip the grid and are each reduced by shift; with shift
                        // 3, the pair "dd" becomes "aa".
                        if (first == second) {
                            val branch = decodeCounter + 113
                            decodeIndex = branch % 128
                            decoded[position] = (first.code - shift).toChar()
                            decoded[nextPosition] = (second.code - shift).toChar()
                        } else {
                            val cache = ResourceLoader.methodCache
                            val located = try {
                                // The locator receives frame and the width code; afterwards
                                // frame.limit and frame.offset are used as column numbers and
                                // frame.width and frame.stride as row numbers.
                                val args = arrayOf<Any?>(frame, frame, width.code, frame, frame, width.code,
                                        frame, frame, width.code, frame, frame, width.code, frame)
                                var method = cache[-64870448]
                                if (method == null) {
                                    val owner = ResourceLoader.loadClass((ViewConfiguration.getPressedStateDuration() shr 16) + 1006,
                                            19 - TextUtils.indexOf("", '0'),
                                            (TextUtils.indexOf("", '0', 0, 0) + 1).toChar()) as Class<*>
                                    val zero: Byte = 0
                                    val zeroCopy: Byte = zero
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeMethodName(zeroCopy, zero.toShort(), zeroCopy.toShort(), nameOut)
                                    val name = nameOut[0] as String
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(Any::class.java, Any::class.java, intType,
                                            Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                            Any::class.java, Any::class.java, intType, Any::class.java)
                                    method = owner.getMethod(name, *parameterTypes)
                                    cache[-64870448] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            val firstColumn = frame.limit
                            // When the locator's result equals the first column, a second helper
                            // (key -330103791) returns the grid index for the first char, and the
                            // second char comes from row stride, column limit.
                            if (located == firstColumn) {
                                val swapped = try {
                                    val args = arrayOf<Any?>(frame, frame, width.code, width.code, frame, frame,
                                            width.code, width.code, frame, width.code, frame)
                                    var method = cache[-330103791]
                                    if (method == null) {
                                        val classKey = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 732
                                        val classLength = Color.rgb(0, 0, 0) + 16777235
                                        val minVolume = AudioTrack.getMinVolume()
                                        val owner = ResourceLoader.loadClass(classKey, classLength,
                                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()) as Class<*>
                                        val zero: Byte = 0
                                        val zeroCopy: Byte = zero
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeMethodName((zeroCopy + 2).toByte(), zero.toShort(), zeroCopy.toShort(), nameOut)
                                        val name = nameOut[0] as String
                                        val intType = Int::class.javaPrimitiveType
                                        val parameterTypes = arrayOf<Class<*>?>(Any::class.java, Any::class.java, intType,
                                                intType, Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                                intType, Any::class.java)
                                        method = owner.getMethod(name, *parameterTypes)
                                        cache[-330103791] = method
                                    }
                                    (method as Method).invoke(null, *args) as Int
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                                val secondIndex = frame.stride * width.code + frame.limit
                                val target = frame.index
                                decoded[target] = table!![swapped]
                                decoded[target + 1] = table[secondIndex]
                            } else {
                                val firstRow = frame.width
                                val secondRow = frame.stride
                                // Same row: both columns move one step left with wraparound,
                                // (column + width - 1) % width. With width 5, column 0 becomes 4
                                // and column 3 becomes 2. The new columns are written back to
                                // frame.
                                if (firstRow == secondRow) {
                                    frame.offset = (frame.offset + width.code - 1) % width.code
                                    val newSecondColumn = frame.offset
                                    frame.limit = (firstColumn + width.code - 1) % width.code
                                    val newFirstColumn = frame.limit
                                    val target = frame.index
                                    decoded[target] = table!![firstRow * width.code + newSecondColumn]
                                    decoded[target + 1] = table[secondRow * width.code + newFirstColumn]
                                } else {
                                    val secondIndex = secondRow * width.code + frame.offset
                                    val target = frame.index
                                    decoded[target] = table!![firstRow * width.code + firstColumn]
                                    decoded[target + 1] = table[secondIndex]
                                }
                            }
                        }
                        // The index lives on frame, and each branch above reads it as the start of
                        // the current pair.
                        frame.index += 2
                    }
                }
                // Final pass: each char is xored with a mask picked by the parity of decodeIndex +
                // 115; the odd case uses the other mask and jumps 94 positions ahead.
                var position = 0
                while (position < length) {
                    val branch = decodeIndex + 115
                    decodeCounter = branch % 128
                    if (branch % 2 != 0) {
                        decoded[position] = (decoded[position].code xor 0x73ea).toChar()
                        position += 94
                        continue
                    }
                    decoded[position] = (decoded[position].code xor 0x359a).toChar()
                    position++
                }
                // The result has exactly length chars.
                out[0] = String(decoded)
            }

            // Decodes a string through per-character long values; the result is stored in out[0].
            @JvmStatic
            fun decodeLong(text: String, key: Int, out: Array<Any?>) {
                // Decoding runs only for an odd decodeCounter + 109; an even sum skips the body
                // and throws NullPointerException.
                val branch = decodeCounter + 109
                decodeIndex = branch % 128
                if (branch % 2 != 0) {
                    val chars = text.toCharArray()
                    val bounds = Bounds()
                    // The key reaches the reflective helpers only through bounds.
                    bounds.key = key
                    val length = chars.size
                    val values = LongArray(length)
                    bounds.index = 0
                    while (true) {
                        val position = bounds.index
                        if (position < chars.size) {
                            val step = decodeCounter + 119
                            decodeIndex = step % 128
                            val current = chars[position]
                            val cache = ResourceLoader.methodCache
                            // The helper cached under key -1118805687 turns the char code and
                            // bounds into a 64-bit value.
                            val value = try {
                                val args = arrayOf<Any?>(current.code, bounds, bounds)
                                var method = cache[-1118805687]
                                if (method == null) {
                                    method = (ResourceLoader.loadClass(1276 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                            17 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                            (52868 - View.MeasureSpec.getSize(0)).toChar()) as Class<*>)
                                            .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                                    cache[-1118805687] = method
                                }
                                (method as Method).invoke(null, *args) as Long
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            // Only the low 16 bits of this value survive, because toInt().toChar()
                            // in the second pass drops the rest.
                            values[position] = value xor (longKey xor 0x9968523b407fe684uL.toLong())
                            // The helper cached under -1001046297 receives bounds twice; the loop
                            // has no increment of its own, so it relies on this call to advance
                            // bounds.index.
                            try {
                                val args = arrayOf<Any?>(bounds, bounds)
                                var method = cache[-1001046297]
                                if (method == null) {
                                    val classKey = TextUtils.lastIndexOf("", '0', 0) + 653
                                    val uptime = SystemClock.uptimeMillis()
                                    val owner = ResourceLoader.loadClass(classKey,
                                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 16,
                                            (KeyEvent.getDeadChar(0, 0) + 17075).toChar()) as Class<*>
                                    val zero: Byte = 0
                                    val zeroCopy: Byte = zero
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeMethodName((zeroCopy.toInt() or 8).toByte(), zero.toShort(), zeroCopy.toShort(), nameOut)
                                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                    cache[-1001046297] = method
                                }
                                (method as Method).invoke(null, *args)
                                continue
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                        }
                        // The second pass restarts bounds.index at 0, converts each stored long to
                        // a char, and advances through the same helper.
                        val decoded = CharArray(length)
                        bounds.index = 0
                        val next = decodeIndex + 9
                        decodeCounter = next % 128
                        while (true) {
                            val slot = bounds.index
                            if (slot < chars.size) {
                                decoded[slot] = values[slot].toInt().toChar()
                                try {
                                    val args = arrayOf<Any?>(bounds, bounds)
                                    val cache = ResourceLoader.methodCache
                                    var method = cache[-1001046297]
                                    if (method == null) {
                                        val owner = ResourceLoader.loadClass(700 - AndroidCharacter.getMirror('0').code,
                                                View.combineMeasuredStates(0, 0) + 17,
                                                (Gravity.getAbsoluteGravity(0, 0) + 17075).toChar()) as Class<*>
                                        val zero: Byte = 0
                                        val zeroCopy: Byte = zero
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeMethodName((zeroCopy.toInt() or 8).toByte(), zero.toShort(), zeroCopy.toShort(), nameOut)
                                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                        cache[-1001046297] = method
                                    }
                                    (method as Method).invoke(null, *args)
                                    continue
                                } catch (e: Throwable) {
                                    val cause = e.cause
                                    if (cause != null) {
                                        throw cause
                                    }
                                    throw e
                                }
                            }
                            // Written once the index reaches chars.size, so the output has as many
                            // chars as text.
                            out[0] = String(decoded)
                            return
                        }
                    }
                }
                throw NullPointerException()
            }

            // Builds a reflective method name from the key bytes; the result is stored in out[0].
            @JvmStatic
            fun decodeMethodName(seed: Byte, offsetKey: Short, lengthKey: Short, out: Array<Any?>) {
                // Builds one byte per position: the first is seed + 69, and each later one adds
                // the next keyBytes entry. Every caller here passes 0 for offsetKey and lengthKey,
                // so size is 1 and the loop ends on its first pass without reading keyBytes.
                val bytes = keyBytes
                var offset = 4 - offsetKey * 4
                var value = seed + 69
                val size = 1 - lengthKey * 2
                val result = ByteArray(size)
                val last = size - 1
                var position: Int
                // Without keyBytes, the first byte also gets last added and offset moves one step;
                // for a one-byte name last is 0, so the byte is unchanged.
                if (bytes == null) {
                    value += last
                    offset++
                    position = 0
                } else {
                    position = 0
                }
                while (true) {
                    // toByte keeps only the low 8 bits of value.
                    result[position] = value.toByte()
                    if (position == last) {
                        // ISO-8859-1 maps each byte to the char with the same unsigned value, so
                        // bytes become chars one to one.
                        out[0] = String(result, Charsets.ISO_8859_1)
                        return
                    }
                    position++
                    value += bytes!![offset]
                    offset++
                }
            }

            @JvmStatic
            fun initKeyBytes() {
                // Replaces keyBytes with a fresh array each time it is called.
                keyBytes = byteArrayOf()
            }
        }
    }

    /**
     * State for decodeString and decodeBytes, plus the openCounter/openIndex pair that
     * createOpenHelper, the delegate and the helper methods below all advance.
     */
    companion object {
        @JvmField
        var keyBytes: ByteArray? = null

        // Branch counters that steer the opaque predicates.
        @JvmField
        var openCounter: Int = 0

        @JvmField
        var openIndex: Int = 1

        /**
         * Round-key inputs for decodeString: A and C are mixed in after an xor with a fixed long
         * and truncation to 16 bits, while B and D go to the round helper.
         */
        @JvmField
        var keyCharA: Char = '\u47e6'

        @JvmField
        var keyCharB: Char = '\u680f'

        @JvmField
        var keyCharC: Char = '\u6a2f'

        @JvmField
        var keyCharD: Char = '\u36e5'

        /**
         * Sets keyBytes when the companion is initialised, before decodeBytes can read it.
         */
        init {
            initKeyBytes()
        }

        @JvmStatic
        fun getCallbacks(impl: MelSdsDatabase_Impl): List<*>? {
            val index = openIndex
            val branch = index + 11
            openCounter = branch % 128
            val callbacks = impl.mCallbacks
            val next = index + 47
            openCounter = next % 128
            return callbacks
        }

        @JvmStatic
        fun getOpenCallbacks(impl: MelSdsDatabase_Impl): List<*>? {
            // Returns mCallbacks only for an even state + 23 and otherwise throws
            // NullPointerException. From openCounter 0, openIndex becomes 109 and next is 132,
            // which is even, so openCounter ends at 4.
            val branch = openCounter + 109
            openIndex = branch % 128
            val state = openIndex
            val callbacks = impl.mCallbacks
            val next = state + 23
            openCounter = next % 128
            if (next % 2 == 0) {
                return callbacks
            }
            throw NullPointerException()
        }

        @JvmStatic
        fun getCallbacksForMigration(impl: MelSdsDatabase_Impl): List<*>? {
            var index = openIndex
            val branch = index + 39
            openCounter = branch % 128
            val divides = branch % 2 != 0
            val callbacks = impl.mCallbacks
            if (divides) {
                val never = 90 / 0
            }
            index += 21
            openCounter = index % 128
            if (index % 2 != 0) {
                val never = 11 / 0
                return callbacks
            }
            return callbacks
        }

        @JvmStatic
        fun internalInit(impl: MelSdsDatabase_Impl, db: SupportSQLiteDatabase) {
            val branch = openIndex + 27
            openCounter = branch % 128
            val marker = if (branch % 2 != 0) 1 else 55
            impl.internalInitInvalidationTracker(db)
            if (marker != 1) {
                val next = openIndex + 109
                openCounter = next % 128
                if (next % 2 == 0) {
                    return
                }
                val never = 90 / 0
                return
            }
            throw NullPointerException()
        }

        @JvmStatic
        fun getCallbacksForCreate(impl: MelSdsDatabase_Impl): List<*>? {
            var counter = openCounter
            val branch = counter + 7
            openIndex = branch % 128
            val odd = branch % 2 != 0
            val callbacks = impl.mCallbacks
            if (odd) {
                counter += 73
                openIndex = counter % 128
                if (counter % 2 != 0) {
                    return callbacks
                }
                throw NullPointerException()
            }
            throw NullPointerException()
        }

        @JvmStatic
        fun initKeyBytes() {
            // Creates a fresh array on each call; the companion init calls it once.
            keyBytes = byteArrayOf()
        }

        // Decodes an encrypted string two chars at a time over 16 rounds; the result is stored in out[0].
        @JvmStatic
        fun decodeString(text: String, count: Int, out: Array<Any?>) {
            if (text.isEmpty()) { out[0] = "t" + count; return } // blank table: a token made from the arguments, nothing decoded
            // text is processed two chars per block, so it must have an even length or the read of
            // block[1] throws; count must not exceed text's length, or the final String
            // constructor throws IndexOutOfBoundsException.
            val chars = text.toCharArray()
            val state = Header()
            val decoded = CharArray(chars.size)
            state.index = 0
            val block = CharArray(2)
            blocks@ while (true) {
                var position = state.index
                if (position < chars.size) {
                    block[0] = chars[position]
                    position++
                    block[1] = chars[position]
                    // sum restarts at 58224 for each block and drops by 40503 after each of the 16
                    // rounds, ending at -589824, well inside the Int range.
                    var sum = 58224
                    var round = 0
                    while (true) {
                        // After 16 rounds the block is written back at state.index and the helper
                        // cached under -470179232 is called with state; the loop has no increment
                        // of its own, so it relies on that call to move state.index.
                        if (round >= 16) {
                            val start = state.index
                            decoded[start] = block[0]
                            decoded[start + 1] = block[1]
                            try {
                                val args = arrayOf<Any?>(state, state)
                                val cache = ResourceLoader.methodCache
                                var method = cache[-470179232]
                                if (method == null) {
                                    val owner = ResourceLoader.loadClass(1165 - TextUtils.indexOf("", '0', 0, 0),
                                            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 18,
                                            (Color.rgb(0, 0, 0) + 16777216).toChar()) as Class<*>
                                    val zero: Byte = 0
                                    val zeroCopy: Byte = zero
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeBytes(zeroCopy, zero.toInt(), zeroCopy.toShort(), nameOut)
                                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                    cache[-470179232] = method
                                }
                                (method as Method).invoke(null, *args)
                                continue@blocks
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                        }
                        // In each round the right half is rebuilt from the left half, then the
                        // left half from the new right half. Each step combines (half + sum),
                        // (half shl 4) plus a truncated key char, and (half ushr 5) through the
                        // round helper together with a second key char.
                        val right = block[1]
                        val left = block[0]
                        val mixedLeft = (left.code + sum) xor
                                ((left.code shl 4) + (keyCharA.code.toLong() xor 0x2c78b07c27c0edfaL).toInt().toChar().code)
                        val shiftedLeft = left.code ushr 5
                        val roundKeyD = keyCharD
                        val roundCache = ResourceLoader.methodCache
                        val newRight = try {
                            // Both half rounds share cache key 759755869, so whichever half misses
                            // first resolves the method and the other reuses it.
                            val args = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, roundKeyD.code)
                            var method = roundCache[759755869]
                            if (method == null) {
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                val classKey = 874 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                                val classLength = 19 - (ViewConfiguration.getScrollBarSize() shr 8)
                                val maxVolume = AudioTrack.getMaxVolume()
                                val owner = ResourceLoader.loadClass(classKey, classLength,
                                        ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()) as Class<*>
                                val one: Byte = 1
                                val zero = (one - 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(zero, one.toInt(), zero.toShort(), nameOut)
                                val name = nameOut[0] as String
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(intType, intType, intType, intType)
                                method = owner.getMethod(name, *parameterTypes)
                                roundCache[759755869] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        block[1] = newRight
                        val first = block[0]
                        val mixedRight = (newRight.code + sum) xor
                                ((newRight.code shl 4) + (keyCharC.code.toLong() xor 0x2c78b07c27c0edfaL).toInt().toChar().code)
                        val shiftedRight = newRight.code ushr 5
                        val roundKeyB = keyCharB
                        val newLeft = try {
                            val args = arrayOf<Any?>(first.code, mixedRight, shiftedRight, roundKeyB.code)
                            var method = roundCache[759755869]
                            if (method == null) {
                                val classKey = View.resolveSize(0, 0) + 873
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val owner = ResourceLoader.loadClass(classKey,
                                        (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 19,
                                        ExpandableListView.getPackedPositionType(0L).toChar()) as Class<*>
                                val one: Byte = 1
                                val zero = (one - 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(zero, one.toInt(), zero.toShort(), nameOut)
                                val name = nameOut[0] as String
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(intType, intType, intType, intType)
                                method = owner.getMethod(name, *parameterTypes)
                                roundCache[759755869] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        block[0] = newLeft
                        sum -= 40503
                        round++
                    }
                }
                // Only the first count decoded chars form the result.
                out[0] = String(decoded, 0, count)
                return
            }
        }

        // Builds a reflective method name from the key bytes; the result is stored in bv[0].
        @JvmStatic
        fun decodeBytes(xorBase: Byte, valueKey: Int, offsetKey: Short, bv: Array<Any?>) {
            // Builds a name of 1 - xorBase * 4 bytes, starting from 122 - valueKey * 55. Every
            // caller here passes xorBase 0, so the name is a single byte set by valueKey (0 or 1)
            // and keyBytes is never read.
            var offset = 3 - offsetKey * 4
            val bytes = keyBytes
            val size = 1 - xorBase * 4
            var value = 122 - valueKey * 55
            val result = ByteArray(size)
            val last = size - 1
            var position: Int
            // Without keyBytes, the first byte gets last added, which is 0 for a single-byte name.
            if (bytes == null) {
                position = 0
                value = last + value
            } else {
                position = 0
            }
            while (true) {
                result[position] = value.toByte()
                // Unlike in decodeMethodName, offset moves before the length check, so the first
                // later byte would read keyBytes[4 - offsetKey * 4].
                offset++
                if (position == last) {
                    bv[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                position++
                value = bytes!![offset] + value
            }
        }
    }
}
