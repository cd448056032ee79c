/*
 * Launches the app's launcher activity under Robolectric on a 360×640 dp screen and clicks each
 * view id named in the keys system property in turn. At the start and after each click it prints
 * the visible display fields, plus any toast that click produced. When the shot property is set,
 * it lays the window out at full screen size and writes it to a PNG file.
 */
package quasatec.anand.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its Android host, as the launcher would, presses the keys named by
 * -Dkeys (view ids, in order) and prints what the screen shows after each; -Dshot=FILE saves a PNG of
 * the screen. Not a test: run it with mvn -q test -Dtest=Start -Dkeys="btn1 btnAdd btn2 btnRes".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so the activity class is found by name rather
        // than fixed here.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        show(activity, "start", null);
        // With no keys property the split yields one empty string, which the isEmpty check skips.
        for (String key : System.getProperty("keys", "").trim().split("\\s+"))
        {
            if (key.isEmpty())
                continue;
            // Toasts are compared by identity, so only a toast raised by this click is printed.
            Toast before = ShadowToast.getLatestToast();
            activity.findViewById(activity.getResources().getIdentifier(key, "id", context.getPackageName())).performClick();
            Toast toast = ShadowToast.getLatestToast();
            show(activity, key, toast != before ? ShadowToast.getTextOfLatestToast() : null);
        }
        String shot = System.getProperty("shot");
        if (shot != null)
        {
            // Runs pending main-looper work so posted changes land before drawing. Native graphics
            // mode makes the draw produce real pixels.
            ShadowLooper.idleMainLooper();
            View screen = activity.getWindow().getDecorView();
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            // Measures and lays out the decor view at exactly the display size before drawing it
            // into an ARGB bitmap.
            screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // Try-with-resources closes the file even if compression throws.
            try (FileOutputStream out = new FileOutputStream(shot))
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved to " + shot);
        }
    }

    /**
     * Hidden fields are left out. Newlines become spaces so the two-line binary display stays on
     * one output line.
     */
    private static void show(Activity activity, String key, String toast)
    {
        StringBuilder line = new StringBuilder("[" + key + "]");
        for (String name : new String[]{"etIOText", "tvResult", "tvBinary", "tvOctal", "tvHexa", "tvNotification",
                "btnOpt1", "btnOpt2", "btnOpt3"})
        {
            TextView view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
            if (view.getVisibility() == View.VISIBLE)
                line.append("\n  ").append(name).append(": ").append(view.getText().toString().replace("\n", " "));
        }
        if (toast != null)
            line.append("\n  toast: ").append(toast);
        System.out.println(line);
    }
}
