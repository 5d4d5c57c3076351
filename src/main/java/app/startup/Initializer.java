package app.startup;

import android.content.Context;

import java.util.List;

public interface Initializer<T> {

    /**
     * Initializes and a component given the
     * application {@link Context}.
     *
     * @param context The application context.
     */
    T create(Context context);

    List<Class<? extends Initializer<?>>> getDependencies();
}
