package pl.weldevo.pianos.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import pl.weldevo.pianos.game.GameScore;
import pl.weldevo.pianos.midi.MidiFile;
import pl.weldevo.pianos.midi.MidiNote;
import pl.weldevo.pianos.net.CloudSongBody;
import pl.weldevo.pianos.net.RestApi;
import pl.weldevo.pianos.net.UserSongDraftBody;
import pl.weldevo.pianos.playlist.ISongData;

import retrofit2.Response;

/**
 * The app's data: lesson songs from the assets, user songs, the user's state and the cloud songs,
 * which are fetched from the songs server and cached in Realm. Realm is written on the main thread
 * only; network results arrive there.
 */
public class RepositoryModule {
    private static final int PAGE_SIZE = 50;

    private final Context context;
    private final RestApi restApi;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Ticks once at subscription and after every change to the cached cloud songs.
     */
    private final BehaviorSubject<Boolean> cloudChanges = BehaviorSubject.createDefault(true);
    private Realm realm;

    public RepositoryModule(Context context, RestApi restApi) {
        this.context = context;
        this.restApi = restApi;
    }

    /**
     * One lesson of lessons/lessons.json; titles by language code.
     */
    private static class Lesson {
        int id;
        String file;
        Map<String, String> titles;
    }

    public void init() {
        realm = Realm.getDefaultInstance();
    }

    public void onDestroy() {
        disposables.clear();
        realm.close();
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * Stores the lessons listed in lessons/lessons.json, unless lessons are stored already. Length
     * and note count come from parsing each MIDI file.
     */
    public void loadMidiFiles() {
        if (realm.where(MidiSongData.class).findFirst() != null) {
            return;
        }
        Lesson[] lessons;
        try (Reader reader = new InputStreamReader(
                context.getAssets().open("lessons/lessons.json"), StandardCharsets.UTF_8)) {
            lessons = new Gson().fromJson(reader, Lesson[].class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        realm.executeTransaction(r -> {
            for (Lesson lesson : lessons) {
                List<MidiNote> notes = Utils.readNotes(getMidiFile(lesson.file));
                r.copyToRealm(new MidiSongData(lesson.id, lesson.file, lesson.titles.get("en"),
                        lesson.titles.get("pl"), Utils.getLengthSeconds(notes), notes.size()));
            }
        });
    }

    public MidiFile getMidiFile(String midiFileName) {
        try (InputStream inputStream = context.getAssets().open(midiFileName)) {
            return new MidiFile(inputStream);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lessons, then the user's songs, then the cloud songs the user added, each by id.
     */
    public ArrayList<ISongData> getPlaylistFiles() {
        ArrayList<ISongData> songs = new ArrayList<>(realm.where(MidiSongData.class).sort("id").findAll());
        songs.addAll(realm.where(UserSongData.class).sort("id").findAll());
        songs.addAll(realm.where(CloudSongData.class).equalTo("added", true).sort("id").findAll());
        return songs;
    }

    /**
     * The song saved by saveSelectedMidiFile, or null if none is saved or it was removed.
     */
    public ISongData getLastMidiSongData() {
        UserData userData = getUserData(realm);
        int classType = userData.getSelectedClassType();
        Class<? extends RealmModel> songClass = classType == 0 ? MidiSongData.class
                : classType == 1 ? CloudSongData.class : UserSongData.class;
        return (ISongData) realm.where(songClass).equalTo("id", userData.getSelectedId()).findFirst();
    }

    public void saveSelectedMidiFile(ISongData song) {
        UserData userData = getUserData(realm);
        realm.executeTransaction(r -> userData.setSelectedSong(song.getClassType(), song.getId()));
    }

    /**
     * The single UserData, created on first use.
     */
    public UserData getUserData(Realm realm) {
        UserData userData = realm.where(UserData.class).findFirst();
        if (userData != null) {
            return userData;
        }
        UserData newUserData = new UserData();
        realm.executeTransaction(r -> r.copyToRealm(newUserData));
        return newUserData;
    }

    /**
     * Keeps the better of the stored and the new stars on the lesson.
     */
    public void updateGameScore(GameScore score) {
        MidiSongData song = realm.where(MidiSongData.class).equalTo("id", score.getSongId()).findFirst();
        if (score.getStars() > song.getBestStarsScore()) {
            realm.executeTransaction(r -> song.setBestStarsScore(score.getStars()));
        }
    }

    public void remove(ISongData song) {
        realm.executeTransaction(r -> RealmObject.deleteFromRealm(song));
    }

    public void addSongToUserList(CloudSongData song) {
        writeCloudSongs(r -> song.setAdded(true));
    }

    // Cloud songs

    public Observable<RealmResults<CloudSongData>> getSongs() {
        return cloudChanges.map(tick -> realm.where(CloudSongData.class).sort("id").findAll());
    }

    /**
     * Cached songs whose name contains the query, in any letter case.
     */
    public Observable<RealmResults<CloudSongData>> searchSongs(CharSequence query) {
        return cloudChanges.map(tick -> realm.where(CloudSongData.class)
                .contains("name", query.toString(), Case.INSENSITIVE).sort("id").findAll());
    }

    public Observable<RealmResults<CloudSongData>> getHotSongs() {
        return cloudChanges.map(tick -> realm.where(CloudSongData.class)
                .sort("likes", Sort.DESCENDING).findAll());
    }

    public Observable<RealmResults<CloudSongData>> getNewSongs() {
        return cloudChanges.map(tick -> realm.where(CloudSongData.class)
                .sort("created", Sort.DESCENDING).findAll());
    }

    /**
     * Fetches one page of all songs and caches it; emits the server's page count. An error goes to
     * onError and then down the stream.
     */
    public Observable<Integer> refreshSongs(int page, Consumer<Throwable> onError) {
        return storePage(restApi.getCloudSongs(page, PAGE_SIZE), onError);
    }

    public Observable<Integer> refreshSongs(CharSequence query, int page, Consumer<Throwable> onError) {
        return storePage(restApi.getCloudSongs(query.toString(), page, PAGE_SIZE), onError);
    }

    private Observable<Integer> storePage(Single<Response<List<CloudSongBody>>> request,
                                          Consumer<Throwable> onError) {
        return request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> {
                    storeSongs(response.body());
                    return Integer.parseInt(response.headers().get("X-Pagination-Page-Count"));
                })
                .doOnError(onError)
                .toObservable();
    }

    public void refreshHotSongs(Consumer<Throwable> onError) {
        disposables.add(restApi.getHotCloudSongs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::storeSongs, onError));
    }

    public void refreshNewSongs(Consumer<Throwable> onError) {
        disposables.add(restApi.getNewCloudSongs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::storeSongs, onError));
    }

    /**
     * Likes once per app instance; the instance id is made on first use and kept in preferences.
     */
    public Single<CloudSongBody> likeSong(CloudSongData song) {
        return restApi.likeSong(song.getId(), getInstanceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes the new like count if the song is cached.
     */
    public void refreshSongIfNeeded(CloudSongBody body) {
        CloudSongData song = findCloudSong(body.getId());
        if (song != null) {
            writeCloudSongs(r -> song.setLikes(body.getLikes()));
        }
    }

    public void setLiked(CloudSongBody body) {
        CloudSongData song = findCloudSong(body.getId());
        writeCloudSongs(r -> song.setLiked(true));
    }

    public Single<CloudSongBody> shareUserSongData(UserSongData song) {
        return restApi.shareSong(new UserSongDraftBody(song.getTitle(), song.getMidiNotes()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Caches the shared song and marks the user's song as shared.
     */
    public void onSongShared(CloudSongBody body, Object unused, UserSongData song) {
        writeCloudSongs(r -> {
            storeSong(body);
            song.setShared(true);
        });
    }

    private String getInstanceId() {
        SharedPreferences preferences = context.getSharedPreferences("RepositoryModule", Context.MODE_PRIVATE);
        String instanceId = preferences.getString("INSTANCE_ID", null);
        if (instanceId == null) {
            instanceId = UUID.randomUUID().toString();
            preferences.edit().putString("INSTANCE_ID", instanceId).apply();
        }
        return instanceId;
    }

    private CloudSongData findCloudSong(int id) {
        return realm.where(CloudSongData.class).equalTo("id", id).findFirst();
    }

    private void storeSongs(List<CloudSongBody> bodies) {
        writeCloudSongs(r -> {
            for (CloudSongBody body : bodies) {
                storeSong(body);
            }
        });
    }

    /**
     * Adds the song, or updates the cached one with the same id.
     */
    private void storeSong(CloudSongBody body) {
        CloudSongData song = findCloudSong(body.getId());
        if (song == null) {
            song = realm.copyToRealm(new CloudSongData(body.getId()));
        }
        song.update(body);
    }

    private void writeCloudSongs(Realm.Transaction transaction) {
        realm.executeTransaction(transaction);
        cloudChanges.onNext(true);
    }
}
