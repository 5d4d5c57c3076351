package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.StartupException;

import com.fenletia.officealive.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;


/**
 * Provider to collect and initialize all of the {@link Initializer} within an
 * application.
 */
public final class AppInitializer {

    public static final Object LOCK = new Object();

    public static volatile AppInitializer sInstance;

    public final Context mContext;

    public final HashSet mPending;

    public final HashMap mInitialized;

    public AppInitializer(Context context) {
        mContext = context.getApplicationContext();
        mPending = new HashSet<>();
        mInitialized = new HashMap<>();
    }

    /**
     * Retrieves an instance of {@link AppInitializer}.
     *
     * @param context The application context.
     * @return an instance of {@link AppInitializer}.
     */
    public static AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    public final void discoverAndInitialize(Bundle b) {

        String component = mContext.getString(R.string.androidx_startup);
        if(b != null){
            try {
                HashSet<Class> set = new HashSet<>();
                for (String key : b.keySet()) {
                    String fullClassName = b.getString(key, null);
                    if(!component.equals(fullClassName)) {
                        continue;
                    }
                    Class clazz = Class.forName(key);
                    if(Initializer.class.isAssignableFrom(clazz)) {
                        mPending.add(clazz);
                    }
                }
                for (Class clazz : (HashSet<Class>) mPending) {
                    doInitialize(clazz, set);
                }
            } catch (ClassNotFoundException xException) {
                throw new StartupException(xException);
            }
        }
    }

    public final Object doInitialize(Class component, HashSet initializing) {
        boolean isTracingEnabled = androidx.tracing.Trace.isEnabled();
        try {
            if (isTracingEnabled) {
                Trace.beginSection(component.getSimpleName());
            }
            if(initializing.contains(component)) {
                throw new IllegalStateException(
                        String.format("Cannot initialize %s. Cycle detected.", component.getName())
                );
            }
            Object result;
            if(!mInitialized.containsKey(component)) {
                initializing.add(component);
                try {
                    Object instance = component.getDeclaredConstructor().newInstance();
                    Initializer initializer = (Initializer) instance;
                    List<Class<? extends Initializer<?>>> dependencies =
                            initializer.getDependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<? extends Initializer<?>> clazz : dependencies) {
                            if (!mInitialized.containsKey(clazz)) {
                                doInitialize(clazz, initializing);
                            }
                        }
                    }
                    result = initializer.create(mContext);
                    initializing.remove(component);
                    mInitialized.put(component, result);
                } catch (Throwable ex) {
                    throw new StartupException(ex);
                }
            } else {
                result = mInitialized.get(component);
            }
            return result;
        } finally {
            Trace.endSection();
        }
    }
}
