/*
 * Stand-in for Android, the app's host, under Robolectric: the host's part and no more, shared by
 * the tests and the start run. It starts the stand-in radio server (RadioServer) and points the
 * radio.api property at it unless the command line gave one, resolves the launcher activity from the manifest and starts it, drives
 * frames and the clock, starts the activities the app asks for, binds MediaPlaybackService for
 * MediaBrowserCompat, routes MediaSession transport calls to the session's callback (Robolectric's
 * session manager drops them, and its MediaController keeps metadata of its own) and gives ShadowMediaPlayer media info for the streams.
 * Start the app: mvn test -Dtest=AndroidHost
 */
package stubs;

import jalnetix.quranradio.R;
import jalnetix.quranradio.services.MediaPlaybackService;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowSystemClock;

import retrofit2.Retrofit;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AndroidHost {

    /** How long each stream plays under ShadowMediaPlayer before it completes. */
    public static final int STREAM_MILLIS = 30_000;
    public static RadioServer server;
    public static MediaPlaybackService service;

    /** The host's set-up before the app starts: the server, the media info and the service. */
    public static void boot() throws ReflectiveOperationException, IOException {
        // Each run is a new process on Android: drop the application that lifecycle's factory
        // cached and the night mode that appcompat kept from an earlier test.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        if (server == null) server = new RadioServer(0, Paths.get("stubs/radios").toAbsolutePath());
        System.setProperty("radio.api", System.getProperty("radio.api", server.apiUrl()));
        // Android's VM calls itself Dalvik, which tells Retrofit to answer on the main thread.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(STREAM_MILLIS, 0));
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), MediaPlaybackService.class);
        Intent bind = new Intent("android.media.browse.MediaBrowserService").setComponent(component);
        service = Robolectric.buildService(MediaPlaybackService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind));
    }

    /** Resolves the MAIN/LAUNCHER activity through the PackageManager and starts it. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        return start(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /**
     * Runs the activity up to visible as Android does, then steps the clock: Robolectric's own
     * setup() idles the main looper to empty, which PlayerActivity's progress updater never lets
     * happen.
     */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume()
                    .postResume().get();
            Field decor = Activity.class.getDeclaredField("mDecor");
            decor.setAccessible(true);
            decor.set(activity, activity.getWindow().getDecorView());
            Method makeVisible = Activity.class.getDeclaredMethod("makeVisible");
            makeVisible.setAccessible(true);
            makeVisible.invoke(activity);
            run(activity, Duration.ofMillis(100));
            return activity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the app asked for last, or returns null when it asked for none. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent later;
        while ((later = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) intent = later;
        return intent == null ? null : start(intent);
    }

    /**
     * Moves the clock on frame by frame (16 ms), running at most 200 due tasks a frame
     * (PlayerActivity's progress updater reposts itself with no delay), and draws the activity
     * after each frame.
     */
    public static void run(Activity activity, Duration time) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = SystemClock.uptimeMillis();
        for (long end = start + 16; end <= start + time.toMillis(); end += 16) {
            if (SystemClock.uptimeMillis() < end) ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
            // A due sync barrier lets the looper run the next frame ahead of time: stop past the frame.
            for (int i = 0; i < 200 && SystemClock.uptimeMillis() <= end && !looper.getNextScheduledTaskTime().isZero()
                    && looper.getNextScheduledTaskTime().toMillis() <= end; i++)
                looper.runOneTask();
            if (activity != null && !activity.isFinishing()) draw(activity);
        }
    }

    /** Runs the main looper until the condition holds, for network answers from other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            run(null, Duration.ofMillis(16));
        }
    }

    /** The user's pull-to-refresh: hands the gesture's end to the layout's refresh listener. */
    public static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    public static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Prints the visible views with their ids and texts, and saves a PNG where graphics are real. */
    public static void show(Activity activity, String name) throws IOException {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        print(activity.getWindow().getDecorView(), "  ");
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
                draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved target/" + name + ".png");
        }
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) return;
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0))
            System.out.println(indent + view.getClass().getSimpleName() + (id == null ? "" : " #" + id)
                    + (text == null ? "" : " \"" + text + "\""));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), id == null ? indent : indent + "  ");
    }

    /** The start run: the launcher, its splash, the home screen, then the stations from the server. */
    @Test
    public void start() throws Exception {
        boot();
        Activity splash = launch();
        show(splash, "splash");
        run(splash, Duration.ofMillis(2000));
        Activity home = next();
        show(home, "home");
        home.findViewById(R.id.radio_stations_btn).performClick();
        Activity stations = next();
        ViewGroup list = stations.findViewById(R.id.recycler_view);
        await(() -> list.getChildCount() > 0);
        show(stations, "stations");
    }

    /**
     * MediaSessionManager whose sessions hand their controllers' transport calls to the session's
     * callback stub, and keep the metadata and playback state the session publishes.
     */
    @Implements(MediaSessionManager.class)
    public static class SessionManager extends ShadowMediaSessionManager {

        @Implementation
        protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle info) {
            Object[] published = new Object[2];
            Binder binder = new Binder();
            ISessionController controller = proxy(ISessionController.class, binder, (name, args) -> {
                switch (name) {
                    case "getMetadata": return published[0];
                    case "getPlaybackState": return published[1];
                    case "getPackageName": return RuntimeEnvironment.getApplication().getPackageName();
                    case "getTag": return tag;
                    case "sendMediaButton":
                        callback.onMediaButtonFromController((String) args[0], Process.myPid(), Process.myUid(),
                                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                        return true;
                }
                // play(package) goes to onPlay(package, pid, uid), seekTo(package, position) to
                // onSeekTo(package, pid, uid, position), and so on.
                String on = "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                for (Method method : MediaSession.CallbackStub.class.getMethods()) {
                    if (method.getName().equals(on) && args != null && method.getParameterCount() == args.length + 2) {
                        Object[] forwarded = new Object[args.length + 2];
                        forwarded[0] = args[0];
                        forwarded[1] = Process.myPid();
                        forwarded[2] = Process.myUid();
                        System.arraycopy(args, 1, forwarded, 3, args.length - 1);
                        return method.invoke(callback, forwarded);
                    }
                }
                return null;
            });
            binder.attachInterface(controller, "android.media.session.ISessionController");
            return proxy(ISession.class, new Binder(), (name, args) -> {
                if (name.equals("getController")) return controller;
                if (name.equals("setMetadata")) published[0] = args[0];
                if (name.equals("setPlaybackState")) published[1] = args[0];
                return null;
            });
        }
    }

    /** MediaController that reads the metadata from its session, where Robolectric's keeps its own. */
    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        MediaController controller;

        @Implementation
        protected MediaMetadata getMetadata() {
            try {
                return controller.getSessionToken().getBinder().getMetadata();
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    interface Call {
        Object answer(String name, Object[] args) throws Exception;
    }

    private static <T> T proxy(Class<T> type, Binder binder, Call call) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getName().equals("asBinder")) return binder;
            if (method.getDeclaringClass() == Object.class)
                return method.getName().equals("equals") ? self == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(self) : type.getName();
            Object answer = call.answer(method.getName(), args);
            Class<?> returns = method.getReturnType();
            if (answer != null || !returns.isPrimitive() || returns == void.class) return answer;
            return returns == boolean.class ? false : returns == long.class ? 0L : returns == float.class ? 0f : 0;
        }));
    }
}
