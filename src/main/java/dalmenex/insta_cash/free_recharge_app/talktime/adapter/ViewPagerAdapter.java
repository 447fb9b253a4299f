package dalmenex.insta_cash.free_recharge_app.talktime.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import dalmenex.insta_cash.free_recharge_app.talktime.fragment.PlaceholderFragment;

/**
 * Pages of the how-it-works pager on the waiting screen. Each page is a PlaceholderFragment that
 * picks its layout from the "POSITION" argument.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    // Must match the number of layouts PlaceholderFragment knows (pager_item_one/two/three).
    private static final int PAGE_COUNT = 3;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt("POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
