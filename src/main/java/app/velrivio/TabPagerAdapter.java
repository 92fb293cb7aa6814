package app.velrivio;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.a0_2;
import androidx.fragment.app.i0_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The page count follows fragments. titles needs an entry for each fragment, in the same order, or
 * getPageTitle throws.
 */
public class TabPagerAdapter extends i0_2 {

    public final List<Fragment> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(a0_2 fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
