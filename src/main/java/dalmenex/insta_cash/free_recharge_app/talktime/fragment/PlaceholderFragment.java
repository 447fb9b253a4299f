/*
 * One page of a three-page pager. The page index comes from the "POSITION" argument: 0 and 1
 * choose the first two layouts, and any other value chooses the third.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalmenex.insta_cash.free_recharge_app.talktime.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment {

    int pageCount = 3;

    public PlaceholderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments must return a bundle here. A missing "POSITION" key reads as 0, the first
        // page.
        int currentPage = getArguments().getInt("POSITION");

        View view;

        if (currentPage == 0) {
            view = inflater.inflate(R.layout.pager_item_one, container, false);
        }
        else if (currentPage == 1) {
            view = inflater.inflate(R.layout.pager_item_two, container, false);
        }
        else {
            view = inflater.inflate(R.layout.pager_item_three, container, false);
        }


        return view;
    }
}
