package com.solvebex.pokerninja.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvebex.pokerninja.R;

/**
 * The start screen: one button for each player count, 1 to 4.
 */
public class StartFragment extends Fragment {

    /**
     * The button at index i starts a game for i + 1 players, so this order matters.
     */
    private static final int[] PLAYER_BUTTONS = {R.id.btn_players_1, R.id.btn_players_2, R.id.btn_players_3, R.id.btn_players_4};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because the fragment manager adds the returned view to the container.
        View root = inflater.inflate(R.layout.fragment_start, container, false);
        for (int i = 0; i < PLAYER_BUTTONS.length; i++) {
            // GameFragment counts the players after the first: 0 is a single-player game.
            final int nrPlayers = i;
            // The game is tagged with its class's simple name so that it can be found by that tag.
            root.findViewById(PLAYER_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The game's end pops this entry before it shows the results.
                    getFragmentManager().beginTransaction().replace(R.id.container, GameFragment.newInstance(nrPlayers), GameFragment.class.getSimpleName()).addToBackStack(null).commit();
                }
            });
        }
        return root;
    }
}
