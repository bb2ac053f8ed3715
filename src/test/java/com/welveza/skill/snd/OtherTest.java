/*
 * Drives the wallet home's side features end to end against the local test server, each test
 * logging in with its own mobile number and stepping through the screens a user would. Small
 * helpers read what a web view shows, post forms to the server, type into views of an activity or
 * dialog, and flatten a list row's texts. Two test doubles stand in for device services: a content
 * provider answering for the picture gallery, and a Geocoder shadow answering with whatever place
 * the latest fix set. Both keep their answer in a static field, so it must be set before the app
 * asks.
 */
package com.welveza.skill.snd;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.welveza.skill.snd.Common.CommanVar;
import com.welveza.skill.snd.resultpanel.NavigationActivity;
import com.welveza.skill.snd.resultpanel.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.welveza.skill.snd.ResultsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Promotions and referral, help and support, contact and retailers, about and feedback, web pages, push, location. */
public class OtherTest extends AppTest {

    /** What a web view shows: the HTML it was handed, or the page its URL loads. */
    static String shown(WebView web) throws Exception {
        // Web views are checked through Robolectric's shadow, which records what was loaded
        // without rendering anything.
        ShadowWebView s = shadowOf(web);
        // HTML handed in directly counts only when no URL was loaded since; otherwise the last URL
        // is fetched again. If neither was loaded, building a URL from null throws
        // MalformedURLException.
        if (s.getLastLoadDataWithBaseURL() != null && s.getLastLoadedUrl() == null) return s.getLastLoadDataWithBaseURL().data;
        try (InputStream in = new URL(s.getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Sends a form body straight to the test server, bypassing the app, for setup the test needs
     * from another device. A 4xx or 5xx reply makes getInputStream throw, so a refused request
     * fails the test.
     */
    static String post(String file, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/androidpos/Piyango/" + file).openConnection();
        // Output must be enabled before getOutputStream, which also turns the request into a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Throws ClassCastException if the view is not a TextView and NullPointerException if the id
     * is absent.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Any root that is not a Dialog is cast to Activity, so other root types throw
     * ClassCastException.
     */
    static void type(Object root, int id, String s) {
        type(root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((Activity) root).findViewById(id), s);
    }

    /** The latest dialog shown that holds this view. */
    static Dialog dialogWith(int id) {
        // Dialogs are kept in the order shown, so scanning from the end finds the newest match;
        // null means none holds the view.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).findViewById(id) != null) return shown.get(i);
        return null;
    }

    @Test
    public void promotionsAndReferral() throws Exception {
        // a friend registers the number 9811100001 on another phone
        post("sendOTP_AndroidWallet.php", "mobno=9811100001&deviceId=friend");
        // Confirms the friend's registration with the OTP that textAfter reads for that number.
        post("sendOTP_AndroidWallet.php", "mobno1=9811100001&deviceId=friend&otp=" + textAfter("9811100001", "OTP is"));
        CommanVar.gameNameCodeMap.clear(); // as on a fresh start of the app: the home asks for the games and the user's codes
        NavigationActivity nav = loginToWalletHome("9811100002");
        // The promo-code dialog appears by itself after login, once the home has asked for the
        // games and the user's codes.
        waitFor(() -> dialogWith(R.id.et_promocode) != null);
        Dialog promo = dialogWith(R.id.et_promocode);
        // The first code is refused on the field itself, with no reply from the server needed.
        type(promo, R.id.et_promocode, "P0001");
        tap(promo.findViewById(R.id.btn_promocode));
        assertTrue(((EditText) promo.findViewById(R.id.et_promocode)).getError() != null);
        // This code passes the field check but reaches the server, whose reply is shown in the
        // dialog's error text.
        type(promo, R.id.et_promocode, "P99999");
        tap(promo.findViewById(R.id.btn_promocode));
        waitFor(() -> ((TextView) promo.findViewById(R.id.tv_promo_err)).getText().toString().equals("Invalid referral code."));
        type(promo, R.id.et_promocode, "P00001");
        tap(promo.findViewById(R.id.btn_promocode));
        // An accepted code is confirmed by a toast, and the dialog closes.
        waitFor(() -> nav.getString(R.string.txt_your_referral_code_applied).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!promo.isShowing());

        menu(nav, R.id.layout_promo_offer);
        String offers = shown(nav.findViewById(R.id.webView_promo));
        assertTrue(offers, offers.contains("Refer a friend") && offers.contains("play one draw free"));
        // The referral page reports the user's own promo code and how many friends joined with it.
        tap(nav.findViewById(R.id.btn_refferal));
        Activity referral = startedBy(nav);
        String mine = shown(referral.findViewById(R.id.wb_help));
        assertTrue(mine, mine.contains("Share your promo code P00002. Friends who joined with it: 0."));
    }

    /** The gallery: one picked picture, a file on the device. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Set before the attach tap; every query answers with this one path.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection and selection: a single row whose _data column holds the
         * path, the column the picker result is resolved through.
         */
        @Override public android.database.Cursor query(android.net.Uri u, String[] c, String s, String[] a, String o) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(android.net.Uri u) { return "image/jpeg"; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    static String rowTexts(RecyclerView rv, int i) {
        // A fresh holder is created and bound for position i, so rows can be read without the list
        // being laid out on screen.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
        rv.getAdapter().bindViewHolder(h, i);
        StringBuilder sb = new StringBuilder();
        collect(h.itemView, sb);
        return sb.toString();
    }

    /**
     * Depth first, each TextView's text followed by '|', so a row of "Head office" and a phone
     * number reads "Head office|0000000001|".
     */
    static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), sb);
        }
    }

    static void idle() {
        // Runs every task queued on the main looper, such as work posted by services and dialogs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void supportTicketWithAttachmentListedAndChat() throws Exception {
        NavigationActivity nav = loginToWalletHome("9811100011");
        menu(nav, R.id.layout_help_faq);
        Activity help = startedBy(nav);
        tap(help.findViewById(R.id.btn_support_system));
        Activity form = startedBy(help);
        android.widget.Spinner category = form.findViewById(R.id.spn_problem_type);
        android.widget.Spinner problem = form.findViewById(R.id.spn_problem_description);
        // Two entries mean the problem categories have come back from the server.
        waitFor(() -> category.getAdapter() != null && category.getAdapter().getCount() == 2);
        // The problem list is taken for the category the spinner starts on.
        pick(problem, 1);
        type(form, R.id.et_transactionNo, "1000010001");
        type(form, R.id.et_retailer_code, "R0001");
        type(form, R.id.et_mrp, "20");
        type(form, R.id.et_remarks, "Amount taken twice");
        // A real 40x60 JPEG is written so the uploaded attachment has bytes; the service-request
        // list later shows its size.
        java.io.File picture = new java.io.File(form.getFilesDir(), "ticket.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 60, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = picture.getPath();
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, "media");
        // With the read permission granted, the attach tap goes straight to the picker.
        shadowOf(form.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(form.findViewById(R.id.img_attach));
        // Answers the picker as if the user chose a picture; the form resolves the URI through the
        // gallery to the file's name.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        assertEquals("ticket.jpg", text(form, R.id.tvAttachText));
        tap(form.findViewById(R.id.btn_submit));
        // The ten-digit number 1000010001 is neither 9 nor 13 digits long, so submit is refused
        // with this error.
        assertEquals("Transaction number should be either 9 or 13 digit long.", ((EditText) form.findViewById(R.id.et_transactionNo)).getError().toString());
        // Nine digits pass, and the form closes once the server registers the request.
        type(form, R.id.et_transactionNo, "100001000");
        tap(form.findViewById(R.id.btn_submit));
        waitFor(form::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Your request SR\\d+ is registered."));

        tap(help.findViewById(R.id.btn_support_system));
        Activity other = startedBy(help);
        android.widget.Spinner category2 = other.findViewById(R.id.spn_problem_type);
        waitFor(() -> category2.getAdapter() != null && category2.getAdapter().getCount() == 2);
        // In this category the transaction fields are hidden, so the ticket needs only remarks.
        pick(category2, 1);
        pick(other.findViewById(R.id.spn_problem_description), 1);
        assertEquals(View.GONE, other.findViewById(R.id.layoutTrans).getVisibility());
        type(other, R.id.et_remarks, "Please call me back");
        tap(other.findViewById(R.id.btn_submit));
        waitFor(other::isFinishing);

        tap(help.findViewById(R.id.btn_service_request));
        Activity report = startedBy(help);
        WebView web = report.findViewById(R.id.webView);
        // The service-request list arrives as HTML handed to the web view, not as a URL.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String list = shown(web);
        // The first ticket lists its transaction number and remarks; the second, having none,
        // shows NA and no attachment.
        assertTrue(list, list.contains("Ticket: Wrong amount deducted</td><td>100001000</td><td>Amount taken twice</td><td>")
                && list.contains("Account: Other issue</td><td>NA</td><td>Please call me back</td><td>none"));
        // (?s) lets .* cross line breaks in the HTML; the attachment's byte count must be at least
        // one.
        assertTrue(list, list.matches("(?s).*Amount taken twice</td><td>[1-9][0-9]* bytes.*"));

        menu(nav, R.id.layout_myrajshree_support);
        Activity chat = startedBy(nav);
        // The support entry hands over to the chat SDK's pre-chat screen.
        assertEquals("com.zopim.android.sdk.prechat.ZopimChatActivity", chat.getClass().getName());
    }

    @Test
    public void contactLocateAndRetailersByPincode() throws Exception {
        NavigationActivity nav = loginToWalletHome("9811100021");
        menu(nav, "CONTACT US");
        Activity contact = startedBy(nav);
        RecyclerView centres = contact.findViewById(R.id.rcy_locateus);
        waitFor(() -> centres.getAdapter() != null);
        // The contact list holds two centres; row 1 carries the branch office and its number.
        assertEquals(2, centres.getAdapter().getItemCount());
        assertTrue(rowTexts(centres, 1).contains("Branch office") && rowTexts(centres, 1).contains("0000000001"));
        menu(nav, "LOCATE US");
        Activity locate = startedBy(nav);
        RecyclerView places = locate.findViewById(R.id.rcy_locateus);
        waitFor(() -> places.getAdapter() != null);
        assertTrue(rowTexts(places, 0).contains("Head office"));

        menu(nav, R.id.layout_near_me);
        // Five digits fail the pincode check with an error on the field, and no list opens.
        type(nav, R.id.etPincode, "40001");
        tap(nav.findViewById(R.id.btnFindPincode));
        assertTrue(((EditText) nav.findViewById(R.id.etPincode)).getError() != null);
        // Six digits open the retailer list for that pincode, which the server fills with two
        // rows.
        type(nav, R.id.etPincode, "400001");
        tap(nav.findViewById(R.id.btnFindPincode));
        Activity retailers = startedBy(nav);
        RecyclerView list = retailers.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(rowTexts(list, 0).contains("Stand-in Retailer"));
        // Typing in the search box filters the rows already loaded, narrowing two to the one whose
        // name holds "Two".
        type(retailers, R.id.etSearch, "Two");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(rowTexts(list, 0).contains("Stand-in Retailer Two"));
        // A pincode without retailers still opens the list, which shows the server's message
        // instead.
        type(nav, R.id.etPincode, "110001");
        tap(nav.findViewById(R.id.btnFindPincode));
        Activity none = startedBy(nav);
        waitFor(() -> text(none, R.id.tvMsg).equals("No retailer found for pincode 110001."));
    }

    @Test
    public void aboutAndFeedback() throws Exception {
        NavigationActivity nav = loginToWalletHome("9811100031");
        menu(nav, R.id.layout_about_us);
        // The about page ends its version text with the app's version name.
        assertTrue(text(nav, R.id.tv_VersionText).endsWith("Version 3.4.2"));
        menu(nav, R.id.layout_feedback);
        tap(nav.findViewById(R.id.icon_thumbsdown));
        Dialog feedback = ShadowDialog.getLatestDialog();
        // Five spaces are not more than five characters, so the dialog shows the message and stays
        // open.
        type(feedback, R.id.et_comment, "     ");
        tap(feedback.findViewById(R.id.btn_submit));
        assertEquals("Feedback should be greater than 5 characters.", dialogText());
        assertTrue(feedback.isShowing());
        type(feedback, R.id.et_comment, "Results come late");
        tap(feedback.findViewById(R.id.btn_submit));
        waitFor(() -> "Thank you very much for submitting your feedback".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void webPagesLoadOrShowTheErrorPage() throws Exception {
        NavigationActivity nav = loginToWalletHome("9811100041");
        menu(nav, R.id.layout_help_faq);
        Activity help = startedBy(nav);
        tap(help.findViewById(R.id.btn_faq));
        Activity faq = startedBy(help);
        WebView web = faq.findViewById(R.id.webView);
        assertTrue(shown(web).contains("<h3>faq</h3>"));
        // Simulates a failed connection through the page's own WebViewClient; the app answers by
        // loading the bundled error page.
        shadowOf(web).getWebViewClient().onReceivedError(web, android.webkit.WebViewClient.ERROR_CONNECT, "down", shadowOf(web).getLastLoadedUrl());
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        menu(nav, nav.getString(R.string.txt_claim_process));
        Activity claim = startedBy(nav);
        assertTrue(shown(claim.findViewById(R.id.webView)).contains("<h3>ClaimForm</h3>"));
    }

    @Test
    public void pushedMessageShowsNotificationAndOpensDialog() throws Exception {
        NavigationActivity nav = loginToWalletHome("9811100051");
        // Runs the token registration synchronously; idling then lets any work it posted finish
        // before the stored token and sent flag are checked.
        org.robolectric.Robolectric.buildIntentService(com.welveza.skill.snd.util.GCMTokenRegistrationIntentService.class).create().handleIntent();
        idle();
        assertTrue(!com.welveza.skill.snd.Common.CommanFunctions.getRegistrationId(nav).isEmpty());
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(nav).getBoolean("sentTokenToServer", false));
        android.app.NotificationManager nm = nav.getSystemService(android.app.NotificationManager.class);
        // An empty message posts no notification.
        org.robolectric.Robolectric.buildService(com.welveza.skill.snd.util.GCMListenerService.class,
                new android.content.Intent().putExtra("from", "server").putExtra("message", "")).create().startCommand(0, 1);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        // The message arrives form-encoded; the notification shows it with each '+' turned into a
        // space.
        org.robolectric.Robolectric.buildService(com.welveza.skill.snd.util.GCMListenerService.class,
                new android.content.Intent().putExtra("from", "server").putExtra("message", "Draw+results+are+out")
                        .putExtra("userMessage", "Results")).create().startCommand(0, 2);
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Draw results are out", shadowOf(n).getContentText());
        // Starts the dialog activity from the intent the notification would send on a tap.
        Activity shown = org.robolectric.Robolectric.buildActivity(com.welveza.skill.snd.resultpanel.NotificationDialogAct.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Results", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Draw results are out", dialogText());
        tap(d.findViewById(R.id.btn_ok));
        idle();
        // OK closes the dialog and finishes the activity.
        assertTrue(shown.isFinishing());
        // the next message replaces the notification, and its tap shows the new text
        org.robolectric.Robolectric.buildService(com.welveza.skill.snd.util.GCMListenerService.class,
                new android.content.Intent().putExtra("from", "server").putExtra("message", "Draw+closes+at+six")
                        .putExtra("userMessage", "Reminder")).create().startCommand(0, 3);
        // The notification is read again at index 0 after the third message.
        n = shadowOf(nm).getAllNotifications().get(0);
        org.robolectric.Robolectric.buildActivity(com.welveza.skill.snd.resultpanel.NotificationDialogAct.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup();
        assertEquals("Draw closes at six", dialogText());
    }

    /** The device's geocoder: the place of the last fix. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class Places {
        /**
         * Set by fix before each location change; the coordinates passed to the geocoder are
         * ignored.
         */
        static android.location.Address place;
        @org.robolectric.annotation.Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
            return java.util.Collections.singletonList(place);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = Places.class)
    public void locationCheckStartsWithTheHomeAndGatesAddCash() throws Exception {
        // An enabled GPS provider is set before login so the home starts the location check.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        NavigationActivity nav = loginToWalletHome("9811100061");
        android.content.Intent service;
        // Steps through the services the app started until the location check; if it never
        // started, getNextStartedService returns null and the loop throws.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().endsWith("LocationCheckingService"));
        menu(nav, nav.getString(R.string.txt_menu_add_money));
        // Before any fix, adding money is refused with the location message.
        assertEquals(nav.getString(R.string.txt_location_not_valid), dialogText());

        com.welveza.skill.snd.resultpanel.LocationCheckingService check =
                org.robolectric.Robolectric.buildService(com.welveza.skill.snd.resultpanel.LocationCheckingService.class, service).create().get();
        check.onLocationChanged(fix("Karnataka", "560001"));
        // The check runs in the background; it is done once the postal code is recorded and the
        // checking flag is cleared, and only then is the state's validity read.
        waitFor(() -> "560001".equals(com.welveza.skill.snd.resultpanel.LocationCheckingService.postalCode)
                && !(Boolean) ReflectionHelpers.getField(check, "mCheckingLocation"));
        assertTrue(!CommanVar.isValidState);
        // Only the state in the address changes; the coordinates stay the same, so the verdict
        // rests on the geocoder's answer.
        check.onLocationChanged(fix("Goa", "403001"));
        waitFor(() -> CommanVar.isValidState);
        assertEquals("Goa", CommanVar.currentLocation);
        menu(nav, nav.getString(R.string.txt_menu_add_money));
        // With a valid state, adding money now opens the add-cash screen.
        assertEquals("com.welveza.skill.snd.resultpanel.ActivityWalletAddCash", shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
        // retailers near the place of the fix
        menu(nav, R.id.layout_near_me);
        // Near me uses the place of the last fix, so the list holds the one retailer for that
        // pincode.
        tap(nav.findViewById(R.id.btnNearMe));
        Activity near = startedBy(nav);
        RecyclerView list = near.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(rowTexts(list, 0).contains("Stand-in Retailer Three"));
    }

    /**
     * The address must be set before the location is handed to the service, since the geocoder
     * shadow answers with whatever was set last.
     */
    static android.location.Location fix(String state, String pincode) {
        android.location.Address a = new android.location.Address(java.util.Locale.US);
        a.setAdminArea(state);
        a.setPostalCode(pincode);
        Places.place = a;
        // The same fixed coordinates are used for every place.
        android.location.Location l = new android.location.Location("fused");
        l.setLatitude(15.49);
        l.setLongitude(73.83);
        return l;
    }

    @Test
    public void gamePagesSchemeLuckyCouponAndTaxCertificate() throws Exception {
        NavigationActivity nav = loginToWalletHome("9811100071");
        CommanVar.isValidState = true; // as LocationCheckingService leaves it on a valid location
        View play = null;
        // Picks the play button whose click listener is for game 58; if none matches, play stays
        // null and the tap fails.
        for (View b : views(nav.getWindow().getDecorView(), R.id.btnPlayGame)) {
            if (ReflectionHelpers.getField(shadowOf(b).getOnClickListener(), "activegame").equals(58)) play = b;
        }
        tap(play);
        com.welveza.skill.snd.resultpanel.MainActivity main = startedBy(nav);
        // Lets the game screen finish its posted start-up work before its views are tapped.
        idle();
        // Tapping the lottery name opens the game's prize scheme page.
        tap(main.findViewById(R.id.tv_tabLotName));
        Activity scheme = startedBy(main);
        String page = shown(scheme.findViewById(R.id.webView));
        assertTrue(page, page.contains("Prize scheme of lottery "));
        drawerItem(main, R.id.nav_lucky_coupon);
        page = shown(main.findViewById(R.id.fgmtwebView));
        assertTrue(page, page.contains("<h3>scheme3custtprizes</h3>"));
        drawerItem(main, R.id.nav_tax_certificate);
        WebView tax = main.findViewById(R.id.fgmtwebView);
        // The tax certificate page is complete once its HTML has been handed to the web view.
        waitFor(() -> shadowOf(tax).getLastLoadDataWithBaseURL() != null);
    }

}
