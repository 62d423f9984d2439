/*
 * Deals a 5x5 board of poker cards, works out every scorable hand on it, and then times one or
 * more players while they swipe paths of neighbouring cards to form hands. LoadGameClass shuffles
 * the ids 0..51 and fills mGameTable from the first 25. In the background it walks every five-cell
 * path of adjacent cells, and validateGeneratedHand collects each distinct combination into
 * mMissedCombosSet and adds it to mMaxScore. Touch events build mCurrentUserHand through
 * checkActionMove, and on release checkUserHand scores it against mFoundCombosSet. The countdown's
 * onFinish either hands the board to the next player through a dialog or opens the results. Board,
 * sets, scores and remaining time are saved for recreation and restored in onCreateView.
 */
package com.solvebex.pokerninja.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.solvebex.pokerninja.Compare2DArray;
import com.solvebex.pokerninja.PausableCountDownTimer;
import com.solvebex.pokerninja.R;
import com.solvebex.pokerninja.custom_views.CardView;
import com.solvebex.pokerninja.custom_views.GameView;
import com.flurry.android.FlurryAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * 
 * Class implementing the Game Fragment. 
 *
 */
public class GameFragment extends Fragment {
	
	//The eight neighbour offsets used to walk the card grid
	public enum Directions {
		/**
		 * Together these eight offsets reach every cell around a card, so generateCombinations
		 * visits each neighbour at each step; only the offsets matter for that, not the constant
		 * names.
		 */
		UP(0, 1), UP_LEFT(-1, -1), UP_RIGHT(1, 1), 
		DOWN(0, -1), DOWN_LEFT(-1, 1), DOWN_RIGHT(1, -1), 
		LEFT(-1, 0), RIGHT(1, 0);
	    private int mDx;
	    private int mDy;
	    /**
	     * Iteration order used by generateCombinations.
	     */
	    public static final Directions DIRECTIONS_LIST[]  = {UP, UP_LEFT, UP_RIGHT, DOWN, DOWN_LEFT, DOWN_RIGHT, LEFT, RIGHT};
	    Directions (int dx, int dy) {
	    	this.mDx = dx;
	    	this.mDy = dy;
	    }
	}
	
	//Hand types, scores and hand value positions (which cards of the sorted hand form the combination)
	private static final int HT_ROYAL_FLUSH = 0;
	/**
	 * Hand type codes, from 0 for the strongest; each one is stored as the first element of every
	 * combination entry and is used by the results as the entry's type.
	 */
	private static final int HT_STRAIGHT_FLUSH = 1;
	private static final int HT_FOUR_OF_A_KIND = 2;
	private static final int HT_FULL_HOUSE = 3;
	private static final int HT_FLUSH = 4;
	private static final int HT_STRAIGHT = 5;
	private static final int HT_THREE_OF_A_KIND = 6;
	private static final int HT_TWO_PAIRS = 7;
	private static final int HT_PAIR = 8;
	private static final int NO_HAND = -1;
	
	/**
	 * Points added for each newly found combination; the same table feeds mMaxScore during the
	 * deal and the players' scores during play.
	 */
	private static final int SCORE_ROYAL_FLUSH = 50000;
	private static final int SCORE_STRAIGHT_FLUSH = 10000;
	private static final int SCORE_FOUR_OF_A_KIND = 4000;
	private static final int SCORE_FULL_HOUSE = 1500;
	private static final int SCORE_FLUSH = 1000;
	private static final int SCORE_STRAIGHT = 500;
	private static final int SCORE_THREE_OF_A_KIND = 300;
	private static final int SCORE_TWO_PAIRS = 200;
	private static final int SCORE_PAIR = 100;
	
	/**
	 * Patterns over the five rank-sorted cards, where equal letters are cards of equal rank:
	 * HVP_BCAAD means the pair sits at sorted positions 2 and 3. The switch that stores a
	 * combination keys on these values so that it keeps only those cards.
	 */
	private static final int HVP_ROYAL_FLUSH = 0;
	private static final int HVP_STRAIGHT_FLUSH = 1;
	private static final int HVP_BAAAA = 2;
	private static final int HVP_AAAAB = 3;
	private static final int HVP_AAABB = 4;
	private static final int HVP_AABBB = 5;
	private static final int HVP_FLUSH = 6;
	private static final int HVP_STRAIGHT = 7;
	private static final int HVP_BCAAA = 8;
	private static final int HVP_BAAAC = 9;
	private static final int HVP_AAABC = 10;
	private static final int HVP_CAABB = 11;
	private static final int HVP_AACBB = 12;
	private static final int HVP_AABBC = 13;
	private static final int HVP_BCDAA = 14;
	private static final int HVP_BCAAD = 15;
	private static final int HVP_BAACD = 16;
	private static final int HVP_AABCD = 17;
	
	//Board Game size
	public static final int gridRowSize = 5;
	/**
	 * The row-major index arithmetic in doInBackground, populateGameTable and checkActionMove, and
	 * the edge tests for row and column 4, all rely on a 5x5 board.
	 */
	public static final int gridColSize = 5;
	
	/**
	 * Argument key written by newInstance and read in onCreate.
	 */
	private static final String ARG_NR_PLAYERS = "arg_nr_players";
	/**
	 * Indexed by the current player number 0..3 when a saved round is restored.
	 */
	private static final int[] PLAYER_BADGES = {R.drawable.big_player_1, R.drawable.big_player_2, R.drawable.big_player_3, R.drawable.big_player_4};
	
	//Outstate arguments used for Screen Rotation handling.
	private static final String OUTSTATE_ARG_COUNTDOWN_TIME_LEFT = "outstate_arg_countdown_timer";
	/**
	 * Keys written in onSaveInstanceState and read back in the restore branch of onCreateView.
	 */
	private static final String OUTSTATE_ARG_GAME_MATRIX = "outstate_arg_game_matrix";
	private static final String OUTSTATE_ARG_MISSED_COMBOS_SET = "outstate_arg_missed_combos_set";
	private static final String OUTSTATE_ARG_FOUND_COMBOS_SET = "outstate_arg_found_combos_set";
	private static final String OUTSTATE_ARG_PLAYERS_SCORES = "outstate_arg_players_scores";
	private static final String OUTSTATE_ARG_CURRENT_PLAYER = "outstate_arg_current_player";
	private static final String OUTSTATE_ARG_NR_PLAYERS = "outstate_arg_max_players";
	private static final String OUTSTATE_ARG_TIMESTAMP = "outstate_arg_timestamp";
	private static final String OUTSTATE_ARG_MAX_SCORE = "outstate_arg_max_score";
	private static final String OUTSTATE_ARG_DEALING = "outstate_arg_dealing";
	
	//Used for checking touch sensitivity on the UI. This is a multiplier for each card's height (relative value, is good for all screen sizes)
	private static final double mTouchRestrictionPercentageH = 0.08;
	/**
	 * Fractions of a card's height that are trimmed from its sides before a touch counts as on the
	 * card; a card 200 px high gives 16 px horizontally and 24 px vertically.
	 */
	private static final double mTouchRestrictionPercentageV = 0.12;
	
	
	/**
	 * The player count goes into the arguments bundle, so it survives recreation of the fragment;
	 * onCreate reads it back.
	 */
	public static GameFragment newInstance(int nrPlayers){
		GameFragment gameFragment = new GameFragment();
	    Bundle args = new Bundle();
	    args.putInt(ARG_NR_PLAYERS, nrPlayers);
	    gameFragment.setArguments(args);
	    return gameFragment;
	}
	
	//Class used to generate all possible combinations of cards (random order)
	private class LoadGameClass extends AsyncTask<String, String, String> {

		/**
		 * Non-cancelable spinner, shown in onPreExecute and dismissed in onPostExecute, so it
		 * stays up for the whole enumeration.
		 */
		private ProgressDialog mSpinner;

		//Recursive method that walks every path of neighbouring cards up to five cards long
		public void generateCombinations(int neighbourGrade, int x, int y, int[] comboArray){
			// neighbourGrade is the comboArray slot to fill next (1..4), and slot 0 holds the
			// start card. Each in-bounds neighbour that is not already on the path is written into
			// that slot. The array is then copied, so deeper calls cannot change this level's
			// entries while the remaining directions are tried. At slot 4 the path has five cards
			// and goes to validateGeneratedHand. The same hand is reached from many paths and in
			// both directions, and the sorted sets absorb these repeats.
			for(int displList=0; displList < Directions.DIRECTIONS_LIST.length; displList++){
				int tempX = x + Directions.DIRECTIONS_LIST[displList].mDx;
				int tempY = y + Directions.DIRECTIONS_LIST[displList].mDy;
				if((tempX >= 0) && (tempY >=0) && (tempX < mGameTable.length) && (tempY < mGameTable[0].length)){
					// Skips cards already on the path; board ids are unique, so each path uses
					// five different cells.
					if(!doesArrayContain(comboArray, mGameTable[tempX][tempY])){
						comboArray[neighbourGrade] = mGameTable[tempX][tempY];
						//Copy operation, so I can go backwards in recursion when needed
						int[] tempArray = new int[comboArray.length];
						System.arraycopy(comboArray, 0, tempArray, 0, comboArray.length);
						if(neighbourGrade < 4){
							//USed to generate the sequence
							generateCombinations(neighbourGrade + 1, tempX, tempY, tempArray);
						}else{
							//USed for the verification of possible combinations
							validateGeneratedHand(tempArray);
						}
					}
				}
			}
		}
		
		//Checks the state of every possible combination of cards to serve for finding the maximum hands attainable.
		public void validateGeneratedHand(int[] userHand){
			
			// Sorting in place on the caller's copy puts equal ranks next to each other, so pairs,
			// trips and quads show up as runs in neighbouring positions.
			Arrays.sort(userHand);
			// Rank is id/4, giving 0..12. Suit is the remainder, computed through the fraction:
			// for id 5, 1.25 − 1 = 0.25, and times 4 that is suit 1.
			int[] cardsNumbers = {
					(userHand[0]/4), 
					(userHand[1]/4),
					(userHand[2]/4),
					(userHand[3]/4),
					(userHand[4]/4)};
			
			int[] cardsColors =  {
					(int)(4 * (((userHand[0]/4f) - cardsNumbers[0]))),
					(int)(4 * (((userHand[1]/4f) - cardsNumbers[1]))),
					(int)(4 * (((userHand[2]/4f) - cardsNumbers[2]))),
					(int)(4 * (((userHand[3]/4f) - cardsNumbers[3]))),
					(int)(4 * (((userHand[4]/4f) - cardsNumbers[4])))};
			int handValuePositions = -1;
			int handScore = 0;
			int handType = 0;
			
			//Check Four of a kind and unique pair
			if(cardsNumbers[0] == cardsNumbers[1]){
				// Each equal-rank check upgrades the pattern found so far. For ranks 3,3,3,7,7,
				// positions 0-1 give AABCD, positions 1-2 turn it into AAABC (three of a kind),
				// and positions 3-4 then make AAABB, a full house worth 1500.
				handValuePositions = HVP_AABCD;
				handScore = SCORE_PAIR;
				handType = HT_PAIR;
			}
			if(cardsNumbers[1] == cardsNumbers[2]){
				if(handValuePositions == NO_HAND){
					handValuePositions = HVP_BAACD;
					handScore = SCORE_PAIR;
					handType = HT_PAIR;
				}else{handValuePositions = HVP_AAABC;handScore = SCORE_THREE_OF_A_KIND;handType = HT_THREE_OF_A_KIND;}
			}
			if(cardsNumbers[2] == cardsNumbers[3]){
				if(handValuePositions == NO_HAND){
					handValuePositions = HVP_BCAAD;
					handScore = SCORE_PAIR;
					handType = HT_PAIR;
				}else{ if(handValuePositions == HVP_AABCD){ handValuePositions = HVP_AABBC; handScore = SCORE_TWO_PAIRS; handType = HT_TWO_PAIRS; }
				else if(handValuePositions == HVP_BAACD){ handValuePositions = HVP_BAAAC; handScore = SCORE_THREE_OF_A_KIND; handType = HT_THREE_OF_A_KIND; }
				else {handValuePositions = HVP_AAAAB; handScore = SCORE_FOUR_OF_A_KIND; handType = HT_FOUR_OF_A_KIND;}}
			}
			if(cardsNumbers[3] == cardsNumbers[4]){
				if(handValuePositions == NO_HAND){handValuePositions = HVP_BCDAA;
				handScore = SCORE_PAIR;
				handType = HT_PAIR;}
				else if(handValuePositions == HVP_AABCD){handValuePositions = HVP_AACBB;handScore = SCORE_TWO_PAIRS;handType = HT_TWO_PAIRS;}
				else if(handValuePositions == HVP_BAACD){handValuePositions = HVP_CAABB;handScore = SCORE_TWO_PAIRS;handType = HT_TWO_PAIRS;}
				else if(handValuePositions == HVP_AAABC){handValuePositions = HVP_AAABB;handScore = SCORE_FULL_HOUSE;handType = HT_FULL_HOUSE;}
				else if(handValuePositions == HVP_BCAAD){handValuePositions = HVP_BCAAA;handScore = SCORE_THREE_OF_A_KIND;handType = HT_THREE_OF_A_KIND;}
				else if(handValuePositions == HVP_AABBC){handValuePositions = HVP_AABBB;handScore = SCORE_FULL_HOUSE;handType = HT_FULL_HOUSE;}
				else {handValuePositions = HVP_BAAAA;handScore = SCORE_FOUR_OF_A_KIND;handType = HT_FOUR_OF_A_KIND;}
			}
			// Flushes and straights are checked only when no rank repeats, so the five ranks here
			// are all different.
			if(handValuePositions == -1){
			
			//Check Straight, Royal Flush, Flush and Straight Flush
				if(cardsColors[4] == cardsColors[3]
						&& cardsColors[4] == cardsColors[2]
								&& cardsColors[4] == cardsColors[1]
										&& cardsColors[4] == cardsColors[0]){
					handValuePositions = HVP_FLUSH;handScore = SCORE_FLUSH;handType = HT_FLUSH;
				}
				
				// With distinct sorted ranks, a gap of 3 from position 1 to position 4 means those
				// four ranks are consecutive, and a gap of 1 below them completes a run such as
				// 4,5,6,7,8. Ranks 0,9,10,11,12 also count as a straight, and in one suit they
				// make the royal flush.
				if(cardsNumbers[4] - cardsNumbers[1] == 3){
					if(cardsNumbers[1] - cardsNumbers[0] == 1){
						if(handValuePositions == HVP_FLUSH){
							handValuePositions = HVP_STRAIGHT_FLUSH;handScore = SCORE_STRAIGHT_FLUSH;handType = HT_STRAIGHT_FLUSH;
						}else{ handValuePositions = HVP_STRAIGHT;handScore = SCORE_STRAIGHT;handType = HT_STRAIGHT;}
					}else if(cardsNumbers[0] == 0 && cardsNumbers[1] == 9){
						if(handValuePositions == HVP_FLUSH){
							handValuePositions = HVP_ROYAL_FLUSH;handScore = SCORE_ROYAL_FLUSH;handType = HT_ROYAL_FLUSH;
						}else{ handValuePositions = HVP_STRAIGHT;handScore = SCORE_STRAIGHT;handType = HT_STRAIGHT;}
					}
				}
			}
			
			// Size before the add. A larger size afterwards means the comparator took the entry as
			// new, so each distinct combination scores once however many paths reach it.
			int comboSetSize = mMissedCombosSet.size();
			// Paired hands keep only their matched cards, so one pair reached with different side
			// cards collapses into a single entry such as {HT_PAIR, 12, 14}. Full houses, flushes
			// and straights fall to the default branch and keep all five cards.
			switch(handValuePositions){
			case HVP_BAAAA:
			case HVP_CAABB:
				mMissedCombosSet.add(new int[]{handType, userHand[1], userHand[2], userHand[3], userHand[4]});
				break;
			case HVP_AAAAB:
			case HVP_AABBC:
				mMissedCombosSet.add(new int[]{handType, userHand[0], userHand[1], userHand[2], userHand[3]});
				break;
			case HVP_BCAAA:
				mMissedCombosSet.add(new int[]{handType, userHand[2], userHand[3], userHand[4]});
				break;
			case HVP_BAAAC:
				mMissedCombosSet.add(new int[]{handType, userHand[1], userHand[2], userHand[3]});
				break;
			case HVP_AAABC:
				mMissedCombosSet.add(new int[]{handType, userHand[0], userHand[1], userHand[2]});
				break;
			case HVP_AACBB:
				mMissedCombosSet.add(new int[]{handType, userHand[0], userHand[1], userHand[3], userHand[4]});
				break;
			case HVP_BCDAA:
				mMissedCombosSet.add(new int[]{handType, userHand[3], userHand[4]});
				break;
			case HVP_BCAAD:
				mMissedCombosSet.add(new int[]{handType, userHand[2], userHand[3]});
				break;
			case HVP_BAACD:
				mMissedCombosSet.add(new int[]{handType, userHand[1], userHand[2]});
				break;
			case HVP_AABCD:
				mMissedCombosSet.add(new int[]{handType, userHand[0], userHand[1]});
				break;
			case NO_HAND:
				break;
				// The default branch adds its score itself and updates comboSetSize, so the check
				// after the switch does not add the score a second time.
				default:
					mMissedCombosSet.add(new int[]{handType, userHand[0], userHand[1], userHand[2], userHand[3], userHand[4]});
					if(comboSetSize < mMissedCombosSet.size()){
						comboSetSize = mMissedCombosSet.size();
						mMaxScore += handScore;
					}
					break;
			}
			
			//Set score
			if(comboSetSize < mMissedCombosSet.size()){
				// A board whose only combinations are two distinct pairs and one straight ends
				// with mMaxScore = 100 + 100 + 500 = 700.
				mMaxScore += handScore;
			}
		}
		
		//Executed before tasks, prepares structures.
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground. It resets the deal state, so a new
			// board starts at player 0 with zero scores and empty sets.
			super.onPreExecute();
			if(mRoundTimer != null){
				// Stops the previous board's countdown; onPostExecute starts it again once the new
				// cards are shown.
				mRoundTimer.cancel();
			}
			mFoundCombosSet = new TreeSet<int[]>(new Compare2DArray());
			mCurrentPlayerNr = 0;
			mCurrentUserHandCardsNr = 0;
			// No hand is in progress; ACTION_DOWN replaces this array with the defaultHand
			// fillers.
			mCurrentUserHand = new int[]{-1,-1,-1,-1,-1};
			mCurrentUserHandPositions = new int[gridRowSize];
			mPlayersScores = new int[4];
			mMaxScore = 0;
			mGameTable = new int[gridRowSize][gridColSize];
			// Shuffling all 52 ids and then taking the first 25 gives 25 distinct cards.
			Collections.shuffle(mCardList);
			mTVScore.setText(" 0");
			mTVRemainingTime.setText("00:00");
			mGeneratedTableLayout.setOnTouchListener(mGameViewTouchListener);
			// Filled from the background thread by validateGeneratedHand during doInBackground.
			mMissedCombosSet = new TreeSet<int[]>(new Compare2DArray());
			
			//Show progress dialog
			mSpinner = new ProgressDialog(getActivity());
			mSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mSpinner.setMessage(getActivity().getResources().getString(R.string.wait_spinner_connection));
			mSpinner.setCancelable(false);
			mSpinner.show();
		}
		
		//Prepares array, as well as the number of successful hands so far (MAX_SCORE), iterating through every possible combination
		protected String doInBackground(String... params) {
			
			//Fill the table with the shuffled cards
			for(int i=0; i<gridRowSize; i++){
				for (int j=0; j<gridColSize; j++){
					mGameTable[i][j] = mCardList.get((i*gridColSize) + j); 
				}
			}
			// Slot 0 receives each start card. The other slots begin at -1, which matches no card
			// id, so doesArrayContain never reports them as used.
			int[] defaultArray = new int[]{-1,-1,-1,-1,-1};
			for(int i=0; i<mGameTable.length; i++){
				for (int j=0; j<mGameTable[0].length; j++){
					// Cancellation is checked once per start cell; onPause cancels the task during
					// a configuration change.
					if(isCancelled()){
						return null;
					}
					defaultArray[0] = mGameTable[i][j];
					//Walk all neighbour paths starting from each card
					generateCombinations(1, i, j, defaultArray);
				}
			}

			return null;
		}
		
		//Animates game
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The card views are created only here, after the board array is complete.
			populateGameTable();
			// A card's height is known only after layout, so the touch margins are computed in a
			// one-shot global layout listener that then removes itself. Until that happens, the 30
			// px defaults from onCreateView apply.
			mGeneratedTableLayout.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		        @Override
		        public void onGlobalLayout() {
		        	
		            mTouchSizeRestrictionH = (int)(mGeneratedTableLayout.getChildAt(0).getHeight() * mTouchRestrictionPercentageH);
		            mTouchSizeRestrictionV = (int)(mGeneratedTableLayout.getChildAt(0).getHeight() * mTouchRestrictionPercentageV);
		            
		            // removeOnGlobalLayoutListener exists from Jelly Bean onwards; older versions
		            // only have the deprecated name.
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		            	mGeneratedTableLayout.getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(this);
		            } else {
		            	mGeneratedTableLayout.getChildAt(0).getViewTreeObserver().removeGlobalOnLayoutListener(this);
		            }
		        }
		    });
			
			// The player badge is shown only in multiplayer, when mNrPlayers is above 0.
			if(mNrPlayers != 0){
				mTVCurrentPlayer.setVisibility(View.VISIBLE);
			}
			FlurryAgent.logEvent("Start_Round");
			if(mSpinner != null && mSpinner.isShowing()){
				// A failure while cancelling the dialog is only logged, so the timer below still
				// starts.
				try {
					mSpinner.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Starts the turn only after the cards are on screen.
			mRoundTimer.start(true);
		}
	}
	
	//Game parameters
	private int mNrPlayers;
	/**
	 * Index of the player whose turn it is, starting at 0. The game ends on the turn where this
	 * equals mNrPlayers.
	 */
	private int mCurrentPlayerNr;
	/**
	 * Sum of the scores of every distinct combination on the board, built by
	 * validateGeneratedHand.
	 */
	private int mMaxScore = 0;
	
	//UI elements
	private TextView mTVScore;
	private TextView mTVRemainingTime;
	private TextView mTVCurrentPlayer;
	/**
	 * Card ids 0..51, reshuffled for each deal.
	 */
	private ArrayList<Integer> mCardList;
	private PausableCountDownTimer mRoundTimer;
	
	//Current User Hand parameters
	private int[] mCurrentUserHand = new int[gridRowSize];
	/**
	 * Child indexes (row*5+col) of the selected cards in the order they were picked;
	 * mCurrentUserHandCardsNr counts the filled slots.
	 */
	private int[] mCurrentUserHandPositions = new int[gridRowSize];
	private int mCurrentUserHandCardsNr = 0;
	
	//Game Table and User Hands Sets
	private SortedSet<int[]> mMissedCombosSet;
	/**
	 * Combinations the current player has scored. Entries share their layout with
	 * mMissedCombosSet, so removeAll can match them.
	 */
	private SortedSet<int[]> mFoundCombosSet;
	private int[][] mGameTable;
	/**
	 * One score slot per player; there are four slots, so player indexes stay within 0..3.
	 */
	private int[] mPlayersScores = new int[4];
	/**
	 * Fillers for empty hand slots. Every value is above 300 and outside 0..51, so a filler never
	 * equals a board card. Their ranks (76, 77, 79, 80, 81) are all different, so fillers never
	 * form pairs. checkUserHand reads any value above 300 as an empty slot.
	 */
	private int[] defaultHand = new int[]{305, 310, 316, 320, 327};
	/**
	 * Kept so that onPause can cancel it and onSaveInstanceState can tell whether a deal is still
	 * running.
	 */
	private LoadGameClass mLoadGameClass;
	
	/**
	 * Pixel margins derived from the percentage constants once a card has been laid out.
	 */
	private int mTouchSizeRestrictionH;
	private int mTouchSizeRestrictionV;
	
	//views
	private GameView mGeneratedTableLayout;

	/**
	 * The system recreates fragments through a public no-argument constructor.
	 */
	public GameFragment() {
	    // Required empty public constructor
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// A value of 0 means single player: Deal Again stays visible and the game ends after
			// the first turn.
			mNrPlayers = getArguments().getInt(ARG_NR_PLAYERS);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_game, container, false);
		// Fallback margins used until the first card is laid out.
		mTouchSizeRestrictionH = 30;
        mTouchSizeRestrictionV = 30;
		//Generated Game Grid
		mGameTable = new int[0][0];
		// Empty until a deal or a restore fills it.
		mGeneratedTableLayout = rootView.findViewById(R.id.tl_generated_matrix);

		//TextViews:
		mTVCurrentPlayer = rootView.findViewById(R.id.tv_current_player);
		mTVScore = rootView.findViewById(R.id.tv_score_text);
		mTVScore.setText(" 0");
		mTVRemainingTime = rootView.findViewById(R.id.tv_remaining_time);
		
		//Fill the list with card values to make it easy/fast to generate 25 unique cards in the game board
		mCardList = new ArrayList<Integer>();
		// All 52 ids, in order; each deal shuffles them.
		for(int i=0; i<52; i++){
			mCardList.add(i);
		}
		
		// Deals anew on first creation, or when the previous instance was saved in the middle of a
		// deal and so had no finished board. Otherwise the saved round is restored.
		if(savedInstanceState == null || savedInstanceState.getBoolean(OUTSTATE_ARG_DEALING)){
			//Start generating card plays asyncronously (slow)
			mLoadGameClass = new LoadGameClass();
			// An AsyncTask instance can run only once, so each deal creates a new LoadGameClass.
			mLoadGameClass.execute();
			//CountDown timer initialization
			mRoundTimer = new PausableCountDownTimer() {

            	@Override
                public void onTick(long millisUntilFinished) {
					mTVRemainingTime.setText(convertMillisToMMSSString(millisUntilFinished));
                }

				@Override
				public void onFinish() {
					
					// Players are numbered 0..mNrPlayers. With mNrPlayers = 2 the game ends after
					// the third turn; in single player (0) it ends after the first.
					if(mCurrentPlayerNr == mNrPlayers){

						Map<String, String> endRoundParams = new HashMap<String, String>();
						endRoundParams.put("Your_Score", ""+mPlayersScores[mCurrentPlayerNr]);
						endRoundParams.put("Max_Score", ""+mMaxScore);
						FlurryAgent.logEvent("End_Round", endRoundParams);
						
						//Open Results Fragment with results and scores summary
						if(getActivity() != null){
							FragmentManager fragmentManager = getFragmentManager();
			                FragmentTransaction transaction = fragmentManager.beginTransaction();
			                // Only in single player are the found combinations taken out of the
			                // missed set, leaving just the ones not found. In multiplayer both
			                // sets go to the results unchanged.
			                if(mCurrentPlayerNr == 0){
			                	mMissedCombosSet.removeAll(mFoundCombosSet);
			                }
			                // Pops the current back-stack entry first, then replaces the container
			                // with the results using card-flip animations.
			                fragmentManager.popBackStackImmediate();
			                transaction.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out).addToBackStack( null ).
			                               replace(R.id.container, ResultsFragment.newInstance(mNrPlayers, mFoundCombosSet, mPlayersScores, mGameTable, mMissedCombosSet, mMaxScore), ResultsFragment.class.getSimpleName() ).commit(); 
						}
					}else{
						//show next player dialog
						showNextPlayerDialog();
				
					}
				}
            };
            
            
		}else{

			//Restore all values from savedInstanceState
			Log.d("ninja", "resumed instance");
			
			// A touch in progress is not saved, so after a restore the hand starts empty.
			mCurrentUserHandCardsNr = 0;
			mCurrentUserHand = new int[]{-1,-1,-1,-1,-1};
			mCurrentUserHandPositions = new int[gridRowSize];
			
			mGameTable = (int[][])savedInstanceState.getSerializable(OUTSTATE_ARG_GAME_MATRIX);
			mMissedCombosSet = (SortedSet<int[]>)savedInstanceState.getSerializable(OUTSTATE_ARG_MISSED_COMBOS_SET);
			mFoundCombosSet = (SortedSet<int[]>)savedInstanceState.getSerializable(OUTSTATE_ARG_FOUND_COMBOS_SET);
			mPlayersScores = savedInstanceState.getIntArray(OUTSTATE_ARG_PLAYERS_SCORES);
			mMaxScore = savedInstanceState.getInt(OUTSTATE_ARG_MAX_SCORE);
			mCurrentPlayerNr = savedInstanceState.getInt(OUTSTATE_ARG_CURRENT_PLAYER);
			mNrPlayers = savedInstanceState.getInt(OUTSTATE_ARG_NR_PLAYERS);
			// Shows the restored current player's score.
			mTVScore.setText(" " + mPlayersScores[mCurrentPlayerNr]);
			// The badge of the player who plays, as showNextPlayerDialog sets it.
			mTVCurrentPlayer.setBackgroundResource(PLAYER_BADGES[mCurrentPlayerNr]);
			
			// Time left at save, minus the time passed since the save: 45000 ms saved and restored
			// 3000 ms later gives 42000 ms.
			long playerRoundTimeLeft = savedInstanceState.getLong(OUTSTATE_ARG_COUNTDOWN_TIME_LEFT) - (System.currentTimeMillis() - savedInstanceState.getLong(OUTSTATE_ARG_TIMESTAMP));
			// Clamped to at least one second, so a turn that expired while away still ends through
			// onFinish instead of starting with a negative duration.
			playerRoundTimeLeft = playerRoundTimeLeft < 1000 ? 1000 : playerRoundTimeLeft;
			// Has the same onFinish logic as the fresh-deal timer above; the two bodies are
			// separate copies.
			mRoundTimer = new PausableCountDownTimer(playerRoundTimeLeft, 1000) {

            	@Override
                public void onTick(long millisUntilFinished) {
					mTVRemainingTime.setText(convertMillisToMMSSString(millisUntilFinished));
                }

				@Override
				public void onFinish() {
					
					if(mCurrentPlayerNr == mNrPlayers){

						Map<String, String> endRoundParams = new HashMap<String, String>();
						endRoundParams.put("Your_Score", ""+mPlayersScores[mCurrentPlayerNr]);
						endRoundParams.put("Max_Score", ""+mMaxScore);
						FlurryAgent.logEvent("End_Round", endRoundParams);
						
						//Open Results Fragment with results and scores summary
						if(getActivity() != null){
							FragmentManager fragmentManager = getFragmentManager();
			                FragmentTransaction transaction = fragmentManager.beginTransaction();
			                if(mCurrentPlayerNr == 0){
			                	mMissedCombosSet.removeAll(mFoundCombosSet);
			                }
			                fragmentManager.popBackStackImmediate();
			                transaction.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out).addToBackStack( null ).
			                               replace(R.id.container, ResultsFragment.newInstance(mNrPlayers, mFoundCombosSet, mPlayersScores, mGameTable, mMissedCombosSet, mMaxScore), ResultsFragment.class.getSimpleName() ).commit(); 
						}
					}else{
						//show next player dialog
						showNextPlayerDialog();
				
					}
				}
            };
			
            //Add listeners for score calculation
			mGeneratedTableLayout.setOnTouchListener(mGameViewTouchListener);
			//Populate anim the entire view
			populateGameTable();
            
			// The same one-shot margin calculation as onPostExecute, needed because the restored
			// views are new.
			mGeneratedTableLayout.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		        @Override
		        public void onGlobalLayout() {
		            mTouchSizeRestrictionH = (int)(mGeneratedTableLayout.getChildAt(0).getHeight() * mTouchRestrictionPercentageH);
		            mTouchSizeRestrictionV = (int)(mGeneratedTableLayout.getChildAt(0).getHeight() * mTouchRestrictionPercentageV);
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		            	mGeneratedTableLayout.getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(this);
		            } else {
		            	mGeneratedTableLayout.getChildAt(0).getViewTreeObserver().removeGlobalOnLayoutListener(this);
		            }
		        }
		    });
			
			//Shows view's content if in multiplayer mode
			if(mNrPlayers != 0){
				mTVCurrentPlayer.setVisibility(View.VISIBLE);
			}
			
			//Start Timer
			mRoundTimer.start(false);
		}
		Button buttonDealAgain = rootView.findViewById(R.id.btn_deal_again);
		//Used so no new boards are created when in multiplayer mode.
		if(mNrPlayers > 0){
			buttonDealAgain.setVisibility(View.INVISIBLE);
		}else{
			buttonDealAgain.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View v) {
					//Generate Table in background
					mLoadGameClass = new LoadGameClass();
					mLoadGameClass.execute();
				}
			});
		}
		
		return rootView;
	}
	
	//Used by the onTouchListener() to check if there is a card at the ACTION_MOVE coordinates
	private void checkActionMove(final int eX, final int eY){
		// Maps a touch point to a cell and adds that card to the hand when the point lies inside
		// the card after the margins are trimmed.
		int eventRow;  
		int eventCol;
		CardView childCardView;
		
		// The first card needs the point inside all four trimmed sides.
		if(mCurrentUserHandCardsNr == 0){
			
			// Integer scaling to a cell: in a view 500 px high, eY = 260 gives row 5*260/500 = 2.
			eventRow = (mGameTable.length * eY) / mGeneratedTableLayout.getHeight();
			eventCol = (mGameTable[0].length * eX) / mGeneratedTableLayout.getWidth();
			
			// Row-major child index: row 2, column 3 gives 13.
			int index = (mGameTable[0].length * eventRow) + eventCol;
			childCardView = (CardView) mGeneratedTableLayout.getChildAt(index);
			if(childCardView != null 
					&& (childCardView.getLeft() + mTouchSizeRestrictionH < eX)
					&& (childCardView.getRight() - mTouchSizeRestrictionH > eX) 
					&& (childCardView.getTop() + mTouchSizeRestrictionV < eY)
					&& (childCardView.getBottom() - mTouchSizeRestrictionV > eY)){
				//Touched a card
				mCurrentUserHand[mCurrentUserHandCardsNr] = mGameTable[eventRow][eventCol];
				mCurrentUserHandPositions[mCurrentUserHandCardsNr] = index;
				mCurrentUserHandCardsNr++;
				childCardView.setCardState(1);
			}
		}else if(mCurrentUserHandCardsNr < 6){

			// Handles every card after the first.
			eventRow = (mGameTable.length * eY) / mGeneratedTableLayout.getHeight();
			eventCol = (mGameTable[0].length * eX) / mGeneratedTableLayout.getWidth();
			
			int index = (mGameTable[0].length * eventRow) + eventCol;
			childCardView = (CardView) mGeneratedTableLayout.getChildAt(index);
			int _top = mTouchSizeRestrictionV, 
					_bottom = mTouchSizeRestrictionV, 
					_left = mTouchSizeRestrictionH, 
					_right = mTouchSizeRestrictionH;
			// On the board's outer edges the margin is dropped, because no neighbouring card lies
			// beyond it. Rows and columns 0 and 4 are the edges of the 5x5 board.
			if(eventRow == 0){_top = 0;}
			if(eventCol == 0){_left = 0;}
			if(eventRow == 4){_bottom = 0;}
			if(eventCol == 4){_right = 0;}
			
			if(childCardView != null 
					&& (childCardView.getLeft() + _left < eX)
					&& (childCardView.getRight() - _right > eX) 
					&& (childCardView.getTop() + _top < eY)
					&& (childCardView.getBottom() - _bottom > eY)){
				//Touched a card

				if((eventRow < mGameTable.length && eventCol < mGameTable[0].length) && !doesArrayContain(mCurrentUserHand, mGameTable[eventRow][eventCol])){
					// The outer branch still admits a fifth card being present, so this caps the
					// hand at five.
					if(mCurrentUserHandCardsNr < 5){
						// The previous card's cell recovered from its child index: 13 gives row 2,
						// column 3.
						int previousRow = mCurrentUserHandPositions[mCurrentUserHandCardsNr - 1] / mGameTable[0].length;
						int previousCol = mCurrentUserHandPositions[mCurrentUserHandCardsNr - 1] % mGameTable[0].length;
						// A new card must touch the previous one in one of the eight directions,
						// the same adjacency the deal enumerates.
						if(Math.abs(previousRow - eventRow) <= 1 && Math.abs(previousCol - eventCol) <= 1){
							mCurrentUserHand[mCurrentUserHandCardsNr] = mGameTable[eventRow][eventCol];
							mCurrentUserHandPositions[mCurrentUserHandCardsNr] = index;
							mCurrentUserHandCardsNr++;
							childCardView.setCardState(1);
						}
					}
				}else if(mCurrentUserHandCardsNr > 1){
					//Undo last move
					if(mCurrentUserHandPositions[mCurrentUserHandCardsNr - 2] == index){
						// Moving back onto the second-to-last card removes the last one: its mark
						// is cleared, its slot gets its defaultHand filler back and the count
						// drops, so a path can be retraced.
						CardView tempCardView = (CardView) mGeneratedTableLayout.getChildAt(mCurrentUserHandPositions[mCurrentUserHandCardsNr - 1]);
						tempCardView.setCardState(0);
						mCurrentUserHand[mCurrentUserHandCardsNr - 1] = defaultHand[mCurrentUserHandCardsNr - 1];
						mCurrentUserHandPositions[mCurrentUserHandCardsNr - 1] = 0;
						mCurrentUserHandCardsNr--;
					}
				}
			}
		}
	}
	
	//Time formating function. mm:ss.
	private String convertMillisToMMSSString(long millis){
        // UTC keeps any time-zone offset out of the formatted duration, so 65000 ms gives "01:05".
        // Only the minutes within the hour are shown, so durations of an hour or more wrap.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date(millis));
	}
	
	//Shows dialog when a player ends his round. Player cannot cancel this
	private void showNextPlayerDialog(){
		// Not cancelable, so a turn can only pass through the OK button.
		new AlertDialog.Builder(getActivity())
        .setTitle(R.string.text_next_player)
        .setMessage(getString(R.string.announcer_toast_prefix_text)+" " + (mCurrentPlayerNr + 2) + getString(R.string.announcer_toast_sufix_text))
        .setCancelable(false)
        .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener(){
        	// Resets the per-turn state and starts the next player's timer.
        	public void onClick(DialogInterface dialogInterface, int which) {
        		mRoundTimer.cancel();
				// Each player gets a fresh found set, so a player can score combinations another
				// player already found. mPlayersScores is not reset, because each player has a
				// separate slot.
				mFoundCombosSet = new TreeSet<int[]>(new Compare2DArray());
				mCurrentUserHandCardsNr = 0;
				mCurrentUserHand = new int[]{-1,-1,-1,-1,-1};
				mCurrentUserHandPositions = new int[gridRowSize];
				mTVScore.setText(" 0");
				mTVRemainingTime.setText("00:00");
				mRoundTimer.start(true);
				
				// Send flurry event of round ended and new round started
				Map<String, String> endRoundParams = new HashMap<String, String>();
				// Logged before the increment, so it reports the finished player's score.
				endRoundParams.put("Your_Score", ""+mPlayersScores[mCurrentPlayerNr]);
				FlurryAgent.logEvent("End_Round", endRoundParams);
				FlurryAgent.logEvent("Start_Round");
				
				mCurrentPlayerNr += 1;
				int currentPlayerImageRes;
				// The badge for the new index matches PLAYER_BADGES[mCurrentPlayerNr], which the
				// restore path uses.
				switch(mCurrentPlayerNr){
				case 1:
					currentPlayerImageRes = R.drawable.big_player_2;
					break;
				case 2:
					currentPlayerImageRes = R.drawable.big_player_3;
					break;
				case 3:
					currentPlayerImageRes = R.drawable.big_player_4;
					break;
				default:
					currentPlayerImageRes = R.drawable.big_player_1;
					break;
				}
				mTVCurrentPlayer.setBackgroundResource(currentPlayerImageRes);
			}
		})
		.show();
	}
	
	//Method used for populating the GameView.
	private void populateGameTable(){
		// Rebuilds the views from mGameTable, which must already be filled; child i shows cell
		// (i/5, i%5).
		mGeneratedTableLayout.removeAllViews();
		for(int i =0; i< gridRowSize*gridColSize; i++){

			CardView childCardview = new CardView(getActivity(), mGameTable[i/gridRowSize][i%gridColSize]);
			Animator anim = AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip_right_in);
	        anim.setTarget(childCardview);
	        anim.start();
			mGeneratedTableLayout.addView(childCardview);

		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resumes a round that onPause paused; a finished timer is left alone so that onFinish
		// does not run again.
		if(mRoundTimer != null && mRoundTimer.isPaused() && !mRoundTimer.hasFinished){
			mRoundTimer.start(false);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mRoundTimer != null){
			// Pausing keeps the remaining time, which onSaveInstanceState reads through
			// millisLeft.
			mRoundTimer.pause();
		}
		if(mLoadGameClass != null && getActivity().isChangingConfigurations()){
			// Enumeration is stopped when the activity is recreated; the recreated fragment deals
			// anew. A mere pause lets the deal finish and start the round.
			mLoadGameClass.cancel(true);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	//Listener that calculates cards selection and card's scores
	private View.OnTouchListener mGameViewTouchListener = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			// The masked action leaves out pointer-index bits.
			int eventType = event.getActionMasked();
			final int eX;
			final int eY;
			switch(eventType){
			
			case MotionEvent.ACTION_DOWN:
				//Reset user hand
				resetHand(0);
				// ACTION_DOWN starts a new hand: the previous marks are cleared at once and every
				// slot gets its filler.
				mCurrentUserHandCardsNr = 0;
				mCurrentUserHand = Arrays.copyOf(defaultHand, defaultHand.length);
				mCurrentUserHandPositions = new int[gridRowSize];
				break;
			case MotionEvent.ACTION_UP:
				//Decide what is the hand and how many points the user gets
				int handType = checkUserHand(mCurrentUserHand);
				// Colours the selected cards by the result code, and resetHand clears them 500 ms
				// later.
				markHand(handType);
				resetHand(500);
				
				//Update text views:
				mTVScore.setText(" " + mPlayersScores[mCurrentPlayerNr]);
				break;
			case MotionEvent.ACTION_MOVE:
				eX = (int)event.getX();
				eY = (int)event.getY();
				
				// Batched intermediate points are checked first, in order, so a fast swipe does
				// not skip a cell and break adjacency.
				for(int i=0; i<event.getHistorySize(); i++){
					checkActionMove((int)event.getHistoricalX(i), (int)event.getHistoricalY(i));
				}
				checkActionMove(eX, eY);
			}
			// Returning true consumes the gesture, so the MOVE and UP events keep arriving.
			return true;
		}
	};
	
	//Resets user markings and hand structures.
	public void resetHand(int startDelay){
		// The Handler is bound to the calling thread's looper, which here is the UI thread.
		Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() { 
		     // Positions are copied when the Runnable is created, not when it runs, so a delayed
		     // reset clears the hand that just ended even if a new touch has already replaced the
		     // field. Unused slots hold 0, so child 0 is also set to state 0.
		     int[] tempHandPos = Arrays.copyOf(mCurrentUserHandPositions, mCurrentUserHandPositions.length);
			public void run() {
				for(int cardViewIndex : tempHandPos){
					CardView tempCardView = (CardView)mGeneratedTableLayout.getChildAt(cardViewIndex);
					tempCardView.setCardState(0);
				}
             } 
        }, startDelay);
	}
	
	//All States that need saving (even timestamp).
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(OUTSTATE_ARG_GAME_MATRIX, mGameTable);
		outState.putSerializable(OUTSTATE_ARG_MISSED_COMBOS_SET, (Serializable)mMissedCombosSet);
		outState.putSerializable(OUTSTATE_ARG_FOUND_COMBOS_SET, (Serializable)mFoundCombosSet);
		outState.putIntArray(OUTSTATE_ARG_PLAYERS_SCORES, mPlayersScores);
		outState.putInt(OUTSTATE_ARG_MAX_SCORE, mMaxScore);
		// A deal that has not reached onPostExecute left no whole board to restore.
		outState.putBoolean(OUTSTATE_ARG_DEALING, mLoadGameClass != null && mLoadGameClass.getStatus() != AsyncTask.Status.FINISHED);
		if(mRoundTimer != null){
			// Together with the timestamp below, this lets the restore subtract the time spent
			// away.
			outState.putLong(OUTSTATE_ARG_COUNTDOWN_TIME_LEFT, mRoundTimer.millisLeft());
		}
		outState.putLong(OUTSTATE_ARG_TIMESTAMP, System.currentTimeMillis());
		outState.putInt(OUTSTATE_ARG_CURRENT_PLAYER, mCurrentPlayerNr);
		outState.putInt(OUTSTATE_ARG_NR_PLAYERS, mNrPlayers);
		super.onSaveInstanceState(outState);
	}
	
	//Iterates user's hand marking it with colors
	public void markHand(int handType){
		// Only the first mCurrentUserHandCardsNr positions are real selections.
		for(int i=0; i<mCurrentUserHandCardsNr; i++){
			CardView tempCardView = (CardView)mGeneratedTableLayout.getChildAt(mCurrentUserHandPositions[i]);
			tempCardView.setCardState(handType);
		}
	}
	
	//Checks if a given value is contained in an array. Loops over the entire array
	public boolean doesArrayContain(int[] array, int element){
		// Linear scan over the array, stopping at the first match.
		boolean result = false;
		for(int e: array){
			if(e == element){
				result = true;
				break;
			}
		}
		return result;
	}
	
	//Calculates user's hand score, based on the hand type. Returns the card state used to mark the hand.
	public int checkUserHand(int[] userHand){
		
		//Deal with no hands
		int typeOfHand = 3;
		
		// Works on a copy, so sorting does not reorder mCurrentUserHand, whose selection order the
		// undo step relies on.
		int[] tempHand = Arrays.copyOf(userHand, userHand.length);
		// Checked before sorting. Slot 1 holds a real card only when at least two cards are
		// selected, so a single card returns 3 (no hand).
		if(tempHand[1]>300){
			return typeOfHand;
		}
		Arrays.sort(tempHand);
		//Hands with repeated cards are not valid
		if(tempHand[4] == tempHand[3] || tempHand[3] == tempHand[2]  || tempHand[2] == tempHand[1] || tempHand[1] == tempHand[0]){
			return typeOfHand;
		}
		
		// Rank and suit come from the id, as in validateGeneratedHand.
		int[] cardsNumbers = {
			(tempHand[0]/4), 
			(tempHand[1]/4),
			(tempHand[2]/4),
			(tempHand[3]/4),
			(tempHand[4]/4)};
		
		int[] cardsColors =  {
			(int)(4 * (((tempHand[0]/4f) - cardsNumbers[0]))),
			(int)(4 * (((tempHand[1]/4f) - cardsNumbers[1]))),
			(int)(4 * (((tempHand[2]/4f) - cardsNumbers[2]))),
			(int)(4 * (((tempHand[3]/4f) - cardsNumbers[3]))),
			(int)(4 * (((tempHand[4]/4f) - cardsNumbers[4])))};
		
		//Hand value positions on the global array
		int handValuePositions = -1;
		int handScore = 0;
		int handType = 0;
		
		//check Four of a kind and unique pair
		if(cardsNumbers[0] == cardsNumbers[1]){
			// Uses the same rank-run classification as validateGeneratedHand. With fewer than five
			// cards the fillers sort last, and their distinct ranks add no pairs; two cards of
			// rank 4 give AABCD, a pair.
			handValuePositions = HVP_AABCD;
			handScore = SCORE_PAIR;
			handType = HT_PAIR;
		}
		if(cardsNumbers[1] == cardsNumbers[2]){
			if(handValuePositions == NO_HAND){
				handValuePositions = HVP_BAACD;
				handScore = SCORE_PAIR;
				handType = HT_PAIR;
			}else{handValuePositions = HVP_AAABC;handScore = SCORE_THREE_OF_A_KIND;handType = HT_THREE_OF_A_KIND;}
		}
		if(cardsNumbers[2] == cardsNumbers[3]){
			if(handValuePositions == NO_HAND){
				handValuePositions = HVP_BCAAD;
				handScore = SCORE_PAIR;
				handType = HT_PAIR;
			}else{ if(handValuePositions == HVP_AABCD){ handValuePositions = HVP_AABBC; handScore = SCORE_TWO_PAIRS; handType = HT_TWO_PAIRS; }
			else if(handValuePositions == HVP_BAACD){ handValuePositions = HVP_BAAAC; handScore = SCORE_THREE_OF_A_KIND; handType = HT_THREE_OF_A_KIND; }
			else {handValuePositions = HVP_AAAAB; handScore = SCORE_FOUR_OF_A_KIND; handType = HT_FOUR_OF_A_KIND;}}
		}
		if(cardsNumbers[3] == cardsNumbers[4]){
			if(handValuePositions == NO_HAND){handValuePositions = HVP_BCDAA;
			handScore = SCORE_PAIR;
			handType = HT_PAIR;}
			else if(handValuePositions == HVP_AABCD){handValuePositions = HVP_AACBB;handScore = SCORE_TWO_PAIRS;handType = HT_TWO_PAIRS;}
			else if(handValuePositions == HVP_BAACD){handValuePositions = HVP_CAABB;handScore = SCORE_TWO_PAIRS;handType = HT_TWO_PAIRS;}
			else if(handValuePositions == HVP_AAABC){handValuePositions = HVP_AAABB;handScore = SCORE_FULL_HOUSE;handType = HT_FULL_HOUSE;}
			else if(handValuePositions == HVP_BCAAD){handValuePositions = HVP_BCAAA;handScore = SCORE_THREE_OF_A_KIND;handType = HT_THREE_OF_A_KIND;}
			else if(handValuePositions == HVP_AABBC){handValuePositions = HVP_AABBB;handScore = SCORE_FULL_HOUSE;handType = HT_FULL_HOUSE;}
			else {handValuePositions = HVP_BAAAA;handScore = SCORE_FOUR_OF_A_KIND;handType = HT_FOUR_OF_A_KIND;}
		}
		
		// tempHand[4] below 300 means all five slots hold real cards, which a flush or straight
		// needs.
		if(handValuePositions == -1 && tempHand[4] < 300){
		
		//Check Straight, Royal Flush, Flush and Straight Flush
			if(cardsColors[4] == cardsColors[3]
					&& cardsColors[4] == cardsColors[2]
							&& cardsColors[4] == cardsColors[1]
									&& cardsColors[4] == cardsColors[0]){
				handValuePositions = HVP_FLUSH;handScore = SCORE_FLUSH;handType = HT_FLUSH;
			}
			
			if(cardsNumbers[4] - cardsNumbers[1] == 3){
				if(cardsNumbers[1] - cardsNumbers[0] == 1){
					if(handValuePositions == HVP_FLUSH){
						handValuePositions = HVP_STRAIGHT_FLUSH;handScore = SCORE_STRAIGHT_FLUSH;handType = HT_STRAIGHT_FLUSH;
					}else{ handValuePositions = HVP_STRAIGHT;handScore = SCORE_STRAIGHT;handType = HT_STRAIGHT;}
				}else if(cardsNumbers[0] == 0 && cardsNumbers[1] == 9){
					if(handValuePositions == HVP_FLUSH){
						handValuePositions = HVP_ROYAL_FLUSH;handScore = SCORE_ROYAL_FLUSH;handType = HT_ROYAL_FLUSH;
					}else{ handValuePositions = HVP_STRAIGHT;handScore = SCORE_STRAIGHT;handType = HT_STRAIGHT;}
				}
			}
		}
		
		// Entries have the same layout the deal stores, so a combination scores only the first
		// time this player finds it.
		int comboSetSize = mFoundCombosSet.size();
		// Result codes are 3 for no hand, 2 for a new combination that scored and 4 for a
		// combination already found; markHand uses them as card states.
		switch(handValuePositions){
		case HVP_BAAAA:
		case HVP_CAABB:
			mFoundCombosSet.add(new int[]{handType, tempHand[1], tempHand[2], tempHand[3], tempHand[4]});
			break;
		case HVP_AAAAB:
		case HVP_AABBC:
			mFoundCombosSet.add(new int[]{handType, tempHand[0], tempHand[1], tempHand[2], tempHand[3]});
			break;
		case HVP_BCAAA:
			mFoundCombosSet.add(new int[]{handType, tempHand[2], tempHand[3], tempHand[4]});
			break;
		case HVP_BAAAC:
			mFoundCombosSet.add(new int[]{handType, tempHand[1], tempHand[2], tempHand[3]});
			break;
		case HVP_AAABC:
			mFoundCombosSet.add(new int[]{handType, tempHand[0], tempHand[1], tempHand[2]});
			break;
		case HVP_AACBB:
			mFoundCombosSet.add(new int[]{handType, tempHand[0], tempHand[1], tempHand[3], tempHand[4]});
			break;
		case HVP_BCDAA:
			mFoundCombosSet.add(new int[]{handType, tempHand[3], tempHand[4]});
			break;
		case HVP_BCAAD:
			mFoundCombosSet.add(new int[]{handType, tempHand[2], tempHand[3]});
			break;
		case HVP_BAACD:
			mFoundCombosSet.add(new int[]{handType, tempHand[1], tempHand[2]});
			break;
		case HVP_AABCD:
			mFoundCombosSet.add(new int[]{handType, tempHand[0], tempHand[1]});
			break;
		case NO_HAND:
			return typeOfHand;
			// Five-card hands return from inside this branch, so they never reach the check below.
			default:
				mFoundCombosSet.add(new int[]{handType, tempHand[0], tempHand[1], tempHand[2], tempHand[3], tempHand[4]});
				if(comboSetSize < mFoundCombosSet.size()){
					mPlayersScores[mCurrentPlayerNr] += handScore;
					return 2;
				}
				return 4;
		}
		// Picking a pair for the first time adds 100 and returns 2. The same pair again, even with
		// other side cards, returns 4.
		if(comboSetSize < mFoundCombosSet.size()){
			mPlayersScores[mCurrentPlayerNr] += handScore;
			typeOfHand = 2;
		}
		else{typeOfHand=4;}
		return typeOfHand;
	}

	
}
