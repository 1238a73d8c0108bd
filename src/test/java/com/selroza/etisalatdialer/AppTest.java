/*
 * Base class for the Robolectric tests. start builds and resumes a HomeActivity and runs pending
 * main-looper work, and the helpers then act on that activity. Tests seed the "dialerPref"
 * preferences before start, because the pages read them when they are created. Tests then find
 * pages with page, drive dialogs with dialogText and confirm, answer permission requests, and feed
 * a picked contact through the Contacts provider. Helpers that post work call idle afterwards, so
 * assertions see its effects.
 */
package com.selroza.etisalatdialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts HomeActivity as the app does and gives the tests a user's hands: dialogs, permission
 * answers and a contact picked from a contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    /**
     * Set by start; a test that calls start again replaces both fields with the new activity.
     */
    ActivityController<HomeActivity> controller;
    HomeActivity activity;

    HomeActivity start() {
        // setup runs create, start, post-create, resume and visible; idle then runs the work the
        // pages posted to the main looper.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dialerPref", Context.MODE_PRIVATE);
    }

    /**
     * The fixed key code K, language L and card C make dial strings predictable, e.g. "K,L,C#,,"
     * before the number for an Etisalat card.
     */
    static void saveCard(String provider, String countryCode) {
        preferences().edit().putString("ProviderKey", provider).putString("ProviderKeyCode", "K")
                .putString("languageCode", "L").putString("cardNumber", "C")
                .putString("countryCode", countryCode).commit();
    }

    <T extends Fragment> T page(Class<T> type) {
        // Only fragments with a view count, so a page the pager has not built yet gives null.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The latest dialog's title and message, as "title: message". */
    static String dialogText() {
        AlertDialog dialog = dialog();
        // The title sits in the appcompat alertTitle view, because the dialog is the support
        // AlertDialog.
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        return title.getText() + ": " + message.getText();
    }

    static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    void assertDialled(String dialString) {
        // Takes the next started activity off the queue, so each call checks one intent.
        // Uri.encode escapes the commas and '#', e.g. "K,L" becomes "K%2CL".
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + Uri.encode(dialString), call.getDataString());
    }

    /** Answers the latest permission request as the user would. */
    void answerPermission(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (granted) {
            // Granting first means the app's later permission checks agree with the answer it
            // receives.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    /** Picks a contact in the picker that the app started. */
    void pickContact(String name, String number) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Skips other activities started for a result until the pick intent is found.
        while (!Intent.ACTION_PICK.equals(picker.getAction())) {
            picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        }
        // The values follow the cursor columns: id 1, the display name, has-phone-number 1, and
        // the number.
        Contacts.row = new Object[] {1, name, 1, number};
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The result points at Data row 1 of the contacts provider, which the registered Contacts
        // answers.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        idle();
    }

    /** A contacts provider that holds the one phone row that the test picks. */
    public static class Contacts extends ContentProvider
    {
        /**
         * Static because Robolectric creates the provider instance; pickContact sets it before
         * registering.
         */
        static Object[] row;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection and selection are ignored: every query returns the same single
            // row with all four columns.
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
