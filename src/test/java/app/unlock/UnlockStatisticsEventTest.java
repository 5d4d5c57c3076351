/*
 * Builds one UnlockStatisticsEvent from a proximity opening, a reader with a known RSSI, name and
 * scan history, a personalized endpoint and an authentication OID. It then checks that the
 * expected values appear among getEntries(), without depending on the keys they are stored under.
 */
package app.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.seos.access.domain.AuthenticationInfo;
import com.assaabloy.seos.access.domain.Oid;
import com.selbevia.origo.api.OrigoEndpointInfo;
import com.selbevia.origo.statistics.StatisticsEvent;
import com.selbevia.origo.statistics.ble.UnlockEventType;
import java.util.ArrayList;
import java.util.Collection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The unlock statistics event a reader opening makes: what it reports of the opening, the reader and the endpoint. */
@RunWith(RobolectricTestRunner.class)
public class UnlockStatisticsEventTest {

    @Test
    public void readerOpeningBecomesUnlockEvent() {
        // RSSI is -61, and the scan response is 0x22 followed by 'A' and 'B'. The name expected
        // below is "AB", so the first byte is not part of it.
        Reader reader = new Reader("Door 3", "00:11:22:33:44:55", -61, new byte[]{0x22, 'A', 'B'}, false, false);
        // scanHistory is changed in place, and this test relies on it. With one entry t at the
        // start, the history becomes t, t+400 and t+1000, giving intervals of 400 and 600: an
        // average of 500 and a largest of 600.
        Collection<Long> seen = reader.scanHistory();
        long first = seen.iterator().next();
        seen.add(first + 400L);
        seen.add(first + 1000L);
        OrigoEndpointInfo endpoint = new OrigoEndpointInfo(new EndpointInfo() {
            @Override
            public boolean isPersonalized() {
                return true;
            }

            @Override
            public String getIdentifier() {
                return "EP7";
            }
        });
        AuthenticationInfo auth = new AuthenticationInfo(new Oid(new byte[]{0x2b, 0x06}));

        // Passes an empty list and true as the last argument; Boolean.TRUE is expected among the
        // entries.
        UnlockStatisticsEvent event = new UnlockStatisticsEvent(
                UnlockEventType.fromOpeningType(OpeningType.PROXIMITY), reader, new ArrayList<>(), endpoint, auth, true);

        assertEquals(StatisticsEvent.EventType.UNLOCK, event.getEventType());
        Collection<Object> values = event.getEntries().values();
        assertTrue(values.contains(-61));
        assertTrue(values.contains("EP7"));
        assertTrue(values.contains("Door 3"));
        assertTrue(values.contains("AB"));   // name from the scan response
        assertTrue(values.contains(500L));   // average interval between scans
        assertTrue(values.contains(600L));   // largest interval
        assertTrue(values.contains(Boolean.TRUE));
        // Exactly one property is set on the event.
        assertEquals(1, event.getProperties().size());
    }
}
