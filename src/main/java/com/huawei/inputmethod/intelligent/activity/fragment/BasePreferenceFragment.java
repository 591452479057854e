package com.huawei.inputmethod.intelligent.activity.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Base for the settings screens; strips list dividers and overscroll shading from every preference
 * list it creates.
 */
public class BasePreferenceFragment extends PreferenceFragment {

    /**
     * Adjust the view property for listview as header or footer.
     *
     * @param view view containing the preference list
     */
    protected void adjustListView(View view) {
        /*
          Look up the preference list
         */
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        /*
          If the list exists, hide its dividers and overscroll shadows
         */
        if (listView != null) {
            listView.setHeaderDividersEnabled(false);
            // Overscroll drawables are set to transparent instead of null so the shading is hidden
            // while the list still accepts the call on every view.
            listView.setOverscrollHeader(getResources().getDrawable(android.R.color.transparent, null));
            listView.setFooterDividersEnabled(false);
            listView.setOverscrollFooter(getResources().getDrawable(android.R.color.transparent, null));
        }
    }

    /**
     * Set ActionBar title.
     *
     * @param id string reference
     */
    protected void setActionBarTitle(@StringRes int id) {
        // The fragment may be detached or hosted without an action bar; either case leaves the
        // title unchanged.
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A null view is passed through unchanged, since there is no list to adjust.
        if(view == null){
            return null;
        }
        adjustListView(view);
        return view;
    }
}
