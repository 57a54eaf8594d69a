package pl.weldevo.pianos.repository;

import java.util.List;

import io.realm.RealmList;
import io.realm.RealmObject;

import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.net.CloudSongBody;
import pl.weldevo.pianos.playlist.ISongData;

/**
 * A song from the songs server (class type 1), cached in Realm. liked, added and userName are local:
 * the user liked it, put it on their list, and the name they gave it there.
 */
public class CloudSongData extends RealmObject implements ISongData {
    private int id;
    private String name;
    private int likes;
    private long created;
    private RealmList<MidiNote> notes;
    private boolean liked;
    private boolean added;
    private String userName;

    public CloudSongData(int id) {
        this.id = id;
    }

    /**
     * Takes the server's fields and keeps the local ones.
     */
    void update(CloudSongBody body) {
        name = body.getName();
        likes = body.getLikes();
        created = body.getCreated();
        notes = new RealmList<>();
        notes.addAll(body.getNotes());
    }

    @Override
    public int getClassType() {
        return 1;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * The end of the last note.
     */
    @Override
    public long getLengthSeconds() {
        return Utils.getLengthSeconds(notes);
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public void setTitle(String title) {
        this.name = title;
    }

    /**
     * The user's own name for the song if set, else the server's name.
     */
    @Override
    public String getTitle(String language) {
        return userName != null ? userName : name;
    }

    public String getCloudName() {
        return name;
    }

    public String getLikesCountString() {
        return String.valueOf(likes);
    }

    void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public List<MidiNote> getMidiNotes(RepositoryModule repositoryModule) {
        return notes;
    }
}
