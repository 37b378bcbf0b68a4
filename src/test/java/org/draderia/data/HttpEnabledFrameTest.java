/*
 * Each test builds MainActivity through Robolectric, takes the frame it hosts and calls the
 * frame's sendRequest methods, which reach an in-process TelehubStub over HTTPS. The stub is
 * static, so accounts, used cards and codes carry over from test to test. This lasts until one
 * test stops the stub; the next setUp then starts a freshly seeded one. send bridges the
 * asynchronous reply: it passes a callback that stores the result map, then idles the main looper
 * until onPostExecute delivers it.
 */
package org.draderia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.net.URLEncoder;
import java.util.Map;
import java.util.function.Predicate;

import org.draderia.MainActivity;
import org.draderia.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.TelehubStub;

/**
 * Runs HttpEnabledFrame as the app does, inside MainActivity, against the web-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpEnabledFrameTest {

    private static TelehubStub stub = null;

    private ActivityController<MainActivity> controller;
    private HttpEnabledFrame frame;

    @Before
    public void setUp() throws Exception {
        // setup() drives the activity through create, start and resume, so the frame is already
        // committed under the content container id.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        frame = (HttpEnabledFrame) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        if (stub == null) {
            String host = frame.getString(R.string.telehub_ws_host);
            // The port is whatever follows the first colon of the host resource; a value such as
            // host:18443 gives 18443.
            stub = TelehubStub.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
        }
    }

    // Sends one request and waits for what comes back to its callback
    private Map<String, String> send(Predicate<PostHttpResponseInterface> request) throws Exception {
        // A one-element array lets the lambda, which may only capture effectively final variables,
        // hand the result out.
        final Map<String, String>[] answer = new Map[1];
        // The request method's boolean tells whether the request went out, and false fails the
        // test here.
        assertTrue(request.test(results -> answer[0] = results));
        // The worker posts onPostExecute to the main looper, which Robolectric runs only when
        // idled. The loop therefore alternates 10 ms sleeps with idling, for up to 10 seconds.
        for (long deadline = System.currentTimeMillis() + 10000; answer[0] == null && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no callback", answer[0]);
        return answer[0];
    }

    @Test
    public void showMessageShowsTitleMessageAndOkAndReplacesTheLastOne() {
        frame.ShowMessage("First", "one");
        // The first dialog is kept to check that the second ShowMessage leaves it no longer
        // showing.
        AlertDialog first = frame.dialog;
        frame.ShowMessage("Title", "Message");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(first.isShowing());
        assertTrue(frame.dialog.isShowing());
        assertEquals("Title", shadowOf(frame.dialog).getTitle().toString());
        assertEquals("Message", shadowOf(frame.dialog).getMessage().toString());
        assertEquals("OK", frame.dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void progressDialogShowsConnectingAndHides() {
        frame.ShowProgressDialog();
        ProgressDialog progBar = frame.progBar;
        assertTrue(progBar.isShowing());
        assertEquals(ProgressDialog.STYLE_SPINNER, shadowOf(progBar).getProgressStyle());
        assertEquals(frame.getString(R.string.connect_server), shadowOf(progBar).getMessage().toString());

        frame.HideProgressDialog();
        assertFalse(progBar.isShowing());
    }

    @Test
    public void destroyDismissesTheDialogs() {
        frame.ShowMessage("Title", "Message");
        frame.ShowProgressDialog();
        // Walking the activity through pause, stop and destroy must leave neither dialog showing;
        // the fields still hold the last instances.
        controller.pause().stop().destroy();

        assertFalse(frame.dialog.isShowing());
        assertFalse(frame.progBar.isShowing());
    }

    @Test
    public void unreachableServiceStillCallsBackWithEveryKey() throws Exception {
        // The next test's setUp starts the stand-in again
        stub.stop();
        stub = null;

        Map<String, String> results = send(cb -> frame.sendRequestVerifyVCode("85260000001", "123456", cb));
        // Map equality compares contents, so this also pins the exact keys sendRequestVerifyVCode
        // registers, each keeping its empty default.
        assertEquals(Map.of("Status", "", "Description", "", "Retries", "", "EffectiveTime", ""), results);
    }

    @Test
    public void nullArgumentReturnsFalseAndToastsTheMessage() {
        // The expected toast text is taken from the exception URLEncoder itself throws for null,
        // so the test holds whatever message the runtime uses.
        String message = null;
        try {
            URLEncoder.encode(null, "ISO-8859-1");
        } catch (Exception ex) {
            message = ex.getMessage();
        }

        // The frame is expected to fail while encoding the null number, return false and toast
        // that exception's message.
        assertFalse(frame.sendRequestGetBalance(null, "HK", results -> { }));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callBindingAnswersTheAccountOfThePin() throws Exception {
        // PIN 2468 belongs to the account seeded at 12.50. Binding maps this new number to that
        // account, so the later balance query for the number sees the same balance.
        Map<String, String> results = send(cb -> frame.sendRequestCallBinding("85261111111", "EN", "HK", "2468", cb));
        assertEquals("OK", results.get("Status"));
        assertEquals("12.50", results.get("Balance"));
        assertEquals("2027-03-31", results.get("ExpiryDate"));
        assertEquals("12.50", send(cb -> frame.sendRequestGetBalance("85261111111", "HK", cb)).get("Balance"));

        assertEquals("FAIL", send(cb -> frame.sendRequestCallBinding("85261111112", "EN", "HK", "0000", cb)).get("Status"));
    }

    @Test
    public void displayRateTakesTheLongestPrefix() throws Exception {
        // Both 44 (0.10) and 447 (0.25) are prefixes of this number; the stub tries prefixes from
        // longest to shortest, so 0.25 wins.
        Map<String, String> results = send(cb -> frame.sendRequestDisplayRate("85291234567", "HK", "447700900999", cb));
        assertEquals("OK", results.get("Status"));
        assertEquals("0.25", results.get("Rate"));

        // No rate prefix starts with 9, so Rate keeps its registered empty default.
        results = send(cb -> frame.sendRequestDisplayRate("85291234567", "HK", "99912345", cb));
        assertEquals("FAIL", results.get("Status"));
        assertEquals("", results.get("Rate"));
    }

    @Test
    public void getBalanceAnswersTheBoundAccountAndFailsForAnUnknownNumber() throws Exception {
        Map<String, String> results = send(cb -> frame.sendRequestGetBalance("85291234567", "HK", cb));
        assertEquals("OK", results.get("Status"));
        assertEquals("2027-12-31", results.get("ExpiryDate"));

        // The answer carries no Balance or ExpiryDate: both keep their defaults
        results = send(cb -> frame.sendRequestGetBalance("85200000000", "HK", cb));
        assertEquals("FAIL", results.get("Status"));
        assertFalse(results.get("Description").isEmpty());
        assertEquals("", results.get("Balance"));
        assertEquals("", results.get("ExpiryDate"));
    }

    @Test
    public void cardTopupAddsTheCardValueOnce() throws Exception {
        // This number belongs to PIN 2468's account, seeded at 12.50; the 20.00 card raises it to
        // 32.50.
        Map<String, String> results = send(cb -> frame.sendRequestCardTopup("447700900123", "GB", "200020002000", cb));
        assertEquals("OK", results.get("Status"));
        assertEquals("32.50", results.get("Balance"));

        // The card was recorded as used by the first top-up, so the repeat fails and Balance keeps
        // its default.
        results = send(cb -> frame.sendRequestCardTopup("447700900123", "GB", "200020002000", cb));
        assertEquals("FAIL", results.get("Status"));
        assertEquals("", results.get("Balance"));
    }

    @Test
    public void storedCodeBlocksAnotherSendWhileValid() throws Exception {
        // IsValidSendSMS answers OK while no code is stored. After StoreVCode it answers FAIL
        // until that code expires after five minutes or runs out of retries.
        assertEquals("OK", send(cb -> frame.sendRequestIsValidSendSMS("85262222222", cb)).get("Status"));
        assertEquals("OK", send(cb -> frame.sendRequestStoreVCode("85262222222", cb)).get("Status"));
        assertEquals("FAIL", send(cb -> frame.sendRequestIsValidSendSMS("85262222222", cb)).get("Status"));
    }

    @Test
    public void verifyVCodeCountsRetriesAndAcceptsTheSentCode() throws Exception {
        send(cb -> frame.sendRequestStoreVCode("85263333333", cb));
        String code = stub.sentCode("85263333333");
        // Any six-digit value that differs from the sent code serves as a wrong guess.
        String wrong = code.equals("000000") ? "111111" : "000000";

        Map<String, String> results = send(cb -> frame.sendRequestVerifyVCode("85263333333", wrong, cb));
        assertEquals("FAIL", results.get("Status"));
        // Codes start with 3 retries, so one wrong guess leaves 2.
        assertEquals("2", results.get("Retries"));

        results = send(cb -> frame.sendRequestVerifyVCode("85263333333", code, cb));
        assertEquals("OK", results.get("Status"));
        // EffectiveTime is the whole seconds left of the five-minute lifetime, so right after
        // storing it is well above 0.
        assertTrue(Integer.parseInt(results.get("EffectiveTime")) > 0);
    }

    @Test
    public void validateAniNoChecksDigitsAndCardType() throws Exception {
        // An 8- to 15-digit number with card type prepaid or postpaid passes. Letters in the
        // number, or an unknown type, fail.
        assertEquals("OK", send(cb -> frame.sendRequestValidateAniNo("85291234567", "prepaid", cb)).get("Status"));
        assertEquals("FAIL", send(cb -> frame.sendRequestValidateAniNo("8529abc", "prepaid", cb)).get("Status"));
        assertEquals("FAIL", send(cb -> frame.sendRequestValidateAniNo("85291234567", "gold", cb)).get("Status"));
    }

    @Test
    public void sipRegistrationLogAnswersStatusAlone() throws Exception {
        Map<String, String> results = send(cb -> frame.sendRequestSipRegistrationLog("85291234567", "123456", cb));
        // Whole-map equality expects Status to be the only key registered for this request.
        assertEquals(Map.of("Status", "OK"), results);
    }

    @Test
    public void vosPhoneIsCreatedAndRenewedOnlyWithAValidCode() throws Exception {
        String aniNo = "85264444444";
        assertEquals("FAIL", send(cb -> frame.sendRequestVosGetPhone(aniNo, cb)).get("Status"));
        // No code has been stored for this number yet, so any code fails.
        assertEquals("FAIL", send(cb -> frame.sendRequestVosCreatePhone(aniNo, "123456", cb)).get("Status"));

        send(cb -> frame.sendRequestStoreVCode(aniNo, cb));
        String code = stub.sentCode(aniNo);
        assertEquals("OK", send(cb -> frame.sendRequestVosCreatePhone(aniNo, code, cb)).get("Status"));
        Map<String, String> created = send(cb -> frame.sendRequestVosGetPhone(aniNo, cb));
        assertEquals("OK", created.get("Status"));
        assertFalse(created.get("Code").isEmpty());

        // A correct code is not used up by a check, so the same code also authorises the renewal.
        assertEquals("OK", send(cb -> frame.sendRequestVosModifyPhone(aniNo, code, cb)).get("Status"));
        // Renewal keeps drawing 8-digit codes until one differs from the old one, so the code must
        // change.
        assertNotEquals(created.get("Code"), send(cb -> frame.sendRequestVosGetPhone(aniNo, cb)).get("Code"));
    }

    @Test
    public void callbackRateAddsBothLegs() throws Exception {
        // The callback leg matches prefix 8529 at 0.08 and the called number matches 447 at 0.25;
        // 0.08 + 0.25 = 0.33.
        Map<String, String> results = send(cb -> frame.sendRequestCallbackRate("85291234567", "HK", "85291234567", "447700900999", cb));
        assertEquals("OK", results.get("Status"));
        assertEquals("0.33", results.get("Rate"));
    }

    @Test
    public void callbackCallIsRefusedWithoutBalance() throws Exception {
        // 0.08 for prefix 8529 plus 0.06 for prefix 86 gives 0.14, and the calling account's
        // seeded balance is positive.
        Map<String, String> results = send(cb -> frame.sendRequestCallbackCall("85291234567", "HK", "85291234567", "8612345678", cb));
        assertEquals("OK", results.get("Status"));
        assertEquals("0.14", results.get("Rate"));

        // This account is seeded at 0.00, and a balance not above zero refuses the call.
        results = send(cb -> frame.sendRequestCallbackCall("85298765432", "HK", "85298765432", "8612345678", cb));
        assertEquals("FAIL", results.get("Status"));
    }
}
