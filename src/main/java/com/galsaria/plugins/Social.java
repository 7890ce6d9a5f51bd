/*
 * Contract for the online services the game calls: sign-in and connection state, score, daily and
 * achievement uploads, leaderboard and achievement screens, score reads by position, and
 * publishing, listing, downloading, uploading and deleting remote files.
 */
package com.galsaria.plugins;

/**
 * Online services plug-in: sign-in, leaderboards, achievements and file sharing.
 */
public interface Social {
	boolean isLoggedIn();
	boolean isConnected();
	void initSocial();
	void loginSocial();
	void disposeSocial();
	void uploadScore(int track, int score, boolean emulatorMode);
	void uploadDaily(int day, int score);
	void uploadPartialAchievement(int id, int max, int collected);
	void uploadAchievement(int id);
	/**
	 * Returns nothing. The services test calls it for track 0, checks doneDownloadingScores, then
	 * reads getHighScores(0).
	 */
	void getScores(int track);
	int getMaxHighscoreCount();
	int getHighScores(int pos);
	String getHighScoreName(int pos);
	boolean doneDownloadingScores();
	boolean doneUploadingScore();
	void processInfo();
	void showAchievements();
	void showLeaderboards();
	void publishFile(String filename, String filedescription, String remotefolder, String remotefilename, String data);
	boolean completedPublish();
	String getPublishFileID();
	String[] fetchFileList(String remoteFolder);
	void downloadFile(String filename);
	void deleteFile(String filename);
	void uploadFile(String filename, byte[] data);
	void fetchFiles();
	boolean noLeaderboardFound();
	String getUserName();
	void updateSocial();
}
