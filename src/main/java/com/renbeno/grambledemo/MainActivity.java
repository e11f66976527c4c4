/*
 * Sets up a full-screen activity with no title bar and gets the SDK object from getInstance. It
 * then authenticates the game, attaches the SDK's layer to the layout's container and opens
 * achievements and leaderboards. Pause and resume are forwarded to the SDK.
 */
package com.renbeno.grambledemo;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.peldelix.sdk.Peldelix;

public class MainActivity extends ActionBarActivity {

  Peldelix peldelix;

  @Override
  protected void onCreate (Bundle savedInstanceState) {
    super.onCreate (savedInstanceState);
    // Android requires window features to be requested before setContentView, or it throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView (R.layout.activity_main);

    peldelix = Peldelix.getInstance (getApplicationContext ());

    peldelix.authenticateGame ("YOUR_GAME_ID", "YOUR_GAME_SECRET");

    // The layout's container view must be a FrameLayout, or this cast throws ClassCastException.
    peldelix.addLayerTo ((FrameLayout) findViewById (R.id.container));

    peldelix.showAchievements ();

    peldelix.showLeaderboards ();
  }

  @Override
  protected void onPause () {
    peldelix.onPause ();
    super.onPause ();
  }

  @Override
  protected void onResume () {
    super.onResume ();
    peldelix.onResume ();
  }
}
