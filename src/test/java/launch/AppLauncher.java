/*
 * Launches whatever activity the manifest marks as the launcher, the way a home screen would, with
 * the stub backend started in the static block. After one second of looper time it writes an
 * indented text dump of the visible view tree to stdout, plus any dialog on top. It then renders
 * both into one bitmap and saves it as a PNG at the path in the screenshot system property, or at
 * target/screenshot.png.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.TestBackend;

/**
 * Starts the app as a launcher does, against stubs/server: prints the first screen's view tree (and that of a dialog
 * on top of it) and saves a screenshot. Not a test: surefire's includes don't match its name.
 * mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dscreenshot=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppLauncher {

    static {
        // Runs when the class is initialised, before launch runs, so the app's first requests
        // already reach the stub server.
        TestBackend.start();
    }

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the MAIN/LAUNCHER intent limited to this package, so the first screen comes
        // from the manifest rather than from a fixed class.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) throw new AssertionError("no launcher activity in the manifest");
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);

        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Ten 100 ms steps give the first screen one second of looper time for delayed posts and
        // server replies.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        out.append("=== ").append(info.activityInfo.name).append(" (title: ").append(activity.getTitle()).append(") ===\n");
        dump(root, 0, out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is dumped and drawn; a dismissed latest dialog is
        // ignored.
        View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogRoot != null) {
            out.append("=== dialog ===\n");
            dump(dialogRoot, 0, out);
        }
        System.out.println(out);

        // At the configured xhdpi density 2 px make one dp, so a full-width 411dp root is 822 px
        // wide.
        int w = root.getWidth(), h = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogRoot != null) {
            // Half-transparent black (alpha 0x80 out of 0xFF) dims the screen the way a dialog's
            // backdrop does.
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            // Centres the dialog. With a root 822 px wide and a dialog 600 px wide, the horizontal
            // offset is (822 - 600) / 2 = 111 px.
            canvas.translate((w - dialogRoot.getWidth()) / 2f, (h - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot " + w + "x" + h + " -> " + file.getAbsolutePath());
    }

    private static void dump(View v, int depth, StringBuilder out) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        for (int i = 0; i < depth; i++) out.append("  ");
        out.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry name throw NotFoundException; those are printed as
                // hex instead.
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                out.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.append(" \"").append(t).append('"');
        }
        // Left and top are relative to the parent, so each position reads as an offset within the
        // enclosing line above it.
        out.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
        }
    }
}
