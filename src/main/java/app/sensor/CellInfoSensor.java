/*
 * Samples neighbouring cell information on its own looper thread and passes it to an observer as
 * bytes. The constructor starts that thread, and its run creates the static handler. Control then
 * goes through messages on that handler: 2 starts, 1 delivers, 5 stops, 6 resets and 7 flushes.
 * Message 2 begins a chain of poll tasks that fill the shared packet and call the static delivery
 * method, which notifies, records gaps between deliveries and clears the samples. The int state is
 * read across threads: 2 means polling, 1 stopped, -1 built without a context.
 */
package app.sensor;

import app.beacon.CellInfoPacket;
import app.beacon.SensorWorker;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.SensorConfigParam;
import com.telmeno.naosdk.api.TSENSORTYPE;

import java.lang.ref.WeakReference;

public final class CellInfoSensor extends SensorWorker
{

    /**
     * Static, so every instance shares one handler; the last sensor thread to run replaces it, and
     * it is null until that thread has prepared its looper.
     */
    public static CellInfoHandler cellInfoHandler;
    public long pollInterval;//5000ms
    public TelephonyManager telephony;
    /**
     * A single packet reused by every poll; samples build up here until a delivery made while
     * polling clears them.
     */
    public final CellInfoPacket cellData;

    public CellInfoSensor(ContextWrapper contextwrapper, ISensorObserver isensorobserver)
    {
        pollInterval = 5000L;
        tag = "[CellInfo]";

        observer = isensorobserver;
        worker = new Thread(this);
        worker.setName("CELL_INFO_ID_Thread");
        worker.start();
        state = 0;
        int i;
        // Without a context the state stays -1 and no telephony manager is fetched below.
        if(contextwrapper == null)
        	    i = -1;
        else{
        		context = contextwrapper;
        		i = 1;
        }
        state = i;
        telephony = i == -1 ? null : (TelephonyManager)context.getApplicationContext().getSystemService("phone");
        cellData = new CellInfoPacket();
    }

    public final void finalize()
    {
        state = 0;
        context = null;
        telephony = null;
    }

	    /**
	     * Calls the base-class quit directly; quitWorker reaches this through message 7.
	     */
	    public final void flushData()
    {
        super.quitWorker();
    }

    public final void quitWorker()
    {
        // Sends the quit through message 7 so it runs on the looper thread after messages already
        // waiting; a 7 already queued is not added again.
        if(cellInfoHandler != null && !cellInfoHandler.hasMessages(7))
        	    cellInfoHandler.sendEmptyMessage(7);
    }

    public final boolean isActive()
    {
        boolean flag = true;
        // Active needs a ready SIM and a packet; it reads telephony, which is set only when a
        // context was given.
        if(telephony.getSimState() != TelephonyManager.SIM_STATE_READY || cellData == null)
            flag = false;
        return flag;
    }

    public final boolean isRunning()
    {
        boolean flag = false;
        if(state == 2)
            flag = true;
        return flag;
    }

    public final boolean startSampling()
    {
	    // Returns false while the looper thread has not yet created the handler; otherwise message
	    // 2 starts polling unless it is already running.
	    if(cellInfoHandler != null)
	    {
		    cellInfoHandler.sendEmptyMessage(2);
		    return true;
	    }
	    else
		    return false;
    }

    public final void stopSampling()
    {
        int i = 0;
        // The stop itself runs later on the looper thread; a pending 5 is not queued twice.
        if(cellInfoHandler != null && !cellInfoHandler.hasMessages(5))
        	    cellInfoHandler.sendEmptyMessage(5);
        // waits up to 10 x 20 ms for the looper thread to leave the running states
        try {
            do {
                if (i >= 10)
                    break;
                if (state != 2 && state != 3)
                	    break;
                Thread.sleep(20L);
                i += 1;
            } while (true);
        }
        catch(InterruptedException interruptedexception) { }
    }

    public final void stopPolling()
    {
	    Log.restricted(tag, "stopSensorImpl");

        // Poll tasks are posted on this handler with no message code (0), so a pending one is
        // removed too and a restart never leaves two polling chains.
        if(cellInfoHandler != null)
        {
	        // Codes 1, 3, 4, 5 and 6 are dropped as well, while a queued start (2) or flush (7)
	        // stays in the queue.
	        cellInfoHandler.removeMessages(0);
	        cellInfoHandler.removeMessages(1);
	        cellInfoHandler.removeMessages(4);
	        cellInfoHandler.removeMessages(3);
	        cellInfoHandler.removeMessages(6);
	        cellInfoHandler.removeMessages(5);
        }
        // State 1 makes a poll task that is already running skip its repost, and it makes later
        // deliveries do nothing.
        mode = 1;
        state = 1;
    }

    public final void pause()
    {
    }

    public final void reset()
    {
        super.reset();
        Log.alwaysWarn(tag, "Reset Cell Info sensors from native .....");
        if(cellInfoHandler != null)
        {
	        // Removing first leaves at most one reset queued, however often reset is called.
	        cellInfoHandler.removeMessages(6);
	        cellInfoHandler.sendEmptyMessage(6);
        }
    }

    public final void resume()
    {
    }

    public final void run()
    {
        // Creating the handler after Looper.prepare binds it to this thread's looper, so every
        // message and poll task runs here; loop() then blocks until the looper quits.
        Looper.prepare();
        looper = Looper.myLooper();
        Log.restricted(tag, "Cell Info Looper.prepare() ");
        CellInfoHandler handler;
        handler = new CellInfoHandler(this);
        cellInfoHandler = handler;
        mode = -1;
        Looper.loop();
    }

    public final void setConfigParam(SensorConfigParam sensorconfigparam)
    {

    }

    public final void start()
    {
        super.start();
        Log.alwaysWarn(tag, "Starting Cell Info sensors from native .....");
        switchMode(0);
    }

    public final void stop()
    {
        super.stop();
        Log.alwaysWarn(tag, "Stoping Cell Info sensors from native .....");
        switchMode(1);
    }

    /**
     * Works only while polling (state 2). It sends the packet bytes to the observer, then logs
     * timing. ts holds the last delivery time: the first delivery only sets it, and later ones
     * store the gap in ms. Example: with ts 10000, a delivery at 15000 stores 5000. A delivery at
     * 45000 stores 35000 and, being more than 30000 past ts, logs the gap. Otherwise, once more
     * gaps are stored than delay, it logs that count.
     */
    public static void deliverCellInfo(CellInfoSensor cellinfosensor)
    {
        synchronized(cellinfosensor.cellData)
        {
            if(cellinfosensor.state == 2)
            {
                if(cellinfosensor.observer != null)
                {
	                cellinfosensor.observer.notifyOfNewData(TSENSORTYPE.CELLINFO, cellinfosensor.cellData.toBytes());
                        synchronized(cellinfosensor.measurements) {
                            long l = System.currentTimeMillis();
                            Log.restricted(cellinfosensor.tag, "*************** cellInfoMeas : " + (cellinfosensor.cellData.samples == null ? 0 : cellinfosensor.cellData.samples.size()));
                            if (cellinfosensor.ts == 0L) {
                                cellinfosensor.ts = l;
                            } else {
                                cellinfosensor.measurements.add(Integer.valueOf((int) (l - cellinfosensor.ts)));
                            }
                            if (cellinfosensor.ts != 0L && l > cellinfosensor.ts + 30000L) {
                                cellinfosensor.logStatus("delivery completed nothing since " + (l - cellinfosensor.ts) + "ms");
                            } else if (cellinfosensor.measurements.size() > cellinfosensor.delay) {
                                cellinfosensor.logStatus("delivery completed more than " + (cellinfosensor.delay));
                            }
                            cellinfosensor.ts = l;
                        }
                }
                // Samples are cleared even without an observer, so the next poll starts from an
                // empty packet; outside state 2 they are kept.
                if(cellinfosensor.cellData.samples != null)
                	    cellinfosensor.cellData.samples.clear();
            }
            return;
        }
    }

    public static final class CellInfoHandler extends Handler
    {
	    /**
	     * Weak, so queued messages do not keep the sensor alive; after it is collected, incoming
	     * messages are ignored.
	     */
	    public WeakReference sensorRef;

	    public final void handleMessage(Message message)
	    {

		    CellInfoSensor cellinfosensor = (CellInfoSensor)sensorRef.get();
		    if(message == null || cellinfosensor == null) return;
		    switch(message.what)
		    {
			    case 2:
			    	// Ignored when already polling, so repeated starts do not build a second
			    	// chain; the first poll runs pollInterval ms later, 5000 by default.
			    	if(cellinfosensor.state != 2)
			    	{
					    cellinfosensor.state = 1;
					    postDelayed(new CellInfoPollTask(cellinfosensor), ((CellInfoSensor)cellinfosensor).pollInterval);
					    cellinfosensor.state = 2;
					    cellinfosensor.mode = 0;
			    	}
			    	break;

			    case 1:
			    	// The lock is reentrant, so the delivery taking the same lock on this thread
			    	// does not block.
			    	synchronized(cellinfosensor.cellData)
				    {
					    CellInfoSensor.deliverCellInfo(cellinfosensor);
					    break;
				    }

			    case 5:
			    	   cellinfosensor.stopPolling();
				    break;

			    case 6:
				    Log.restricted(cellinfosensor.tag, "reset lvl1");
				    // Only a running sensor is reset: stopPolling sets state 1, so the inner check
				    // always passes and a fresh chain starts, with its first poll after
				    // pollInterval.
				    if(cellinfosensor.state == 2)
				    {
					    cellinfosensor.stopPolling();
					    if(cellinfosensor.state != 2)
					    {
						    cellinfosensor.state = 1;
						    postDelayed(new CellInfoPollTask(cellinfosensor), cellinfosensor.pollInterval);
						    cellinfosensor.state = 2;
						    cellinfosensor.mode = 0;
					    }
				    }
				    break;

			    case 7:
				    cellinfosensor.flushData();
				    break;
		    }
	    }

	    public CellInfoHandler(CellInfoSensor cellinfosensor)
	    {
		    sensorRef = new WeakReference(cellinfosensor);
	    }
    }
}
