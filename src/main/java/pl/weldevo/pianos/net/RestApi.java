package pl.weldevo.pianos.net;

import e.a.d_2;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RestApi {
    String OUR_AUTHORIZATION_HEADER = "OurAuthorization: Our YOUR_API_TOKEN";

    /**
     * Paged lists come wrapped in Response so callers can read the status and headers as well as
     * the song list.
     */
    @GET("users-songs")
    d_2<Response<List<CloudSongBody>>> getCloudSongs(@Query("page") int page, @Query("per-page") int perPage);

    @GET("users-songs/view")
    d_2<CloudSongBody> getCloudSong(@Query("id") int id);

    @GET("users-songs/search")
    d_2<Response<List<CloudSongBody>>> getCloudSongs(@Query("name") String name, @Query("page") int page, @Query("per-page") int perPage);

    @GET("users-songs/hot")
    d_2<List<CloudSongBody>> getHotCloudSongs();

    @GET("users-songs/new")
    d_2<List<CloudSongBody>> getNewCloudSongs();

    /**
     * Only the two POST calls send this header; the GET endpoints go without it.
     */
    @Headers({OUR_AUTHORIZATION_HEADER})
    @POST("users-songs")
    d_2<CloudSongBody> shareSong(@Body UserSongDraftBody userSongDraftBody);

    @Headers({OUR_AUTHORIZATION_HEADER})
    @POST("users-songs/like")
    d_2<CloudSongBody> likeSong(@Query("id") int id, @Query("instance_id") String instanceId);
}
