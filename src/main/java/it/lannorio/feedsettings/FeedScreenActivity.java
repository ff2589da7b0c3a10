/*
 * Subclasses supply only a title resource and a content view. onCreate applies the theme, inflates
 * the shared layout with its toolbar and adds the content to content_frame.
 */
package it.lannorio.feedsettings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.lannorio.globals.Globals;
import it.lannorio.newsengine.R;

/**
 * The feed screens of the settings: the app's theme, a toolbar with the screen's title and Up
 * (which acts as Back), and the screen's content below it.
 */
public abstract class FeedScreenActivity extends AppCompatActivity {

    protected abstract int getScreenTitle();

    protected abstract View createContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate because the window's theme has to be in place
        // before any view is created; set later, the first screen would keep the default theme.
        Globals gm = Globals.getInstance();
        gm.loadDarkModeSetting(getApplicationContext());
        gm.setThemeAccordingToDarkMode(this, null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_with_actionbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getScreenTitle());
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only after setSupportActionBar, so these two calls must
        // stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((FrameLayout) findViewById(R.id.content_frame)).addView(createContent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routing Up through onBackPressed means any subclass that guards Back, such as the
            // feed list's check, guards Up as well.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
