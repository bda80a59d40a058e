/*
 * Supplies a view pager with four fixed pages. getItem builds a new fragment for each position
 * from 0 to 3. getPageTitle returns the matching string resource, upper-cased in the default
 * locale. Titles read the context field, which only the two-argument constructor sets, so only
 * adapters built that way can supply titles.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;

import java.util.Locale;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public static final String TAG = "MainFragmentPagerAdapter";

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    Context context;
    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

        AppLog.info(TAG, "MainFragmentPagerAdapter MainFragmentPagerAdapter");
    }

    @Override
    public int getCount() {
        // The page count must stay in step with the cases in getItem and getPageTitle. A position
        // past 3 gets a null fragment and a null title.
        return 4;
    }

    @Override
    public Fragment getItem(int position) {

        // TODO 일단 하드 코딩을 한다... ㅡㅡ;;
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new BookMarkFragment();
                break;
            case 1:
                fragment = new RouteFragment();
                break;
            case 2:
                fragment = new StationFragment();
                break;
            case 3:
                fragment = new ScheduleFragment();
                break;

            default:
                break;
        }

        // Null for any position outside 0 to 3, because the default case leaves fragment unset.
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The locale is read on each call, so titles follow the current default locale, not the
        // one in force when the adapter was built.
        Locale l = Locale.getDefault();
        switch (position) {
            case 0:
                return context.getString(R.string.bookmark).toUpperCase(l);
            case 1:
                return context.getString(R.string.route).toUpperCase(l);
            case 2:
                return context.getString(R.string.station).toUpperCase(l);
            case 3:
                return context.getString(R.string.schedule).toUpperCase(l);

        }
        return null;
    }

}
