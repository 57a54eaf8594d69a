/*
 * Connects PlaylistFragment's view fields to the views of an inflated layout, and clears them
 * again as the Unbinder that ButterKnife.bind returns. Each lookup goes by id with a type check,
 * so a missing view, or one of the wrong class, fails when binding instead of on first use.
 */
package pl.weldevo.pianos.playlist;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.weldevo.pianolessonsbach.R;

public class PlaylistFragment_ViewBinding implements Unbinder {
  private PlaylistFragment target;

  public PlaylistFragment_ViewBinding(PlaylistFragment target, View source) {
    this.target = target;

    target.playlistListView = Utils.findRequiredViewAsType(source, R.id.playlistListView, "field 'playlistListView'", ListView.class);
    target.playlistTitleTextView = Utils.findRequiredViewAsType(source, R.id.playlistTitleTextView, "field 'playlistTitleTextView'", TextView.class);
    target.cloudListTitleTextView = Utils.findRequiredViewAsType(source, R.id.cloudListTitleTextView, "field 'cloudListTitleTextView'", TextView.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.searchEditText, "field 'searchEditText'", EditText.class);
    target.searchEditTextLayout = Utils.findRequiredViewAsType(source, R.id.searchEditTextLayout, "field 'searchEditTextLayout'", RelativeLayout.class);
    target.sortInfoSpinner = Utils.findRequiredViewAsType(source, R.id.sortInfoSpinner, "field 'sortInfoSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    PlaylistFragment target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding on to the destroyed view hierarchy.
    target.playlistListView = null;
    target.playlistTitleTextView = null;
    target.cloudListTitleTextView = null;
    target.searchEditText = null;
    target.searchEditTextLayout = null;
    target.sortInfoSpinner = null;
  }
}
