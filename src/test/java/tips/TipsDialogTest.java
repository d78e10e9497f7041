/*
 * Robolectric tests for the tips menu in Main's drawer and the tip form that it opens. Both public
 * helpers are shared with the settings tests: send() fills the three fields, taps send and waits
 * out the delayed send, then mail() takes the e-mail intent from the chooser that the send
 * started. Picked pictures are kept in Main's static attachedImages, which persists from one test
 * to the next, so start() clears it before building Main.
 */
package tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import no.obvazo.app.Main;
import no.obvazo.app.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.LocalFeeds;

/** The tips menu from Main's drawer and the tip form. */
@RunWith(RobolectricTestRunner.class)
public class TipsDialogTest {
    @Rule public LocalFeeds feeds = new LocalFeeds();
    Main main;

    @Before
    public void start() {
        // A static list outlives each test's Main, so it is emptied before a new one is built.
        Main.attachedImages.clear();
        // Granted, so no permission request sits among the started activities.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    /** Fills the form and taps send; the send runs 250 ms later. */
    public static void send(Dialog form, String text, String name, String phone) {
        ((TextView) form.findViewById(R.id.tips_tips_feedback_content)).setText(text);
        ((TextView) form.findViewById(R.id.tips_tips_feedback_name)).setText(name);
        ((TextView) form.findViewById(R.id.tips_tips_feedback_phonenumber)).setText(phone);
        form.findViewById(R.id.sendTips).performClick();
        // 300 ms of looper time covers the 250 ms delay before the send runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The e-mail intent inside the chooser that a send started. */
    public static Intent mail(Activity activity) {
        // getNextStartedActivity takes the chooser off the started list, so each call returns a
        // later send's mail.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private Dialog openMenu() {
        main.findViewById(R.id.linTipsContainer).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void menuIntentsAndTipWithPicture() {
        Dialog menu = openMenu();
        menu.findViewById(R.id.linSendFeedbackSMS).performClick();
        // The SMS row starts an sms: intent, and the phone row starts a dial intent with tel:.
        assertEquals("sms:1234", shadowOf(main).getNextStartedActivity().getDataString());
        menu.findViewById(R.id.linSendFeedbackPhone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:01234", dial.getAction() + " " + dial.getDataString());

        menu.findViewById(R.id.linSendFeedbackEmail).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("Ditt tips", ((TextView) form.findViewById(R.id.tips_tips_tv_title)).getText().toString());
        form.findViewById(R.id.tips_tips_tip_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The picture button asks Main for content with request code 1; receiveResult then
        // delivers the chosen image back to Main.
        assertEquals(Intent.ACTION_GET_CONTENT + " 1", pick.intent.getAction() + " " + pick.requestCode);
        Uri picture = Uri.parse("content://media/external/images/1");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The form counts the attached pictures, here one.
        assertEquals("1 bilde(r) valgt", ((TextView) form.findViewById(R.id.txtTipsValgt)).getText().toString());

        send(form, "Brann i sentrum", "Ola", "12345678");
        Intent mail = mail(main);
        // With a picture attached the mail is SEND_MULTIPLE and EXTRA_STREAM lists the image URI;
        // the body is the text, a blank line, then " Fra: " and the name, with no version line.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("tips@news.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].trim());
        assertEquals("Brann i sentrum\n\n Fra: Ola", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList(picture), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        form.onBackPressed();
        // A form opened directly, after the previous one was closed with back, does not attach the
        // earlier picture again.
        new TipsDialog().openTipsDialog(main, 1);
        send(ShadowDialog.getLatestDialog(), "Fin app", "Ola", "12345678");
        assertTrue(mail(main).getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
    }

    @Test
    public void sendNeedsAllFieldsAndInternet() {
        openMenu().findViewById(R.id.linSendFeedbackEmail).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        send(form, "Brann", "Ola", "");
        // An empty phone field stops the send with this toast.
        assertEquals("Vennligst fyll ut alle feltene", ShadowToast.getTextOfLatestToast());
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        send(form, "Brann", "Ola", "12345678");
        // Without a network a full form is stopped too, and neither attempt starts an activity.
        assertEquals("Finner ikke internett", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
