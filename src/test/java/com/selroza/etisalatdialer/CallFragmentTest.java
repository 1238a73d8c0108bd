/*
 * Drives the Call page through its number field and buttons and checks what it dials, stores and
 * refuses. Each test seeds the card and permissions before start, because the page reads them when
 * it is created. A test that calls start again gets a new activity with the same preferences.
 */
package com.selroza.etisalatdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CallFragmentTest extends AppTest
{
    private EditText numberField() {
        return page(CallFragment.class).getView().findViewById(R.id.number_field);
    }

    /**
     * Sets the number, taps Call and runs posted work; the confirm dialog is left open for the
     * caller.
     */
    private void clickCall(String number) {
        numberField().setText(number);
        page(CallFragment.class).getView().findViewById(R.id.btnCall).performClick();
        idle();
    }

    @Test
    public void callDialsTheNumberThroughTheSavedCard() {
        saveCard("Etisalat", "971");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        start();

        clickCall("00971501234567");
        assertEquals("Confirm Number: 00971501234567", dialogText());
        confirm();

        // With the saved card K, L, C, the dial string is the key code, language and card, then
        // '#', two commas, the number and '#'.
        assertDialled("K,L,C#,,00971501234567#");
        assertEquals("00971501234567", preferences().getString("lastCalledNumber", null));
        assertTrue(preferences().getString("HistoryString", "").contains("\"Number\":\"00971501234567\""));
    }

    @Test
    public void callRefusesWhatItChecks() {
        // No card is saved yet, so the call is refused before any dialog.
        start();
        clickCall("00971501234567");
        assertEquals("Please add your card details in settings", ShadowToast.getTextOfLatestToast());

        saveCard("Du", "971");
        start();
        // A four-digit number is rejected with a toast, and no confirm dialog is shown.
        clickCall("0012");
        assertEquals("Please enter valid phone number to call", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());

        clickCall("00971501234567");
        confirm();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Clears the queue so the check below sees only what the denial starts.
        shadowOf(activity).clearNextStartedActivities();
        answerPermission(false);
        assertEquals("Please Give Permission to Card Dialer for making call", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With phone type NONE, the page refuses to dial after confirmation and starts no
        // activity.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        clickCall("00971501234567");
        confirm();
        assertEquals("Your device not supporting calls", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pickedContactFillsTheFieldAndNamesTheNextCall() {
        saveCard("Etisalat", "971");
        start();

        page(CallFragment.class).getView().findViewById(R.id.btnContact).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(true);
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE,
                shadowOf(activity).peekNextStartedActivityForResult().intent.getType());
        // The picked "+1 (555) 010-9999" is expected back as 00, the card's 971 and 5550109999,
        // and is stored as the last called number.
        pickContact("Ann", "+1 (555) 010-9999");
        assertEquals("009715550109999", preferences().getString("lastCalledNumber", null));

        // Stopping and restarting the activity must show the stored last number in the field
        // again.
        controller.pause().stop().restart().resume();
        idle();
        assertEquals("009715550109999", numberField().getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        clickCall(numberField().getText().toString());
        confirm();
        // The call made after the pick records the contact's name in the history.
        assertTrue(preferences().getString("HistoryString", "").contains("\"Name\":\"Ann\""));
    }

    @Test
    public void pageStartsWithCountryCodeOrLastNumberAndHidesTheAd() {
        saveCard("Etisalat", "971");
        start();
        // With no last called number, the field starts as 00 plus the saved country code.
        assertEquals("00971", numberField().getText().toString());
        assertEquals(View.GONE, page(CallFragment.class).getView().findViewById(R.id.adContainerView).getVisibility());

        // a tap outside the field takes its cursor away
        numberField().setFocusableInTouchMode(true);
        long now = SystemClock.uptimeMillis();
        page(CallFragment.class).getView().findViewById(R.id.layout_parent)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 600, 0));
        assertFalse(numberField().isFocusable());

        // Once a last called number is stored, a new activity shows it instead of 00971.
        preferences().edit().putString("lastCalledNumber", "00971509876543").commit();
        start();
        assertEquals("00971509876543", numberField().getText().toString());
    }
}
