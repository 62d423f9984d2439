package com.solvebex.pokerninja;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.UiLifecycleHelper;
import com.solvebex.pokerninja.fragments.StartFragment;

/**
 * The launcher: its container holds the start screen, the game and the results in turn.
 */
public class MainActivity extends Activity {

    // ResultsFragment hands the share dialog's pending call to it
    public UiLifecycleHelper uiHelper;

    /**
     * Runs again after every rotation, so uiHelper is a new helper for each activity instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHelper = new UiLifecycleHelper(this);
        setContentView(R.layout.activity_main);
        // After a rotation the fragment manager restores the container itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new StartFragment()).commit();
        }
    }
}
