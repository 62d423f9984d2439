/*
 * Shows the end of a game: the game table laid out as a grid of CardViews, then either the
 * single-player results or the scores of several players. newInstance packs every input into the
 * arguments Bundle, and onCreate unpacks them into fields that onCreateView reads, so the fragment
 * must be built through newInstance. The single-player path keeps a best score in the activity's
 * private preferences, lists the missed hands and offers Facebook sharing. Sharing uses the native
 * share dialog when available; otherwise loginToPublishFeed opens a session, and
 * SessionStatusCallback calls publishFeedDialog once that session is open.
 */
package com.solvebex.pokerninja.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvebex.pokerninja.MainActivity;
import com.solvebex.pokerninja.R;
import com.solvebex.pokerninja.adapters.HandsListAdapter;
import com.solvebex.pokerninja.custom_views.CardView;
import com.solvebex.pokerninja.custom_views.GameView;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Fragment that shows the results of a game.
 */
public class ResultsFragment extends Fragment {
    /**
     * Keys that newInstance writes and onCreate reads; each pair must match, or the field is left
     * at its default.
     */
    private static final String ARG_PLAYER_COMBO_SET = "arg_player_combo_set";
    private static final String ARG_ALL_COMBO_SET = "arg_all_combo_set";
    private static final String ARG_GAME_TABLE = "arg_game_table";
    private static final String ARG_PLAYERS_SCORES = "arg_players_scores";
    private static final String ARG_NR_PLAYERS = "arg_nr_players";
    private static final String ARG_MAX_SCORE = "arg_max_score";
    /**
     * Preference key for the best single-player score, kept across games in the activity's private
     * preferences.
     */
    private static final String PREFERENCES_MAX_SCORE = "preferences_max_score";

    /**
     * 0 selects the single-player layout; otherwise scores are shown for mPlayersNr + 1 players,
     * e.g. 2 shows three scores.
     */
    private int mPlayersNr;
    private SortedSet<int[]> mUserCombosSet;
    private SortedSet<int[]> mMissedCombosSet;
    /**
     * Row-major table of card values; onCreateView needs at least one row and reads every row with
     * row 0's length.
     */
    private int[][] mGameTable;
    private int[] mPlayersScores;
    int mMaxScore = 0;

    // for the Facebook sharing to work
    SessionStatusCallback statusCallback = new SessionStatusCallback();


    // Creates a new instance of the fragment with the game results as arguments
    public static ResultsFragment newInstance(int nrPlayers, Set<int[]> userCombosSet, int[] userScores, int[][] table, SortedSet<int[]> gameCombosSet, int maxScore) {
        // Both sets are cast to Serializable, and onCreate later casts userCombosSet back to
        // SortedSet, so callers must pass something like a TreeSet or a ClassCastException
        // follows. A serialized TreeSet carries its comparator, which is why the top-level
        // Compare2DArray is Serializable.
        ResultsFragment fragment = new ResultsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAYER_COMBO_SET, (Serializable) userCombosSet);
        args.putSerializable(ARG_ALL_COMBO_SET, (Serializable) gameCombosSet);
        args.putSerializable(ARG_GAME_TABLE, table);
        args.putIntArray(ARG_PLAYERS_SCORES, userScores);
        args.putInt(ARG_NR_PLAYERS, nrPlayers);
        args.putInt(ARG_MAX_SCORE, maxScore);
        fragment.setArguments(args);
        return fragment;
    }

    public ResultsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These empty sets are only defaults for when no arguments exist; with arguments, both
        // fields are replaced by the sets stored there.
        mMissedCombosSet = new TreeSet<int[]>(new Compare2DArray());
        mUserCombosSet = new TreeSet<int[]>(new Compare2DArray());
        if (getArguments() != null) {
            // getSerializable returns null for a missing key, which is why onCreateView guards the
            // missed-hands set before using it.
            mUserCombosSet = (SortedSet<int[]>) getArguments().getSerializable(ARG_PLAYER_COMBO_SET);
            mGameTable = (int[][]) getArguments().getSerializable(ARG_GAME_TABLE);
            mPlayersScores = getArguments().getIntArray(ARG_PLAYERS_SCORES);
            mPlayersNr = getArguments().getInt(ARG_NR_PLAYERS);
            mMissedCombosSet = (SortedSet<int[]>) getArguments().getSerializable(ARG_ALL_COMBO_SET);
            mMaxScore = getArguments().getInt(ARG_MAX_SCORE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_results, container, false);

        // this fills the items seen by users
        GameView tlGeneratedMatrix = root.findViewById(R.id.tl_generated_matrix);
        // Walks all cells with one index: for a 3 by 4 table, i runs from 0 to 11, and i = 5 maps
        // to row 5 / 4 = 1, column 5 % 4 = 1.
        for (int i = 0; i < mGameTable[0].length * mGameTable.length; i++) {
            CardView cv = new CardView(getActivity(), (mGameTable[i / mGameTable[0].length][i % mGameTable[0].length]));
            // The dimension is given in pixels as a float and is truncated to an int for the
            // card's padding.
            cv.setPadding((int) getResources().getDimension(R.dimen.results_table_cell_padding));
            tlGeneratedMatrix.addView(cv);
        }

        Button btnPlayAnother = root.findViewById(R.id.btn_play_another);
        btnPlayAnother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this fragment with a new game that has the same player count. As on the
                // start screen, the game gets its own back stack entry, which the game's end pops.
                Fragment game = GameFragment.newInstance(mPlayersNr);
                // Pops the results entry before the new game is committed, so the back stack holds
                // only the game entry, not the results screen as well.
                getFragmentManager().popBackStack();
                getFragmentManager().beginTransaction().replace(R.id.container, game, GameFragment.class.getSimpleName()).addToBackStack(null).commit();
            }
        });
        Button btnMultiPlayerPlayAnother = root.findViewById(R.id.btn_play_another_multiplayer);
        btnMultiPlayerPlayAnother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Multiplayer replay only pops the back stack and returns to whatever screen the
                // previous entry held, without starting a game here.
                getFragmentManager().popBackStack();
            }
        });



        // Single-player path; index 0 of mPlayersScores holds the only score.
        if (mPlayersNr == 0) {



            int oldMaxScore = getActivity().getPreferences(Context.MODE_PRIVATE).getInt(PREFERENCES_MAX_SCORE, 0);
            // Worked example: with a stored best of 40, a score of 55 is saved and shown as 55,
            // while a score of 30 leaves 40 shown. A tie keeps the stored value. The stored
            // default is 0, so the first nonzero score always becomes the best.
            if (mPlayersScores[0] > oldMaxScore) {
                // commit() writes the preference synchronously, so the new best is stored before
                // this method returns.
                getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt(PREFERENCES_MAX_SCORE, mPlayersScores[0]).commit();
                ((TextView) root.findViewById(R.id.tv_my_best)).setText(mPlayersScores[0] + "");
            } else {
                ((TextView) root.findViewById(R.id.tv_my_best)).setText(oldMaxScore + "");
            }

            // Single player version
            if (mPlayersScores[0] != 0) {
                ((TextView) root.findViewById(R.id.tv_your_score)).setText(" " + mPlayersScores[0]);
            }

            // displays the missed hands
            ListView lvMissedCombos = root.findViewById(R.id.lv_missed_hands);
            // Uses the top-level comparator so that an empty list can still be shown when the
            // arguments held no missed-hands set.
            if (mMissedCombosSet == null) {
                mMissedCombosSet = new TreeSet<int[]>(new com.solvebex.pokerninja.Compare2DArray());
            }
            // The adapter copies the set's elements when it is built, so later changes to
            // mMissedCombosSet do not reach the list.
            lvMissedCombos.setAdapter(new HandsListAdapter(getActivity(), mMissedCombosSet, (int) getResources().getDimension(R.dimen.results_listview_card_padding)));


            // The share button is made visible only on the single-player path and shares the score
            // at index 0.
            Button facebookShare = root.findViewById(R.id.btn_share_facebook);
            facebookShare.setVisibility(View.VISIBLE);
            facebookShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // use the Facebook share dialog if available, otherwise log in and publish a feed
                    if (FacebookDialog.canPresentShareDialog(getActivity(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                        // The pending call is handed to MainActivity's uiHelper so the activity
                        // can track the dialog's result; the cast requires the host to be
                        // MainActivity.
                        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
                                .setLink("https://play.google.com/store/apps/details?id=com.solvebex.pokerninja")
                                .setDescription(getString(R.string.facebook_description))
                                .setName(getString(R.string.facebook_score_prefix) +
                                        " " + mPlayersScores[0] + " " + getString(R.string.facebook_score_sufix))
                                .build();
                        ((MainActivity) getActivity()).uiHelper.trackPendingDialogCall(shareDialog.present());
                    } else {
                        // Fallback when the native share dialog is unavailable; the feed dialog
                        // appears only after the session callback reports the session as open.
                        loginToPublishFeed();
                    }
                }
            });


        } else {
            // 2,3,4 players version
            root.findViewById(R.id.ll_single_player).setVisibility(View.GONE);
            // Scores 1 and 2 are always shown; mPlayersScores must hold at least mPlayersNr + 1
            // entries for the views enabled below.
            root.findViewById(R.id.rl_multiplayer_results).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.tv_results_1p)).setText(mPlayersScores[0] + "");
            ((TextView) root.findViewById(R.id.tv_results_2p)).setText(mPlayersScores[1] + "");
            // Shows the third score only when mPlayersNr is at least 2, i.e. three or more
            // players.
            if (mPlayersNr > 1) {
                root.findViewById(R.id.tv_results_3p).setVisibility(View.VISIBLE);
                root.findViewById(R.id.v_text_3p).setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.tv_results_3p)).setText(mPlayersScores[2] + "");
            }
            // Shows the fourth score only when mPlayersNr is 3 or more.
            if (mPlayersNr > 2) {
                root.findViewById(R.id.tv_results_4p).setVisibility(View.VISIBLE);
                root.findViewById(R.id.v_text_4p).setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.tv_results_4p)).setText(mPlayersScores[3] + "");
            }


        }


        return root;
    }


    /**
     * A session that is neither open nor closed is opened for reading with statusCallback. Any
     * other state goes through openActiveSession with the login UI allowed. In both cases
     * statusCallback receives the state changes and publishes once the session is open.
     */
    public void loginToPublishFeed() {
        Session session = Session.getActiveSession();
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(getActivity())
                    .setCallback(statusCallback));
        } else {
            Session.openActiveSession(getActivity(), true, statusCallback);
        }
    }

    /**
     * Builds the web feed dialog from the same score text, description and store link as the
     * native share dialog, under the app's name.
     */
    private void publishFeedDialog() {
        Bundle params = new Bundle();
        params.putString("name", getString(R.string.app_name));
        params.putString("caption", getString(R.string.facebook_score_prefix) +
                " " + mPlayersScores[0] + " " + getString(R.string.facebook_score_sufix));
        params.putString("description", getString(R.string.facebook_description));
        params.putString("link", "https://play.google.com/store/apps/details?id=com.solvebex.pokerninja");

        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(getActivity(),
                        Session.getActiveSession(),
                        params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle values,
                                   FacebookException error) {
                // Outcomes: a post_id means the post succeeded, a null error without post_id or a
                // cancellation exception means it was cancelled, and any other error is reported
                // as a failure.
                if (error == null) {
                    // When the story is posted, echo the success
                    // and the post Id.
                    final String postId = values.getString("post_id");
                    if (postId != null) {
                        Toast.makeText(getActivity(),
                                "Posted story, id: " + postId,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // User clicked the Cancel button
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Publish cancelled",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (error instanceof FacebookOperationCanceledException) {
                    // User clicked the "x" button
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Publish cancelled",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Generic, ex: network error
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Error posting story",
                            Toast.LENGTH_SHORT).show();
                }
            }

        }).build();

        feedDialog.show();

    }


    /**
     * Runs on each session state change; it prints any exception but still checks the state, and
     * it opens the feed dialog each time the state is open.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (exception != null) {
                exception.printStackTrace();
            }
            if (state.isOpened()) {
                publishFeedDialog();
            } else if (state.isClosed()) {
            }

        }
    }

    /**
     * These lifecycle overrides only call the superclass; the fragment keeps no state besides what
     * onCreate rebuilds from its arguments.
     */
    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Nothing extra is saved, because on re-creation onCreate rebuilds every field from the
     * arguments Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * This nested comparator, not the top-level one, is what onCreate uses here, since it shadows
     * that name within this class. The missed-hands guard in onCreateView names the top-level class
     * in full. Both order arrays the same way.
     */
    class Compare2DArray implements Comparator {

        /**
         * Orders arrays element by element. {1, 5, 2} vs {1, 7} returns 5 - 7 = -2, so the first
         * sorts earlier. {1, 5} vs {1, 5, 2} returns the length difference -1. Equal arrays return
         * 0, so a TreeSet keeps only one of them.
         */
        public int compare(Object lhsO, Object rhsO) {
            int[] lhs = (int[]) lhsO;
            int[] rhs = (int[]) rhsO;
            int i = 0;
            for (; i < lhs.length && i < rhs.length; i++) {
                if (lhs[i] != rhs[i]) {
                    return lhs[i] - rhs[i];
                }
            }
            return (lhs.length - rhs.length);
        }
    }
}
