/*
 * Inflates the History page and fills its list from the JSON array stored in the shared
 * preferences. refresh runs both from onViewCreated and from outside through HomeActivity. It
 * therefore rebuilds the adapter from storage each time instead of keeping any state of its own.
 */
package com.selroza.etisalatdialer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the calls stored under "HistoryString", in their stored order, which is newest first.
 */
public class HistoryFragment extends Fragment
{
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Same pattern as the other pages: the section number goes into the arguments.
     */
    public static HistoryFragment newInstance(int sectionNumber)
    {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The list is filled here, once the view exists, because refresh reaches it through
        // getView.
        refresh();
    }

    /**
     * Reads the stored list again. Does nothing while the page has no view.
     */
    public void refresh()
    {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        String historyString = getActivity().getSharedPreferences("dialerPref", Context.MODE_PRIVATE).getString("HistoryString", null);
        List<History> list = new ArrayList<>();
        // With no stored history the list stays empty and the page shows no rows.
        if (historyString != null) {
            list = new Gson().fromJson(historyString, new TypeToken<List<History>>(){}.getType());
        }

        ListView listView = rootView.findViewById(R.id.listView);
        // A fresh adapter replaces any previous one, so each refresh shows exactly what is stored.
        // The base ArrayAdapter binds toString into tv_name; getView then overwrites it and fills
        // the other two text views from the History item.
        listView.setAdapter(new ArrayAdapter<History>(getActivity(), R.layout.item_list_history, R.id.tv_name, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                History item = getItem(position);
                ((TextView) row.findViewById(R.id.tv_name)).setText(item.Name);
                ((TextView) row.findViewById(R.id.tv_num)).setText(item.Number);
                ((TextView) row.findViewById(R.id.tv_time)).setText(item.Time);
                return row;
            }
        });
    }
}
