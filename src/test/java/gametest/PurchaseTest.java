/*
 * Checks the game's in-app purchase path for both stores. Each payment is made by calling
 * NDKPlatformPayment as the engine would and then letting the looper run briefly. The test then
 * reads toasts, the "IAB_Info" and "Invalid_order" preferences, the requests the verify servers
 * received, and the fulfillments recorded by PurchasingService. A Google game gets its verify URL
 * through social type 140. An Amazon build is made with amazonBuild before launch and gets its
 * verify URL from the version check. Resuming the activity is where the game looks at purchases
 * again, so tests count verify requests before and after a resume.
 */
package gametest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.android.billingclient.api.BillingClient;
import com.midemex.platform.NDKPlatform;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.host.GameHost;
import stub.server.GameServers;

public class PurchaseTest extends GameTest {
    /**
     * The verify URL handed to the game through social 140. The server records requests to it
     * under the path "/verify/google".
     */
    private static final String GOOGLE_CHECK = "https://login-server.example:20015/verify/google";
    private static final String PRODUCT = "ft_dp_product101";

    /**
     * Calls the payment on the test thread, then runs the looper for 300 ms so that store
     * callbacks, server calls and toasts happen before the assertions.
     */
    private static void pay(String product, String param) throws Exception {
        NDKPlatform.NDKPlatformPayment(product, param, "", "", "", "");
        GameHost.runFor(Duration.ofMillis(300));
    }

    private static SharedPreferences iabInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("IAB_Info", 0);
    }

    private static String invalidOrders() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Invalid_order", 0).getString("Invalid_order_string", null);
    }

    /**
     * Calls onResume directly, without a pause first, and lets the resulting work run.
     */
    private void resume() throws Exception {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
        GameHost.runFor(Duration.ofMillis(300));
    }

    private void googleGame() throws Exception {
        launch();
        GameHost.runFor(Duration.ofMillis(200));
        social(140, GOOGLE_CHECK);
    }

    /**
     * An unknown product, empty params or a disconnected client are each refused with a toast, and
     * no "IABString" is saved.
     */
    @Test
    public void googleRefusesBeforeTheStore() throws Exception {
        googleGame();
        pay("ft_dp_product999", "server=1");
        assertEquals("Google Billing Service error msg:Illegal product ID", ShadowToast.getTextOfLatestToast());
        pay(PRODUCT, "");
        assertEquals("Google Billing Service error msg:Illegal param", ShadowToast.getTextOfLatestToast());
        game.googleBillingSDK.onBillingServiceDisconnected();
        pay(PRODUCT, "server=1");
        assertEquals("Google Billing Service is Disconnected.Please try again later.", ShadowToast.getTextOfLatestToast());
        assertNull(iabInfo().getString("IABString", null));

        // The next payment after the disconnect goes through and saves its params, so a disconnect
        // refuses only the one payment made while it lasted.
        pay(PRODUCT, "server=1");
        assertEquals("server=1", iabInfo().getString("IABString", null));
    }

    @Test
    public void googleUnpaidPurchaseIsCancelled() throws Exception {
        googleGame();
        // No payNextPurchase before this, so the store does not complete it: params are saved but
        // nothing is sent for verification, even after a resume.
        pay(PRODUCT, "server=1&role=7");
        assertEquals("server=1&role=7", iabInfo().getString("IABString", null));
        resume();
        assertTrue(GameServers.received("/verify/google").isEmpty());
    }

    @Test
    public void googlePaidPurchaseIsCheckedAndConsumedOnce() throws Exception {
        googleGame();
        BillingClient.payNextPurchase();
        pay(PRODUCT, "server=1&role=7");
        GameServers.Request check = GameHost.waitFor(() ->
                GameServers.received("/verify/google").stream().findFirst().orElse(null));
        // The verify request carries the purchase's fields plus the payment params split into
        // fields. For example "server=1&role=7" gives server "1" and role "7".
        assertEquals(List.of("GPA.standin-1", "com.solbelor.midemex.slggameglobal", PRODUCT, "1", "1", "false", "1", "7"),
                List.of(check.field("orderId"), check.field("packageName"), check.field("productId"),
                        check.field("purchaseState"), check.field("quantity"), check.field("acknowledged"),
                        check.field("server"), check.field("role")));
        assertTrue(check.field("purchaseTime").matches("\\d+") && !check.field("purchaseToken").isEmpty());
        // sign_data must be exactly 32 lowercase hex digits.
        assertTrue(check.field("sign_data").matches("[0-9a-f]{32}"));
        resume();
        // The resume sends no second request, so a verified purchase is handled only once.
        assertEquals(1, GameServers.received("/verify/google").size());
    }

    @Test
    public void googleVoidedOrderIsRefusedUntilTheStoreOwnsNothing() throws Exception {
        // An order seeded before launch is expected to be cleared to "" once the game has started.
        RuntimeEnvironment.getApplication().getSharedPreferences("Invalid_order", 0).edit()
                .putString("Invalid_order_string", "GPA.old").commit();
        googleGame();
        assertEquals("", invalidOrders());

        GameServers.voidedOrders.add("GPA.standin-1");
        BillingClient.payNextPurchase();
        pay(PRODUCT, "server=1");
        // The server calls this order voided, and the game records it in "Invalid_order". The
        // resume still adds no second request.
        GameHost.waitFor(() -> "GPA.standin-1".equals(invalidOrders()));
        resume();
        assertEquals(1, GameServers.received("/verify/google").size());
    }

    @Test
    public void googleCheckFailureShowsAMessageAndConsumesNothing() throws Exception {
        googleGame();
        // Points verification at a path the server doesn't serve, so the check fails with the
        // error toast.
        social(140, "https://login-server.example:20015/verify/nowhere");
        BillingClient.payNextPurchase();
        pay(PRODUCT, "server=1");
        GameHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Google Billing verify error:error:,"));
        // Restoring the URL before the resume lets the failed purchase be checked again. Exactly
        // one request then reaches "/verify/google", and a second resume adds none.
        social(140, GOOGLE_CHECK);
        resume();
        assertEquals(1, GameServers.received("/verify/google").size());
        resume();
        assertEquals(1, GameServers.received("/verify/google").size());
    }

    @Test
    public void amazonUnpaidPurchaseFails() throws Exception {
        amazonBuild();
        launch();
        pay(PRODUCT, "server=1");
        // Amazon payments keep their params under "amazonIApUrlParams". An unpaid purchase toasts
        // a failure and records no fulfillment.
        assertEquals("server=1", iabInfo().getString("amazonIApUrlParams", null));
        assertEquals("Purchase failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(PurchasingService.fulfillments.isEmpty());
    }

    @Test
    public void amazonPaidReceiptIsCheckedThenFulfilled() throws Exception {
        amazonBuild();
        launch();
        versionCheck("M", "https://login-server.example:20015/verify/amazon", "A");
        PurchasingService.payNextPurchase();
        // The note holds braces, a space, a plus and a quote to check how params are encoded in
        // the query.
        pay(PRODUCT, "server=1&note={a b}+c\"");
        GameHost.waitFor(() -> !PurchasingService.fulfillments.isEmpty());
        String receipt = PurchasingService.fulfillments.keySet().iterator().next();
        assertEquals(FulfillmentResult.FULFILLED, PurchasingService.fulfillments.get(receipt));
        // The query starts with op_code=20 and the encoded params, then adds the package, receipt
        // and account. For example "{a b}+c\"" becomes %7Ba%20b%7D%2bc%22, with the space as %20
        // and the plus as a lowercase %2b.
        assertEquals("op_code=20&server=1&note=%7Ba%20b%7D%2bc%22&packageName=com.solbelor.midemex.slggameglobal"
                + "&receiptId=" + receipt + "&amazonId=amzn1.account.standin", GameServers.received("/verify/amazon").get(0).query);

        // While receipts are refused, the purchase is toasted as unverifiable and not fulfilled,
        // so the count stays at 1.
        GameServers.acceptReceipts = false;
        PurchasingService.payNextPurchase();
        pay(PRODUCT, "server=2");
        assertEquals("Purchase cannot be verified, please retry later.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, PurchasingService.fulfillments.size());

        iabInfo().edit().remove("amazonIApUrlParams").commit();
        // Clears the last toast so the assertion after the resume proves that a new toast was
        // shown.
        ShadowToast.reset();
        resume();
        assertEquals("Purchase cannot be verified, please retry later.", ShadowToast.getTextOfLatestToast());
        // With its params removed, the pending receipt still fails on the resume, and the server
        // has received two requests in total by now.
        assertEquals(2, GameServers.received("/verify/amazon").size());

        iabInfo().edit().putString("amazonIApUrlParams", "server=2").commit();
        GameServers.acceptReceipts = true;
        resume();
        // Once the params are back and receipts are accepted, the resume sends a third request and
        // the receipt is fulfilled.
        assertEquals(3, GameServers.received("/verify/amazon").size());
        assertEquals(2, PurchasingService.fulfillments.size());
    }
}
