package pl.weldevo.pianos.game;

import core.base.monetization.ads.RewardedAd;

import io.reactivex.disposables.CompositeDisposable;

import pl.weldevo.pianos.PianoActivity;
import pl.weldevo.pianos.dialog.CustomDialog;
import pl.weldevo.pianos.playlist.ISongData;

/**
 * What the game logic needs from its hosting screen: the playlist, the shown song,
 * click sounds, messages, dialogs, ads and the premium flag.
 */
public interface GameScreen {

    RewardedAd getRewardedAd();

    CompositeDisposable getDisposables();

    void showPlaylist();

    void runAfterInterstitialAd(PianoActivity.FullScreenAction action);

    void showDialog(CustomDialog dialog);

    String getString(int stringRes);

    void playSong(ISongData songData);

    void showInterstitialAd();

    void refreshSong(ISongData songData);

    boolean isPremium();

    void playClickSound(int soundNumber);

    void openChopinLessonsStorePage();

    void onRecordingStopped();

    void showMessage(int messageResId);

    void onScoreDialogClosed();
}
