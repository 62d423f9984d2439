/*
 * Drives the whole app under Robolectric's paused main looper: it launches MainActivity, clicks
 * through the start screen, waits for the background deal, swipes over the board with made-up
 * touch events and moves the clock on to reach the results. Private fields of GameFragment,
 * CardView and the timer are read and written by reflection through get and set, so these tests
 * depend on those exact field names. Time passes only inside idle, so timers and posted work run
 * only when a test calls it. controller and activity are shared state that launch sets and
 * recreate replaces.
 */
package com.solvebex.pokerninja;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;
import com.solvebex.pokerninja.adapters.HandsListAdapter;
import com.solvebex.pokerninja.fragments.GameFragment;
import com.solvebex.pokerninja.fragments.ResultsFragment;
import com.solvebex.pokerninja.fragments.StartFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PokerGameTest {

    /**
     * One round's clock in milliseconds, as the checks on millisLeft after a fresh deal and after
     * start(true) rely on.
     */
    private static final int ROUND = 120000;
    // long enough for a clock started now to run out
    private static final int ROUND_END = ROUND + 1000;
    /**
     * Preference key of the stored best score; tests seed it with 1000 to see whether the results
     * screen raises it or keeps it.
     */
    private static final String BEST = "preferences_max_score";

    private ActivityController<MainActivity> controller;
    /**
     * Replaced by recreate, so view lookups after a rotation must go through this field again
     * rather than an older reference.
     */
    private MainActivity activity;

    @Test
    public void startScreenOpensGameForChosenPlayerCount() throws Exception {
        launch();
        assertTrue(shown() instanceof StartFragment);
        // The third button is index 2 in StartFragment's list, and players are counted after the
        // first, so mNrPlayers must be 2.
        GameFragment game = startGame(R.id.btn_players_3);
        assertSame(game, activity.getFragmentManager().findFragmentByTag("GameFragment"));
        assertEquals(2, (int) get(game, "mNrPlayers"));
        // The replace went on the back stack as its only entry.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void dealFillsBoardFromWholeDeckAndStartsClock() throws Exception {
        GameFragment game = startGame(R.id.btn_players_1);
        assertEquals(52, new HashSet<Integer>(get(game, "mCardList")).size());
        int[][] table = get(game, "mGameTable");
        Set<Integer> dealt = new HashSet<Integer>();
        for (int cell = 0; cell < 25; cell++) {
            // Cells follow mGameTable in row-major order, cell = row * 5 + column; for example
            // cell 13 is table[2][3].
            assertEquals(table[cell / 5][cell % 5], card(cell));
            dealt.add(card(cell));
        }
        assertEquals(25, dealt.size());
        // The loading dialog shown during the deal must be closed once awaitDeal returns.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // any two cards of the board lie on one path of five, so some pair is always there
        assertFalse(((Set<?>) get(game, "mMissedCombosSet")).isEmpty());
        idle(5000);
        // After 5 seconds of looper time the clock holds about 115000 ms, within assertClock's
        // one-second tolerance.
        assertClock(game, ROUND - 5000);
    }

    @Test
    public void swipeScoresHandAndCardsReturnToNormal() throws Exception {
        // The fixed deck puts the royal flush 0, 36, 40, 44, 48 on row 0, so swiping cells 0 to 4
        // scores 50000.
        dealFixedBoard(startGame(R.id.btn_players_1));
        swipe(0, 1, 2, 3, 4);
        for (int cell = 0; cell < 5; cell++) {
            // State 2 is CardView's colour for a new hand.
            assertEquals(2, state(cell));
        }
        assertEquals(" 50000", text(R.id.tv_score_text));
        // The highlight lasts under half a second, after which all five cards are back in state 0.
        idle(500);
        for (int cell = 0; cell < 5; cell++) {
            assertEquals(0, state(cell));
        }
    }

    @Test
    public void dealAgainDealsNewBoardAndRestartsClock() throws Exception {
        GameFragment game = startGame(R.id.btn_players_1);
        // Thirty seconds are run off first so the restart shows: the clock then reads ROUND -
        // 5000, not ROUND - 35000.
        idle(30000);
        dealFixedBoard(game);
        int maxScore = get(game, "mMaxScore");
        // The fixed deck is dealt in order, so the fifth card of row 0 is 48, both in the table
        // and in cell 4's view.
        assertEquals(48, ((int[][]) get(game, "mGameTable"))[0][4]);
        assertEquals(48, card(4));
        idle(5000);
        assertClock(game, ROUND - 5000);
        // the same board dealt again has the same maximum, not twice it
        dealFixedBoard(game);
        assertEquals(maxScore, (int) get(game, "mMaxScore"));
    }

    @Test
    public void roundEndShowsBoardScoreRaisedBestAndMissedHands() throws Exception {
        GameFragment game = startGame(R.id.btn_players_1);
        // The seeded best of 1000 is below the royal flush's 50000, so the results must show and
        // store the higher score.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt(BEST, 1000).commit();
        dealFixedBoard(game);
        int[][] table = get(game, "mGameTable");
        swipe(0, 1, 2, 3, 4);
        idle(ROUND_END);
        assertTrue(shown() instanceof ResultsFragment);
        // The results screen shows the same board, so cell 13 holds table[2][3].
        assertEquals(table[2][3], card(13));
        assertEquals(" 50000", text(R.id.tv_your_score));
        assertEquals("50000", text(R.id.tv_my_best));
        assertEquals(50000, activity.getPreferences(Context.MODE_PRIVATE).getInt(BEST, 0));
        ListView missed = activity.findViewById(R.id.lv_missed_hands);
        assertTrue(missed.getAdapter().getCount() > 0);
        for (int i = 0; i < missed.getAdapter().getCount(); i++) {
            // Items carry one leading value before their cards, as the HandsListAdapter test
            // shows; the swiped royal flush must not be listed as missed.
            assertFalse(Arrays.equals(new int[]{0, 0, 36, 40, 44, 48}, (int[]) missed.getAdapter().getItem(i)));
        }
    }

    @Test
    public void playersTakeTurnsOnOneBoardWithFreshHands() throws Exception {
        GameFragment game = startGame(R.id.btn_players_2);
        // With more than one player the current player label shows and deal-again hides, so each
        // player plays the same board.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_current_player).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_deal_again).getVisibility());
        int[][] table = get(game, "mGameTable");
        // checkUserHand returns 2 for a new hand, 3 for no hand and 4 for a hand already found,
        // matching CardView's states 2, 3 and 4.
        assertEquals(2, game.checkUserHand(hand(0, 1)));
        idle(ROUND_END);
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        // Player 1's clock ran out, so the dialog asks to hand over to player 2.
        assertEquals("Pass the cards to player 2.", shadowOf(next).getMessage().toString());
        // a rotation while the dialog shows brings it back for the same player
        game = recreate();
        idle(1000);
        // Recreating the activity drops the old dialog; a new one appears once the looper has run.
        assertNotSame(next, ShadowAlertDialog.getLatestAlertDialog());
        next = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pass the cards to player 2.", shadowOf(next).getMessage().toString());
        // OK is the neutral button; pressing it starts player 2's clock on the same board.
        next.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(5000);
        assertClock(game, ROUND - 5000);
        game = recreate();
        // The board dealt for player 1 survives a rotation during player 2's round.
        assertTrue(Arrays.deepEquals(table, get(game, "mGameTable")));
        assertEquals(R.drawable.big_player_2, shadowOf(activity.findViewById(R.id.tv_current_player).getBackground()).getCreatedFromResId());
        // Player 2 starts with an empty found set, so the pair player 1 already took scores again.
        assertEquals(2, game.checkUserHand(hand(0, 1)));
        assertEquals(2, game.checkUserHand(hand(4, 5)));
        idle(ROUND_END);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_multiplayer_results).getVisibility());
        // Player 1 took one pair (100); player 2 took two pairs (100 + 100), so the columns read
        // 100 and 200, and the third player's column is hidden.
        assertEquals("100", text(R.id.tv_results_1p));
        assertEquals("200", text(R.id.tv_results_2p));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_results_3p).getVisibility());
    }

    @Test
    public void resultsLeadToSamePlayerCountOrBackToStart() throws Exception {
        startGame(R.id.btn_players_2);
        // Two players here, so endGame must click through one next-player dialog.
        endGame();
        activity.findViewById(R.id.btn_play_another).performClick();
        // idle(0) runs the fragment transaction the click committed.
        idle(0);
        // mNrPlayers 1 means two players, the same count as the game just ended.
        assertEquals(1, (int) get(shown(), "mNrPlayers"));
        awaitDeal();
        endGame();
        activity.findViewById(R.id.btn_play_another_multiplayer).performClick();
        idle(0);
        assertTrue(shown() instanceof StartFragment);
        // nothing of the earlier rounds runs behind the start screen
        idle(ROUND_END);
        // A single child means only the start screen's view is left in the container.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
        assertTrue(shown() instanceof StartFragment);
    }

    @Test
    public void shareShowsScoreAndCancelEndsInToast() throws Exception {
        // A pair of aces gives a score of 100 before the round runs out.
        startGame(R.id.btn_players_1).checkUserHand(hand(0, 1));
        idle(ROUND_END);
        activity.findViewById(R.id.btn_share_facebook).performClick();
        Dialog feed = ShadowDialog.getLatestDialog();
        assertTrue(feed instanceof WebDialog && feed.isShowing());
        // The caption is read as the first child of the feed dialog's content view.
        TextView caption = (TextView) ((ViewGroup) feed.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(caption.getText().toString().startsWith("I scored 100 points"));
        feed.cancel();
        idle(0);
        // Cancelling the feed dialog must end in this toast once the looper runs.
        assertEquals("Publish cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roundSurvivesRotationAndClockPausesWithScreen() throws Exception {
        GameFragment game = startGame(R.id.btn_players_1);
        game.checkUserHand(hand(0, 1));
        idle(30000);
        int[][] table = get(game, "mGameTable");
        GameFragment restored = recreate();
        assertNotSame(game, restored);
        assertTrue(Arrays.deepEquals(table, get(restored, "mGameTable")));
        // The restored fragment is a new instance, yet it keeps the board, player 1's 100 points,
        // the maximum and the time left.
        assertEquals(100, ((int[]) get(restored, "mPlayersScores"))[0]);
        assertEquals(" 100", text(R.id.tv_score_text));
        assertEquals((int) get(game, "mMaxScore"), (int) get(restored, "mMaxScore"));
        // One second of tolerance covers the timer's one-second ticks.
        assertEquals(ROUND - 30000, millisLeft(restored), 1000);
        // While paused the clock must not move for the 10 seconds that pass.
        controller.pause();
        idle(10000);
        assertEquals(ROUND - 30000, millisLeft(restored), 1000);
        controller.resume();
        idle(5000);
        assertEquals(ROUND - 35000, millisLeft(restored), 1000);
    }

    @Test
    public void dealGoesOnWhenPausedOrRotatedDuringIt() throws Exception {
        // Two passes: one pauses the activity during the deal and one rotates it.
        for (boolean rotate : new boolean[]{false, true}) {
            launch();
            // a task queued first holds the deal back
            CountDownLatch release = new CountDownLatch(1);
            // The serial executor runs one task at a time in order, so the deal queued by the
            // click waits until this latch opens.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            });
            activity.findViewById(R.id.btn_players_1).performClick();
            idle(0);
            // While the deal is held back the loading dialog is showing.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            try {
                if (rotate) {
                    recreate();
                } else {
                    controller.pause();
                }
            } finally {
                // released even when the pause fails, for later deals to run
                release.countDown();
            }
            awaitDeal();
            if (!rotate) {
                // The paused pass resumes only after the deal finished, so the fragment must have
                // kept the deal's result while paused.
                controller.resume();
            }
            // The board holds one card view for each of the 25 cells.
            assertEquals(25, board().getChildCount());
            // a whole deal, not the empty board of a deal cut short
            Set<Integer> dealt = new HashSet<Integer>();
            for (int cell = 0; cell < 25; cell++) {
                dealt.add(card(cell));
            }
            assertEquals(25, dealt.size());
            // the spinner of a rotated-away screen goes with its activity
            Dialog spinner = ShadowDialog.getLatestDialog();
            // The latest dialog is either closed or belongs to the activity that was rotated away.
            assertFalse(spinner.isShowing() && spinner.getOwnerActivity() == activity);
            idle(5000);
            // The clock counts from the delayed deal, so 5 seconds later about 115000 ms are left.
            assertClock((GameFragment) shown(), ROUND - 5000);
        }
    }

    @Test
    public void checkUserHandScoresEachKindOnlyOnce() throws Exception {
        GameFragment game = startGame(R.id.btn_players_1);
        // Hands by rising score, rank = card / 4 and suit = card % 4: for example {4, 9, 14, 19,
        // 21} holds ranks 2 to 6 in mixed suits, a straight for 500, and {4, 8, 12, 16, 20} is the
        // same run in suit 0, a straight flush for 10000.
        int[][] hands = {{48, 49}, {0, 1, 4, 5}, {0, 1, 2}, {4, 9, 14, 19, 21}, {0, 37, 40, 44, 48},
                {0, 8, 16, 24, 32}, {0, 1, 2, 4, 5}, {0, 1, 2, 3}, {4, 8, 12, 16, 20}, {0, 36, 40, 44, 48}};
        int[] scores = {100, 200, 300, 500, 500, 1000, 1500, 4000, 10000, 50000};
        int[] total = get(game, "mPlayersScores");
        for (int i = 0; i < hands.length; i++) {
            int before = total[0];
            // Each hand is new, so it returns 2 and raises player 1's total by exactly its score.
            assertEquals(2, game.checkUserHand(hand(hands[i])));
            assertEquals(scores[i], total[0] - before);
        }
        int sum = total[0];
        // the same pair of kings, now behind three other cards
        assertEquals(4, game.checkUserHand(hand(0, 4, 8, 48, 49)));
        // one card, and four cards of a straight
        assertEquals(3, game.checkUserHand(hand(0)));
        assertEquals(3, game.checkUserHand(hand(4, 9, 14, 19)));
        // The repeated pair and the two non-hands add nothing to the total.
        assertEquals(sum, total[0]);
    }

    @Test
    public void enumerationHoldsEveryHandOfTheBoardOnce() throws Exception {
        // Every path of five neighbouring cells goes through checkUserHand; the found set must
        // then equal the missed set worked out at the deal, and the score must equal mMaxScore.
        GameFragment game = startGame(R.id.btn_players_1);
        int[][] table = get(game, "mGameTable");
        // every path of five neighbouring cards, swiped into a fresh found set
        set(game, "mFoundCombosSet", new TreeSet<int[]>(new Compare2DArray()));
        set(game, "mPlayersScores", new int[4]);
        for (int cell = 0; cell < 25; cell++) {
            swipeAllPaths(game, table, new int[]{cell, 0, 0, 0, 0}, 1);
        }
        SortedSet<int[]> found = get(game, "mFoundCombosSet");
        SortedSet<int[]> missed = get(game, "mMissedCombosSet");
        assertEquals(found.size(), missed.size());
        // Equal size plus containment means the two sets hold the same hands under Compare2DArray.
        assertTrue(found.containsAll(missed));
        assertEquals(((int[]) get(game, "mPlayersScores"))[0], (int) get(game, "mMaxScore"));
    }

    @Test
    public void swipeTakesOnlyNeighboursAndUndoesLastCard() throws Exception {
        startGame(R.id.btn_players_1);
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        move(0, 0.03f);
        assertEquals(0, cardsInHand());
        move(0, 0.5f);
        // Cell 2 is two columns from cell 0, not a neighbour, so it is not taken.
        move(2, 0.5f);
        assertEquals(1, cardsInHand());
        move(6, 0.5f);
        // at the board's left edge the inset falls away, inside the board it stays
        move(5, 0.03f);
        move(10, 0.97f);
        // The hand is cells 0, 6 and 5; the far right of cell 10 does not take it, so its state
        // stays 0.
        assertEquals(3, cardsInHand());
        assertEquals(0, state(10));
        // Moving back onto cell 6, the card before the last, drops cell 5 and leaves 6 selected.
        move(6, 0.5f);
        assertEquals(2, cardsInHand());
        assertEquals(0, state(5));
        assertEquals(1, state(6));
    }

    @Test
    public void timerResumesLessTimeAwayThenFinishesAndResets() {
        final int[] finished = {0};
        // A 30-second timer with one-second ticks that counts its onFinish calls.
        PausableCountDownTimer timer = new PausableCountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                finished[0]++;
            }
        };
        timer.start(false);
        idle(5000);
        timer.pause();
        long left = timer.millisLeft();
        // Moving the pause stamp 4000 ms back makes the pause look 4 seconds longer, and
        // start(false) takes that time off what was left.
        timer.pauseTimeStamp -= 4000;
        timer.start(false);
        assertEquals(left - 4000, timer.millisLeft(), 100);
        timer.pause();
        // away for longer than was left: one second is kept
        timer.pauseTimeStamp -= 60000;
        timer.start(false);
        // With 60 seconds away and far less left, start(false) keeps exactly 1000 ms.
        assertEquals(1000, timer.millisLeft());
        idle(1000);
        assertEquals(1, finished[0]);
        assertTrue(timer.hasFinished);
        // start(true) begins a full ROUND and clears hasFinished.
        timer.start(true);
        assertEquals(ROUND, timer.millisLeft());
        assertFalse(timer.hasFinished);
    }

    @Test
    public void compare2DArrayOrdersByCardsThenLength() {
        Compare2DArray order = new Compare2DArray();
        // Elements are compared in order and the first difference decides: 1 < 2 here, whatever
        // follows.
        assertTrue(order.compare(new int[]{8, 1, 5}, new int[]{8, 2, 0}) < 0);
        // When one array is a prefix of the other, the shorter sorts first.
        assertTrue(order.compare(new int[]{8, 1}, new int[]{8, 1, 0}) < 0);
        assertEquals(0, order.compare(new int[]{8, 1, 5}, new int[]{8, 1, 5}));
    }

    @Test
    public void resultsKeepUnbeatenBestAndShowFourPlayers() throws Exception {
        launch();
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt(BEST, 1000).commit();
        SortedSet<int[]> none = new TreeSet<int[]>(new Compare2DArray());
        // A 500 score leaves the stored best of 1000 in place, both on screen and in the
        // preferences.
        showResults(ResultsFragment.newInstance(0, none, new int[]{500, 0, 0, 0}, new int[5][5], none, 0));
        assertEquals("1000", text(R.id.tv_my_best));
        assertEquals(1000, activity.getPreferences(Context.MODE_PRIVATE).getInt(BEST, 0));
        // A first argument of 3 means four players, so the single-player block hides and the
        // fourth column shows.
        showResults(ResultsFragment.newInstance(3, none, new int[]{1, 2, 3, 4}, new int[5][5], none, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_single_player).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_text_4p).getVisibility());
        assertEquals("3", text(R.id.tv_results_3p));
        assertEquals("4", text(R.id.tv_results_4p));
    }

    @Test
    public void handsListShowsTwoToFiveCards() throws Exception {
        launch();
        SortedSet<int[]> hands = new TreeSet<int[]>(new Compare2DArray());
        // The set sorts by the leading value, so rows come as 4, 6, 7, 8; each row shows the
        // elements after the leading one as cards.
        hands.addAll(Arrays.asList(new int[]{8, 0, 1}, new int[]{6, 0, 1, 2}, new int[]{7, 0, 1, 4, 5}, new int[]{4, 0, 8, 16, 24, 32}));
        HandsListAdapter adapter = new HandsListAdapter(activity, hands, 2);
        ViewGroup parent = new FrameLayout(activity);
        View five = adapter.getView(0, null, parent);
        assertRow(five, 0, 8, 16, 24, 32);
        assertRow(adapter.getView(1, null, parent), 0, 1, 2);
        assertRow(adapter.getView(2, null, parent), 0, 1, 4, 5);
        // a recycled row hides what the shorter hand does not use
        assertRow(adapter.getView(3, five, parent), 0, 1);
    }

    /**
     * Card views cv_0 to cv_4 show the cards in order; views past the hand's length must be
     * INVISIBLE.
     */
    private void assertRow(View row, int... cards) throws Exception {
        int[] ids = {R.id.cv_0, R.id.cv_1, R.id.cv_2, R.id.cv_3, R.id.cv_4};
        for (int k = 0; k < ids.length; k++) {
            View cardView = row.findViewById(ids[k]);
            assertEquals(k < cards.length ? View.VISIBLE : View.INVISIBLE, cardView.getVisibility());
            if (k < cards.length) {
                assertEquals(cards[k], (int) get(cardView, "mCard"));
            }
        }
    }

    private void launch() {
        // setup takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private GameFragment recreate() {
        // The activity is rebuilt as on a configuration change; the fragment manager restores the
        // container, so shown() returns a new GameFragment.
        controller.recreate();
        activity = controller.get();
        return (GameFragment) shown();
    }

    private GameFragment startGame(int playersButton) throws Exception {
        // Reuses an activity that a test already launched.
        if (activity == null) {
            launch();
        }
        activity.findViewById(playersButton).performClick();
        // idle(0) runs the committed transaction, which starts the deal.
        idle(0);
        awaitDeal();
        return (GameFragment) shown();
    }

    // The deal runs on AsyncTask's serial executor: a marker queued behind it runs once it is done.
    private static void awaitDeal() throws InterruptedException {
        CountDownLatch dealt = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(dealt::countDown);
        // await blocks until the executor's worker reaches the marker, which is only after the
        // deal's task.
        dealt.await();
        // Runs the deal's result that the background task posted to the main looper.
        idle(0);
    }

    // Collections.shuffle moves cards through set(), which this deck ignores: it is dealt in order.
    private static class FixedDeck extends ArrayList<Integer> {
        @Override
        public Integer set(int index, Integer card) {
            return card;
        }
    }

    // Deals again from a deck whose first row is the royal flush of suit 0.
    private void dealFixedBoard(GameFragment game) throws Exception {
        FixedDeck deck = new FixedDeck();
        deck.addAll(Arrays.asList(0, 36, 40, 44, 48));
        // After the five royal cards the lowest unused cards fill up to 25, so rows 1 to 4 hold
        // cards 1 to 20 in order.
        for (int card = 1; deck.size() < 25; card++) {
            if (!deck.contains(card)) {
                deck.add(card);
            }
        }
        set(game, "mCardList", deck);
        // Deal again reads mCardList, which was replaced just before.
        activity.findViewById(R.id.btn_deal_again).performClick();
        awaitDeal();
    }

    // Ends every player's clock, pressing OK in each next-player dialog.
    private void endGame() {
        idle(ROUND_END);
        while (!(shown() instanceof ResultsFragment)) {
            // Each OK starts the next player's clock, so the loop idles again until the last clock
            // ends and the results show.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            idle(ROUND_END);
        }
    }

    private void showResults(Fragment results) {
        // A plain replace with no back stack entry, so a second call swaps one results screen for
        // the next.
        activity.getFragmentManager().beginTransaction().replace(R.id.container, results).commit();
        idle(0);
    }

    /**
     * Depth-first search: path[0..length) holds distinct cells and each next cell lies within one
     * row and one column of the last, so from every start cell each path of five and its reverse
     * reach checkUserHand.
     */
    private static void swipeAllPaths(GameFragment game, int[][] table, int[] path, int length) {
        if (length == path.length) {
            int[] cards = new int[path.length];
            for (int i = 0; i < path.length; i++) {
                cards[i] = table[path[i] / 5][path[i] % 5];
            }
            game.checkUserHand(cards);
            return;
        }
        int last = path[length - 1];
        for (int next = 0; next < 25; next++) {
            // For example, from cell 6 (row 1, column 1) cell 12 (row 2, column 2) qualifies, but
            // cell 8 (row 1, column 3) does not.
            boolean free = Math.abs(next / 5 - last / 5) <= 1 && Math.abs(next % 5 - last % 5) <= 1;
            for (int i = 0; i < length; i++) {
                free &= path[i] != next;
            }
            if (free) {
                path[length] = next;
                swipeAllPaths(game, table, path, length + 1);
            }
        }
    }

    // A swiped hand: its cards, then GameFragment's fillers in the slots left.
    private static int[] hand(int... cards) {
        // For example hand(0, 1) is {0, 1, 316, 320, 327}.
        int[] hand = {305, 310, 316, 320, 327};
        System.arraycopy(cards, 0, hand, 0, cards.length);
        return hand;
    }

    private void swipe(int... cells) {
        // Down and up both land at the board's top-left; only the moves pick cards.
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        for (int cell : cells) {
            move(cell, 0.5f);
        }
        touch(MotionEvent.ACTION_UP, 0, 0);
    }

    // Moves to the cell's vertical middle, at a fraction of its width.
    private void move(int cell, float across) {
        View card = board().getChildAt(cell);
        // An across of 0.5 hits the cell's centre; 0.03 and 0.97 hit near its left and right
        // edges.
        touch(MotionEvent.ACTION_MOVE, card.getLeft() + across * card.getWidth(), (card.getTop() + card.getBottom()) / 2f);
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0.
        board().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private ViewGroup board() {
        return activity.findViewById(R.id.tl_generated_matrix);
    }

    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int state(int cell) throws Exception {
        return get(board().getChildAt(cell), "mCardState");
    }

    private int card(int cell) throws Exception {
        return get(board().getChildAt(cell), "mCard");
    }

    private int cardsInHand() throws Exception {
        // Counts the cards in the current swipe.
        return get(shown(), "mCurrentUserHandCardsNr");
    }

    // The clock shows the time left as mm:ss.
    private void assertClock(GameFragment game, long expected) throws Exception {
        long left = millisLeft(game);
        assertEquals(expected, left, 1000);
        // For example 115000 ms reads "01:55".
        assertEquals(String.format("%02d:%02d", left / 60000, left / 1000 % 60), text(R.id.tv_remaining_time));
    }

    private static long millisLeft(GameFragment game) throws Exception {
        return ((PausableCountDownTimer) get(game, "mRoundTimer")).millisLeft();
    }

    private static void idle(long millis) {
        // Moves the paused looper's clock forward and runs everything that falls due on the way.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields of the object's own class, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
