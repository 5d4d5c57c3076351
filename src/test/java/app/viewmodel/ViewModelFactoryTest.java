/*
 * Checks that a ViewModelProvider using the factory returns the exact instance built by the
 * initializer registered for LazyStoreViewModel. A fresh store is used, so no cached model can
 * answer instead.
 */
package app.viewmodel;

import static org.junit.Assert.assertSame;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import app.state.LazyStoreViewModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The initializer-based view model factory, as a ViewModelProvider asks it for a model. */
@RunWith(RobolectricTestRunner.class)
public class ViewModelFactoryTest {

    @Test
    public void providerBuildsTheModelWithItsInitializer() {
        LazyStoreViewModel model = new LazyStoreViewModel();
        ViewModelFactory factory = new ViewModelFactory(
                new ViewModelInitializer<>(LazyStoreViewModel.class, extras -> model));
        // Uses assertSame rather than assertEquals, because the provider must return the
        // initializer's own object.
        assertSame(model, new ViewModelProvider(new ViewModelStore(), factory).get(LazyStoreViewModel.class));
    }
}
