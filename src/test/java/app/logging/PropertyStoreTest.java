package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.test.core.app.ApplicationProvider;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's application-property step: no saved state at first, then the properties as saved, then a change. */
@RunWith(RobolectricTestRunner.class)
public class PropertyStoreTest {
    private long version = -1L;
    private String saved;
    private String theme = "dark";

    private final SessionState session = new SessionState() {
        public long version() { return version; }
        public void save(@NotNull String entries) { saved = entries; }
    };

    private final ServiceLocator locator = new ServiceLocator() {
        @NotNull public Map<String, String> deviceInfo() { return Collections.singletonMap("model", "x1"); }
        @NotNull public SessionState session() { return session; }
        @NotNull public Map<String, String> platform() { return Collections.singletonMap("os", "35"); }
    };

    private final ApplicationProperty property = new ApplicationProperty() {
        public String name() { return "theme"; }
        public String value() { return theme; }
    };

    @Test
    public void stateFollowsTheSavedPropertiesAndTheirChange() {
        List<ApplicationProperty> properties = Arrays.asList(property);
        PropertyStore store = new PropertyStore(ApplicationProvider.getApplicationContext(), locator, properties);
        assertEquals(KeyStorage.Outcome.FAILURE, store.getState());
        assertNull(saved);

        Map<String, String> current = PropertyMapFactory.build(locator.deviceInfo(), session, locator.platform(),
                new ApplicationProperty[]{property});
        version = MapHasher.hash(current);
        assertEquals(KeyStorage.Outcome.SUCCESS, store.getState());
        assertEquals(JoinUtilKt.joinMap(current), saved);

        theme = "light";
        assertEquals(KeyStorage.Outcome.FAILURE, store.getState());
    }
}
