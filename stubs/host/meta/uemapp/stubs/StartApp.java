/*
 * Starts ShopServer, runs the launcher activity in Robolectric and prints the texts of every
 * visible attached window. If any window has R.id.agree, it clicks it and prints again, then
 * builds and prints the activity the app asked to start next.
 */
package meta.uemapp.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import androidx.startup.InitializationProvider;
import meta.uemapp.gfga.R;
import meta.uemapp.gfga.activity.SplashActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host start: runs the app in Robolectric (the host stand-in for a device) from its launcher activity, with the
 * replacement shop server running, and prints what the screen shows at each step. Not a test: run it with
 * `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** The server is up before Robolectric creates the Application, whose onCreate asks it for the config. */
    @BeforeClass
    public static void startServer() {
        ShopServer.ensureStarted();
    }

    @Test
    public void start() {
        // The host's part after the Application: the manifest's App Startup provider runs its initializers.
        Robolectric.setupContentProvider(InitializationProvider.class, "meta.uemapp.gfga.androidx-startup");
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print("start", activity);
        View agree = findInWindows(R.id.agree);
        if (agree != null) {
            agree.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            print("after agreeing to the privacy policy", activity);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Only the first started activity is followed, and this call consumes it.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                print("next screen", Robolectric.buildActivity(cls, next).setup().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static View findInWindows(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View found = windows.getRootView(name).findViewById(id);
            if (found != null) return found;
        }
        return null;
    }

    private static void print(String step, Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + step + ": " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                System.out.println("  window " + name);
                printTexts(root);
            }
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty TextView prints its hint instead, so empty input fields still show up.
            if (text == null || text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) System.out.println("    " + view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
