/*
 * Runs the server's friends endpoints for the current SkiPlus user. Each public method builds a
 * Retrofit call with the user id read at that moment and passes it to enqueue, which runs it
 * asynchronously and posts the outcome to a main-thread handler. Each caller then picks its
 * success or error callback from the HTTP response and the unwrapped ResultDTO result. Every call
 * except sendLocation answers with a whole MyFriends, so each success gets the full friend list
 * and share code.
 */
package fr.zenberel.skiplus.modules.myfriends.core.rest

import android.content.Context
import android.os.Handler
import android.os.Looper
import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.common.utils.Logger
import fr.zenberel.skiplus.modules.myfriends.core.model.MyFriends
import fr.zenberel.skiplus.modules.myfriends.core.model.UserLocation
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper
import org.joda.time.DateTime
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import java.net.HttpURLConnection

/**
 * The current SkiPlus user's friends, share code and shared position on the server. The callbacks
 * run on the main thread.
 */
internal class MyFriendsRepository(context: Context) {

    /**
     * Every path carries the user id, plus the friend id where one friend is meant; the
     * form-encoded calls send their other arguments as POST fields.
     */
    internal interface MyFriendsService {
        @GET("skiplus/users/{user}/friends")
        fun friends(@Path("user") user: Int): Call<ResultDTO<MyFriends>>

        @POST("skiplus/users/{user}/sharecode")
        fun refreshShareCode(@Path("user") user: Int): Call<ResultDTO<MyFriends>>

        @FormUrlEncoded
        @POST("skiplus/users/{user}/friends")
        fun addFriend(@Path("user") user: Int, @Field("code") code: String): Call<ResultDTO<MyFriends>>

        @DELETE("skiplus/users/{user}/friends/{friend}")
        fun removeFriend(@Path("user") user: Int, @Path("friend") friend: Int): Call<ResultDTO<MyFriends>>

        @FormUrlEncoded
        @POST("skiplus/users/{user}/friends/{friend}")
        fun updateShare(@Path("user") user: Int, @Path("friend") friend: Int, @Field("sharing") sharing: Boolean): Call<ResultDTO<MyFriends>>

        /**
         * The position goes as form fields, with the date already turned into a string by the
         * caller.
         */
        @FormUrlEncoded
        @POST("skiplus/users/{user}/positions")
        fun sendLocation(
            @Path("user") user: Int, @Field("latitude") latitude: Double, @Field("longitude") longitude: Double,
            @Field("altitude") altitude: Double, @Field("date") date: String
        ): Call<ResultDTO<Any>>
    }

    /**
     * Only the application context is kept, so the repository does not hold on to the service or
     * screen it was built with.
     */
    private val context = context.applicationContext
    private val service = ApiServiceBuilder().retrofit.create(MyFriendsService::class.java)
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Read again on each call rather than cached, so a call made after the signed-in user changes
     * uses the new user's paths.
     */
    private val userId: Int
        get() = UserHelper.getCurrentUser(context).id

    /**
     * success also gets the date the answer holds until, from the server's Expires header; an
     * answer without one is an error.
     */
    fun getFriendsList(success: (MyFriends, DateTime) -> Unit, error: () -> Unit) {
        // getDate is null when the call failed, when the header is missing or when it does not
        // parse as a date; any of these, or a non-2xx answer, goes to error.
        enqueue(service.friends(userId)) { response, myFriends ->
            val validityEndDate = response?.headers()?.getDate("Expires")
            if (myFriends != null && validityEndDate != null) success(myFriends, DateTime(validityEndDate)) else error()
        }
    }

    fun refreshShareCode(success: (MyFriends) -> Unit, error: () -> Unit) {
        enqueue(service.refreshShareCode(userId)) { _, myFriends ->
            if (myFriends != null) success(myFriends) else error()
        }
    }

    fun addFriend(
        code: String, success: (MyFriends) -> Unit, alreadyFriends: () -> Unit, unknownCode: () -> Unit,
        ownCode: () -> Unit, error: () -> Unit
    ) {
        // A result takes precedence over the status code, and only a failed answer is sorted: 409
        // means the code's owner is already a friend, 404 that no user has the code, 400 that it
        // is the user's own code; any other status, or a network failure with no response, is a
        // plain error.
        enqueue(service.addFriend(userId, code)) { response, myFriends ->
            when {
                myFriends != null -> success(myFriends)
                response?.code() == HttpURLConnection.HTTP_CONFLICT -> alreadyFriends()
                response?.code() == HttpURLConnection.HTTP_NOT_FOUND -> unknownCode()
                response?.code() == HttpURLConnection.HTTP_BAD_REQUEST -> ownCode()
                else -> error()
            }
        }
    }

    fun removeFriend(friendId: Int, success: (MyFriends) -> Unit, error: () -> Unit) {
        enqueue(service.removeFriend(userId, friendId)) { _, myFriends ->
            if (myFriends != null) success(myFriends) else error()
        }
    }

    fun updateShare(friendId: Int, shareWith: Boolean, success: (MyFriends) -> Unit, error: () -> Unit) {
        enqueue(service.updateShare(userId, friendId, shareWith)) { _, myFriends ->
            if (myFriends != null) success(myFriends) else error()
        }
    }

    /**
     * Shows the position to the friends the user shares it with; a failure is only logged, the
     * next position is sent anyway.
     */
    fun sendLocation(location: UserLocation) {
        // Joda's toString gives the ISO 8601 form; a null date becomes the text "null" rather than
        // throwing.
        val date = location.date.toString()
        // response is null on a network failure, so the `!= true` test counts that as a failure
        // too, and the log then shows HTTP null.
        enqueue(service.sendLocation(userId, location.latitude, location.longitude, location.altitude, date)) { response, _ ->
            if (response?.isSuccessful != true) Logger.warn("Position not shared: HTTP %s", response?.code())
        }
    }

    /**
     * Gives the answer (null when the call failed) and its result (null unless successful) on the
     * main thread.
     */
    private fun <T> enqueue(call: Call<ResultDTO<T>>, answer: (Response<ResultDTO<T>>?, T?) -> Unit) {
        call.enqueue(object : Callback<ResultDTO<T>> {
            override fun onResponse(call: Call<ResultDTO<T>>, response: Response<ResultDTO<T>>) {
                // The result is unwrapped only for a 2xx status; an error answer still passes its
                // response so callers can read the code, as addFriend does. A missing body also
                // gives a null result.
                handler.post { answer(response, if (response.isSuccessful) response.body()?.result else null) }
            }

            override fun onFailure(call: Call<ResultDTO<T>>, t: Throwable) {
                Logger.warn("Friends call failed", t)
                // No response exists on a network or conversion failure, so both arguments are
                // null.
                handler.post { answer(null, null) }
            }
        })
    }
}
