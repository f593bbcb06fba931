/*
 * Robolectric tests of the banner ad path against stub servers. They cover the refresh that launch
 * starts and what it stores, the first page that shows a stored poster, how AdsTransport reads
 * replies and failures, a server that never answers, the Amazon ad host, gift codes, and where
 * downloaded posters and icons may be written. GameServers supplies the ad list, status and body
 * that each test changes, and GameHost drives the app and waits for background work.
 */
package gametest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midemex.SLGGame.MainAct;
import com.midemex.platform.NDKPlatform;
import com.solbelor.bannerad.load.GameAD;
import com.solbelor.rpc.ads.AdsTransport;
import com.solbelor.rpc.ads.model.Gift;
import com.solbelor.rpc.exception.RpcException;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import TeltaVel.AdListUpdater;
import TeltaVel.AdResponse;
import TeltaVel.AdServerConfig;
import TeltaVel.AdStorage;
import TeltaVel.FileDownloader;
import TeltaVel.IconCache;
import stub.host.GameHost;
import stub.server.GameServers;

public class AdTest extends GameTest {
    private static final String POSTER = "http://ads.adserver.example:8080/ads-server/posters/com.solbelor.othergame.jpg";

    /**
     * Reads the portrait list again on every call, in stored order, so that waits can poll it.
     */
    private static List<String> storedAds() {
        List<String> names = new ArrayList<>();
        for (GameAD ad : new AdStorage(RuntimeEnvironment.getApplication(), true).getAds()) {
            names.add(ad.packageName);
        }
        return names;
    }

    /**
     * Ad files live in the .gameAd folder of external storage, named by package with an
     * orientation suffix.
     */
    private static File adFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), ".gameAd/" + name);
    }

    /**
     * Calls the transport directly with a fixed device, locale, SDK level, package and channel,
     * without going through the app.
     */
    private static AdResponse bannerAds() throws RpcException {
        return AdsTransport.INSTANCE.getGameBannerAds("device-1", "en", "US", 35, "com.solbelor.midemex.slggameglobal", "google", "");
    }

    /** The refresh that the engine's init starts again, once the server has answered it. */
    private static void refreshAgain() throws Exception {
        // Counting requests first makes the wait below end only on a new request, not on the one
        // made at launch.
        int asked = GameServers.received("loadBannerads").size();
        GameHost.onGlThread(NDKPlatform::NDKPlatformInit);
        GameHost.waitFor(() -> GameServers.received("loadBannerads").size() > asked);
        // The extra 300 ms gives the refresh time to finish storing, or failing, after the
        // server's reply.
        GameHost.runFor(Duration.ofMillis(300));
    }

    @Test
    public void refreshStoresTheServersAdsAndPostersAndKeepsThemOnFailure() throws Exception {
        launch();
        // The refresh started at launch runs on its own thread, so the test polls until the list
        // is written.
        GameHost.waitFor(() -> !storedAds().isEmpty());
        GameAD ad = new AdStorage(game, true).getAds().get(0);
        assertEquals(List.of("com.solbelor.othergame", "market://details?id=com.solbelor.othergame", POSTER),
                List.of(ad.packageName, ad.marketLink, ad.imageLink));
        // The poster is stored under the package name with the _PORTRAIT suffix.
        assertTrue(adFile("com.solbelor.othergame_PORTRAIT.jpg").exists());

        GameServers.ads.add(GameServers.ad("com.solbelor.third"));
        // A fresh process runs the refresh again on the next launch, and the new ad is placed
        // ahead of the one already stored.
        newProcess();
        launch();
        GameHost.waitFor(() -> storedAds().size() == 2);
        assertEquals(List.of("com.solbelor.third", "com.solbelor.othergame"), storedAds());

        // Two kinds of failure follow: an HTTP 500 and a body that is not JSON. After each one,
        // the stored list must still hold the same two ads in the same order.
        GameServers.ads.clear();
        GameServers.adStatus = 500;
        refreshAgain();
        GameServers.adStatus = 200;
        GameServers.adBody = "not json";
        refreshAgain();
        assertEquals(List.of("com.solbelor.third", "com.solbelor.othergame"), storedAds());
    }

    @Test
    public void firstPageShowsTheStoredPosterBeforeTheGame() throws Exception {
        GameHost.installed();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Right after install nothing is cached, so the launcher starts the game at once.
        assertNotNull(shadowOf(GameHost.start(launcher)).getNextStartedActivity());
        launch();
        GameHost.waitFor(() -> !storedAds().isEmpty());

        newProcess();
        Activity first = GameHost.start(launcher);
        ImageView poster = (ImageView) ((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(poster.getDrawable());
        // While the poster is shown, nothing starts until the two-second delay has passed on the
        // main looper.
        assertNull(shadowOf(first).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainAct.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // The first page stays open after it has started the game.
        assertFalse(first.isFinishing());
    }

    @Test
    public void serverReplyIsReadWithItsOptionalParts() throws Exception {
        AdResponse plain = bannerAds();
        assertEquals(1, plain.banners.size());
        // A plain reply has one banner, code 100, and neither message nor upgrade info.
        assertEquals(100, plain.code);
        assertNull(plain.messageInfo);
        assertNull(plain.upgradeInfo);

        GameServers.adMessage = new JSONObject().put("title", "News").put("desc", "Sale").put("httpLink", "http://n.example")
                .put("msgVersion", 3).put("ownerPackageName", "com.solbelor.othergame");
        GameServers.adUpgrade = new JSONObject().put("title", "New").put("desc", "v2").put("marketLink", "market://x")
                .put("httpLink", "http://u.example").put("ownerPackageName", "com.solbelor.othergame")
                .put("isForceUpgrade", true).put("upVersion", 41);
        AdResponse upgradeOnly = bannerAds();
        assertEquals(3, upgradeOnly.messageInfo.msgVersion);
        assertEquals(41, upgradeOnly.upgradeInfo.upVersion);
        // message is separate from messageInfo. It stays null until the stub sends a payment
        // package name, which is then read back as message.
        assertNull(upgradeOnly.message);
        GameServers.paymentPackage = "com.solbelor.pay";
        assertEquals("com.solbelor.pay", bannerAds().message);

        GameServers.adStatus = 500;
        try {
            bannerAds();
            fail();
        } catch (RpcException expected) {
        }
        GameServers.adStatus = 200;
        // A well-formed JSON body without the ads part still counts as a failure.
        GameServers.adBody = "{\"percentage\":5}";
        try {
            bannerAds();
            fail();
        } catch (RpcException expected) {
        }
    }

    @Test
    public void silentAdServerTimesOut() throws Exception {
        // The socket listens but never accepts, so a connection hangs with no reply. The transport
        // must give up by itself within 20 seconds, and its RpcException arrives wrapped in an
        // ExecutionException. If it hangs instead, get throws a TimeoutException and the test
        // fails.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AdsTransport.INSTANCE.setConfig(new AdServerConfig() {
                {
                    baseUrl = "http://localhost:" + silent.getLocalPort() + "/ads-server/";
                }
            });
            Future<AdResponse> asked = Executors.newSingleThreadExecutor().submit(AdTest::bannerAds);
            try {
                asked.get(20, TimeUnit.SECONDS);
                fail();
            } catch (ExecutionException expected) {
                assertTrue(expected.getCause() instanceof RpcException);
            }
        }
    }

    @Test
    public void amazonBuildAsksTheAmazonAdServer() throws Exception {
        amazonBuild();
        launch();
        GameHost.waitFor(() -> !GameServers.received("loadBannerads").isEmpty());
        // An Amazon build sends its first ad request to the Amazon ad host instead of the default
        // one.
        assertEquals("amazonads.adserver.example:8080", GameServers.received("loadBannerads").get(0).host);
    }

    @Test
    public void giftCodesAreRedeemedOnlyWhenKnown() throws Exception {
        Gift gift = AdsTransport.INSTANCE.getGift("com.solbelor.midemex.slggameglobal", "device-1", "WELCOME");
        // The stub knows one code, which gives 500 of type 1. Any other code raises an
        // RpcException.
        assertEquals(List.of(500, 1), List.of(gift.count, gift.type));
        try {
            AdsTransport.INSTANCE.getGift("com.solbelor.midemex.slggameglobal", "device-1", "NOPE");
            fail();
        } catch (RpcException expected) {
        }
    }

    @Test
    public void posterFilesStayInTheAdFolder() throws Exception {
        GameHost.installed();
        File poster = adFile("saved.jpg");
        FileDownloader.download(POSTER, poster.getPath(), true);
        byte[] served = Files.readAllBytes(poster.toPath());
        Files.write(poster.toPath(), new byte[served.length]);
        // Passing false leaves an existing file alone, so the zeroed bytes survive. Passing true
        // replaces the file with the served bytes again.
        FileDownloader.download(POSTER, poster.getPath(), false);
        assertArrayEquals(new byte[served.length], Files.readAllBytes(poster.toPath()));
        FileDownloader.download(POSTER, poster.getPath(), true);
        assertArrayEquals(served, Files.readAllBytes(poster.toPath()));

        File outside = new File(Environment.getExternalStorageDirectory(), "escape_PORTRAIT.jpg");
        Files.write(outside.toPath(), served);
        // Names that step out of the ad folder are refused. No drawable is read from outside it,
        // cacheAd neither adds the ad nor writes its poster there, and an icon path with parent
        // steps does not end up in the folder.
        assertNull(new AdStorage(RuntimeEnvironment.getApplication(), true).getDrawable("../escape"));
        GameAD escaping = new GameAD();
        escaping.packageName = "../escape";
        escaping.imageLink = POSTER;
        ArrayList<GameAD> ads = new ArrayList<>();
        outside.delete();
        new AdListUpdater(RuntimeEnvironment.getApplication(), true).cacheAd(escaping, ads);
        assertTrue(ads.isEmpty());
        assertFalse(outside.exists());

        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        IconCache.saveIcon("../../icon.png", icon);
        assertFalse(adFile("icon.png").exists());
        IconCache.saveIcon("hero.png", icon);
        // An icon with a plain name is read back at its 8-pixel width.
        assertEquals(8, IconCache.getIcon("hero.png").getWidth());
    }
}
