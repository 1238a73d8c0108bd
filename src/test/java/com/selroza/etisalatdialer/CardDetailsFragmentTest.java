/*
 * Tests the Card details page: saving the fields into the preferences, refusing an empty field,
 * and the Favourites and Call pages dialling with a new card in the same activity without a
 * restart.
 */
package com.selroza.etisalatdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CardDetailsFragmentTest extends AppTest
{
    /**
     * Sets the spinner by position and fills the four fields, then taps Save and runs posted work.
     */
    private void fillIn(int provider, String keyCode, String language, String card, String country) {
        View page = page(CardDetailsFragment.class).getView();
        ((Spinner) page.findViewById(R.id.provider)).setSelection(provider);
        ((EditText) page.findViewById(R.id.providerKeyCode)).setText(keyCode);
        ((EditText) page.findViewById(R.id.languageCode)).setText(language);
        ((EditText) page.findViewById(R.id.cardNumber)).setText(card);
        ((EditText) page.findViewById(R.id.countryCode)).setText(country);
        page.findViewById(R.id.btnSave).performClick();
        idle();
    }

    @Test
    public void savedCardDialsFromFavouritesAndCallPageWithoutRestart() {
        preferences().edit().putString("FavouriteString", "[{\"Name\":\"Ann\",\"Number\":\"15550100001\"}]").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        start();
        ViewPager pager = activity.findViewById(R.id.container);
        // Position 2 is the Card details page; false switches without animation, so idle is
        // enough.
        pager.setCurrentItem(2, false);
        idle();

        fillIn(1, "800", "2", "12345", "44");
        assertEquals("Card details saved", ShadowToast.getTextOfLatestToast());
        // Spinner position 1 is expected to store "Du", and the text fields are stored as typed.
        assertEquals("Du 800 2 12345 44", preferences().getString("ProviderKey", null) + " "
                + preferences().getString("ProviderKeyCode", null) + " " + preferences().getString("languageCode", null)
                + " " + preferences().getString("cardNumber", null) + " " + preferences().getString("countryCode", null));

        ListView favourites = page(FavouritesFragment.class).getView().findViewById(R.id.listView);
        // The Favourites page was built before the save, so this checks that saveCardDetails
        // pushed the new card to it. With this provider the dial string has two commas after the
        // key code, and 0044 stands in front of 5550100001.
        favourites.performItemClick(favourites.getChildAt(0), 0, 0);
        confirm();
        assertDialled("800,,2,12345#,00445550100001#");

        pager.setCurrentItem(0, false);
        idle();
        View call = page(CallFragment.class).getView();
        ((EditText) call.findViewById(R.id.number_field)).setText("00441234567");
        call.findViewById(R.id.btnCall).performClick();
        confirm();
        // The Call page dials with the new card too.
        assertDialled("800,,2,12345#,00441234567#");

        pager.setCurrentItem(2, false);
        idle();
        // Reopening the page shows the saved card number.
        assertEquals("12345", ((EditText) page(CardDetailsFragment.class).getView().findViewById(R.id.cardNumber)).getText().toString());
    }

    @Test
    public void emptyFieldIsRefused() {
        start();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2, false);
        idle();
        // Only the card number is empty, so its hint names it in the toast.
        fillIn(0, "800", "2", "", "44");
        assertEquals("Please fill in Card number", ShadowToast.getTextOfLatestToast());
        // A refused save writes nothing, not even the provider.
        assertNull(preferences().getString("ProviderKey", null));
    }
}
