/*
 * Adapts the game's Social interface to Google Play Games through a GameHelper built in the
 * constructor, which holds the API client and the sign-in state. Most calls first check that Play
 * services are available and that the player is signed in, and return doing nothing otherwise. UI
 * work, such as starting the helper, beginning sign-in and opening the leaderboard or achievement
 * screens, is posted to the activity's UI thread as Runnables. Score downloads are asynchronous:
 * getScores clears the shared arrays, a callback fills them, and callers poll
 * doneDownloadingScores before reading entries by position.
 */
package com.galsaria.snakecore;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult;
import com.galsaria.plugins.Social;

import java.util.Iterator;

/**
 * Also acts as the helper's listener, since setup(this) in the constructor routes sign-in results
 * to onSignInSucceeded and onSignInFailed, both of which do nothing.
 */
public class GooglePlay implements Social, GameHelper.GameHelperListener {

	private Activity myParentActivity;
	public GameHelper mHelper;
	public final static int CLIENT_GAMES = 1;
	/**
	 * Achievement IDs indexed by the id passed to uploadAchievement; there are 18, so any id
	 * outside 0 to 17 throws ArrayIndexOutOfBoundsException.
	 */
	public final static String[] Achievements = {
		"CgkIxtqlzuYIEAIQAg", "CgkIxtqlzuYIEAIQAw", "CgkIxtqlzuYIEAIQBA", "CgkIxtqlzuYIEAIQBQ", "CgkIxtqlzuYIEAIQBg", "CgkIxtqlzuYIEAIQCA", "CgkIxtqlzuYIEAIQBw", "CgkIxtqlzuYIEAIQCQ", "CgkIxtqlzuYIEAIQCg", 
		"CgkIxtqlzuYIEAIQCw", "CgkIxtqlzuYIEAIQDA", "CgkIxtqlzuYIEAIQDQ", "CgkIxtqlzuYIEAIQDg", "CgkIxtqlzuYIEAIQDw", "CgkIxtqlzuYIEAIQEA", "CgkIxtqlzuYIEAIQEQ", "CgkIxtqlzuYIEAIQEg", "CgkIxtqlzuYIEAIQEw"
	};
	
	/**
	 * Leaderboard IDs indexed by track; only index 0 exists, so uploadScore and getScores need
	 * track 0.
	 */
	String []LeaderBoardIDS = {
			"CgkIxtqlzuYIEAIQAQ",
	};
		
	protected boolean mRelogin = false;
	protected int mRequestedClients = CLIENT_GAMES;

	/**
	 * Parallel arrays holding the last downloaded leaderboard page; only the first maxHighScores
	 * entries come from the callback, and the rest keep what clearHighscores put there.
	 */
	public String[] newHighScoreNames = new String[50];
	public int []newHighScores = new int[50];
	public int maxHighScores = 0;
		
	private boolean downloadedScores = false;
	private boolean uploadedScore = false;
	
	
	/**
	 * Builds the helper for the games client and registers this object as its listener, so the
	 * helper exists before initSocial starts it.
	 */
	public GooglePlay(Activity parentActivity) {
		myParentActivity = parentActivity;
		mHelper = new GameHelper(myParentActivity, mRequestedClients);
		mHelper.enableDebugLog(false);
		mHelper.setup(this);
	}
	
	@Override
	public boolean isLoggedIn() {
		return mHelper.isSignedIn();
	}

	/**
	 * Unlike isLoggedIn, this tolerates a null helper and reports false.
	 */
	@Override
	public boolean isConnected() {
		if (mHelper != null) {
			return mHelper.isSignedIn();
		}
		return false;
	}

	
	
	/**
	 * Starting is posted to the UI thread, and the Runnable checks services again there before
	 * calling onStart.
	 */
	@Override
	public void initSocial() {
		myParentActivity.runOnUiThread(googlePlusStart);

	}

	/**
	 * Sign-in starts only when services are present and the player is not yet signed in, so calls
	 * made while signed in do nothing.
	 */
	@Override
	public void loginSocial() {
		if (servicesOk() == false) 
			return;
				
		if (mHelper.isSignedIn() == false) {
			myParentActivity.runOnUiThread(googlePlusLogin);
		}
	}

	@Override
	public void disposeSocial() {
		mHelper.onStop();
	}


	/**
	 * The flag is set as soon as the submit call is made, not when the server answers.
	 */
	@Override
	public void uploadScore(int track, int score, boolean emulatorMode) {
		if (servicesOk() == false) 
			return;
		if (mHelper.isSignedIn() == false) {
			return;
		}
		Games.Leaderboards.submitScore(mHelper.getApiClient(), LeaderBoardIDS[track], score);
		uploadedScore = true;

	}


	@Override
	public void uploadDaily(int day, int score) {
		
	}
	
	@Override
	public void uploadPartialAchievement(int id, int max, int collected) {
	}
	
	@Override
	public void uploadAchievement(int id) {
		if (servicesOk() == false) 
			return;
		if (mHelper.isSignedIn() == false) {
			return;
		}
		Games.Achievements.unlock(mHelper.getApiClient(), Achievements[id]);
	}
	
	/**
	 * Asks GoogleApiAvailability using the application context; any result other than SUCCESS
	 * counts as unavailable.
	 */
	private boolean servicesOk() {
		int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(myParentActivity.getApplicationContext());
		if (isAvailable == ConnectionResult.SUCCESS) {
		    return true;
		} 
		
		return false;
	}

	/**
	 * Requests the top 15 all-time public scores. downloadedScores drops to false first and the
	 * arrays are cleared right after the request is made, so a caller polling
	 * doneDownloadingScores sees empty data until the callback runs.
	 */
	@Override
	public void getScores(int track) {
		if (servicesOk() == false) 
			return;
		if (mHelper.isSignedIn() == false) { 
			return; 
		}
		
		downloadedScores = false;

		PendingResult<LoadScoresResult> loadScoresResult;

		loadScoresResult = Games.Leaderboards.loadTopScores(mHelper.getApiClient(), LeaderBoardIDS[track], LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 15);
		clearHighscores();
		loadScoresResult.setResultCallback(new ResultCallback<LoadScoresResult>() {
			@Override
			public void onResult(final Leaderboards.LoadScoresResult scores){
				Globals.debug("onResultScores");
				if (scores != null) {
					Globals.debug("onResultScores statuscode:"+scores.getStatus().getStatusCode());
					// Only a STATUS_OK result fills the arrays and sets downloadedScores; with a
					// null result or any other status the flag stays false.
					if (scores.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
						LeaderboardScore score = null;
						maxHighScores = 0;
						Iterator<LeaderboardScore> i = scores.getScores().iterator();
						maxHighScores = 0;
						while (i.hasNext()) {
							score = i.next();
							newHighScoreNames[maxHighScores] = score.getScoreHolderDisplayName();
							newHighScores[maxHighScores] = (int) score.getRawScore();
							// Display names are cut to their first 20 characters; a 25-character
							// name keeps characters 0 to 19.
							if (newHighScoreNames[maxHighScores].length() > 20) {
								newHighScoreNames[maxHighScores] = newHighScoreNames[maxHighScores].substring(0, 20);
							}
							maxHighScores++;
						}
						// Set only after the whole page is copied, so the done flag never stands
						// beside a partly filled page.
						downloadedScores = true;
					}
				}
			}
		});
	}
	
	
	@Override
	public int getMaxHighscoreCount() {
		return maxHighScores;
	}
	
	/**
	 * pos is not checked. Valid positions run from 0 to getMaxHighscoreCount() - 1, and positions
	 * below 50 past that return the 0 left by clearHighscores.
	 */
	@Override
	public int getHighScores(int pos) {
		return newHighScores[pos];
	}

	@Override
	public String getHighScoreName(int pos) {
		return newHighScoreNames[pos];
	}

	@Override
	public boolean doneDownloadingScores() {
		return downloadedScores;
	}

	/**
	 * Resets all 50 slots to an empty name and a zero score; maxHighScores keeps its value until
	 * the next successful callback.
	 */
	public final void clearHighscores() {
		for (int i = 0; i < 50; i++) {
			newHighScoreNames[i] = "";
			newHighScores[i] = 0;
		}
	}

	
	final Runnable googlePlusStart = new Runnable() {
		@Override
		public void run() {
			if (servicesOk() == true) {
				mHelper.onStart(myParentActivity);
			}
		}
	};

	final Runnable googlePlusLogin = new Runnable() {
		@Override
		public void run() {
			if (servicesOk() == true) {
				mHelper.beginUserInitiatedSignIn();
			}
		}
	};
	
	/**
	 * Opens the all-leaderboards screen with startActivityForResult and request code 5001; the
	 * achievements Runnable below uses the same code.
	 */
	final Runnable googlePlusLeaderboard = new Runnable() {
		@Override
		public void run() {
			if (servicesOk() == true) {
				myParentActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getApiClient()), 5001);
			}
		}
	};

	final Runnable googlePlusAchievements  = new Runnable() {
		@Override
		public void run() {
			if (servicesOk() == true) {
				myParentActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), 5001);
			}
		}
	};
	
	

	@Override
	public boolean doneUploadingScore() {
		return uploadedScore;
	}

	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onSignInSucceeded() {
	}
	
	@Override
	public void processInfo() {
	}

	/**
	 * Services and sign-in are checked here before posting, and the Runnable checks services again
	 * on the UI thread.
	 */
	@Override
	public void showAchievements() {
		if (servicesOk() == false) 
			return;
		if (mHelper.isSignedIn() == false) {
			return;
		}
		myParentActivity.runOnUiThread(googlePlusAchievements);
	}

	@Override
	public void showLeaderboards() {
		if (servicesOk() == false) 
			return;
		if (mHelper.isSignedIn() == false) {
			return;
		}
		myParentActivity.runOnUiThread(googlePlusLeaderboard);
	}

	/**
	 * The file, user-name and update methods from here on are empty or return false or null, so
	 * callers get no data from them.
	 */
	@Override
	public void publishFile(String filename, String filedescription, String remotefolder, String remotefilename, String data) {
	}

	@Override
	public boolean completedPublish() {
		return false;
	}

	@Override
	public String getPublishFileID() {
		return null;
	}

	@Override
	public String[] fetchFileList(String remoteFolder) {
		return null;
	}

	@Override
	public void downloadFile(String filename) {
		
	}

	@Override
	public void deleteFile(String filename) {
		
	}

	@Override
	public void uploadFile(String filename, byte[] data) {
		
	}

	@Override
	public void fetchFiles() {
		
	}

	@Override
	public boolean noLeaderboardFound() {
		return false;
	}

	@Override
	public String getUserName() {
		return null;
	}

	

	@Override
	public void updateSocial() {
		
	}
}
