/*
 * Runs the dialing screen: the user types or picks a number and confirms it, and the call goes out
 * as a tel: dial string built from card settings stored in the "dialerPref" preferences. Those
 * settings are loaded once per view creation. With no ProviderKey saved they stay null, which
 * blocks calling and the country-code prefix. Picking a contact and calling each pass a runtime
 * permission check, and a grant resumes the action in onRequestPermissionsResult. Each call is
 * saved as the last number and prepended to a JSON history list, and the host HomeActivity is
 * asked to refresh its history. A banner ad's container follows network state and the load result.
 */
package com.selroza.etisalatdialer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallFragment extends Fragment
{
    // the fragment initialization parameter, the section number
    private static final String ARG_SECTION_NUMBER = "section_number";

    private EditText number_field;
    private Button btnCall;
    private Button btnContact;

    /**
     * Display name of the last picked contact. saveCalledNumberToHistory records it with the next
     * call and then resets it to empty, so a number typed afterwards is stored without a name.
     */
    private String contactName = "";

    /**
     * Distinct request codes let onRequestPermissionsResult and onActivityResult tell the call
     * flow from the contact flow. PICK_CONTACT_REQUEST serves both the READ_CONTACTS permission
     * request and the picker activity result.
     */
    static final int REQUEST_CALL_PHONE = 1;
    static final int PICK_CONTACT_REQUEST = 2;

    /**
     * Card settings are loaded from preferences in onCreateView and stay null until a ProviderKey
     * is saved. ProviderKeyString being null is the test the rest of the fragment uses for "no
     * card configured".
     */
    private String ProviderKeyString;
    private String ProviderKeyCodeString;
    private String languageCodeString;
    private String cardNumberString;
    private String countryCodeString;

    private Uri uriContact;

    private AdView mAdView;

    private LinearLayout adContainerView;


    public CallFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static CallFragment newInstance(int sectionNumber)
    {
        CallFragment fragment = new CallFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Log.d("MyFragment", "onCreateView.");
        View rootView = inflater.inflate(R.layout.fragment_call, container, false);

        number_field = rootView.findViewById(R.id.number_field);
        btnCall = rootView.findViewById(R.id.btnCall);
        btnContact = rootView.findViewById(R.id.btnContact);
        adContainerView = rootView.findViewById(R.id.adContainerView);

        // get saved data from preferences
        SharedPreferences preferences = getActivity().getSharedPreferences("dialerPref", Context.MODE_PRIVATE);
        String ProviderkeyVal = preferences.getString("ProviderKey", null);

        // Only ProviderKey gates the load, so the other keys may still come back null if they were
        // never written. They are read just once per view creation, so settings changed elsewhere
        // show up only after the view is rebuilt.
        if (ProviderkeyVal != null)
        {
            ProviderKeyString = preferences.getString("ProviderKey", null);
            ProviderKeyCodeString = preferences.getString("ProviderKeyCode", null);
            languageCodeString = preferences.getString("languageCode", null);
            cardNumberString = preferences.getString("cardNumber", null);
            countryCodeString = preferences.getString("countryCode", null);
        }


        //=============== Ads ================
        // for banner ads
        mAdView =  rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        addAdListner();

        addListenerOnTextField();

        // The field starts non-focusable, so no cursor or keyboard appears until the user touches
        // it; the touch listener in addListenerOnTextField turns focus back on.
        removeCurserForTextField();

        addListenerOnButton();

        addListenerOnContact();

        // ===============  Hide Keyboard When Tapped Anywhere Else Other Than EditText ===========
        rootView.findViewById(R.id.layout_parent).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The layout's own touch handling runs first. Returning true then consumes every
                // touch, so each tap outside the field dismisses the keyboard and removes the
                // cursor.
                v.onTouchEvent(event);
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm!=null)
                {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    removeCurserForTextField();
                }
                return true;
            }
        });

        return rootView;
    }


    @Override
    public void onPause()
    {
        // The banner is paused before the fragment's own pause and resumed after its resume, which
        // ties ad work to the visible lifetime.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called when the fragment's view, and the banner in it, is destroyed. */
    @Override
    public void onDestroyView()
    {
        // Destroy the AdView.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroyView();
    }


    @Override
    public void onStart()
    {
        super.onStart();

        // Add Country Code to start
        if (ProviderKeyString != null)
        {
            // Prefills the international prefix; for example, countryCode "1" gives "001" as a
            // starting point for typing a number.
            String countryCode = "00"+countryCodeString;
            number_field.setText(countryCode);
        }

        SharedPreferences sharedPref = getActivity().getSharedPreferences( "dialerPref", Context.MODE_PRIVATE);
        String lastCalledNumber = sharedPref.getString("lastCalledNumber", null);
        // A saved last number overrides the prefix just set, so the order matters. The field shows
        // the most recent call or picked contact whenever one exists, and the bare prefix only
        // before any number has been stored.
        if (lastCalledNumber != null)
        {
            number_field.setText(lastCalledNumber);
        }

        Log.e("onStart","test");

    }


    // Create and add the ad listener on mAdView
    public void addAdListner()
    {

        // The initial visibility comes from the network state. The listener below then shows
        // or hides the container by the actual ad result.
        if (isNetworkAvailable()) {
            adContainerView.setVisibility(View.VISIBLE);
        } else {
            adContainerView.setVisibility(View.GONE);
        }

        // onAdFailedToLoad hides the container even when the network looked available, so a failed
        // request never leaves an empty banner area.
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // show the ad layout

                adContainerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int code) {
                // Hide ad layout if ad not loaded

                adContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

        });
    }

    /**
     * Asks the system for a connected network, which is allowed on the main thread; a name lookup
     * is not. Any exception, or no connected network, counts as unavailable.
     */
    private boolean isNetworkAvailable()
    {
        boolean networkAvailable = true; //assume true
        try {
            NetworkInfo networkInfo = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected())
            {
                networkAvailable = false;
            }
        }
        catch (Exception e)
        {
            networkAvailable = false;
        }
        return networkAvailable;
    }



    public void addListenerOnTextField()
    {
        number_field.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Touching the field makes it focusable again, undoing removeCurserForTextField. Returning
        // false lets the EditText still receive and handle the touch.
        number_field.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                number_field.setFocusableInTouchMode(true);
                return false;
            }
        });

    }

    public void removeCurserForTextField()
    {
        // Dropping focusability hides the cursor, and each caller pairs this with hiding the soft
        // keyboard.
        number_field.setFocusable(false);
    }



    public void addListenerOnButton()
    {
        btnCall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm!=null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    removeCurserForTextField();
                }

                // Without saved card details there is nothing to build a dial string from, so the
                // call is refused before the number is checked at all.
                if (ProviderKeyString == null)
                {
                    Toast.makeText(v.getContext(), "Please add your card details in settings", Toast.LENGTH_LONG).show();
                    return;
                }

                // Rejects anything of four characters or fewer, which covers a field holding only
                // the prefilled prefix such as "001"; "0015550109999" passes.
                if (number_field.getText().length() <= 4)
                {
                    Toast.makeText(v.getContext(), "Please enter valid phone number to call", Toast.LENGTH_LONG).show();
                    return;
                }
                makeCall(v);

            }
        });
    }

    public void addListenerOnContact()
    {
        // Click event for Contact button
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm!=null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    removeCurserForTextField();
                }


                int permCheck = ContextCompat.checkSelfPermission(CallFragment.this.getActivity(), Manifest.permission.READ_CONTACTS);
                String[] perms = {Manifest.permission.READ_CONTACTS};
                // Without READ_CONTACTS the picker is not opened here. A grant arrives in
                // onRequestPermissionsResult, which opens the same picker through
                // fetchContactAction.
                if (permCheck != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(perms, PICK_CONTACT_REQUEST);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, PICK_CONTACT_REQUEST);
                }



            }
        });

    }




    public void makeCall(View v)
    {
        // Confirmation dialog before placing the call
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
        // The dialog shows the raw field text, so the user confirms the exact number that will be
        // appended to the dial string.
        builder.setMessage(number_field.getText()).setTitle("Confirm Number");
        builder.create();

        builder.setPositiveButton("Call", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id)
            {

                TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

                int phoneType = telephonyManager.getPhoneType();
                // PHONE_TYPE_NONE means the device has no telephony radio, so no permission is
                // requested and no call is attempted.
                if(phoneType == TelephonyManager.PHONE_TYPE_NONE)
                {
                    Toast.makeText(getActivity(), "Your device not supporting calls", Toast.LENGTH_LONG).show();
                }
                else
                {

                    int permCheck = ContextCompat.checkSelfPermission(CallFragment.this.getActivity(), Manifest.permission.CALL_PHONE);
                    String[] perms = {Manifest.permission.CALL_PHONE};
                    // When CALL_PHONE is missing, the call goes ahead only if the user grants it,
                    // through onRequestPermissionsResult; when it is already granted the call is
                    // placed at once.
                    if (permCheck != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(perms, REQUEST_CALL_PHONE);
                    } else {
                        makeCallFinalAction();
                    }

                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // User cancelled the dialog
            }
        });
        builder.show();


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case REQUEST_CALL_PHONE:
                // An empty grantResults array, which the platform delivers when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    makeCallFinalAction();
                }
                else
                {
                    Toast.makeText(getActivity(), "Please Give Permission to Card Dialer for making call", Toast.LENGTH_LONG).show();
                }
                break;
            case PICK_CONTACT_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    fetchContactAction();
                }
                else
                {
                    Toast.makeText(getActivity(), "Please Give Permission to Card Dialer for Accessing Your Contacts", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    public void makeCallFinalAction()
    {
        //Saving to shared preferences
        SharedPreferences preferences = getActivity().getSharedPreferences("dialerPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The number is saved and added to history before the call intent starts, so both are
        // recorded whatever happens to the call afterwards.
        editor.putString("lastCalledNumber",number_field.getText().toString());
        editor.commit();

        // Saving to Local History
        saveCalledNumberToHistory();

        String encodedCombinedValue = "";

        // Each provider gets a different pause layout, and commas are dial pauses. With code K,
        // language L, card C and number N, Etisalat gives "K,L,C#,,N#" and Du gives "K,,L,C#,N#".
        // Any other provider key leaves the string empty.
        if (ProviderKeyString.equals("Etisalat"))
        {
            encodedCombinedValue = ProviderKeyCodeString + "," + languageCodeString + "," + cardNumberString + "#,," + number_field.getText() + "#";
        }
        else if (ProviderKeyString.equals("Du"))
        {
            encodedCombinedValue = ProviderKeyCodeString + ",," + languageCodeString + "," + cardNumberString + "#," + number_field.getText() + "#";
        }

        // Uri.encode turns '#' into %23 and commas into %2C. An unencoded '#' would start the URI
        // fragment and be cut from the number the dialer sees.
        String uri = "tel:" + Uri.encode(encodedCombinedValue);
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(uri));
        // ACTION_CALL dials directly without a confirmation screen, which is why CALL_PHONE is
        // checked before this point.
        getActivity().startActivity(callIntent);
    }




    public void fetchContactAction()
    {
        // Retrieve contact addressbook for picking one number

        Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, PICK_CONTACT_REQUEST);
    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        switch (reqCode)
        {
            case (PICK_CONTACT_REQUEST):
                // A cancelled pick returns a result other than RESULT_OK and leaves the saved
                // number unchanged.
                if (resultCode == Activity.RESULT_OK)
                {
                    uriContact = data.getData();
                    retrieveContactNumber();
                }
                break;
            default:
                super.onActivityResult(reqCode, resultCode, data);
        }
    }





    private void retrieveContactNumber()
    {
        String contactNumber = null;

        // The picked phone-row URI is queried with a null projection, so every column is returned
        // and the display name and NUMBER both come from that one row.
        Cursor cursorPhone = getActivity().getContentResolver().query(uriContact, null,null,null,null);

        // only the first picked row is read
        if (cursorPhone.getCount() > 0 && cursorPhone.moveToNext())
        {
            cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.Contacts._ID));
            contactName = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            Log.e("Names",contactName);

            // HAS_PHONE_NUMBER is read as a string and parsed to an int, and NUMBER is read only
            // when that count is positive.
            int hasPhone = Integer.parseInt(cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
            // whether contact has phone numbers
            if (hasPhone > 0)
            {
                contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                Log.e("Number 1",contactNumber);
            }
        }

        cursorPhone.close();
        // Worked example: "+1 (555) 010-9999" becomes "15550109999" once non-digits are stripped,
        // then "5550109999" after keeping the last ten, then "0015550109999" with countryCode "1".
        // The result is written only to the "lastCalledNumber" key; the field itself is filled
        // from that key in onStart.
        if (contactNumber != null && contactNumber.length() > 0)
        {

            //Remove all special characters
            contactNumber = contactNumber.replaceAll("[\\D]", "");
            Log.e("Number 2",contactNumber);

            //Take only last 10 characters
            contactNumber = getLastTen(contactNumber);
            Log.e("Number 3",contactNumber);

            // Add countrey code if Provide key exists
            if (ProviderKeyString != null)
            {
                contactNumber = "00"+countryCodeString+contactNumber;
            }

            //Save contact to shared preferences
            SharedPreferences preferences = getActivity().getSharedPreferences("dialerPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("lastCalledNumber",contactNumber);
            editor.commit();
        }

    }




    // Helper function to get last ten characters
    public String getLastTen(String str)
    {
        // Strings of ten characters or fewer, including an empty one, come back unchanged. Longer
        // ones keep only their last ten, so eleven digits lose the first.
        String last10 = str;
        if (str.length() > 10)
        {
            last10 = str.substring(str.length() - 10);
        }
        return last10;
    }



    public void saveCalledNumberToHistory()
    {

        //Get Date
        String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        String newJson = null;

        // The fixed-width timestamp sorts chronologically as text. contactName is whatever the
        // last pick left, or empty for a typed number.
        History obj = new History(contactName, number_field.getText().toString(), date);

        SharedPreferences preferences = getActivity().getSharedPreferences("dialerPref", Context.MODE_PRIVATE);
        String historyString = preferences.getString("HistoryString", null);

        // History is one JSON array under "HistoryString". The new entry goes in at index 0 so the
        // list stays newest first, and a missing key starts a one-element list.
        if (historyString != null)
        {
            Gson gson = new Gson();
            List<History> finalList = gson.fromJson(historyString, new TypeToken<List<History>>(){}.getType());
            finalList.add(0, obj);

            newJson = new Gson().toJson(finalList);
        }
        else
        {
            List<History> tempList = new ArrayList<History>();
            tempList.add(obj);
            newJson = new Gson().toJson(tempList);
        }

        //Saving to shared preferences
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("HistoryString",newJson);
        editor.commit();

        // The cast requires the host activity to be HomeActivity, and refreshHistoryFragment runs
        // only after the new list is committed.
        HomeActivity mainActivity = (HomeActivity) getActivity();
        mainActivity.refreshHistoryFragment();

        contactName = "";
    }



}
