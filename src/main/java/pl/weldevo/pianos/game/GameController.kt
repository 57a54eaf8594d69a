/*
 * Routes piano, learning and recording actions to the MidiPlayer or MidiRecorder according to a
 * mode held in a BehaviorSubject, and reports every mode change to observers. Dialogs, messages,
 * ads and the current song all go out through the GameScreen listener. Song data is read and
 * written through RepositoryModule and its Realm, using the small Transaction classes in this
 * package. Share and like requests are subscribed here, and their Disposables are handed to the
 * screen. classType picks the path: 0 is handled as MidiSongData and 1 as a cloud song.
 */
package pl.weldevo.pianos.game

import android.util.Log
import android.view.View
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import pl.weldevo.pianolessonsbach.R
import pl.weldevo.pianos.PianoActivity
import pl.weldevo.pianos.dialog.EditTextDialog
import pl.weldevo.pianos.dialog.OkDialog
import pl.weldevo.pianos.dialog.TextDialogFactory
import pl.weldevo.pianos.dialog.WinStarsDialog
import pl.weldevo.pianos.midi.MidiNote
import pl.weldevo.pianos.net.CloudSongBody
import pl.weldevo.pianos.player.MidiPlayer
import pl.weldevo.pianos.player.SoundsManager
import pl.weldevo.pianos.playlist.ISongData
import pl.weldevo.pianos.recorder.MidiRecorder
import pl.weldevo.pianos.repository.CloudSongData
import pl.weldevo.pianos.repository.MidiSongData
import pl.weldevo.pianos.repository.RepositoryModule
import pl.weldevo.pianos.repository.UserData
import pl.weldevo.pianos.repository.UserSongData
import pl.weldevo.pianos.repository.Utils
import timber.log.Timber

/**
 * Drives the piano, learning and recording modes and the song dialogs. setPlayer and setRecorder
 * must run before start and the mode actions, because player and recorder are dereferenced with !!
 * and throw if unset.
 */
class GameController(
    private val gameControllerListener: GameScreen,
    private val soundsManager: SoundsManager,
    private val repositoryModule: RepositoryModule
) {

    /**
     * Starts at MODE_PIANO, so the value always exists and mode's !! cannot fail. Being a
     * BehaviorSubject, it replays the current mode to each new subscriber of modeObservable.
     */
    private val modeSubject: BehaviorSubject<Int> = BehaviorSubject.createDefault(MODE_PIANO)

    private var player: MidiPlayer? = null
    private var recorder: MidiRecorder? = null

    /**
     * Runs during construction, so the repository is initialised before start calls loadMidiFiles.
     */
    init {
        repositoryModule.init()
    }

    /**
     * Files are loaded first so the last song can be found and played; the player must already be
     * set because the play paths dereference it with !!.
     */
    fun start() {
        repositoryModule.loadMidiFiles()
        playLastMidiSong()
    }

    /**
     * resetGame dereferences both player and recorder, so they must still be set when this runs;
     * the repository is torn down only after the game is reset.
     */
    fun onDestroy() {
        resetGame()
        repositoryModule.onDestroy()
    }

    /**
     * A missing last song does nothing. classType 0 only loads the file into the player. Any other
     * type goes through selectSong, which also saves the selection again and sets the notes.
     */
    private fun playLastMidiSong() {
        val lastSong = repositoryModule.lastMidiSongData
        if (lastSong != null)
            if (lastSong.classType == 0)
                playMidiSong(lastSong as MidiSongData)
            else
                selectSong(lastSong)
    }

    private fun stopPlayback() {
        player!!.stopPlayback()
    }

    /**
     * isValid accepts names of 1 to 254 characters. validationError picks the long-name text for
     * 255 or more characters and the short-name text otherwise. For example, a 300-character name
     * gets the long message and an empty name gets the short one.
     */
    fun createNameValidator(): EditTextDialog.NameValidator {
        return object : EditTextDialog.NameValidator {
            override fun isValid(result: String): Boolean {
                return isValidName(result)
            }

            override fun validationError(result: String): String {
                return if (result.length >= 255)
                    getStringResource(R.string.error_long_track_name)
                else
                    getStringResource(R.string.error_short_track_name)
            }
        }
    }

    fun checkSongAddable(userData: ISongData) {
        // The checks run in order: cloud songs and songs already shared both get the
        // already-shared notice, and only then is length checked.
        if (userData.classType == 1) {
            showAlreadySharedDialog()
            return
        }
        // Past the classType check the item is handled as a UserSongData.
        val song = userData as UserSongData
        if (song.isShared) {
            showAlreadySharedDialog()
            return
        }
        if (!isSongLongEnough(song)) {
            showTooShortSongDialog()
            return
        }
        // Argument order matters: the first id goes with the plain Share button (isPremium true),
        // the second with the watch-ad button.
        showShareOrAdDialog(song, R.string.add_song_to_playlist_info_no_ads, R.string.add_song_to_playlist_info)
    }

    private fun getStringResource(stringResId: Int): String {
        return gameControllerListener.getString(stringResId)
    }

    /**
     * Shared by onDestroy, reset, confirmStopLearning and resetIfNotPlaying. It stops recording
     * and the player, then forces MODE_PIANO and tells the screen that recording stopped.
     */
    private fun resetGame() {
        recorder!!.stopRecording()
        player!!.stop()
        modeSubject.onNext(MODE_PIANO)
        gameControllerListener.onRecordingStopped()
    }

    private fun showTooShortSongDialog() {

        val dialog = TextDialogFactory.create(
            getStringResource(R.string.information),
            getStringResource(R.string.to_short_song_info),
            getStringResource(R.string.ok_text), null
        )
        gameControllerListener.showDialog(dialog)
    }

    /**
     * Rejects null, empty, or 255 or more characters. For example, a 254-character name passes and
     * a 255-character name fails.
     */
    private fun isValidName(name: String?): Boolean {
        return !(name == null || name.isEmpty() || name.length >= 255)
    }

    private fun shareSong(song: UserSongData) {
        // The subscription goes into the screen's disposables instead of being dropped here.
        val disposable = repositoryModule.shareUserSongData(song)
            .subscribe(
                { cloudSongData ->
                    repositoryModule.onSongShared(cloudSongData, null, song)
                    // The repository records the share before the user sees the success message.
                    gameControllerListener.showMessage(R.string.song_shared_success_info)
                },
                { error ->
                    onSongShareError(error)
                }
            )
        gameControllerListener.disposables.add(disposable)
    }

    /**
     * Every share failure, whatever its cause, shows the same check-your-connection message.
     */
    private fun onSongShareError(e: Throwable) {
        Log.e("pianodev", "GameController.onSongShareError() called with: error = [$e]")
        gameControllerListener.showMessage(R.string.song_share_error_check_internet_connection_info)
    }

    /**
     * Shares at once when isPremium is set or there is no ad object. Otherwise sharing needs a
     * loaded ad and a granted reward; an ad that is not loaded only shows a notice.
     */
    private fun checkRewardAndShare(song: UserSongData) {
        val rewardedAd = gameControllerListener.rewardedAd
        if (gameControllerListener.isPremium || rewardedAd == null) {
            shareSong(song)
        } else if (rewardedAd.isLoaded) {
            // Sharing happens only if the callback reports a reward; a false value leaves the song
            // unshared with no message.
            rewardedAd.show { rewarded ->
                if (rewarded)
                    shareSong(song)
            }
        } else {
            gameControllerListener.showMessage(R.string.no_reward_ad_info)
        }
    }

    /**
     * The new song becomes the screen's current song at once. The share offer appears only when it
     * passes isSongLongEnough; otherwise nothing more is shown.
     */
    private fun saveNewUserSong(midiNotes: List<MidiNote>, name: String) {
        val newUserFile = Utils.createNewUserFile(midiNotes, repositoryModule.realm, name)
        gameControllerListener.playSong(newUserFile)
        if (isSongLongEnough(newUserFile))
            showShareOrAdDialog(newUserFile, R.string.save_song_info_no_ads, R.string.save_song_info)
    }

    /**
     * Both branches lead to checkRewardAndShare on confirm; only the text and button label differ,
     * and for premium users that method skips the ad.
     */
    private fun showShareOrAdDialog(song: UserSongData, msgResid: Int, msgResidNoAd: Int) {
        if (gameControllerListener.isPremium)
            showShareConfirm(song, getStringResource(msgResid), getStringResource(R.string.share))
        else
            showShareConfirm(
                song,
                getStringResource(msgResidNoAd),
                getStringResource(R.string.watch_ad_and_share)
            )
    }

    /**
     * Both limits must hold. For example, a 12-second song with 8 notes fails, and so does a
     * 9-second song with 20 notes.
     */
    private fun isSongLongEnough(song: UserSongData): Boolean {
        return song.lengthSeconds >= 10 && song.midiNotes.size >= 10
    }

    /**
     * Showing the dialog stops nothing; callers put the stopping work in onYes.
     */
    private fun showStopDialog(onYes: View.OnClickListener) {
        val dialog = TextDialogFactory.create(
            getStringResource(R.string.stop_learning_title),
            getStringResource(R.string.stop_learning_text),
            getStringResource(R.string.cancel),
            getStringResource(R.string.yes_text),
            null,
            onYes
        )
        gameControllerListener.showDialog(dialog)
    }

    private fun showAlreadySharedDialog() {
        val dialog = TextDialogFactory.create(
            getStringResource(R.string.information),
            getStringResource(R.string.already_shared_song_info),
            getStringResource(R.string.ok_text),
            null
        )
        gameControllerListener.showDialog(dialog)
    }

    /**
     * Confirming runs checkRewardAndShare, which decides whether an ad has to be watched first.
     */
    private fun showShareConfirm(song: UserSongData, text: String, okText: String) {
        val dialog = TextDialogFactory.create(
            getStringResource(R.string.information),
            text,
            getStringResource(R.string.cancel),
            okText,
            null,
            View.OnClickListener { checkRewardAndShare(song) }
        )

        gameControllerListener.showDialog(dialog)
    }

    /**
     * An already-added song only shows a message and cb is not called. Otherwise the song is
     * added, the message shown and cb run, and any exception from cb is caught and printed so it
     * does not escape.
     */
    private fun addSongToList(cloudSongData: CloudSongData, cb: (() -> Unit)?) {
        if (cloudSongData.isAdded) {
            gameControllerListener.showMessage(R.string.song_is_already_on_list_info)
        } else {
            repositoryModule.addSongToUserList(cloudSongData)
            gameControllerListener.showMessage(R.string.song_added_to_list_info)
            try {
                cb?.invoke()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }

    /**
     * The first call shows an explanatory dialog. Once the user's flag is set, songs are added
     * straight away.
     */
    fun addCloudSong(cloudSongData: CloudSongData, cb: (() -> Unit)?) {
        val userData = repositoryModule.getUserData(repositoryModule.realm)
        if (userData.isAddSongDialogShowed)
            addSongToList(cloudSongData, cb)
        else
            showAddSongDialog(cloudSongData, userData, cb)
    }

    private fun showAddSongDialog(cloudSongData: CloudSongData, userData: UserData, cb: (() -> Unit)?) {

        val dialog = TextDialogFactory.create(
            getStringResource(R.string.information),
            getStringResource(R.string.add_song_to_list_info),
            getStringResource(R.string.cancel),
            getStringResource(R.string.ok_text),
            null,
            View.OnClickListener { addSongToList(cloudSongData, cb) }
        )

        // The flag is written when the dialog is shown, before the user chooses, so cancelling
        // still stops the dialog from appearing again.
        repositoryModule.realm.executeTransaction(SetAddSongDialogShownTransaction(userData))
        gameControllerListener.showDialog(dialog)
    }

    fun likeSong(cloudSongData: CloudSongData, l: ((CloudSongBody) -> Unit)?) {
        Timber.d(cloudSongData.toString())
        // Already-liked songs get a message and no network request is made.
        if (cloudSongData.isLiked)
            gameControllerListener.showMessage(R.string.sound_is_already_liked_info)
        else {
            val disposable = repositoryModule.likeSong(cloudSongData)
                .subscribe(
                    { songBody ->
                        onSongLiked(l, songBody)
                    },
                    { error ->
                        onLikeSongError(error)
                    }
                )
            gameControllerListener.disposables.add(disposable)
        }
    }

    private fun onLikeSongError(e: Throwable) {
        Timber.e("GameController.onLikeSongError() called with: error = [$e]")
        gameControllerListener.showMessage(R.string.like_song_check_internet_connection_info)
    }

    fun onRefreshSongsError(error: Throwable) {
        Timber.e("GameController.onRefreshSongsError() called with: error = [$error]")
        gameControllerListener.showMessage(R.string.load_songs_internet_error_info)
    }

    /**
     * Repository updates run before the message and the caller's callback, so the callback sees
     * the stored state already updated.
     */
    private fun onSongLiked(l: ((CloudSongBody) -> Unit)?, songBody: CloudSongBody) {
        repositoryModule.refreshSongIfNeeded(songBody)
        repositoryModule.setLiked(songBody)
        gameControllerListener.showMessage(R.string.like_success_info)
        l?.invoke(songBody)
    }

    /**
     * Cloud songs (classType 1) are not deleted; their isAdded and userName are cleared in a
     * transaction. Other songs are removed through the repository.
     */
    fun removeSong(songPlaylistItem: ISongData) {
        if (songPlaylistItem.classType == 1)
            repositoryModule.realm.executeTransaction(ClearUserSongTransaction(songPlaylistItem))
        else
            repositoryModule.remove(songPlaylistItem)
        gameControllerListener.showMessage(R.string.song_removed_info)
    }

    fun playClickSound(soundNumber: Int) {
        gameControllerListener.playClickSound(soundNumber)
    }

    /**
     * The caller owns the returned Disposable. Each click is dispatched by the mode current at
     * that moment.
     */
    fun bindStopClicks(clicks: Observable<Any>): Disposable {
        return clicks.subscribe { stopClick() }
    }

    /**
     * Learning pauses the player, piano stops playback and recording finishes the recording; no
     * other mode value does anything.
     */
    private fun stopClick() {
        when (mode) {
            MODE_LEARNING -> player!!.pauseController()
            MODE_PIANO -> player!!.stopPlayback()
            MODE_RECORDING -> recorder!!.finishRecording()
        }
    }

    /**
     * The screen is notified and the selection saved before loading. classType 0 loads the MIDI
     * file, and playMidiSong notifies the screen again; other types set the notes returned by
     * getMidiNotes.
     */
    fun selectSong(songData: ISongData) {
        gameControllerListener.playSong(songData)
        repositoryModule.saveSelectedMidiFile(songData)
        if (songData.classType == 0)
            playMidiSong(songData as MidiSongData)
        else
            player!!.setNotes(songData.getMidiNotes(repositoryModule))
    }

    /**
     * The file is looked up by midiFileName and loaded before the song data is set on the player.
     */
    private fun playMidiSong(song: MidiSongData) {
        player!!.loadMidiFile(repositoryModule.getMidiFile(song.midiFileName))
        player!!.setSongData(song)
        gameControllerListener.playSong(song)
    }

    val mode: Int
        get() = modeSubject.value!!


    /**
     * Builds the text from resources. For example, 3 wrong clicks give the congratulation line, a
     * newline, then the total-errors label, ": 3" and a newline. Zero errors give the no-errors
     * text plus "!!!" and two newlines.
     */
    fun showScoreDialog(gameSongScore: GameScore) {
        var sb = getStringResource(R.string.congratulation_dialog_text) + '\n'

        val errorsCount = gameSongScore.wrongClicks
        if (errorsCount > 0)
            sb += (getStringResource(R.string.total_errors) + ": " + errorsCount + '\n')
        else
            sb += (getStringResource(R.string.no_errors_info) + "!!!" + '\n' + '\n')

        // Only lesson scores are saved and shown with stars; other scores get a plain OK dialog.
        // Either one calls onScoreDialogClosed when dismissed.
        if (gameSongScore.isLessonsScore) {
            repositoryModule.updateGameScore(gameSongScore)
            val dialog = TextDialogFactory.create(
                getStringResource(R.string.congratulation_dialog_title),
                sb,
                gameSongScore.stars,
                getStringResource(R.string.ok_text),
                object : WinStarsDialog.StarsListener {
                    override fun onDismiss() {
                        gameControllerListener.onScoreDialogClosed()
                    }
                }
            )
            gameControllerListener.showDialog(dialog)
        } else {
            val dialog = TextDialogFactory.create(
                getStringResource(R.string.congratulation_dialog_title),
                sb,
                getStringResource(R.string.ok_text),
                object : OkDialog.OkDialogListener {
                    override fun onDismiss() {
                        gameControllerListener.onScoreDialogClosed()
                    }
                }
            )
            gameControllerListener.showDialog(dialog)
        }
        // Mode returns to piano as soon as the dialog is shown, not when it is closed.
        modeSubject.onNext(MODE_PIANO)
    }

    /**
     * A return of -1 from playNote stops the player's playback.
     */
    fun onNoteInput(midiNote: MidiNote?) {
        val playIndex = soundsManager.playNote(midiNote)
        if (playIndex == -1)
            stopPlayback()
    }

    /**
     * The recorded notes are loaded into the player and shown as a temporary song before the save
     * dialog. They are saved under a name only when the user enters one that passes the validator.
     */
    fun onRecordingFinished(midiNotes: List<MidiNote>) {
        player!!.setNotes(midiNotes)
        val userSong = Utils.createTmpUserFile(midiNotes, getStringResource(R.string.user_record))
        gameControllerListener.playSong(userSong)
        val dialog = TextDialogFactory.create(
            getStringResource(R.string.save_dialog_title),
            getStringResource(R.string.save_dialog_text),
            getStringResource(R.string.cancel),
            getStringResource(R.string.save),
            object : EditTextDialog.TextInputListener {
                override fun onTextEntered(songName: String) {
                    saveNewUserSong(midiNotes, songName)
                }
            },
            createNameValidator()
        )

        gameControllerListener.showDialog(dialog)
    }

    fun finishLesson() {
        modeSubject.onNext(MODE_PIANO)
        gameControllerListener.showPlaylist()
    }

    fun exit() {
        gameControllerListener.openChopinLessonsStorePage()
    }

    /**
     * classType 1 songs store the new name in userName; all others store it in title. The screen
     * refreshes the song afterwards.
     */
    fun renameSong(songData: ISongData, name: String?) {
        if (songData.classType == 1)
            repositoryModule.realm.executeTransaction(SetUserNameTransaction(songData, name))
        else
            repositoryModule.realm.executeTransaction(SetSongTitleTransaction(songData, name))
        gameControllerListener.refreshSong(songData)
    }

    val modeObservable: Observable<Int>
        get() = modeSubject

    /**
     * In piano mode, current playback stops and learning mode is emitted before play, so observers
     * see the switch before playback begins. In learning mode, the user is asked to confirm
     * stopping. In recording mode, a running countdown is finished; otherwise learning starts.
     */
    fun startPlaying() {
        when (mode) {
            MODE_PIANO -> {
                player!!.stopPlayback()
                modeSubject.onNext(MODE_LEARNING)
                player!!.play()
            }
            MODE_LEARNING -> confirmStopLearning()
            MODE_RECORDING -> if (recorder!!.isCountingDown)
                recorder!!.finishRecording()
            else {
                modeSubject.onNext(MODE_LEARNING)
                player!!.play()
            }
        }
    }

    fun reset() {
        resetGame()
    }

    /**
     * A running countdown is finished; otherwise the mode goes back to piano and the player
     * resumes.
     */
    fun restartLesson() {
        if (recorder!!.isCountingDown) {
            recorder!!.finishRecording()
        } else {
            modeSubject.onNext(MODE_PIANO)
            player!!.resume()
        }
    }

    /**
     * In learning mode nothing stops until the user confirms. Every other path ends in
     * showPlaylistAfterAd, except a recording countdown, which is finished instead.
     */
    fun onPlaylistButtonClicked() {
        when (mode) {
            MODE_PIANO -> {
                player!!.stopPlayback()
                showPlaylistAfterAd()
            }
            // The mode changes and playback stops only after the user confirms.
            MODE_LEARNING -> showStopDialog(object : View.OnClickListener {
                override fun onClick(v: View) {
                    modeSubject.onNext(MODE_PIANO)
                    player!!.stopPlayback()
                    showPlaylistAfterAd()
                }
            })
            MODE_RECORDING -> if (recorder!!.isCountingDown)
                recorder!!.finishRecording()
            else
                showPlaylistAfterAd()
        }
    }

    /**
     * showPlaylist is not called here; it runs later, when the screen runs the registered
     * FullScreenAction.
     */
    private fun showPlaylistAfterAd() {
        gameControllerListener.runAfterInterstitialAd(object : PianoActivity.FullScreenAction {
            override fun run() {
                gameControllerListener.showPlaylist()
            }
        })
    }

    /**
     * Confirming runs resetGame, which also stops any recording and returns to piano mode.
     */
    fun confirmStopLearning() {
        showStopDialog(object : View.OnClickListener {
            override fun onClick(v: View) {
                resetGame()
            }
        })
    }

    /**
     * Every mode except MODE_LEARNING resets the game, including piano mode.
     */
    fun resetIfNotPlaying() {
        val value = modeSubject.value
        if (value == null || value != MODE_LEARNING) {
            resetGame()
        }
    }

    /**
     * Uses the same stop dialog; recording begins only after the user confirms.
     */
    fun confirmEnterWaitingMode() {
        showStopDialog(object : View.OnClickListener {
            override fun onClick(v: View) {
                enterWaitingMode()
            }
        })
    }

    /**
     * Accepts null, but every later player!! call then throws.
     */
    fun setPlayer(player: MidiPlayer?) {
        this.player = player
    }

    fun setRecorder(recorder: MidiRecorder?) {
        this.recorder = recorder
    }

    /**
     * Playback stops before recording mode is emitted and the recorder starts.
     */
    fun enterWaitingMode() {
        player!!.stopPlayback()
        modeSubject.onNext(MODE_RECORDING)
        recorder!!.startRecording()
    }

    /**
     * Returns the index from playNoteNumber. A value of -1 also stops playback and is still
     * returned to the caller.
     */
    fun findSoundIndex(noteNumber: Int): Int {
        val soundIndex = soundsManager.playNoteNumber(noteNumber)
        if (soundIndex == -1)
            stopPlayback()
        return soundIndex
    }

    fun getRepositoryModule(): RepositoryModule {
        return repositoryModule
    }

    fun onAdClicked() {
        gameControllerListener.showInterstitialAd()
    }

    companion object {
        // Values emitted by the mode subject
        const val MODE_PIANO = 0
        const val MODE_LEARNING = 1
        const val MODE_RECORDING = 2
    }
}
