package testing.mrido1.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import dk.galbemex.data.ClientPrefs;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see the README): runs the app in its host, Robolectric, with the client SDK's stand-in server
 * at 127.0.0.1:10333. It launches the activity that the manifest marks as LAUNCHER, binds the app's services as the
 * system would, runs the main looper for a while, prints the texts on the screen and saves a screenshot to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The client SDK's stand-in server answers at this machine's address (see the README).
        if (System.getProperty("standin.server") == null) {
            System.setProperty("standin.server", "127.0.0.1:10333:10333");
        }
        // The device's key store, and the end-to-end relay's stand-in on this machine (see the README).
        crypto.AndroidKeyStoreProvider.install();
        if (System.getProperty(ClientPrefs.RELAY_URL) == null) {
            System.setProperty(ClientPrefs.RELAY_URL, new app.stub.RelayServer().url());
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            throw new AssertionError("The manifest has no LAUNCHER activity yet: nothing to start.");
        }
        ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
            ComponentName name = new ComponentName(app, info.name);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, service.onBind(new Intent()));
        }
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
