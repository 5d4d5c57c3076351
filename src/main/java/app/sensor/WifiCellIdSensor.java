/*
 * Runs a Wi-Fi-based cell-id sensor on its own Looper thread: each refresh task reads the
 * connected access point into one shared WifiApRecord and, while state is 2 (running), reports it
 * to the observer as TSENSORTYPE.CELLID and posts the next task after measurementIntervalMs.
 * Public calls such as startSampling, stopSampling, reset and quitWorker only send message codes
 * to the static handler, and the handler thread changes state and the task chain. The handler
 * exists only after the worker thread reaches run(), so calls made before that find it null.
 */
package app.sensor;

import app.beacon.SensorWorker;
import app.beacon.WifiApRecord;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.SensorConfigParam;
import com.telmeno.naosdk.api.TSENSORTYPE;

import java.lang.ref.WeakReference;

public final class WifiCellIdSensor extends SensorWorker
{
	public WifiManager wifiManager = null;
	public long measurementIntervalMs = 1100L;
	public final WifiApRecord cellIdMeasurement; 
	
	/**
	 * Static, so it is shared by every instance and replaced by the latest worker thread to start;
	 * posted refresh tasks and messages all go through it.
	 */
	public static CellIdHandler handler = null;
	public static final class CellIdHandler extends Handler { 
		/**
		 * Weak so the handler does not keep a discarded sensor alive; messages arriving after it
		 * is gone are ignored.
		 */
		public WeakReference owner;
		
	    public CellIdHandler(WifiCellIdSensor owner) { 
	        this.owner = new WeakReference(owner); 
	    } 
	    @Override 
	    public void handleMessage(Message msg) { 
	        WifiCellIdSensor sensor = (WifiCellIdSensor) owner.get(); 
	        if (msg == null || sensor == null) 
	        	return; 
	        switch (msg.what)
	        { 
	        	case 1:  //REFRESH
	        		synchronized(sensor.cellIdMeasurement)
	        		{
	        			measureAndReschedule(sensor);
	        		}
					break; 
	        	
	        	case 2:  //START
					// A second START while running is ignored, so only one refresh chain is
					// posted.
					if (sensor.state == 2)
					{
						break;
					}
					sensor.state = 1;
					postDelayed(new WifiCellIdRefreshTask(sensor), sensor.measurementIntervalMs);
					sensor.state = 2; //state==RUNNING
					sensor.mode = 0;
					break;
					
	        	case 3:
	        	case 4:
					break; 
					
	        	case 5: //CLEAR
					// State becomes 1 and the pending refresh task is removed, so the chain ends.
					sensor.clearPendingMessages();
					break;
					
	        	case 7:
					sensor.delegateRefresh();
					break;
	        	
				case 6: //RESET
					
					Log.restricted(WifiCellIdSensor.class.getName(), "reset lvl1");
					if (sensor.state != 2)
					{
						break;
					}
					// clearPendingMessages always sets state to 1, so the check below always
					// passes and the chain restarts with its first task one interval later.
					sensor.clearPendingMessages();
					if (sensor.state != 2)
					{
						sensor.state = 1;
						postDelayed(new WifiCellIdRefreshTask(sensor), sensor.measurementIntervalMs);
						sensor.state = 2; //state==RUNNING
						sensor.mode = 0;
					}
					break;
	        	
	        	
	        	default:
	        		
					Log.alwaysError(CellIdHandler.class.getName(), "Unexpected message!");
					break;

	        } 
	     }
		

	}
	
	public void delegateRefresh()
	{
		super.quitWorker();
	}
	
	
	public void clearPendingMessages()
	{
		if (handler != null)
		{
			// refresh tasks are posted on this handler with no message code (0)
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(4);
			handler.removeMessages(3);
			handler.removeMessages(6);
			handler.removeMessages(5);
		}
		mode = 1;
		state = 1;
	}

	
	public WifiCellIdSensor (ContextWrapper mContext, ISensorObserver mObserver)
	{
		tag = "[WifiCellId]";
		observer = mObserver;
		
		 // The thread starts before state and context are set below; run() then creates the
		 // handler asynchronously.
		 worker = new Thread(this);
		 worker.setName("WIFI_CELL_ID_Thread");
		 worker.start();
		
		state = 0;

		if (mContext == null)
		{
			state = -1;
		}
		else
		{
			context = mContext;
			state = 1;
		}

		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		cellIdMeasurement = new WifiApRecord();
	}

	@Override
	public void finalize()
	{
		state = 0;
		context = null;
		wifiManager = null;
	}


	@Override
	public void quitWorker()
	{
		// At most one code 7 is queued at a time; the handler thread then runs the base quitWorker
		// through delegateRefresh.
		if ((handler != null) && (!handler.hasMessages(7)))
		{
			handler.sendEmptyMessage(7);
			
		}
	}
	/*
	 * IMPLEMENTATION OF SensorWorker FUNCTIONS
	 */
	@Override
	public boolean isActive()
	{
		return wifiManager.isWifiEnabled();
	}

	@Override
	public void reset ()
	{
		super.reset();
		Log.alwaysWarn(WifiCellIdSensor.class.getName(), "Reset Wifi Cell-d sensors from native .....");
		if (handler != null)
		{
			handler.removeMessages(6);
			handler.sendEmptyMessage(6);
		}
	}


	@Override
	public void pause()
	{
	}



	@Override
	public void resume() {
    }



	@Override
	public boolean isRunning()
	{
		return (state == 2);
	}

	@Override
	public void run() 
	{
		Looper.prepare();
		looper = Looper.myLooper();
		Log.restricted(WifiCellIdSensor.class.getName(), "Wifi Cell-id Looper.prepare() ");
		handler = new CellIdHandler(this);
		mode = -1;
		Looper.loop();
	}

	@Override
	public void setConfigParam(SensorConfigParam param)
	{	}

	@Override
	public void start()
	{
		super.start();
		Log.alwaysWarn(WifiCellIdSensor.class.getName(), "Starting Wifi Cell-Id sensors from native .....");
		switchMode(0);
	}

	@Override
	public boolean startSampling()
	{
		boolean flag = false;
		// Returns false when the worker thread has not yet created the handler; START itself is
		// processed later on that thread.
		if (handler != null)
		{
			handler.sendEmptyMessage(2);
			flag =  true;
		}
		else
		{
			flag =  false;
		}
		
		return flag;
	}






	@Override
	public void stop()
	{
		super.stop();
		Log.alwaysWarn(WifiCellIdSensor.class.getName(), "Stoping Wifi cell-id sensors from native .....");
		switchMode(1);
	}



	@Override
	public void stopSampling() 
	{
		if (handler != null)
		{
			if(!handler.hasMessages(5))
			{
				handler.sendEmptyMessage(5);
			}
		}
		// wait briefly for the handler thread to leave the running states
		for (int i=0; i<10; i++)
		{
			try
			{
				if (state!=2 && state!=3)
				{
					break;
				}
				Thread.sleep(20);
			} catch (InterruptedException ie)
			{
				break;
			}
		}
	}



	/*
	 * SPECIFIC FUNCTIONS
	 */


	public static void measureAndReschedule(WifiCellIdSensor sensor) 
	{
		synchronized(sensor.cellIdMeasurement)
		{
			if (sensor.state == 2)
			{
				if (sensor.observer != null)
				{
					Log.restricted(sensor.tag, "*************** wifiCellIdMeas");
					sensor.observer.notifyOfNewData(TSENSORTYPE.CELLID, sensor.cellIdMeasurement.toBytes());
				}
				// Clearing the record after each report means a later cycle only reports fields
				// filled in again by a refresh task.
				sensor.cellIdMeasurement.resetFields();

				if (sensor.state == 2)
				{
					handler.postDelayed(new WifiCellIdRefreshTask(sensor), sensor.measurementIntervalMs);

				}
			}
		}
    }		

}
