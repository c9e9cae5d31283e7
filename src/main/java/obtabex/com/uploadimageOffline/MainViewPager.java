package obtabex.com.uploadimageOffline;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Locale;
import java.util.Objects;

import library.UserFunctions;

public class MainViewPager extends AppCompatActivity {

    /**
     * The pager adapter that will provide fragments for each of the sections.
     * We use a {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    UserFunctions userFunction;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pager);

        userFunction = UserFunctions.getInstance(this);
        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setTitle(getTitle() + "     " + userFunction.getUserPhone());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        try {
            menu.findItem(R.id.action_gallery).setVisible(false);
            menu.findItem(R.id.action_listopt).setVisible(false);
            menu.findItem(R.id.action_send).setVisible(false);
            menu.findItem(R.id.menu_settings).setVisible(false);
        } catch (Exception ex) {
            // The tag is fixed text.
            Log.i("Sleep Recorder", ex.toString());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Unlike MainActivity, this logs out at once with no confirm dialog and does not
            // finish.
            userFunction.logoutUser();
            Intent intent =
                    new Intent(getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_list) {
            Intent intent =
                    new Intent(getApplicationContext(), ListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        mSectionsPagerAdapter = null;
        mViewPager = null;
        userFunction = null;
        super.onDestroy();
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position){
                case 0:{
                    // Each page gets a message built from its own title, so getPageTitle must
                    // handle positions 0 to 3.
                    return sectors_quantity.newInstance("My Message " + this.getPageTitle(position));
                }
                case 1:{
                    return SelectSectorNumber.newInstance("My Message " + this.getPageTitle(position));
                }
                case 2:{
                    return selectBeforeAfter.newInstance("My Message " + this.getPageTitle(position));
                }
                case 3:{
                    return listQuestions.newInstance("My Message " + this.getPageTitle(position));
                }
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Four pages, so the title_section5 case in getPageTitle is never asked for by the
            // pager.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position){
                case 0: {
                    return getString(R.string.title_section1).toUpperCase(l);
                }
                case 1: {
                    return getString(R.string.title_section2).toUpperCase(l);
                }
                case 2: {
                    return getString(R.string.title_section3).toUpperCase(l);
                }
                case 3: {
                    return getString(R.string.title_section4).toUpperCase(l);
                }
                case 4: {
                    return getString(R.string.title_section5).toUpperCase(l);
                }
            }
            return null;
        }
    }
}
