/*
 * Builds the launcher activity under Robolectric and checks that its mobile-number field is
 * visible. It then lays the window out at 720x1280, prints each visible text or hint to standard
 * output, and renders the screen with native graphics into a PNG file.
 */
package com.welveza.skill.snd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welveza.skill.snd.resultpanel.OtpRegistrationActivity;
import com.welveza.skill.snd.resultpanel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The launcher starts and shows its mobile-number field; prints its texts and writes target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {
    @Test
    public void launcherShowsMobileNumberField() throws Exception {
        OtpRegistrationActivity activity = Robolectric.buildActivity(OtpRegistrationActivity.class).setup().get();
        View field = activity.findViewById(R.id.etv_mobileno);
        assertNotNull(field);
        assertEquals(View.VISIBLE, field.getVisibility());

        View root = activity.getWindow().getDecorView();
        // Exact measure and layout are needed before drawing; without them the decor view has no
        // size and the bitmap stays empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View v) {
        // A view that is not visible skips its whole subtree. A TextView with empty text prints
        // its hint, and nothing is printed when both are empty.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) System.out.println("screen: " + s);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
