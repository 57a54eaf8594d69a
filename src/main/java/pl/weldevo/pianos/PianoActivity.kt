/*
 * Runs the piano screen: it binds the layout's views, builds a GameController around the shared
 * SoundsManager and RepositoryModule, and hands it a MidiPlayer and a MidiRecorder, each of which
 * also holds the controller. Button clicks become Rx streams fed into the player, recorder and
 * controller, and their streams come back on the main thread to change icons and the keyboard
 * mode. Through PlayerListener, RecorderCallback and GameScreen, those objects call back here to
 * light keys, fill the two status lines, show dialogs, playlists and ads. The song being shown is
 * kept in currentSong, and each use of it checks that the Realm object behind it is still live.
 * onCreate has to bind views and create settingsManager before the controllers use them, and
 * onStart adds the splash fragment once per fresh creation.
 */
package pl.weldevo.pianos

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.asLiveData

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding2.view.RxView

import core.base.extensions.observeValue
import core.base.monetization.ads.AdsSettings
import core.base.monetization.ads.RewardedAd
import core.base.monetization.config.AppConfig
import core.base.ui.activity.BaseActivity
import core.base.ui.dialog.StartDialog
import core.base.ui.utils.StoreUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.RealmObject

import java.util.Locale
import java.util.concurrent.TimeUnit

import pl.weldevo.pianolessonsbach.R
import pl.weldevo.pianos.dialog.CustomDialog
import pl.weldevo.pianos.dialog.DialogsFactory
import pl.weldevo.pianos.dialog.InfoDialog
import pl.weldevo.pianos.game.GameController
import pl.weldevo.pianos.game.GameScore
import pl.weldevo.pianos.game.GameScreen
import pl.weldevo.pianos.keyboard.KeyNoteData
import pl.weldevo.pianos.keyboard.KeyboardView
import pl.weldevo.pianos.language.LanguageUtils
import pl.weldevo.pianos.midi.MidiNote
import pl.weldevo.pianos.piano.PianoKeyController
import pl.weldevo.pianos.player.MidiPlayer
import pl.weldevo.pianos.player.PlayerListener
import pl.weldevo.pianos.player.SoundsManager
import pl.weldevo.pianos.playlist.CloudPlaylistController
import pl.weldevo.pianos.playlist.ISongData
import pl.weldevo.pianos.playlist.PlaylistFragment
import pl.weldevo.pianos.playlist.UserPlaylistController
import pl.weldevo.pianos.recorder.MidiRecorder
import pl.weldevo.pianos.recorder.RecorderCallback
import pl.weldevo.pianos.repository.CloudSongData
import pl.weldevo.pianos.repository.RepositoryModule
import pl.weldevo.pianos.settings.SettingsAdapter

class PianoActivity : BaseActivity(), PlayerListener, RecorderCallback, GameScreen {

    // flag to not create splash on every rotation
    private var wasRestored: Boolean = false
    /**
     * Copy of coreManager.premiumFlow, updated by the observer at the end of onCreate; it reads
     * false until the first value arrives.
     */
    private var premium: Boolean = false

    @BindView(R.id.recordButton)
    lateinit var recordButton: ImageView

    @BindView(R.id.stopButton)
    lateinit var stopButton: ImageView

    @BindView(R.id.playPauseButton)
    lateinit var playPauseButton: ImageView

    @BindView(R.id.drawerLayout)
    lateinit var drawerLayout: DrawerLayout

    @BindView(R.id.drawerMenuLayout)
    lateinit var drawerMenuLayout: ConstraintLayout

    @BindView(R.id.menuLayout)
    lateinit var menuLayout: View
    @BindView(R.id.titleImageView)
    lateinit var titleImageView: View
    @BindView(R.id.drawerMenuAdsLine)
    lateinit var drawerMenuAdsLine: View
    @BindView(R.id.multiAppsImageView)
    lateinit var multiAppsImageView: View
    @BindView(R.id.multiAppsAdsTextView)
    lateinit var multiAppsAdsTextView: View
    @BindView(R.id.pianoAdButton)
    lateinit var pianoAdButton: ImageView
    @BindView(R.id.moreAppsMenuImageView)
    lateinit var moreAppsMenuImageView: ImageView

    @BindView(R.id.settingsFragmentLayout)
    lateinit var settingsFragmentLayout: FrameLayout

    @BindView(R.id.mainFragmentLayout)
    lateinit var mainFragmentLayout: FrameLayout

    @BindView(R.id.settingsTitleTextView)
    lateinit var settingsTitleTextView: TextView

    @BindView(R.id.miniPianoLayout)
    lateinit var miniPianoLayout: View

    @BindView(R.id.playerStatusFirstTextView)
    lateinit var playerStatusFirstTextView: TextView

    @BindView(R.id.playerStatusSecondTextView)
    lateinit var playerStatusSecondTextView: TextView

    @BindView(R.id.likePlayerPianoStatusTextView)
    lateinit var likePlayerPianoStatusTextView: TextView

    @BindView(R.id.addPlayerPianoStatusTextView)
    lateinit var addPlayerPianoStatusTextView: ImageView

    @BindView(R.id.keyboardView)
    lateinit var keyboardView: KeyboardView

    @BindView(R.id.shadowImage)
    lateinit var shadowImage: ImageView
    @BindView(R.id.learnToPlay)
    lateinit var learnToPlay: ImageView

    /**
     * Created in setupDrawer, which must run before onCreate reads the keyboard size and subtitle
     * settings from it.
     */
    private lateinit var settingsManager: SettingsAdapter

    private lateinit var gameController: GameController
    private lateinit var playlistController: UserPlaylistController
    /**
     * At most one dialog is held; showDialog dismisses the previous one before storing the next.
     */
    private var customDialog: CustomDialog? = null
    /**
     * Set by playSong and read by the position, recording and refresh callbacks. It may point at a
     * Realm object that has since become invalid, which is why clearStaleSong guards most reads.
     */
    private var currentSong: ISongData? = null
    private var playlistFragment: PlaylistFragment? = null
    private val compositeDisposable = CompositeDisposable()
    private lateinit var cloudPlaylistController: CloudPlaylistController

    /**
     * Chooses which controller feeds the playlist fragment: the cloud one when true, the local
     * file list otherwise. Only the two load methods change it.
     */
    private var cloudMode: Boolean = false

    private fun getRepositoryModule(): RepositoryModule = PianoApplication.appComponent.repositoryModule

    // Adjusts the menu and title proportions to the screen aspect ratio
    private fun applyLayoutRatios() {
        // Width over height picks a preset, and branch order matters because a 2.2 ratio also
        // passes the ">= 2" test. Example: 2340x1080 gives 2.17 and the widest preset, 2160x1080
        // gives 2.0 and the "44:10" preset, and 1920x1080 gives 1.78, which matches no branch, so
        // the layout's own ratios stay in place.
        val displayMetrics = resources.displayMetrics
        val screenRatio = displayMetrics.widthPixels.toFloat() / displayMetrics.heightPixels

        when {
            screenRatio.toDouble() <= 1.5 -> {
                applyConstraint(menuLayout, "H,30:10")
                applyConstraint(titleImageView, "H,1774:200")
            }
            screenRatio.toDouble() >= 2.15 -> {
                applyConstraint(menuLayout, "H,47:10")
                applyConstraint(titleImageView, "H,30:1")
            }
            screenRatio >= 2 -> {
                applyConstraint(menuLayout, "H,44:10")
                applyConstraint(titleImageView, "H,26:1")
            }
            screenRatio.toDouble() >= 1.9 -> {
                applyConstraint(menuLayout, "H,40:10")
                applyConstraint(titleImageView, "H,20:1")
            }
        }
    }

    /**
     * In a ConstraintLayout ratio string, "H," means the height is derived from the width. The
     * params are assigned back so the view picks up the changed ratio.
     */
    private fun applyConstraint(target: View, ratio: String) {
        val params = target.layoutParams as ConstraintLayout.LayoutParams
        params.dimensionRatio = ratio
        target.layoutParams = params
    }

    private fun dismissDialog() {
        customDialog?.let {
            it.dismiss()
            customDialog = null
        }
    }

    val languageCode: String
        get() = SettingsAdapter.getLanguageCode(this)

    /**
     * The drawer is locked closed, so swipe gestures cannot open it and only the menu button or
     * the ad button opens it with openDrawer. The listener uses gameController, which onCreate
     * creates after this method, so it depends on no drawer event firing before then.
     */
    private fun setupDrawer() {
        settingsManager = SettingsAdapter(this, settingsFragmentLayout, settingsTitleTextView)
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                // Opening the drawer resets the game unless it is playing and hides the ads
                // layout. Closing it pops the settings back stack and shows ads again only when
                // isPremium() is false.
                gameController.resetIfNotPlaying()
                findViewById<View>(R.id.adsLayout).visibility = View.INVISIBLE
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                // The result is ignored here; the call only unwinds any settings sub-page so the
                // next opening starts at the top.
                settingsManager.goBack()
                if (!isPremium()) {
                    findViewById<View>(R.id.adsLayout).visibility = View.VISIBLE
                }
            }
        })
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    private fun showStartupDialog() {
        StartDialog.Builder(this).build().show()
    }

    private fun injectDependencies() {
        val appComponent = PianoApplication.appComponent
        // Sounds are loaded before onResume calls startStream on the same SoundsManager.
        appComponent.soundsManager.loadSounds(this)
    }

    /**
     * Compares class type and id instead of object identity, so a newer object for the same song
     * counts as a match.
     */
    private fun isSameSong(songData: ISongData): Boolean {
        return currentSong != null && currentSong!!.classType == songData.classType && songData.id == currentSong!!.id
    }

    /**
     * A Realm object that was deleted or whose Realm was closed fails isValid, and an unmanaged
     * one fails isManaged. In either case the song and both status lines are cleared and true is
     * returned, telling the caller to stop before reading fields from it.
     */
    private fun clearStaleSong(): Boolean {
        if (currentSong != null) {
            val song = currentSong
            if (!RealmObject.isValid(song) || !RealmObject.isManaged(song)) {
                currentSong = null
                playerStatusFirstTextView.text = ""
                playerStatusSecondTextView.text = ""
                return true
            }
        }
        return false
    }

    /**
     * State 1 shows the pause icon and keeps the screen awake. States 0 and 2 show the play icon
     * and drop that flag, and any other value changes nothing.
     */
    private fun applyPlayState(state: Int) {
        when (state) {
            0, 2 -> {
                playPauseButton.setImageResource(R.drawable.btn_play)
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            1 -> {
                playPauseButton.setImageResource(R.drawable.btn_pause)
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    private fun applyPlayerMode(mode: Int) {
        keyboardView.setPlayerMode(mode)
    }

    private fun loadLocalPlaylist() {
        playlistController.setSongs(getRepositoryModule().playlistFiles, playlistFragment)
        cloudMode = false
    }

    private fun loadCloudPlaylist() {
        cloudPlaylistController.attachFragment(playlistFragment)
        cloudMode = true
    }

    /**
     * Feeds a newly attached fragment, or null, from whichever source cloudMode currently selects.
     */
    fun setPlaylistFragment(fragment: PlaylistFragment?) {
        playlistFragment = fragment
        if (cloudMode) {
            cloudPlaylistController.attachFragment(fragment)
        } else {
            playlistController.setSongs(getRepositoryModule().playlistFiles, fragment)
        }
    }

    override fun isPremium(): Boolean = premium

    override fun getAdsSettings(): AdsSettings = coreManager.adsSettings

    override fun getAppConfig(): AppConfig = PianoAppConfig(this)

    override fun getDisposables(): CompositeDisposable = compositeDisposable

    fun getSoundsManager(): SoundsManager = PianoApplication.appComponent.soundsManager

    /**
     * Key events that are not a key-down action are dropped, so each press is reported once.
     */
    override fun getPressedKeys(): Observable<KeyNoteData> {
        return keyboardView.keyNoteEvents.filter { obj -> obj.isDownAction }
    }

    /**
     * Returns true when a playlist fragment was removed, which lets onBackPressed consume the back
     * press.
     */
    fun closePlaylistFragment(): Boolean {
        val fragment = playlistFragment
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
            playlistFragment = null
            return true
        }
        return false
    }

    fun setKeyboardMode(mode: Int) = keyboardView.setVisibleKeyCount(mode)

    @OnClick(R.id.foldersButton)
    fun foldersButtonClick() {
        playClickSound(16)
        gameController.onPlaylistButtonClicked()
    }

    private fun moveKeyboard(notes: Int) {
        keyboardView.scrollByKeys(notes, true)
    }

    /**
     * Runs the load as the continuation of the interstitial ad; the cloud variant below does the
     * same.
     */
    fun loadLocalPlaylistAction() {
        coreManager.interstitialAd.show { loadLocalPlaylist() }
    }

    fun loadCloudPlaylistAction() {
        coreManager.interstitialAd.show { loadCloudPlaylist() }
    }

    private fun updateLikeStatus(data: CloudSongData) {
        likePlayerPianoStatusTextView.text = data.likesCountString
        likePlayerPianoStatusTextView.setCompoundDrawables(loadTintedDrawable(R.drawable.loadtracks_like_on), null, null, null)
    }

    private fun showPendingDialog() {
        if (canCommitFragments()) {
            customDialog?.show(supportFragmentManager, null)
        }
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so the bounds are set here to a
     * square whose side is the song-title height.
     */
    private fun loadTintedDrawable(resId: Int): Drawable {
        val drawable = resources.getDrawable(resId)
        val iconSize = resources.getDimensionPixelSize(R.dimen.piano_song_title_height)
        drawable.setBounds(0, 0, iconSize, iconSize)
        return drawable
    }

    /**
     * Splits seconds into minutes and remaining seconds. Example: 125 gives 2 minutes and 125 -
     * 120 = 5, so "02:05".
     */
    private fun formatDuration(duration: Long): String {
        val totalMinutes = TimeUnit.SECONDS.toMinutes(duration)
        return String.format(
            Locale.US,
            "%02d:%02d",
            totalMinutes,
            duration - TimeUnit.MINUTES.toSeconds(totalMinutes)
        )
    }

    /**
     * When the settings panel has a sub-page to step back from, the press only does that and the
     * drawer stays open.
     */
    @OnClick(R.id.closeDrawerButton)
    fun closeDrawerMenu() {
        if (settingsManager.goBack()) return
        playClickSound(16)
        drawerLayout.closeDrawer(drawerMenuLayout)
    }

    /**
     * The fast buttons shift the keyboard by 7 keys and the plain ones by 1, each with its own
     * click sound.
     */
    @OnClick(R.id.miniPianoLeftFast, R.id.miniPianoLeft, R.id.miniPianoRight, R.id.miniPianoRightFast)
    fun movePianoClick(view: View) {
        when (view.id) {
            R.id.miniPianoLeftFast -> {
                playClickSound(17)
                moveKeyboard(-7)
            }
            R.id.miniPianoLeft -> {
                playClickSound(14)
                moveKeyboard(-1)
            }
            R.id.miniPianoRight -> {
                playClickSound(14)
                moveKeyboard(1)
            }
            R.id.miniPianoRightFast -> {
                playClickSound(17)
                moveKeyboard(7)
            }
        }
    }

    @OnClick(R.id.rateUsButton)
    fun openRateUs() {
        playClickSound(14)
        StoreUtils.openStorePage(this, packageName)
    }

    @OnClick(R.id.moreAppsButton)
    fun openMoreApps() {
        playClickSound(14)
        settingsManager.showMoreApps()
    }

    @OnClick(R.id.aboutButton)
    fun openAbout() {
        playClickSound(17)
        settingsManager.showAbout()
    }

    @OnClick(R.id.menuButton)
    fun openDrawerMenu() {
        playClickSound(15)
        drawerLayout.openDrawer(drawerMenuLayout)
    }

    /**
     * The click sound is played inside the ad continuation, after the interstitial step.
     */
    @OnClick(R.id.settingsButton)
    fun showSettings() {
        coreManager.interstitialAd.show {
            playClickSound(15)
            settingsManager.showSettings()
        }
    }

    /**
     * Replaces the held reference only for the same song, so the status line reads from the fresh
     * object. Updates for other songs are ignored.
     */
    override fun refreshSong(songData: ISongData) {
        if (isSameSong(songData)) {
            currentSong = songData
        }
    }

    /**
     * The null check stops a second playlist fragment from being added. The new fragment receives
     * the current cloudMode when it is created.
     */
    override fun showPlaylist() {
        coreManager.interstitialAd.show {
            if (playlistFragment == null) {
                val fragment = PlaylistFragment().also { it.setCloudMode(cloudMode) }
                supportFragmentManager.beginTransaction()
                    .add(R.id.mainFragmentLayout, fragment)
                    .commit()
                playlistFragment = fragment
            }
        }
    }

    override fun getRewardedAd(): RewardedAd = coreManager.rewardedAd

    /**
     * Shows an interstitial with an empty continuation, so nothing follows it.
     */
    override fun onScoreDialogClosed() = showInterstitialAd()

    override fun showInterstitialAd() {
        coreManager.interstitialAd.show { }
    }

    override fun runAfterInterstitialAd(action: FullScreenAction) {
        coreManager.interstitialAd.show { action.run() }
    }

    /**
     * The old dialog is dismissed before the new one is stored and attached. If fragments cannot
     * be committed at this moment, the dialog is kept in customDialog but this call does not show
     * it.
     */
    override fun showDialog(dialog: CustomDialog) {
        dismissDialog()
        customDialog = dialog
        customDialog?.attachActivity(this)
        showPendingDialog()
    }

    /**
     * Click sounds are ordinary note numbers played through the SoundsManager; this file uses 14
     * to 17.
     */
    override fun playClickSound(soundNumber: Int) {
        getSoundsManager().playNoteNumber(soundNumber)
    }

    /**
     * Makes the ad-related drawer items visible, turns the ad button into a buy-no-ads button and
     * lets the ads container size to its content. prepareLayout runs after the visibility changes
     * so the keyboard can adjust to them.
     */
    override fun showAdsBanner() {
        drawerMenuAdsLine.visibility = View.VISIBLE
        multiAppsImageView.visibility = View.VISIBLE
        multiAppsAdsTextView.visibility = View.VISIBLE
        pianoAdButton.visibility = View.VISIBLE
        moreAppsMenuImageView.visibility = View.VISIBLE
        pianoAdButton.setImageResource(R.drawable.no_ads_image_view)
        keyboardView.prepareLayout()
        pianoAdButton.setOnClickListener {
            coreManager.buyNoAds(this@PianoActivity)
        }
        findViewById<View>(R.id.adsLayout).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Hides the ad line and the two-app promo, points the button at the More Apps page in the
     * drawer and shrinks the ads container to a height of 1 pixel.
     */
    override fun showMoreAppsAd() {
        drawerMenuAdsLine.visibility = View.GONE
        multiAppsImageView.visibility = View.GONE
        multiAppsAdsTextView.visibility = View.GONE
        keyboardView.prepareLayout()
        pianoAdButton.setImageResource(R.drawable.more_app_image)
        pianoAdButton.setOnClickListener {
            drawerLayout.openDrawer(drawerMenuLayout)
            settingsManager.showMoreApps()
        }
        findViewById<View>(R.id.adsLayout).layoutParams.height = 1
    }

    override fun showMessage(messageResId: Int) {
        Snackbar.make(drawerLayout, messageResId, Snackbar.LENGTH_LONG).show()
    }

    override fun onNoteReleased(midiNote: MidiNote) {
        keyboardView.noteOff(midiNote)
    }

    override fun onNotePlayed(midiNote: MidiNote) {
        keyboardView.noteOn(midiNote)
    }

    /**
     * The stale check runs first so a dead Realm song is never read. Example: position 65 with a
     * length of 200 shows "01:05/03:20".
     */
    override fun onPositionChanged(positionSeconds: Long) {
        if (clearStaleSong()) return
        currentSong?.let { currentSong ->
            playerStatusFirstTextView.text =
                formatDuration(positionSeconds, currentSong.lengthSeconds)
        }
    }

    override fun onRangeChanged(minNote: Int, maxNote: Int) {
        keyboardView.setCenterNote(minNote, maxNote)
    }

    /**
     * Shows hits over total notes, each padded to two digits. Example: 3 good clicks of 12 notes
     * shows the notes label followed by ": 03/12".
     */
    override fun onSongLoaded(score: GameScore) {
        val scoreText = String.format(
            Locale.US,
            "%s: %02d/%02d",
            getString(R.string.notes),
            score.goodClicks,
            score.notesLength
        )
        playerStatusFirstTextView.text = scoreText
    }

    override fun openChopinLessonsStorePage() {
        playClickSound(17)
        StoreUtils.openStorePage(this, "com.example.pianolessonschopin")
    }

    /**
     * Songs of class type 1 are cast to CloudSongData and get like and add controls. An invalid or
     * unmanaged one returns before currentSong changes. Songs of any other type hide both
     * controls.
     */
    override fun playSong(songData: ISongData) {
        if (songData.classType == 1) {
            if (!RealmObject.isValid(songData) || !RealmObject.isManaged(songData)) return
            likePlayerPianoStatusTextView.visibility = View.VISIBLE
            val songData = songData as CloudSongData
            likePlayerPianoStatusTextView.setOnClickListener {
                playClickSound(14)
                // After a like, updateLikeStatus sets the count text and always shows the "liked"
                // icon.
                gameController.likeSong(songData) {
                    updateLikeStatus(songData)
                }
            }
            likePlayerPianoStatusTextView.text = songData.likesCountString
            if (songData.isLiked) {
                likePlayerPianoStatusTextView.setCompoundDrawables(loadTintedDrawable(R.drawable.loadtracks_like_on), null, null, null)
            } else {
                likePlayerPianoStatusTextView.setCompoundDrawables(loadTintedDrawable(R.drawable.loadtracks_like_off), null, null, null)
            }
            if (!songData.isAdded) {
                addPlayerPianoStatusTextView.visibility = View.VISIBLE
                addPlayerPianoStatusTextView.setOnClickListener {
                    playClickSound(14)
                    // The add button hides itself only once the controller's completion callback
                    // runs.
                    gameController.addCloudSong(songData) {
                        addPlayerPianoStatusTextView.visibility = View.GONE
                    }
                }
            } else {
                addPlayerPianoStatusTextView.visibility = View.GONE
            }
        } else {
            likePlayerPianoStatusTextView.visibility = View.GONE
            addPlayerPianoStatusTextView.visibility = View.GONE
        }
        // The position starts at zero, so the first line reads "00:00/" plus the song's length.
        currentSong = songData
        playerStatusFirstTextView.text = formatDuration(0L, songData.lengthSeconds)
        playerStatusSecondTextView.text = songData.getTitle(languageCode)
    }

    /**
     * Formats position and length as two mm:ss pairs. Example: time 65 and duration 200 give 1 min
     * 5 s and 3 min 20 s, so "01:05/03:20".
     */
    private fun formatDuration(time: Long, duration: Long): String {
        val timeMinutes = TimeUnit.SECONDS.toMinutes(time)
        val durationMinutes = TimeUnit.SECONDS.toMinutes(duration)
        return String.format(
                Locale.US,
                "%02d:%02d/%02d:%02d",
                timeMinutes,
                time - TimeUnit.MINUTES.toSeconds(timeMinutes),
                durationMinutes,
                duration - TimeUnit.MINUTES.toSeconds(durationMinutes))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-null bundle means the activity is being recreated, so onStart will not add the
        // splash again.
        if (savedInstanceState != null) {
            wasRestored = true
        }

        setContentView(R.layout.piano_activity)

        injectDependencies()

        // Sets the normal audio mode and makes the hardware volume keys control the music stream
        // while this screen is in front.
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.mode = AudioManager.MODE_NORMAL
        volumeControlStream = AudioManager.STREAM_MUSIC

        // Binding has to follow setContentView and come before setupDrawer and every other use of
        // the bound views.
        ButterKnife.bind(this)
        LanguageUtils.applyLanguage(this)

        setupDrawer()

        val soundsManager = getSoundsManager()
        val repositoryModule = getRepositoryModule()
        gameController = GameController(this, soundsManager, repositoryModule)
        playlistController = UserPlaylistController(this, gameController)
        cloudPlaylistController = CloudPlaylistController(this, gameController)

        // The player and the recorder both take the controller in their constructors, so they are
        // handed back to it afterwards through the setters.
        val midiPlayer = MidiPlayer(this, gameController)

        val midiRecorder = MidiRecorder(this, gameController)

        gameController.setPlayer(midiPlayer)
        gameController.setRecorder(midiRecorder)

        // The mini piano overview follows both touches on the keyboard and the keyboard's own
        // range changes.
        val pianoKeyController = PianoKeyController(miniPianoLayout, shadowImage)
        pianoKeyController.bindTouch(keyboardView)
        keyboardView.setKeyboardChangesListener(pianoKeyController)

        val size = settingsManager.sizeSetting
        keyboardView.configure(size, settingsManager.isSubtitlesEnabled)

        learnToPlay.setOnClickListener{
            playClickSound(14)
            gameController.startPlaying()
        }

        // Every subscription goes into compositeDisposable, which onDestroy disposes of.
        compositeDisposable.add(midiPlayer.bindKeyEvents(keyboardView.keyNoteEvents))
        compositeDisposable.add(midiPlayer.bindTrigger(RxView.clicks(playPauseButton).doOnNext { playClickSound(14) }))
        val clearSongSignal: Observable<Any> = RxView.clicks(stopButton).doOnNext { playClickSound(15) }
        compositeDisposable.add(gameController.bindStopClicks(clearSongSignal))
        compositeDisposable.add(midiRecorder.bindCountdown(RxView.clicks(recordButton).doOnNext { playClickSound(16) }))
        // Player state and controller mode are moved to the main thread because their handlers
        // change views and window flags.
        compositeDisposable.add(
            midiPlayer.stateStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { applyPlayState(it) })
        compositeDisposable.add(
            gameController.modeObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { applyPlayerMode(it) })

        // Started only after the player, the recorder and all stream bindings are in place.
        gameController.start()

        // A touch that ends inside the image opens one of two store pages depending on the half it
        // ends in. Example: for a 400-pixel-wide view, a release at x = 150 opens the first page.
        // Returning true consumes every event, including the ones that open nothing.
        multiAppsImageView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val width = v.width
                if (event.actionMasked == MotionEvent.ACTION_UP && event.y > 0) {
                    // the image shows two apps side by side
                    if (event.x < width / 2.0f) {
                        StoreUtils.openStorePage(this@PianoActivity, "com.example.simpleviolintuner")
                    } else {
                        StoreUtils.openStorePage(this@PianoActivity, "com.example.photoeditor.unicorn")
                    }
                }
                return true
            }
        })

        // Runs after binding because it changes the bound menu and title views.
        applyLayoutRatios()

        // isPremium() returns this premium flag. The drawer-close handler uses it to decide
        // whether to show ads again.
        coreManager.premiumFlow.asLiveData().observeValue(this) { premium = it }
    }

    override fun onRecordingFinished() {
        recordButton.setImageResource(R.drawable.btn_rec_1)
    }

    /**
     * Restores the status lines by replaying playSong on the held song, or clears them when no
     * song is held or the held one has gone stale.
     */
    override fun onRecordingStopped() {
        recordButton.setImageResource(R.drawable.btn_rec_1)
        val song = currentSong
        if (song != null) {
            if (clearStaleSong()) return
            playSong(song)
        } else {
            playerStatusFirstTextView.text = ""
            playerStatusSecondTextView.text = ""
        }
    }

    /**
     * If the audio stream cannot start, a one-button dialog appears whose confirm action starts a
     * new PianoActivity.
     */
    override fun onResume() {
        super.onResume()
        if (!getSoundsManager().startStream()) {
            showDialog(
                DialogsFactory.createSingleButtonDialog(
                    getString(R.string.audio_service_error_title),
                    getString(R.string.cant_start_audio_info),
                    getString(R.string.ok_text),
                    object : InfoDialog.DialogAction {
                        override fun onConfirm() {
                            val intent = Intent(this@PianoActivity, PianoActivity::class.java)
                            startActivity(intent)
                        }
                    }
                )
            )
        }
    }

    /**
     * Pairs with onResume: the stream is closed whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        getSoundsManager().closeStream()
    }

    override fun onStop() {
        super.onStop()
        gameController.resetIfNotPlaying()
    }

    /**
     * Subscriptions are disposed of before the controller is torn down.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        gameController.onDestroy()
    }

    /**
     * Back presses are handled in order: an open playlist is closed first, then a settings
     * sub-page is left (the title goes back to Settings), then the drawer is closed, and only then
     * is the default back action used.
     */
    override fun onBackPressed() {
        if (closePlaylistFragment()) return
        if (settingsManager.goBack()) {
            settingsTitleTextView.setText(R.string.settings)
        } else if (drawerLayout.isDrawerOpen(drawerMenuLayout)) {
            drawerLayout.closeDrawer(drawerMenuLayout)
        } else {
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        if (!wasRestored) {
            wasRestored = true
            showMainFragment()
        }
    }

    /**
     * If fragment transactions cannot be committed now, the activity is recreated instead of
     * adding the start fragment.
     */
    private fun showMainFragment() {
        if (canCommitFragments()) {
            supportFragmentManager.beginTransaction()
                .add(R.id.mainFragmentLayout, StartFragment())
                .commit()
        } else {
            recreate()
        }
    }

    /**
     * Removes the splash, tells the startup handler that the splash has finished with the current
     * startup settings, and then shows the startup dialog.
     */
    fun closeSplash(splashFragment: StartFragment) {
        supportFragmentManager.beginTransaction()
            .remove(splashFragment)
            .commit()
        PianoApplication.startupHandler.onSplashFinished(coreManager.startupSettings)
        showStartupDialog()
    }

    /**
     * Sets both the default locale and the resources locale, then recreates the activity so every
     * string is loaded again in the new language.
     */
    public fun changeLanguage(isoCode: String?) {
        val config = Configuration()
        val twoDigitIsoLanguageCode = Locale(isoCode)
        Locale.setDefault(twoDigitIsoLanguageCode)
        config.locale = twoDigitIsoLanguageCode
        resources.updateConfiguration(config, null)
        recreate()
    }

    fun setSubtitlesEnabled(isEnabled: Boolean) {
        keyboardView.setPianoSubtitlesOn(isEnabled)
    }

    /**
     * Even seconds show the first record image and odd seconds the second. Example: 10 left shows
     * "00:10" with btn_rec_1, and 9 left shows "00:09" with btn_rec_2. When 1 second or less
     * remains, the like and add controls are hidden.
     */
    override fun onTick(timeLeft: Long) {
        if (timeLeft <= 1) {
            likePlayerPianoStatusTextView.visibility = View.GONE
            addPlayerPianoStatusTextView.visibility = View.GONE
        }
        playerStatusFirstTextView.text = getString(R.string.recording_piano_status)
        playerStatusSecondTextView.text = formatDuration(timeLeft)
        // blink the record button every second
        if (timeLeft % 2 == 0L) {
            recordButton.setImageResource(R.drawable.btn_rec_1)
        } else {
            recordButton.setImageResource(R.drawable.btn_rec_2)
        }
    }

    /**
     * Continuation passed to runAfterInterstitialAd and run once the interstitial step ends.
     */
    interface FullScreenAction {
        fun run()
    }

    companion object
}
