/*
 * Hosts a fragment with version information, putting a new BaseVersionHandler into the container
 * on each creation and sending the action bar's home button to back navigation.
 */
package com.fenlavo.common.view.activity;

import app.activity.BaseActivity;
import app.versions.BaseVersionHandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import res.Anims;
import res.Ids;
import res.Layouts;

public class InfoActivity extends BaseActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, InfoActivity.class);
        // Opens with custom enter and exit animations passed as activity options.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(activity, Anims.enter, Anims.exit);
        ContextCompat.startActivity(activity, intent, options.toBundle());
    }

    protected void showInfoFragment() {
        final BaseVersionHandler handler = BaseVersionHandler.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        // Uses replace rather than add, so after recreation the container still holds a single
        // handler.
        fm.beginTransaction()
                .replace(Ids.fragmentContainer, handler, null)
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityInfo);
        setHomeEnabled(true);
        showInfoFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item is reported as handled, not only home.
        return true;
    }

    @Override
    protected void observeViewModel() {
        // no data
    }
}
