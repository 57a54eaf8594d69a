package pl.weldevo.pianos.game;

import core.base.monetization.ads.RewardedAd;

import io.reactivex.disposables.CompositeDisposable;

import pl.weldevo.pianos.PianoActivity;
import pl.weldevo.pianos.dialog.CustomDialog;
import pl.weldevo.pianos.playlist.ISongData;

/**
 * What the game logic needs from its hosting screen: playback control, song loading, tempo,
 * dialogs and the settings panel.
 */
public interface GameScreen {

    RewardedAd getPlaylist();

    CompositeDisposable getSongTimer();

    void pausePlayback();

    void setListener(PianoActivity.FullScreenAction MainScreenListener);

    void showDialog(CustomDialog dialog);

    String getString(int stringRes);

    void playSong(ISongData songData);

    void showInterstitialAd();

    void loadSong(ISongData songData);

    boolean isPlaying();

    void setTempo(int tempo);

    void openSettings();

    void onRecordingStopped();

    void selectSetting(int position);

    void onScoreDialogClosed();
}
