package com.fenletia.officealive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README): Robolectric has created the manifest's Application; this installs
 * the app as the store would (its signature and the store as installer), creates the manifest's
 * content providers, starts the launch intent's activity and then each activity that a screen
 * starts, and prints what every screen shows. It is left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** Installed as from the store: a signing certificate and the store as installer. */
    public static void installAsFromStore() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        PackageManager pm = app.getPackageManager();
        PackageInfo info = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature(new byte[] {0x30, 0x03, 0x02, 0x01, 0x01})};
        pm.setInstallerPackageName(app.getPackageName(), "com.android.vending");
        for (ProviderInfo provider : providers(app)) {
            @SuppressWarnings("unchecked")
            Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(cls).create(provider);
        }
    }

    private static List<ProviderInfo> providers(Context ctx) throws Exception {
        PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PROVIDERS);
        List<ProviderInfo> list = new ArrayList<>();
        if (info.providers != null) {
            for (ProviderInfo p : info.providers) list.add(p);
        }
        return list;
    }

    /** Starts the launcher activity the way the home screen does. */
    public static ActivityController<Activity> launch() {
        Context ctx = ApplicationProvider.getApplicationContext();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent names, as the system would, and lets its posted work run. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(cls, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity that was last asked to start, or null. */
    public static Intent nextStarted() {
        Application app = ApplicationProvider.getApplicationContext();
        return shadowOf(app).getNextStartedActivity();
    }

    /** What a screen shows: its activity, the visible texts and the URL its web view loaded. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        collect(activity.getWindow().getDecorView(), out);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\n  dialog:");
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  text: ").append(((TextView) view).getText());
        }
        if (view instanceof WebView) {
            out.append("\n  web: ").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    @Test
    public void start() throws Exception {
        installAsFromStore();
        Activity screen = launch().get();
        System.out.println(describe(screen));
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            if (next.getComponent() == null) {
                System.out.println("(asks the system: " + next.getAction() + ")");
                continue;
            }
            screen = start(next).get();
            System.out.println(describe(screen));
        }
    }
}
