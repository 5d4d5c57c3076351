/*
 * Replays locations from nao.kml to an INAOLocationClient as if they came from a live fix. start
 * parses the file with SAX into a KmlLocationHandler, then schedules KmlReplayTask every second on
 * a Timer. Each tick sends the Location at cursor as a LocationFix stamped with the current time
 * and advances cursor, sending NAO_FIX_AVAILABLE whenever cursor is 0 and wrapping to the start
 * after the last location. stop cancels the timer, reports NAO_FIX_UNAVAILABLE, sets cursor to -1
 * and drops the handler.
 */
package app.replay;

import android.content.ContextWrapper;
import android.location.Location;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

import app.support.KmlLocationHandler;

import text.MessageBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class KmlReplay extends ReplayEmulator {

    public KmlLocationHandler kmlHandler;

    public KmlReplay(INAOLocationClient iNAOLocationClient, ContextWrapper contextWrapper) {
        super(iNAOLocationClient, contextWrapper);
    }

    @Override
    public final String getFileName() {
        return "nao.kml";
    }

    public final TimerTask createTimerTask() {
        return new KmlReplayTask();
    }

    @Override
    public final boolean start() {
        // parsed stays false on a null path or any caught parse error, which sends start to the
        // onError branch below.
        boolean parsed = false;
        this.kmlHandler = new KmlLocationHandler();
        String path = this.filePath;
        if (path == null) {
            Log.alwaysError(KmlLocationHandler.class.getName(), "Error : null file name");
        } else {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // KmlLocationHandler matches element local names, which only a namespace-aware parser gives
                factory.setNamespaceAware(true);
                // KML needs no external entities, so none are loaded
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // The whole file is parsed on the calling thread before any timer is created.
                factory.newSAXParser().parse(new File(path), this.kmlHandler);
                parsed = true;
            } catch (SAXException e) {
                Log.alwaysError(KmlLocationHandler.class.getName(), MessageBuilder.build("Unable to get a parser instance for KML file or XML structure problem! ").append(e.getMessage()).toString());
            } catch (ParserConfigurationException e2) {
                Log.alwaysError(KmlLocationHandler.class.getName(), new StringBuilder("Unable to get a parser instance for KML file, indeed! ").append(e2.getMessage()).toString());
            } catch (FactoryConfigurationError e3) {
                Log.alwaysError(KmlLocationHandler.class.getName(), MessageBuilder.build("Unable to get an XML parser: ").append(e3.getMessage()).toString());
            } catch (IOException e4) {
                Log.alwaysError(KmlLocationHandler.class.getName(), new StringBuilder("Error while reading KML file: ").append(e4.getMessage()).toString());
            }
        }
        // The read result is checked before the running flag, so an unreadable file reports the
        // read error even when a replay is already running.
        if (!parsed) {
            ((INAOLocationClient) this.listener).onError(NAOERRORCODE.GENERIC_ERROR, "ERROR : cannot read KML file");
            Log.alwaysError(KmlReplay.class.getName(), "ERROR : cannot read KML file");
            return false;
        } else if (!this.running) {
            this.cursor = 0;
            this.timer = new Timer();
            // The first tick comes after 1 second, then one every second. scheduleAtFixedRate runs
            // delayed ticks back to back to keep the rate.
            this.timer.scheduleAtFixedRate(createTimerTask(), 1000, 1000);
            this.running = true;
            Log.restricted(KmlReplay.class.getName(), MessageBuilder.build("Replay of file ").append(this.filePath).append(" has started").toString());
            return true;
        } else {
            ((INAOLocationClient) this.listener).onError(NAOERRORCODE.GENERIC_ERROR, "ERROR : cannot start replay (object already in use)");
            Log.alwaysError(KmlReplay.class.getName(), "ERROR : cannot start replay (object already in use)");
            return false;
        }
    }

    /**
     * This is called by stop, and it reports NAO_FIX_UNAVAILABLE to the listener even when no
     * timer was ever created.
     */
    public final void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (this.listener != null) {
            ((INAOLocationClient) this.listener).onStatusChanged(TNAOFIXSTATUS.NAO_FIX_UNAVAILABLE);
        }
    }

    @Override
    public final void stop() {
        cancelTimer();
        this.running = false;
        this.cursor = -1;
        this.kmlHandler = null;
    }

    public final class KmlReplayTask extends TimerTask {

        @Override
        public final void run() {
            // cursor is 0 on the first tick and after every wrap, so NAO_FIX_AVAILABLE is sent
            // again at the start of each loop. With an empty location list, it is sent on every
            // tick.
            if (KmlReplay.this.cursor == 0 && KmlReplay.this.listener != null) {
                ((INAOLocationClient) KmlReplay.this.listener).onStatusChanged(TNAOFIXSTATUS.NAO_FIX_AVAILABLE);
            }
            // cursor and kmlHandler are copied into locals, so the checks and reads below use the
            // same values even if stop clears the fields meanwhile.
            int position = KmlReplay.this.cursor;
            KmlLocationHandler kml = KmlReplay.this.kmlHandler;
            if (position >= 0 && kml != null) {
                Vector locations = kml.locations;
                // A null locations vector counts as empty and leads to the wrap-around logic
                // below.
                if (position < (locations == null ? 0 : locations.size())) {
                    // With no listener, cursor is not advanced, so the same location is tried
                    // again on the next tick.
                    if (KmlReplay.this.listener != null) {
                        int index = position;
                        KmlReplay.this.cursor = index + 1;
                        Location location = null;
                        Vector stored = kml.locations;
                        if (index >= 0 && stored != null && index < stored.size()) {
                            location = (Location) stored.get(index);
                        }
                        // The stored Location is modified in place, so its KML time is replaced by
                        // the send time. The LocationFix built below takes longitude before
                        // latitude.
                        location.setTime(System.currentTimeMillis());
                        Log.restricted("Nao location", "(lat,lon,alt) = " + location.getLatitude() + " , " + location.getLongitude() + " , " + location.getAltitude());
                        ((INAOLocationClient) KmlReplay.this.listener).onNewLocation(new LocationFix(location.getTime(), location.getLongitude(), location.getLatitude(), location.getAltitude(), location.getAccuracy(), location.getBearing(), location.getSpeed(), true, true));
                    }
                    return;
                }
            }
            // This is reached past the end or with no handler. A running replay wraps: with 5
            // locations, the tick at cursor 5 sends nothing and the next one sends index 0.
            if (KmlReplay.this.cursor >= 0) {
                KmlReplay.this.cursor = 0;
            } else {
                // A negative cursor means stop has already run, so this tick reports the fix
                // unavailable and calls stop again, which cancels the timer.
                if (KmlReplay.this.listener != null) {
                    ((INAOLocationClient) KmlReplay.this.listener).onStatusChanged(TNAOFIXSTATUS.NAO_FIX_UNAVAILABLE);
                }
                KmlReplay.this.stop();
            }
        }
    }
}
