/*
 * Screens built on this class use their own toolbar as the activity's action bar and tie it to the
 * navigation drawer. A subclass's onCreateView must call super, so the container is kept, and must
 * set the toolbar field. onViewCreated then installs that toolbar and uses the kept container to
 * find the drawer. It also attaches a drawer toggle as the drawer listener.
 */
package dalmenex.insta_cash.free_recharge_app.talktime.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalmenex.insta_cash.free_recharge_app.talktime.R;
import dalmenex.insta_cash.free_recharge_app.talktime.activity.BaseActivity;

/**
 * A simple {@link Fragment} subclass.
 */
public class BaseFragment extends Fragment {

    protected Toolbar toolbar;
    ViewGroup container;

    public BaseFragment() {

    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onViewCreated gets no container parameter, so it is kept here for reaching the drawer
        // later.
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        // The drawer is searched for from the container's root view rather than the fragment's own
        // view.
        DrawerLayout drawer = container.getRootView().findViewById(R.id.drawer);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(),
                drawer,
                toolbar,
                R.string.openDrawer,
                R.string.closeDrawer) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawer.setDrawerListener(toggle);
        // Makes the toolbar's drawer indicator match whether the drawer is currently open or
        // closed.
        toggle.syncState();

    }

}
