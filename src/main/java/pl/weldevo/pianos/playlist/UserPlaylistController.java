/*
 * Shows the user's own playlist through the ad-interleaving base adapter and picks each row layout
 * by the song's class type. Type 0 is a MIDI song with a star rating, type 1 a cloud song with
 * likes, and any other type a song with a share button. Row buttons rename, delete, share or like
 * the song, and each action goes through the game controller. setSongs binds the adapter to the
 * fragment and fills it. The language code read at construction names every song row.
 */
package pl.weldevo.pianos.playlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kotlin.Unit;

import pl.weldevo.pianolessonsbach.R;
import pl.weldevo.pianos.PianoActivity;
import pl.weldevo.pianos.dialog.CustomDialog;
import pl.weldevo.pianos.dialog.EditTextDialog;
import pl.weldevo.pianos.dialog.TextDialogFactory;
import pl.weldevo.pianos.game.GameController;
import pl.weldevo.pianos.repository.CloudSongData;
import pl.weldevo.pianos.repository.MidiSongData;

public class UserPlaylistController extends BasePlaylistAdapter {

    private final PianoActivity activity;
    private final GameController gameController;
    /**
     * Read once in the constructor, so rows keep this language until a new controller is built.
     */
    private final String language;

    public UserPlaylistController(PianoActivity activity, GameController gameController) {
        super(activity, 0);
        this.activity = activity;
        this.gameController = gameController;
        this.language = activity.getLanguageCode();
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ISongData song = getItem(position);
        if (isAdPosition(position) || song == null) {
            return createPlaceholderView(parent, inflater, position);
        } else {
            View songView;
            // Type 0 rows are cast to MidiSongData, so the class type code must match the object's
            // actual class.
            if (song.getClassType() == 0) {
                songView = createMidiView(parent, inflater, (MidiSongData) song, view);
            } else {
                songView = createUserSongView(parent, inflater, song, view);
            }

            // Every row layout used here must contain playlistTextView, because the name is set
            // after the layout-specific setup.
            TextView textView = songView.findViewById(R.id.playlistTextView);
            textView.setText(song.getFullName(language));
            return songView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Ad rows report the click. A row with no song does nothing after the click sound.
        activity.playClickSound(16);
        if (isAdPosition(position)) {
            gameController.onAdClicked();
            activity.closePlaylistFragment();
        } else {
            ISongData song = getItem(position);
            if (song != null) {
                gameController.selectSong(song);
                activity.closePlaylistFragment();
            }
        }
    }

    private void removeSong(ISongData song) {
        // Invalid songs are left alone. The row is removed from the adapter before the game
        // controller call.
        if (song.isValid()) {
            remove(song);
            gameController.removeSong(song);
        }
    }

    private void shareSong(ISongData song) {
        activity.playClickSound(16);
        // Sharing only asks the game controller to check whether the song can be added; any
        // further step happens there.
        gameController.checkSongAddable(song);
    }

    private void showRenameDialog(ISongData song) {
        activity.playClickSound(15);
        CustomDialog renameDialog = TextDialogFactory.create(
                activity.getString(R.string.change_name_dialog_title),
                activity.getString(R.string.change_name_dialog_text),
                activity.getString(R.string.cancel),
                activity.getString(R.string.ok_text),
                (EditTextDialog.TextInputListener) name -> renameSong(song, name),
                gameController.createNameValidator());
        activity.showDialog(renameDialog);
    }

    private View createUserSongView(ViewGroup parent, LayoutInflater inflater,
                                    ISongData song, View convertView) {
        // Type 1 songs are cast to CloudSongData for their like state, so the type code and class
        // must agree. Each of the two layouts has its own tag, and a recycled view is reused only
        // when its tag matches the layout that is needed.
        if (song.getClassType() == 1) {
            if (convertView == null || convertView.getTag() == null ||
                    !convertView.getTag().equals("playlist_user_element_likes"))
            {
                convertView = inflater.inflate(R.layout.playlist_user_element_likes, parent, false);
                convertView.setTag("playlist_user_element_likes");
            }

            convertView.findViewById(R.id.deleteSongButton).setOnClickListener(
                    view -> confirmDelete(song));

            convertView.findViewById(R.id.editNameButton).setOnClickListener(
                    view -> showRenameDialog(song));

            TextView likeButton = (TextView) convertView.findViewById(R.id.likeSongButton);
            CloudSongData cloudSong = (CloudSongData) song;
            if (cloudSong.isLiked()) {
                likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loadtracks_like_on, 0, 0, 0);
            } else {
                likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loadtracks_like_off, 0, 0, 0);
            }
            likeButton.setText(cloudSong.getLikesCountString());
            // The button is passed along so that the like callback can update this row directly.
            likeButton.setOnClickListener(view -> likeUserSong(song, likeButton));
        } else {
            if (convertView == null || convertView.getTag() == null ||
                    !convertView.getTag().equals("playlist_user_element_share"))
            {
                convertView = inflater.inflate(R.layout.playlist_user_element_share, parent, false);
                convertView.setTag("playlist_user_element_share");
            }

            convertView.findViewById(R.id.deleteSongButton).setOnClickListener(
                    view -> confirmDelete(song));

            convertView.findViewById(R.id.editNameButton).setOnClickListener(
                    view -> showRenameDialog(song));

            convertView.findViewById(R.id.shareButton).setOnClickListener(
                    view -> shareSong(song));
        }

        return convertView;
    }

    private void renameSong(ISongData song, String name) {
        gameController.renameSong(song, name);
        // Redraws the rows so that the new name from getFullName appears.
        notifyDataSetChanged();
    }

    private void likeUserSong(ISongData song, TextView likeButton) {
        gameController.playClickSound(17);
        // The callback receives the updated song and sets the like count and the liked icon on the
        // button captured when the row was bound.
        gameController.likeSong((CloudSongData) song, body -> {
            likeButton.setText(body.getLikesCountString());
            likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.loadtracks_like_on, 0, 0, 0);
            // The callback is a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });
    }

    private View createMidiView(ViewGroup parent, LayoutInflater inflater,
                                MidiSongData song, View convertView) {
        if (convertView == null || convertView.getTag() == null ||
                !convertView.getTag().equals("playlist_midi_element"))
        {
            convertView = inflater.inflate(R.layout.playlist_midi_element, parent, false);
            convertView.setTag("playlist_midi_element");
        }

        LinearLayout starsLayout = (LinearLayout) convertView.findViewById(R.id.starsLayout);
        updateStars(song, starsLayout);
        return convertView;
    }

    private void updateStars(MidiSongData song, LinearLayout starsLayout) {
        for (int i = 0; i < starsLayout.getChildCount(); i++) {
            ImageView imgView = (ImageView) starsLayout.getChildAt(i);
            // A star is filled when its index is below the best score: a score of 2 with three
            // star views shows loadtracks_star_2 for the first two and loadtracks_star_1 for the
            // third.
            if (song.getBestStarsScore() <= i) {
                imgView.setImageResource(R.drawable.loadtracks_star_1);
            } else {
                imgView.setImageResource(R.drawable.loadtracks_star_2);
            }
        }
    }

    private void confirmDelete(ISongData song) {
        activity.playClickSound(14);
        CustomDialog deleteDialog = TextDialogFactory.create(
                activity.getString(R.string.delete_track_dialog_title),
                activity.getString(R.string.delete_track_dialog_text),
                activity.getString(R.string.no_text),
                activity.getString(R.string.yes_text),
                null,
                view -> removeSong(song));
        activity.showDialog(deleteDialog);
    }

    public void setSongs(ArrayList<ISongData> songs, PlaylistFragment fragment) {
        // Premium status is applied before binding, so the first rows drawn already use the right
        // placeholder.
        setAdsRemoved(activity.isPremium());
        fragment.bindAdapter(this);
        // Replaces all rows with the given songs, and getCount then adds the ad rows for the new
        // total.
        clear();
        addAll(songs);
    }
}
