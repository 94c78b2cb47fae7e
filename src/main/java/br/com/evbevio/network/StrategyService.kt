/*
 * Declares the server's HTTP endpoints for Retrofit: authentication, home and shelf listings,
 * albums, tracks, favorites, listening history, the user profile, search and track downloads.
 * Every call returns an Rx Single wrapping the raw Retrofit Response. HTTP error statuses
 * therefore arrive as values rather than errors, and callers must check the status code and allow
 * for a null body.
 */
package br.com.evbevio.network

import br.com.evbevio.model.AlbumDetailCollection
import br.com.evbevio.model.AlbumsByTeacher
import br.com.evbevio.model.AlbumsCollection
import br.com.evbevio.model.AlbumsFavorited
import br.com.evbevio.model.SearchCollectionAlbums
import br.com.evbevio.model.SearchCollectionShelves
import br.com.evbevio.model.SearchCollectionTeachers
import br.com.evbevio.model.SearchCollectionTracks
import br.com.evbevio.model.Shelf
import br.com.evbevio.model.TrackUrlResponse
import br.com.evbevio.model.TracksCollection
import br.com.evbevio.model.UserDataResponse
import br.com.evbevio.model.request.CreateUserRequest
import br.com.evbevio.model.request.FavoritesLikeRequest
import br.com.evbevio.model.request.LoginRequest
import br.com.evbevio.model.request.ResetRequest
import br.com.evbevio.model.request.SignUpRequest
import br.com.evbevio.model.request.TrackHeardRequest
import br.com.evbevio.model.request.TrackUrlRequest
import br.com.evbevio.model.request.UserResponse
import br.com.evbevio.model.request.UserSignupRequest
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Paths with a leading slash resolve from the host root of the base URL, and the others resolve
 * relative to its path.
 */
interface StrategyService {

    /**
     * These three paths are the ones AuthInterceptor exempts from its logout check.
     */
    @POST("/login")
    fun login(
        @Body loginBody: LoginRequest
    ): Single<Response<UserResponse>>

    @POST("/register")
    fun register(
        @Body signUpBody: SignUpRequest
    ): Single<Response<UserResponse>>

    @POST("/reset")
    fun reset(
        @Body resetBody: ResetRequest
    ): Single<Response<UserResponse>>

    @GET(value = "api/home")
    fun getAlbums(): Single<Response<AlbumsCollection>>

    @GET(value = "api/shelves/{id}")
    fun getAllAlbumsByTag(
        @Path(value = "id") tagId: Int
    ): Single<Response<Shelf>>

    @GET("/api/albums/favorited")
    fun albumsFavorited(): Single<Response<AlbumsFavorited>>

    @GET("api/albums/published/{id}")
    fun getAlbumsDetail(
        @Path("id") albumId: Int
    ): Single<Response<AlbumDetailCollection>>

    @GET("api/tracks?")
    fun getTracks(
        @Query("album_id") albumId: Int
    ): Single<Response<TracksCollection>>

    /**
     * Like and dislike take the same request type, and only the path tells them apart.
     */
    @POST("/api/favorites/like")
    fun favoritesLike(
        @Body request: FavoritesLikeRequest
    ): Single<Response<ResponseBody>>

    @POST("/api/favorites/dislike")
    fun favoritesDislike(
        @Body request: FavoritesLikeRequest
    ): Single<Response<ResponseBody>>

    @POST("/api/tracks/heard")
    fun trackHeard(
        @Body request: TrackHeardRequest
    ): Single<Response<ResponseBody>>

    @POST("/api/tracks/url")
    fun getTrack(
        @Body request: TrackUrlRequest
    ): Single<Response<TrackUrlResponse>>

    @GET("/student/me")
    fun getUserDetail(): Single<Response<UserDataResponse>>

    /**
     * The body is streamed rather than buffered, so the caller must read and close it. The full
     * URL passed in replaces the base URL, and any URL containing "audios" is sent without the
     * Authorization header.
     */
    @Streaming
    @GET
    fun downloadTrack(@Url fileUrl: String): Single<Response<ResponseBody>>

    /**
     * The fixed page=1 stays in the path and Retrofit appends the queries after it, so
     * searchAlbums("jazz", 10) requests api/albums/published?page=1&search=jazz&per_page=10.
     */
    @GET("api/albums/published?page=1")
    fun searchAlbums(
        @Query("search") search: String,
        @Query("per_page") per_page: Int
    ): Single<Response<SearchCollectionAlbums>>

    @GET("api/tracks/published?page=1")
    fun searchTracks(
        @Query("search") search: String,
        @Query("per_page") per_page: Int
    ): Single<Response<SearchCollectionTracks>>

    @GET("api/teachers?page=1")
    fun searchTeachers(
        @Query("search") search: String,
        @Query("per_page") per_page: Int
    ): Single<Response<SearchCollectionTeachers>>

    @GET("api/albums/published/teacher/{id}")
    fun searchAlbumsByTeachers(
        @Path("id") teacherId: Int
    ): Single<Response<AlbumsByTeacher>>

    @GET("api/shelves/published/albums?page=1")
    fun searchShelves(
        @Query("search") termsSearch: String,
        @Query("per_page") per_page: Int
    ): Single<Response<SearchCollectionShelves>>

    /**
     * signup and createUser post to the same path with different bodies. signup leaves the reply
     * body unparsed, while createUser reads it as a UserResponse.
     */
    @POST("auth/users")
    fun signup(
        @Body request: UserSignupRequest
    ): Single<Response<ResponseBody>>

    @POST("auth/users")
    fun createUser(
        @Body request: CreateUserRequest
    ): Single<Response<UserResponse>>

}
