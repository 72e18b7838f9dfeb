package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import com.renbevia.MainActivity;

/**
 * The start (README): Robolectric is the app's host here. This class does the host's part only:
 * it starts the backend stand-in on 127.0.0.1 (which also sets the property that points the app's
 * URLs at it), launches the manifest's launcher activity, lets it run, prints the texts on screen
 * and saves screenshots under target/. Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer.start(0);
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            long seconds = Long.getLong("start.seconds", 8L);
            for (long i = 0; i < seconds * 10; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            File dir = new File("target");
            System.out.println("=== screen: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
            save(activity.getWindow().getDecorView(), new File(dir, "start-screen.png"));
            int n = 0;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!dialog.isShowing()) {
                    continue;
                }
                System.out.println("=== dialog " + (++n));
                View decor = dialog.getWindow().getDecorView();
                print(decor);
                save(decor, new File(dir, "start-dialog-" + n + ".png"));
            }
        } finally {
            BackendServer.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
