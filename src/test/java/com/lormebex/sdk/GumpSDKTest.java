/*
 * Robolectric tests that drive GumpSDK end to end against a local ApiServer kept in a static
 * field. Before each test, the HTTP proxy properties and gump.baseUrl are pointed at that server.
 * Each test then creates a plain host activity, fixes ANDROID_ID to device-1 and initializes the
 * SDK as app-1 with key-1. Background work is awaited with waitFor, which polls and idles the main
 * looper so posted results run. The server lives on between tests, so its accounts, push queue and
 * stats carry over.
 */
package com.lormebex.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.util.ResourceUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GumpSDKTest {

    private static HttpServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the first setUp starts the server and later
        // tests reuse it.
        if (server == null) {
            server = ApiServer.start(0);
        }
        // This is re-applied before every test because the failed-ad test points the properties at
        // a closed port.
        proxyTo(server.getAddress().getPort());
        game = Robolectric.setupActivity(Activity.class);
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // With a current exchange time, GumpSDK.start goes straight to login in most tests; the
        // exchange tests reset it to 0 to get the ad window first.
        GumpPreference.getInstance(game).setExchangeTime(System.currentTimeMillis());
        GumpSDK.init(game, "app-1", "key-1");
    }

    @Test
    public void initStoresAppIdStartsPushAndReportsActivation() throws Exception {
        assertEquals("app-1", GumpPreference.getInstance(game).getAppId());
        // init must have started PushService.
        assertEquals(PushService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
        // Activation is reported in the background, so the test polls the server's stats for an
        // active event tagged app-1 and device-1.
        waitFor(() -> hasStat("active"));
    }

    @Test
    public void exchangeAdShowsPictureOpensDownloadAndGoesOnToLogin() throws Exception {
        GumpPreference.getInstance(game).setExchangeTime(0);
        GumpSDK.start(game);
        // The ad request runs in the background, so the test waits until some activity has been
        // started.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        ActivityController<ExchangeWindow> window =
                Robolectric.buildActivity(ExchangeWindow.class, shadowOf(game).getNextStartedActivity()).setup();
        ImageView picture = window.get().findViewById(ResourceUtil.getId(game, "web"));
        // 64 is the width of the PNG the server returns, which shows the picture was downloaded
        // and decoded.
        assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        picture.performClick();
        Intent download = shadowOf(window.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The server's download URL has the device id appended as deviceId.
        assertEquals("market://details?id=app-1&deviceId=device-1", download.getDataString());
        window.destroy();
        // Login is expected to have started once the ad window is destroyed.
        assertLoginStarted();
    }

    @Test
    public void failedAdRequestGoesToLoginAndNoNetworkStartsNothing() throws Exception {
        // Binding and then closing a socket leaves a port with nothing listening, so the ad
        // request fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        proxyTo(closed.getLocalPort());
        GumpPreference.getInstance(game).setExchangeTime(0);
        GumpSDK.start(game);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // A failed ad request still leads to login.
        assertLoginStarted();

        // With no active network, start must show the net_error toast and start no activity.
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        GumpSDK.start(game);
        assertEquals(ResourceUtil.getString(game, "net_error"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void loginByQuickStartStoredQuickAccountAndPassword() throws Exception {
        GumpPreference preference = GumpPreference.getInstance(game);
        // -1 clears any stored type, so the first screen waits for the quick button. After quick
        // registration stores the quick type, the next openLogin signs in by itself with the saved
        // account and returns the same uname.
        preference.setLoginType(-1);
        Intent quick = awaitResult(submit(openLogin(), "quick", "", ""));
        assertEquals(GumpPreference.ACCOUNT_TYPE_QUICK_REG, preference.getLoginType());
        assertTrue(quick.getStringExtra("userId").length() > 0);
        assertEquals(quick.getStringExtra("uname"), awaitResult(openLogin()).getStringExtra("uname"));

        // With the normal type stored, the screen no longer signs in by itself and waits for the
        // form.
        preference.setLoginType(GumpPreference.ACCOUNT_TYPE_REG);
        assertEquals("player", awaitResult(submit(openLogin(), "register", "player", "secret")).getStringExtra("uname"));
        // A wrong password keeps the same screen open with the server's message, and that screen
        // can then log in with the right one.
        ContainerActivity screen = submit(openLogin(), "login", "player", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("player", awaitResult(submit(screen, "login", "player", "secret")).getStringExtra("uname"));
    }

    @Test
    public void logoutCallsTheCallback() {
        boolean[] called = {false};
        // The callback must run within the logout call itself, since the flag is checked right
        // after.
        GumpSDK.logout(game, () -> called[0] = true);
        assertTrue(called[0]);
    }

    @Test
    public void payShowsThePageAndHandsBackItsResult() throws Exception {
        Bundle payInfo = new Bundle();
        payInfo.putString("serverId", "s1");
        payInfo.putString("product", "Gem pack");
        payInfo.putFloat("amount", 1.5f);
        GumpSDK.pay(game, payInfo, "extra1");
        // pay starts its activity for a result; that intent is replayed to build PaymentActivity.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        ViewGroup container = payment.findViewById(ResourceUtil.getId(game, "container"));
        // The page's WebView sits two levels below the container view.
        WebView web = (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The pay Bundle values appear form-encoded in the URL, with "Gem pack" as Gem+pack.
        assertEquals(ApiEndpoints.getBaseUrl() + "/v2/p/index.do?appId=app-1&appKey=key-1&userId=3332768&channelId=1000"
                + "&serverId=s1&product=Gem+pack&extraInfo=extra1&amount=1.5&isgp=false&sdk_ver=3.0.0", url);

        // Fetches the page the WebView loaded and takes its first link, the result URL, then hands
        // it to the WebViewClient as if it had been clicked.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(new URL(url).openStream().readAllBytes()));
        link.find();
        // true means the link was intercepted rather than loaded.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        Intent result = shadowOf(payment).getResultIntent();
        assertTrue(result.getStringExtra("orderId").length() > 0);
        assertEquals("100002", result.getStringExtra("code"));
        assertEquals("unpaid", result.getStringExtra("msg"));
        System.clearProperty("gump.baseUrl");
        assertEquals("https://api.example", ApiEndpoints.getBaseUrl());
    }

    @Test
    public void pushPostsQueuedMessagesOnceAndAcks() throws Exception {
        for (String title : new String[]{"First", "Second"}) {
            // Queues two messages on the server. nextInterval is the title length times 1000, so
            // 5000 for First and 6000 for Second.
            ApiClient.getInstance(game).newRequest("/v1/push/send.do").addParam("title", title)
                    .addParam("content", title + " text").addParam("nextInterval", title.length() * 1000).execute();
        }
        PushService service = Robolectric.setupService(PushService.class);
        // The server empties its queue on each fetch, so the first run posts both messages, the
        // second finds none, and exactly two notifications appear.
        service.pushTask.run();
        service.pushTask.run();
        List<Notification> posted = shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, posted.size());
        assertEquals("First text", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Second", posted.get(1).extras.getString(Notification.EXTRA_TITLE));
        Field interval = PushService.class.getDeclaredField("pushInterval");
        Field executor = PushService.class.getDeclaredField("executor");
        interval.setAccessible(true);
        executor.setAccessible(true);
        // The private interval is read by reflection and should end as the last message's
        // nextInterval, 6000.
        assertEquals(6000L, interval.get(service));
        // Acknowledgements arrive in the background as push_ack stats.
        waitFor(() -> hasStat("push_ack"));
        service.onDestroy();
        // onDestroy must shut down the service's executor.
        assertTrue(((ExecutorService) executor.get(service)).isShutdown());
    }

    private ContainerActivity openLogin() {
        GumpSDK.start(game);
        // The screen is recreated, and the single child asserted below shows the fragment is not
        // added a second time.
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, assertLoginStarted()).setup().recreate().get();
        assertEquals(1, ((ViewGroup) screen.findViewById(ResourceUtil.getId(game, "container"))).getChildCount());
        return screen;
    }

    private Intent assertLoginStarted() {
        Intent login = shadowOf(game).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    private static ContainerActivity submit(ContainerActivity screen, String button, String uname, String pwd) {
        ((EditText) screen.findViewById(ResourceUtil.getId(screen, "uname"))).setText(uname);
        ((EditText) screen.findViewById(ResourceUtil.getId(screen, "pwd"))).setText(pwd);
        screen.findViewById(ResourceUtil.getId(screen, button)).performClick();
        return screen;
    }

    private static Intent awaitResult(ContainerActivity screen) throws InterruptedException {
        // Finishing is the sign that onPostExecute handled a success reply.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    /**
     * A stat counts only when it carries this test's app id and device id.
     */
    private static boolean hasStat(String event) {
        return ApiServer.stats.stream().anyMatch(stat -> event.equals(stat.get("event"))
                && "app-1".equals(stat.get("sdk_app_id")) && "device-1".equals(stat.get("device_id")));
    }

    private static void proxyTo(int port) {
        // These properties send plain-http requests to any host through the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("gump.baseUrl", "http://127.0.0.1:" + port);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper each
        // round so posted callbacks and toasts run. It fails the test if the condition is still
        // false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
