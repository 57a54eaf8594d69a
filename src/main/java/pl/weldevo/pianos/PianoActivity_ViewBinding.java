/*
 * Looks up the activity's views in source by id, assigns them to the activity's fields, then
 * attaches one shared click listener to eleven views and routes each click to an activity method
 * by the view's id. The constructor must run after the content view holding all these ids is in
 * place, since every lookup is required. unbind clears the stored target and detaches the click
 * listeners, and it can run only once.
 */
package pl.weldevo.pianos;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.weldevo.pianolessonsbach.R;
import pl.weldevo.pianos.keyboard.KeyboardView;

/**
 * Fills the activity's view fields from the content view and wires its click handlers; written by
 * hand in the form ButterKnife's processor would generate, since no annotation processor runs.
 */
public class PianoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a second call.
   */
  private PianoActivity target;

  /**
   * Kept so unbind can detach exactly the views that were given the listener.
   */
  private final View[] clickViews;

  /**
   * After the content view containing all listed ids is set, construct with the activity that owns
   * the fields.
   */
  public PianoActivity_ViewBinding(PianoActivity target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws IllegalStateException when the id is missing
    // from source or the view is not of the given class, and the quoted description names the
    // field in that message. So every one of these ids must exist in the layout with a matching
    // view type.
    target.recordButton = Utils.findRequiredViewAsType(source, R.id.recordButton, "field 'recordButton'", ImageView.class);
    target.stopButton = Utils.findRequiredViewAsType(source, R.id.stopButton, "field 'stopButton'", ImageView.class);
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.playPauseButton, "field 'playPauseButton'", ImageView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
    target.drawerMenuLayout = Utils.findRequiredViewAsType(source, R.id.drawerMenuLayout, "field 'drawerMenuLayout'", ConstraintLayout.class);
    target.menuLayout = Utils.findRequiredViewAsType(source, R.id.menuLayout, "field 'menuLayout'", View.class);
    target.titleImageView = Utils.findRequiredViewAsType(source, R.id.titleImageView, "field 'titleImageView'", View.class);
    target.drawerMenuAdsLine = Utils.findRequiredViewAsType(source, R.id.drawerMenuAdsLine, "field 'drawerMenuAdsLine'", View.class);
    target.multiAppsImageView = Utils.findRequiredViewAsType(source, R.id.multiAppsImageView, "field 'multiAppsImageView'", View.class);
    target.multiAppsAdsTextView = Utils.findRequiredViewAsType(source, R.id.multiAppsAdsTextView, "field 'multiAppsAdsTextView'", View.class);
    target.pianoAdButton = Utils.findRequiredViewAsType(source, R.id.pianoAdButton, "field 'pianoAdButton'", ImageView.class);
    target.moreAppsMenuImageView = Utils.findRequiredViewAsType(source, R.id.moreAppsMenuImageView, "field 'moreAppsMenuImageView'", ImageView.class);
    target.settingsFragmentLayout = Utils.findRequiredViewAsType(source, R.id.settingsFragmentLayout, "field 'settingsFragmentLayout'", FrameLayout.class);
    target.mainFragmentLayout = Utils.findRequiredViewAsType(source, R.id.mainFragmentLayout, "field 'mainFragmentLayout'", FrameLayout.class);
    target.settingsTitleTextView = Utils.findRequiredViewAsType(source, R.id.settingsTitleTextView, "field 'settingsTitleTextView'", TextView.class);
    target.miniPianoLayout = Utils.findRequiredViewAsType(source, R.id.miniPianoLayout, "field 'miniPianoLayout'", View.class);
    target.playerStatusFirstTextView = Utils.findRequiredViewAsType(source, R.id.playerStatusFirstTextView, "field 'playerStatusFirstTextView'", TextView.class);
    target.playerStatusSecondTextView = Utils.findRequiredViewAsType(source, R.id.playerStatusSecondTextView, "field 'playerStatusSecondTextView'", TextView.class);
    target.likePlayerPianoStatusTextView = Utils.findRequiredViewAsType(source, R.id.likePlayerPianoStatusTextView, "field 'likePlayerPianoStatusTextView'", TextView.class);
    target.addPlayerPianoStatusTextView = Utils.findRequiredViewAsType(source, R.id.addPlayerPianoStatusTextView, "field 'addPlayerPianoStatusTextView'", ImageView.class);
    // The layout must declare this id with KeyboardView or a subclass of it, or the cast check
    // throws.
    target.keyboardView = Utils.findRequiredViewAsType(source, R.id.keyboardView, "field 'keyboardView'", KeyboardView.class);
    target.shadowImage = Utils.findRequiredViewAsType(source, R.id.shadowImage, "field 'shadowImage'", ImageView.class);
    target.learnToPlay = Utils.findRequiredViewAsType(source, R.id.learnToPlay, "field 'learnToPlay'", ImageView.class);

    // The four mini-piano views all map to movePianoClick; the quoted method name appears only in
    // the error raised when an id is absent.
    clickViews = new View[] {
        Utils.findRequiredView(source, R.id.foldersButton, "method 'foldersButtonClick'"),
        Utils.findRequiredView(source, R.id.closeDrawerButton, "method 'closeDrawerMenu'"),
        Utils.findRequiredView(source, R.id.miniPianoLeftFast, "method 'movePianoClick'"),
        Utils.findRequiredView(source, R.id.miniPianoLeft, "method 'movePianoClick'"),
        Utils.findRequiredView(source, R.id.miniPianoRight, "method 'movePianoClick'"),
        Utils.findRequiredView(source, R.id.miniPianoRightFast, "method 'movePianoClick'"),
        Utils.findRequiredView(source, R.id.rateUsButton, "method 'openRateUs'"),
        Utils.findRequiredView(source, R.id.moreAppsButton, "method 'openMoreApps'"),
        Utils.findRequiredView(source, R.id.aboutButton, "method 'openAbout'"),
        Utils.findRequiredView(source, R.id.menuButton, "method 'openDrawerMenu'"),
        Utils.findRequiredView(source, R.id.settingsButton, "method 'showSettings'")
    };
    // A single DebouncingOnClickListener serves all eleven views, so ButterKnife's debounce drops
    // a second click on any of them that arrives before its posted re-enable has run.
    DebouncingOnClickListener listener = new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Routing is by id, so a new click view needs both an entry in clickViews and a branch
        // here, or it falls through to movePianoClick.
        int id = p0.getId();
        // Any id not matched by these branches is one of the four mini-piano ids, which reach
        // movePianoClick with the clicked view so the activity can tell which one was pressed.
        if (id == R.id.foldersButton) target.foldersButtonClick();
        else if (id == R.id.closeDrawerButton) target.closeDrawerMenu();
        else if (id == R.id.rateUsButton) target.openRateUs();
        else if (id == R.id.moreAppsButton) target.openMoreApps();
        else if (id == R.id.aboutButton) target.openAbout();
        else if (id == R.id.menuButton) target.openDrawerMenu();
        else if (id == R.id.settingsButton) target.showSettings();
        else target.movePianoClick(p0);
      }
    };
    for (View view : clickViews) {
      view.setOnClickListener(listener);
    }
  }

  @Override
  public void unbind() {
    PianoActivity target = this.target;
    // A second unbind throws rather than returning quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The listener captured the constructor's target argument, not this field, so only removing it
    // from each view makes those views stop referencing the activity.
    for (View view : clickViews) {
      view.setOnClickListener(null);
    }
  }
}
