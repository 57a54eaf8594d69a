/*
 * Declares Retrofit endpoints for listing, searching, viewing, sharing and liking cloud songs,
 * each returned as an RxJava Single. The paged list and search calls keep the whole Response, so
 * callers can read status and headers alongside the song list.
 */
package pl.weldevo.pianos.net;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RestApi {
    String OUR_AUTHORIZATION_HEADER = "OurAuthorization: Our YOUR_API_TOKEN";

    @GET("users-songs")
    Single<Response<List<CloudSongBody>>> getCloudSongs(@Query("page") int page, @Query("per-page") int perPage);

    @GET("users-songs/view")
    Single<CloudSongBody> getCloudSong(@Query("id") int id);

    @GET("users-songs/search")
    Single<Response<List<CloudSongBody>>> getCloudSongs(@Query("name") String name, @Query("page") int page, @Query("per-page") int perPage);

    @GET("users-songs/hot")
    Single<List<CloudSongBody>> getHotCloudSongs();

    @GET("users-songs/new")
    Single<List<CloudSongBody>> getNewCloudSongs();

    @Headers({OUR_AUTHORIZATION_HEADER})
    @POST("users-songs")
    Single<CloudSongBody> shareSong(@Body UserSongDraftBody userSongDraftBody);

    @Headers({OUR_AUTHORIZATION_HEADER})
    @POST("users-songs/like")
    Single<CloudSongBody> likeSong(@Query("id") int id, @Query("instance_id") String instanceId);
}
