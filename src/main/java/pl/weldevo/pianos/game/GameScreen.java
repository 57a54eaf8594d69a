package pl.weldevo.pianos.game;

import i.a.b.a.f_2;

import pl.weldevo.pianos.PianoActivity;
import pl.weldevo.pianos.dialog.CustomDialog;
import pl.weldevo.pianos.playlist.ISongData;

/**
 * What the game logic needs from its hosting screen: playback control, song loading, tempo,
 * dialogs and the settings panel.
 */
public interface GameScreen {

    f_2 getPlaylist();

    e.a.u.a getSongTimer();

    void pausePlayback();

    void setListener(PianoActivity.FullScreenAction MainScreenListener);

    void showDialog(CustomDialog dialog);

    String getString(int stringRes);

    void playSong(ISongData songData);

    void stopPlayback();

    void loadSong(ISongData songData);

    boolean isPlaying();

    void setTempo(int tempo);

    void openSettings();

    void hideSettings();

    void selectSetting(int position);
}
