/*
 * Drives the first sign-up screen through Robolectric, one answer per step. Each test launches
 * SignUp1Activity with extras that say whether the sign-up comes from Facebook. It types into the
 * fields, taps Next and checks which step layout is visible; the steps run email, password, name
 * and photo. The last tap must start SignUp5Activity with every answer as an extra and finish this
 * screen. The photo tests register a camera app, feed results back through the shadow activity and
 * check that the capture, album and crop intents agree on one picture file.
 */
package com.solriren.b2b;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUp1ActivityTest {

    @Before
    public void setUp() {
        // Started before each test because the email step asks this server whether an address is
        // free; the session is then reset so every test begins from the same state.
        TestServer.start();
        EntryTests.resetSession();
    }

    /**
     * Builds the intent SignUp1Activity reads: isFacebook, facebookName (which ends up prefilled
     * in the name field, as the second test shows) and a facebookImg that is always empty here.
     */
    private static SignUp1Activity open(boolean facebook, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUp1Activity.class)
                .putExtra("isFacebook", facebook).putExtra("facebookName", name).putExtra("facebookImg", "");
        return EntryTests.launch(SignUp1Activity.class, intent);
    }

    /**
     * Replaces the field's text in one setText call; the id must name an EditText or the cast
     * throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void stepsCheckTheEmailAndHandTheAnswersToTheCountryStep() throws Exception {
        // The address is registered first so that the email check reports it as taken.
        TestServer.server().signUp("taken@example.com", "secret1", "Ta");
        SignUp1Activity signUp = open(false, "");
        type(signUp, R.id.email_text, "taken@example.com");
        EntryTests.click(signUp, R.id.next_btn);
        // A taken address shows the email check error and leaves the screen on the first layout.
        EntryTests.waitForToast(signUp, R.string.join_email_check_err);
        assertTrue(shown(signUp, R.id.first_layout));

        type(signUp, R.id.email_text, "new1@example.com");
        EntryTests.click(signUp, R.id.next_btn);
        // The free address is checked with the server before the password layout appears, so the
        // test waits for it instead of asserting right after the tap.
        EntryTests.waitFor(() -> shown(signUp, R.id.second_layout));
        type(signUp, R.id.pwd_text, "secret1");
        EntryTests.click(signUp, R.id.next_btn);
        type(signUp, R.id.name_text, "Newbie");
        EntryTests.click(signUp, R.id.next_btn);
        assertTrue(shown(signUp, R.id.fourth_layout));
        // Next on the photo step goes on even with no picture chosen; imgPath then arrives as an
        // empty string.
        EntryTests.click(signUp, R.id.next_btn);

        // Every answer from the four steps travels as an extra of the intent that opens the
        // country step.
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(SignUp5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("new1@example.com", next.getStringExtra("email"));
        assertEquals("secret1", next.getStringExtra("pwd"));
        assertEquals("Newbie", next.getStringExtra("name"));
        assertEquals("", next.getStringExtra("imgPath"));
        assertFalse(next.getBooleanExtra("isFacebook", true));
        // The screen finishes itself once it has handed the answers on.
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void nextWaitsForValidInputAndTakesATwoLetterFacebookName() throws Exception {
        // With isFacebook true the given name is copied into the name field before any typing.
        SignUp1Activity signUp = open(true, "Bo");
        assertEquals("Bo", ((EditText) signUp.findViewById(R.id.name_text)).getText().toString());
        type(signUp, R.id.email_text, "not-an-email");
        // An address without the email form is refused, and the test then enters a valid one on
        // the same layout.
        EntryTests.click(signUp, R.id.next_btn);
        type(signUp, R.id.email_text, "bo@example.com");
        EntryTests.click(signUp, R.id.next_btn);
        EntryTests.waitFor(() -> shown(signUp, R.id.second_layout));

        // Five characters keep the password layout on screen and six move on, so six is the
        // shortest password accepted.
        type(signUp, R.id.pwd_text, "12345");
        EntryTests.click(signUp, R.id.next_btn);
        assertTrue(shown(signUp, R.id.second_layout));
        type(signUp, R.id.pwd_text, "123456");
        EntryTests.click(signUp, R.id.next_btn);
        assertTrue(shown(signUp, R.id.third_layout));
        // The prefilled two-letter name passes the name step with no typing, so two letters is
        // long enough.
        EntryTests.click(signUp, R.id.next_btn);
        assertTrue(shown(signUp, R.id.fourth_layout));
    }

    @Test
    public void cameraPhotoFileIsTheOneTheCropReadsAndWritesBack() throws Exception {
        // The public pictures directory is created first so the activity has a place to make its
        // photo file.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // Registers an activity that answers ACTION_IMAGE_CAPTURE in the default category, so the
        // capture intent resolves and the activity starts it.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, capture);

        SignUp1Activity signUp = open(false, "");
        EntryTests.click(signUp, R.id.profileButton);
        EntryTests.click(signUp, R.id.camera_pic);
        Intent shot = shadowOf(signUp).getNextStartedActivity();
        // The file URI the camera is told to write its photo into.
        Uri photo = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // A camera result carries no data intent, so the activity must remember the output URI
        // itself and pass that same URI to the crop as input and output.
        shadowOf(signUp).receiveResult(shot, Activity.RESULT_OK, null);
        Intent crop = shadowOf(signUp).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        assertEquals(photo, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void albumPhotoIsCroppedAndHandedOn() throws Exception {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        SignUp1Activity signUp = open(false, "");
        EntryTests.click(signUp, R.id.profileButton);
        // The profile button opens the menu that offers camera or album.
        assertTrue(shown(signUp, R.id.menu_layout));
        EntryTests.click(signUp, R.id.album_pic);
        Intent pick = shadowOf(signUp).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The album answers with a content URI in the result data; the crop reads from it but is
        // given a separate output file.
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(signUp).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://media/external/images/media/7", crop.getData().toString());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The crop writes the picture to the output file.
        Files.copy(getClass().getResourceAsStream("/media/placeholder.png"), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
        // The crop result also has no data, so the activity must use the output path it chose when
        // starting the crop.
        shadowOf(signUp).receiveResult(crop, Activity.RESULT_OK, null);
        // Walk through the steps to see the photo handed on.
        type(signUp, R.id.email_text, "album.photo@example.com");
        EntryTests.click(signUp, R.id.next_btn);
        EntryTests.waitFor(() -> shown(signUp, R.id.second_layout));
        type(signUp, R.id.pwd_text, "secret1");
        EntryTests.click(signUp, R.id.next_btn);
        type(signUp, R.id.name_text, "Pho");
        EntryTests.click(signUp, R.id.next_btn);
        // The photo step shows the cropped picture.
        ImageView photo = (ImageView) signUp.findViewById(R.id.profile_imageview);
        // The cropped picture is not in the view right after the tap, so the test waits for a
        // drawable.
        EntryTests.waitFor(() -> photo.getDrawable() != null);
        EntryTests.click(signUp, R.id.next_btn);
        // imgPath is the crop output's file path, not the album's content URI.
        assertEquals(output.getPath(), shadowOf(signUp).getNextStartedActivity().getStringExtra("imgPath"));
    }
}
