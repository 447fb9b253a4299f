package dalmenex.insta_cash.free_recharge_app.talktime.receiver;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import dalmenex.insta_cash.free_recharge_app.talktime.TestSupport;
import dalmenex.insta_cash.free_recharge_app.talktime.app.MyApplication;
import dalmenex.insta_cash.free_recharge_app.talktime.service.APIService;
import dalmenex.insta_cash.free_recharge_app.talktime.util.PrefManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 14: the SMS code receiver and the install referrer receiver, reached by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private Application app;
    private PrefManager prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        prefs = MyApplication.getInstance().getPrefManager();
        shadowOf(app).clearStartedServices(); // MyApplication starts RegistrationIntentService
    }

    @Test
    public void smsFromVerifySenderStartsRegisterWithItsCode() {
        // Parses the hand-built PDU first, so a later failure points at the receiver and not at
        // the encoding.
        byte[] pdu = smsDeliverPdu("AD-VERIFY", "Your code is 482913");
        SmsMessage read = SmsMessage.createFromPdu(pdu, SmsMessage.FORMAT_3GPP);
        assertEquals("AD-VERIFY", read.getDisplayOriginatingAddress());
        assertEquals("Your code is 482913", read.getDisplayMessageBody());

        deliverSms(pdu);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(APIService.class.getName(), service.getComponent().getClassName());
        assertEquals(APIService.ACTION_REGISTER, service.getAction());
        assertEquals("482913", service.getStringExtra(APIService.EXTRA_VERIFICATION_CODE));
    }

    @Test
    public void smsIsIgnoredFromOtherSendersAndOnceSignedIn() {
        deliverSms(smsDeliverPdu("AD-BANKXX", "Your OTP is 111222"));
        assertNull(shadowOf(app).getNextStartedService());

        // With a number and an account stored, the same code from AD-VERIFY must start nothing.
        prefs.setMobileNumber("9700200001");
        MyApplication.getInstance().getAccountUtil().createAccount("token-y");
        shadowOf(app).clearStartedServices();
        deliverSms(smsDeliverPdu("AD-VERIFY", "Your code is 482913"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void installReferrerStoresRawValueAndOnlyAppReferralCode() {
        // The referrer is stored exactly as received, still URL-encoded; a campaign other than
        // app_referral leaves the code empty.
        String other = Uri.encode("utm_source=google&utm_campaign=summer&utm_content=ZZ99");
        referrer(other);
        assertEquals(other, prefs.getRawRefer());
        assertEquals("", prefs.getReferrerCode());

        String raw = Uri.encode("utm_source=app&utm_campaign=app_referral&utm_content=AB12CD");
        referrer(raw);
        assertEquals(raw, prefs.getRawRefer());
        assertEquals("AB12CD", prefs.getReferrerCode());
    }

    private void referrer(String value) {
        // Idling the main looper runs the receiver before the caller asserts.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void deliverSms(byte[] pdu) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new byte[][]{pdu})
                .putExtra("format", SmsMessage.FORMAT_3GPP);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GSM 03.40 SMS-DELIVER with an alphanumeric sender and a 7-bit body (ASCII letters/digits). */
    private static byte[] smsDeliverPdu(String sender, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no SMSC address
        out.write(0x04); // SMS-DELIVER, no more messages
        byte[] address = pack(sender);
        // Length of the packed 7-bit sender in semi-octets: nine characters are 63 bits, (63 + 3)
        // / 4 = 16, the 8 bytes pack returns.
        out.write((sender.length() * 7 + 3) / 4); // useful semi-octets
        out.write(0xD0); // alphanumeric, GSM 7-bit
        out.write(address, 0, address.length);
        out.write(0x00); // PID
        out.write(0x00); // DCS: GSM 7-bit
        // The time stamp field is always seven octets; no test reads it.
        byte[] timestamp = {0x52, 0x60, 0x21, 0x31, 0x54, 0x20, 0x00};
        out.write(timestamp, 0, timestamp.length);
        out.write(body.length()); // UDL in septets
        byte[] text = pack(body);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    private static byte[] pack(String text) {
        // Septets packed back to back, rounded up to whole bytes: 19 characters are 133 bits, so
        // 17 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            // Keeping only 7 bits means only characters coded alike in ASCII and the GSM default
            // alphabet come through unchanged.
            int septet = text.charAt(i) & 0x7F;
            int bit = i * 7;
            packed[bit / 8] |= (byte) (septet << (bit % 8));
            // From an offset of 2 the septet no longer fits its byte. For i = 1 the offset is 7:
            // one bit tops byte 0, six go into byte 1.
            if (bit % 8 > 1) packed[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
        }
        return packed;
    }
}
