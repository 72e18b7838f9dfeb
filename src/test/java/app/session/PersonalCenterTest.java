/*
 * Tests the personal centre screen: open resets UsrInfo, fills in the id, MAC and expiry, then
 * builds PerrsonalCenterActivity, whose labels must show those values. The recharge test takes a
 * card through RegisterCardDialog against BackendServer, refused first and accepted after
 * markCardPaid, and uses SessionTest.await to run the main looper while the reply arrives.
 * tearDown stops the server after each test.
 */
package app.session;

import static app.session.SessionTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.android.flashTV51.R;
import com.rendara.data.UsrInfo;
import com.renbevia.PerrsonalCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.dialog.RegisterCardDialog;
import backend.BackendServer;

/**
 * Issue 6: the user centre shows the account and recharges it by card.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    static PerrsonalCenterActivity open(String id, String expire) {
        // Nulling UsrInfo.ins means no id, MAC or expiry from an earlier call or test reaches the
        // new activity.
        UsrInfo.ins = null;
        UsrInfo.Ins().setUsrID(id);
        UsrInfo.Ins().setUsrMAC("AA:BB:CC:00:11:22");
        UsrInfo.Ins().setExpire(expire);
        return Robolectric.buildActivity(PerrsonalCenterActivity.class).setup().get();
    }

    @Test
    public void showsTheAccountWithPermanentAboveThreeHundredSeventyDays() {
        // An expiry of "400" shows the permanent label, while "370" still shows as a day count, so
        // the permanent label starts above 370.
        PerrsonalCenterActivity a = open("10086", "400");
        assertEquals("用户编号：10086", a.usrIdV.getText().toString());
        assertEquals("MAC：AA:BB:CC:00:11:22", a.usrMACV.getText().toString());
        assertEquals("剩余天数： 永 久", a.expireV.getText().toString());
        assertEquals("剩余天数：370天", open("10086", "370").expireV.getText().toString());
    }

    @Test
    public void missingOrNonNumericExpiryShowsZeroDays() {
        // An empty expiry and a non-numeric one both fall back to 0 days instead of failing.
        assertEquals("剩余天数：0天", open("10086", "").expireV.getText().toString());
        assertEquals("剩余天数：0天", open("10086", "soon").expireV.getText().toString());
    }

    static RegisterCardDialog enterCard(String id, String pwd) {
        // Takes the newest dialog shown, so a caller must have opened the card dialog first,
        // through pay_btn or the refusal's negative button.
        RegisterCardDialog d = (RegisterCardDialog) ShadowDialog.getLatestDialog();
        d.idInput.setText(id);
        d.psInput.setText(pwd);
        d.submitButton.performClick();
        return d;
    }

    @Test
    public void cardRechargeIsRefusedThenAPaidCardShowsTheNewExpiry() throws Exception {
        BackendServer.start(0);
        // Cleared so the activity builds its own ActManager instead of reusing one left by another
        // test.
        app.live.ActManager.sInstance = null;
        PerrsonalCenterActivity a = open("10086", "3");
        a.pay_btn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RegisterCardDialog first = enterCard("8800123", "4455");
        // The paying toast appears as soon as the card is submitted, before the server has
        // answered.
        assertEquals(a.getString(R.string.paying), ShadowToast.getTextOfLatestToast());

        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        // The refusal text is card_pay_err, a newline, then the reason sent by the server.
        assertEquals(a.getString(R.string.card_pay_err) + "\nCard not valid or already used",
                shadowOf(refusal).getMessage().toString());

        // The card is marked paid before the negative button reopens a card dialog, a new one as
        // assertNotSame checks, so the same card succeeds on the second try.
        BackendServer.markCardPaid("8800123", "4455", 30);
        refusal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        enterCard("8800123", "4455");

        // usr_info_fmt with id "10086" and expiry "30" is the text the id label must show once the
        // payment has gone through.
        String shown = RuntimeEnvironment.getApplication().getString(R.string.usr_info_fmt, "10086", "30");
        await(() -> shown.equals(a.usrIdV.getText().toString()));
        assertEquals(a.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        // A set loginFuture shows activation was run again after paying; at least three toasts are
        // expected: paying twice and pay success.
        assertNotNull("activation re-checked", a.exActer.loginFuture);
        assertTrue(ShadowToast.shownToastCount() >= 3);
    }
}
