/*
 * Shows the saved favourite contacts, lets the user add one from the phone's contact picker,
 * remove one, or call one through a calling-card dial string. Favourites live in the in-memory
 * list and as a JSON array under "FavouriteString" in the "dialerPref" preferences, and every add
 * or remove rewrites that JSON and refreshes the adapter. A tap builds numberToCall and stores
 * selecteditem, then a confirm dialog either calls makeCallFinalAction directly or requests
 * CALL_PHONE first, with onRequestPermissionsResult finishing the call. makeCallFinalAction
 * records the number as last called and in the history, then starts the call. Contact picking
 * follows the same pattern through READ_CONTACTS, onActivityResult and retrieveContactNumber.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.BaseSwipListAdapter;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavouritesFragment extends Fragment {

    /**
     * Card settings read from "dialerPref"; ProviderKeyString stays null until card details are
     * saved, and the tap handler uses that null to refuse calling.
     */
    private String ProviderKeyString;
    private String ProviderKeyCodeString;
    private String languageCodeString;
    private String cardNumberString;
    private String countryCodeString;

    /**
     * Set by the tap handler and read later by makeCallFinalAction and saveCalledNumberToHistory,
     * possibly after a permission round-trip, so it must hold the number confirmed in the dialog.
     */
    private String numberToCall="";
    private String contactName="";
    private Uri uriContact;
    private Button btnContact;

    /**
     * Serves both as the READ_CONTACTS permission request code and as the contact picker's
     * activity request code; onRequestPermissionsResult and onActivityResult both switch on it.
     */
    static final int PICK_CONTACT_REQUEST_favourite = 21;
    /**
     * Permission request code for CALL_PHONE, handled in onRequestPermissionsResult by finishing
     * the pending call.
     */
    static final int REQUEST_CALL_PHONE_favourite = 20;

    private SwipeMenuListView mListView;
    private AppAdapterFragment mAdapter;

    /**
     * Shared by the adapter, the delete handlers and retrieveContactNumber; the adapter reads it
     * directly, so a replaced or edited list shows after the adapter is notified.
     */
    List<Favourite> list  = new ArrayList<>();
    /**
     * Last tapped or long-pressed favourite; saveCalledNumberToHistory takes the contact name from
     * it.
     */
    private Favourite selecteditem;

    //advert view
    private AdView mAdView;
    private LinearLayout adContainerView;  // for collapsible

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Stores the section number in the fragment arguments so it survives the fragment being
     * recreated by the system.
     */
    public static FavouritesFragment newInstance(int sectionNumber) {
        FavouritesFragment fragment = new FavouritesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /** The banner belongs to the view, so it is destroyed with it. */
    @Override
    public void onDestroyView() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Builds the view, starts the banner ad, loads card settings and saved favourites from
     * preferences, then wires the list's swipe menu, long-press removal and tap-to-call handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favourites, container, false);

        btnContact = rootView.findViewById(R.id.btnContact);


        adContainerView = rootView.findViewById(R.id.adContainerView);        // advert view init

        mAdView = rootView.findViewById(R.id.adView);           // advert view init
        AdRequest adRequest = new AdRequest.Builder()           // advert view init
                .build();

        mAdView.loadAd(adRequest);

        // add ad listener
        addAdListner();

        // "dialerPref" holds card details, favourites, history and the last called number.
        SharedPreferences mSettings = getActivity().getSharedPreferences("dialerPref", Context.MODE_PRIVATE);
        // Card fields are overwritten only when a provider is saved; otherwise they keep their
        // earlier values, null on first creation.
        if (mSettings.getString("ProviderKey", null) != null) {
            ProviderKeyString = mSettings.getString("ProviderKey", null);
            ProviderKeyCodeString = mSettings.getString("ProviderKeyCode", null);
            languageCodeString = mSettings.getString("languageCode", null);
            cardNumberString = mSettings.getString("cardNumber", null);
            countryCodeString = mSettings.getString("countryCode", null);
        }

        String listString = mSettings.getString("FavouriteString", null);
        if (listString != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Favourite>>(){}.getType();
            // Replaces the empty default list with the stored one; without stored JSON the list
            // stays empty.
            list = gson.fromJson(listString,type);
        }

        // Must run after btnContact is found above, since it attaches the click handler to it.
        addListenerOnContact();


        mListView = rootView.findViewById(R.id.listView);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter = new AppAdapterFragment();
        mListView.setAdapter(mAdapter);



        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // The menu has one item, so the click handler sees index 0 for delete.
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Favourite item = list.get(position);
                switch (index) {
                    case 0:

                        // Removes by adapter position, then writes the whole shortened list back
                        // as JSON so the stored copy matches what is shown.
                        list.remove(position);

                        // delete list from sharedpref
                        Gson gson = new Gson();
                        String json   = gson.toJson(list);
                        SharedPreferences mSettings = getActivity().getSharedPreferences("dialerPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putString("FavouriteString", json);   //store the json string in sharedpref
                        // commit writes synchronously, so the stored list is updated before the
                        // adapter redraws.
                        editor.commit();


                        // notify data set changed
                        mAdapter.notifyDataSetChanged();
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        // set SwipeListener
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        mListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {

                // Kept in the field as well as used for the dialog message, which shows the
                // number.
                selecteditem = mAdapter.getItem(i);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                builder.setMessage(selecteditem.Number).setTitle("Remove from favourites?");
                builder.create();
                builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {



                        // Uses the long-pressed position captured when the dialog was built.
                        list.remove(i);

                        // delete list from sharedpref
                        Gson gson = new Gson();
                        String json   = gson.toJson(list);
                        SharedPreferences mSettings = getActivity().getSharedPreferences("dialerPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putString("FavouriteString", json);   //store the json string in sharedpref
                        editor.commit();

                        // notify data set changed
                        mAdapter.notifyDataSetChanged();

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel
                    }
                });
                builder.show();

                return true;    // not to trigger itemclick
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selecteditem = mAdapter.getItem(position);

                // Keeps the last ten characters, dropping any leading country prefix or trunk
                // digit.
                String newnumber = getLastTen(selecteditem.Number);

                // Builds the international form, e.g. country code "12" and number "0123456789"
                // give "00120123456789".
                numberToCall = "00"+countryCodeString+newnumber;

                // A null provider key means no card details were saved, so a toast is shown
                // instead of the confirm dialog.
                if(ProviderKeyString==null)
                    Toast.makeText(view.getContext(), "Please add your card details in settings", Toast.LENGTH_LONG).show();
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                    builder.setMessage(numberToCall).setTitle("Confirm Number");
                    builder.create();
                    builder.setPositiveButton("Call", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            TelephonyManager telephonyManager =
                                    (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                            // Devices without a telephony radio report PHONE_TYPE_NONE and cannot
                            // place the call.
                            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                                Toast.makeText(getActivity(), "Your device not supporting calls", Toast.LENGTH_LONG).show();
                            } else {
                                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                                        Manifest.permission.CALL_PHONE);
                                String permissionString[] = {Manifest.permission.CALL_PHONE};
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The call is resumed in onRequestPermissionsResult, which
                                    // relies on numberToCall and selecteditem still holding this
                                    // tap's values.
                                    requestPermissions(permissionString, REQUEST_CALL_PHONE_favourite);
                                } else {
                                    makeCallFinalAction();
                                }
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // cancel
                        }
                    });
                    builder.show();
                }
            }
        });

        return rootView;
    }

    // show or hide the ad container depending on connectivity and ad load result
    public void addAdListner()
    {
        //check internet is available or not

        if(isNetworkAvailable())
            adContainerView.setVisibility(View.VISIBLE);
        else
            adContainerView.setVisibility(View.GONE);


        // Visibility starts from current connectivity and is then set by the ad load outcome:
        // shown when an ad loads, hidden when the request fails.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adContainerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                adContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
    /**
     * Asks the system for a connected network, which is allowed on the main thread; a name lookup
     * is not. Any exception yields false.
     */
    private boolean isNetworkAvailable() {
        try
        {
            NetworkInfo networkInfo = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if(networkInfo == null || !networkInfo.isConnected())
                return false;
            else
                return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }


    /**
     * Saves the number as "lastCalledNumber", appends it to the history, then dials the provider
     * access code followed by card details and the target number in one dial string.
     */
    public void makeCallFinalAction()
    {

        //store the phonenumber in sharedpreference
        SharedPreferences mSettings = getActivity().getSharedPreferences("dialerPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString("lastCalledNumber", numberToCall);
        editor.commit();

        //save calledNumber to history
        saveCalledNumberToHistory();

        String codeWithNumber = "";
        // Etisalat layout: code, comma, language, comma, card number and "#", two commas, number
        // and "#"; commas act as dial pauses between the prompts.
        if(ProviderKeyString.equals("Etisalat")){
            codeWithNumber = ProviderKeyCodeString + "," + languageCodeString + ","
                    + cardNumberString + "#,," + numberToCall +"#";
        }
        else if(ProviderKeyString.equals("Du")){
            // Du layout differs only in comma placement: two commas after the code and one after
            // the card number's "#".
            codeWithNumber = ProviderKeyCodeString + ",," + languageCodeString + ","
                    + cardNumberString + "#," + numberToCall +"#";
        }

        // Uri.encode escapes "#" and other reserved characters so they stay part of the number
        // instead of being read as URI syntax; an unmatched provider leaves codeWithNumber empty.
        String callWithCard = "tel:" + Uri.encode(codeWithNumber);

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(callWithCard));
        // ACTION_CALL dials straight away, which is why CALL_PHONE is checked before this method
        // runs.
        getActivity().startActivity(callIntent);
    }

    /**
     * Prepends a History entry to the JSON list under "HistoryString" and asks HomeActivity to
     * refresh the history view.
     */
    public void saveCalledNumberToHistory(){
        Date currentTime = new Date();
        // A fixed-width, largest-unit-first timestamp, so the strings sort in time order.
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMdd_HHmmss");
        String numberTime = sdf.format(currentTime);
        History history = new History(selecteditem.Name,numberToCall,numberTime);
        // add item to history
        SharedPreferences mSettings = getActivity().getSharedPreferences("dialerPref", Context.MODE_PRIVATE);
        String listString = mSettings.getString("HistoryString", null);
        String hjson;
        if (listString != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<History>>(){}.getType();
            List<History> list = gson.fromJson(listString,type);
            // Inserted at index 0 so the newest call comes first in the stored list.
            list.add(0,history);
            hjson   = gson.toJson(list);
        }
        else {
            // No stored history yet, so a new one-entry list is started.
            List<History> list = new ArrayList<>();
            list.add(history);
            Gson gson = new Gson();
            hjson   = gson.toJson(list);
        }
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString("HistoryString", hjson);   //store the json string in sharedpref
        editor.commit();
        // Called after commit so the refreshed history reads the new entry.
        HomeActivity.refreshHistoryFragment();
    }

    /**
     * Opens the phone-number picker when READ_CONTACTS is granted; otherwise requests it and the
     * picker is opened from onRequestPermissionsResult through fetchContactAction.
     */
    public void addListenerOnContact(){
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_CONTACTS);
                String permissionString[] = {Manifest.permission.READ_CONTACTS};
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissionString,PICK_CONTACT_REQUEST_favourite);
                } else {
                    // Picking from the phone data table returns a row holding both the name and
                    // one number.
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, PICK_CONTACT_REQUEST_favourite);
                }
            }
        });
    }

    /**
     * Continues the action that needed the permission: a grant for the call code runs the pending
     * call, a grant for the contact code opens the picker, and a denial only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL_PHONE_favourite: {
                // An empty results array, as when the request is cancelled, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makeCallFinalAction();
                } else {
                    Toast.makeText(getActivity(), "Please Give Permission to Card Dialer for making call", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case PICK_CONTACT_REQUEST_favourite: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchContactAction();
                } else {
                    Toast.makeText(getActivity(), "Please Give Permission to Card Dialer for Accessing Your Contacts", Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
            }
        }
    }

    /**
     * Same picker intent as the button handler, used once READ_CONTACTS has just been granted.
     */
    public void fetchContactAction(){
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, PICK_CONTACT_REQUEST_favourite);

    }

    /**
     * For a successful pick, stores the picked row's URI and reads it; a cancelled pick does
     * nothing.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        switch(reqCode)
        {
            case PICK_CONTACT_REQUEST_favourite:

                if (resultCode == Activity.RESULT_OK) {
                    uriContact = data.getData();
                    retrieveContactNumber();

                }
                break;
            default:
                super.onActivityResult(reqCode, resultCode, data);
        }

    }

    /**
     * Returns the last ten characters when longer, e.g. "12345678901234" gives "5678901234"; ten
     * or fewer are returned unchanged.
     */
    public String getLastTen(String num){
        if(num.length()>10){
            return num.substring(num.length() - 10);
        }
        else {
            return num;
        }
    }

    /**
     * Reads name and number from the picked row, keeps only the number's digits and adds it to the
     * top of the favourites unless that same name and number are already stored, then persists and
     * reloads the list.
     */
    private void retrieveContactNumber()
    {
        String contactNumber = null;

        // the picked row comes from the phone data table, so name and number are read from it directly
        Cursor cursorPhone = getActivity().getContentResolver().query(uriContact,null,null,null,null);



        // Only the first row is read; the picked URI points at one phone entry.
        if (cursorPhone.getCount() > 0) {
            if (cursorPhone.moveToNext()) {
                cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.Contacts._ID));

                String names = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contactName = names;
                Log.e("Names", names);

                // HAS_PHONE_NUMBER is read as a string and parsed, giving 0 or a positive count.
                int hasPhone = Integer.parseInt(cursorPhone.getString(
                        cursorPhone.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

                if (hasPhone > 0)
                {
                    contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Log.e("Number 1", contactNumber);
                }


            }



        }
        cursorPhone.close();




        if(contactNumber.length()>0){
            // Removes every non-digit, e.g. "+1 (234) 567" becomes "1234567".
            String n = contactNumber.replaceAll("[\\D]", "");
            Log.e("Number 2", n);
            Favourite favourite = new Favourite(contactName,n);


            String json;
            if(list.size()>0)
            {
                boolean itemexist=false;
                for (int i=0; i < list.size(); i++)
                {
                    Favourite fav = list.get(i);
                    // A duplicate needs both the number and the name to match, so the same number
                    // under another name is still added.
                    if(fav.Number.equals(favourite.Number) && fav.Name.equals(favourite.Name)){
                        itemexist=true;
                        break;
                    }
                }
                if(!itemexist){
                    // New favourites go to the front, matching the history order.
                    list.add(0,favourite);
                    Gson gson = new Gson();
                    json   = gson.toJson(list);
                }else
                {
                    //if item already exist then no action
                    Gson gson = new Gson();
                    // Nothing is added, but the unchanged list is still written back.
                    json   = gson.toJson(list);
                }

            }
            else
            {
                list.add(favourite);

                Gson gson = new Gson();
                json   = gson.toJson(list);
            }

            SharedPreferences mSettings = getActivity().getSharedPreferences("dialerPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString("FavouriteString", json);   //store the json string in sharedpref
            editor.commit();
            // Reloads from preferences rather than only notifying, so the shown list is the stored
            // one.
            updateFragmentListView();
        }

    }

    /**
     * Re-reads "FavouriteString", replaces the list (empty when nothing is stored) and sets a
     * fresh adapter on the UI thread; it does nothing before onCreateView has created the adapter.
     */
    public void updateFragmentListView(){
        if(mAdapter!=null){
            getActivity().runOnUiThread(new Runnable(){
                public void run() {

                    String favouriteString = getActivity().getSharedPreferences("dialerPref", Context.MODE_PRIVATE).getString("FavouriteString",null);
                    if(favouriteString!=null){
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Favourite>>(){}.getType();
                        list = gson.fromJson(favouriteString,type);
                        Log.e("onCreate",favouriteString);
                    }else{
                        list = new ArrayList<Favourite>();
                    }

                    mAdapter = new AppAdapterFragment();
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Adapter over the fragment's shared list; each row shows name and number plus a button that
     * removes that favourite after confirmation.
     */
    class AppAdapterFragment extends BaseSwipListAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Favourite getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they shift when an earlier item is removed.
            return position;
        }


        @Override
        public View getView(final int location, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_list_favourite, null);
                // The ViewHolder constructor tags the row view with itself, which is what getTag
                // below reads back.
                new ViewHolder(convertView);
            }
            holder = (ViewHolder) convertView.getTag();
            Favourite item = getItem(location);
            holder.tv_name.setText(item.Name);
            holder.tv_num.setText(item.Number);

            // The row position is stored on the button because recycled rows reuse the same button
            // with a new position.
            holder.btn_fav.setTag(location);
            holder.btn_fav.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    final int position = (Integer)view.getTag();
                    final Favourite fav = list.get(position);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                    builder.setMessage(fav.Number).setTitle("Remove from favourites?");
                    builder.create();

                    builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Removes by the position captured when this row was bound, then
                            // persists and notifies like the other delete paths.
                            list.remove(location);

                            // delete list from sharedpref
                            Gson gson = new Gson();
                            String json   = gson.toJson(list);
                            SharedPreferences mSettings = getActivity().getSharedPreferences("dialerPref", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mSettings.edit();
                            editor.putString("FavouriteString", json);   //store the json string in sharedpref
                            editor.commit();

                            // notify data set changed
                            mAdapter.notifyDataSetChanged();

                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // cancel
                        }
                    });
                    builder.show();
                }

            });

            return convertView;
        }

        @Override
        public boolean getSwipEnableByPosition(int position) {
            // Swipe is enabled only on odd positions: rows 0 and 2 return false, rows 1 and 3
            // return true.
            if (position % 2 == 0) {
                return false;
            }
            return true;
        }

        class ViewHolder {
            TextView tv_name;
            TextView tv_num;
            ImageView btn_fav;

            public ViewHolder(View view) {
                tv_name = view.findViewById(R.id.tv_name);
                tv_num = view.findViewById(R.id.tv_num);
                btn_fav = view.findViewById(R.id.buttonFav);
                view.setTag(this);
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels, e.g. 90 dp at a density of 2.0 gives 180 px,
     * truncated to int.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Reloads the card fields after the settings are saved, so the next tap uses the new provider
     * and card details.
     */
    public void updateValuesAfterCardSave()
    {
        SharedPreferences mSettings = getActivity().getApplicationContext().getSharedPreferences("dialerPref", Context.MODE_PRIVATE);

        if (mSettings.getString("ProviderKey", null) != null) {
            ProviderKeyString = mSettings.getString("ProviderKey", null);
            ProviderKeyCodeString = mSettings.getString("ProviderKeyCode", null);
            languageCodeString = mSettings.getString("languageCode", null);
            cardNumberString = mSettings.getString("cardNumber", null);
            countryCodeString = mSettings.getString("countryCode", null);
        }
    }

}
