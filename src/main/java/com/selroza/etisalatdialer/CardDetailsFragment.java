/*
 * Shows the saved card details in a provider spinner and four text fields, and writes them back to
 * the shared preferences when Save is tapped. onCreateView fills the views from the same keys that
 * saveCardDetails writes, so a save and a later reopening agree. After a successful commit,
 * saveCardDetails pushes the new card into any attached FavouritesFragment, so that page dials
 * with it straight away.
 */
package com.selroza.etisalatdialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Arrays;

/**
 * Takes the calling card's details that every call needs and saves them to "dialerPref".
 */
public class CardDetailsFragment extends Fragment
{
    /**
     * Argument key for the page's section number, set by newInstance.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private Spinner provider;
    private EditText providerKeyCode;
    private EditText languageCode;
    private EditText cardNumber;
    private EditText countryCode;

    /**
     * Builds the page with its section number in the arguments bundle; the pager passes position +
     * 1.
     */
    public static CardDetailsFragment newInstance(int sectionNumber)
    {
        CardDetailsFragment fragment = new CardDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_card_details, container, false);

        provider = rootView.findViewById(R.id.provider);
        providerKeyCode = rootView.findViewById(R.id.providerKeyCode);
        languageCode = rootView.findViewById(R.id.languageCode);
        cardNumber = rootView.findViewById(R.id.cardNumber);
        countryCode = rootView.findViewById(R.id.countryCode);

        // show the saved card details
        SharedPreferences preferences = getActivity().getSharedPreferences("dialerPref", Context.MODE_PRIVATE);
        String[] providers = getResources().getStringArray(R.array.providers);
        // indexOf gives -1 when nothing is saved (null) or the saved name is not in
        // R.array.providers. Math.max turns that into 0, so the first provider is shown; for
        // example, a saved "Foo" that is not in the array selects item 0.
        provider.setSelection(Math.max(0, Arrays.asList(providers).indexOf(preferences.getString("ProviderKey", null))));
        // Missing keys show as empty fields rather than null.
        providerKeyCode.setText(preferences.getString("ProviderKeyCode", ""));
        languageCode.setText(preferences.getString("languageCode", ""));
        cardNumber.setText(preferences.getString("cardNumber", ""));
        countryCode.setText(preferences.getString("countryCode", ""));

        Button btnSave = rootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCardDetails();
            }
        });
        return rootView;
    }

    public void saveCardDetails()
    {
        // Fields are checked in screen order, and only the first empty one is reported, by its
        // hint. Text made only of spaces counts as empty, and nothing is written unless all four
        // pass.
        for (EditText field : new EditText[] {providerKeyCode, languageCode, cardNumber, countryCode}) {
            if (field.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), "Please fill in " + field.getHint(), Toast.LENGTH_LONG).show();
                return;
            }
        }

        SharedPreferences.Editor editor = getActivity().getSharedPreferences("dialerPref", Context.MODE_PRIVATE).edit();
        // The provider is stored as its display text, which onCreateView maps back to a spinner
        // position.
        editor.putString("ProviderKey", provider.getSelectedItem().toString());
        editor.putString("ProviderKeyCode", providerKeyCode.getText().toString().trim());
        editor.putString("languageCode", languageCode.getText().toString().trim());
        editor.putString("cardNumber", cardNumber.getText().toString().trim());
        editor.putString("countryCode", countryCode.getText().toString().trim());
        // commit writes synchronously, so the Favourites page updated below reads the new values.
        editor.commit();
        Toast.makeText(getActivity(), "Card details saved", Toast.LENGTH_LONG).show();

        // The Favourites page stays alive beside this one, so it takes the new card at once.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            // Only attached pages are updated; a Favourites fragment without an activity is
            // skipped.
            if (fragment instanceof FavouritesFragment && fragment.isAdded()) {
                ((FavouritesFragment) fragment).updateValuesAfterCardSave();
            }
        }
    }
}
