package com.welveza.skill.snd;

import android.view.View;
import android.webkit.WebView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.resultpanel.MainActivity;
import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import me.angeldevil.autoscrollviewpager.AutoScrollViewPager;
import stubserver.AccountRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The operator's promo images in the wallet home's slider and on the tax certificate page. */
public class PromoTest extends AppTest {

    @Test
    public void promoImagesShowInSliderAndTaxCertificate() throws Exception {
        // as on a fresh start: earlier tests of this JVM filled these
        CommanVar.gameNameCodeMap.clear();
        NavigationActivity.imagesName.clear();
        NavigationActivity.promoImageCounter = 0;
        try {
            NavigationActivity nav = loginToWalletHome("9800000031");
            AutoScrollViewPager pager = nav.findViewById(R.id.promoAutoScrollPager);
            waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
            assertEquals(View.VISIBLE, pager.getVisibility());
            // the first image is fetched before the slider shows, the second by its page
            File slides = new File(nav.getFilesDir(), NavigationActivity.localDiractoryPromoImages);
            waitFor(() -> new File(slides, "promo_1.png").exists() && new File(slides, "promo_2.png").exists());

            // the tax certificate page of a game's screen shows the images named at login
            CommanVar.isValidState = true; // as LocationCheckingService leaves it on a valid location
            View play = null;
            for (View b : views(nav.getWindow().getDecorView(), R.id.btnPlayGame)) {
                if (ReflectionHelpers.getField(shadowOf(b).getOnClickListener(), "activegame").equals(58)) play = b;
            }
            tap(play);
            MainActivity main = startedBy(nav);
            drawerItem(main, R.id.nav_tax_certificate);
            WebView tax = main.findViewById(R.id.fgmtwebView);
            waitFor(() -> shadowOf(tax).getLastLoadDataWithBaseURL() != null);
            String page = shadowOf(tax).getLastLoadDataWithBaseURL().data;
            File images = new File(main.getFilesDir(), CommanVar.localDiractoryImagePath);
            assertEquals(page, 2, page.split("<img ").length - 1);
            assertTrue(page, page.contains("file://" + new File(images, "promo_1.png").getAbsolutePath())
                    && page.contains("file://" + new File(images, "promo_2.png").getAbsolutePath()));
            assertTrue(new File(images, "promo_1.png").exists() && new File(images, "promo_2.png").exists());
        } finally {
            AccountRoutes.publishPromoImages(false);
        }
    }

}
