/*
 * Retrofit interface with one GET that puts the app id in the URL path and returns the directory's
 * apps wrapped in a ResultDTO.
 */
package fr.zenberel.modules.appswitch.core.rest

import fr.zenberel.modules.appswitch.core.model.AppVersion
import fr.zenberel.modules.common.rest.dto.ResultDTO
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface AppSwitchService {

    /**
     * The apps the directory of the app lists.
     */
    @GET("appswitch/{appId}/configuration")
    fun getConfiguration(@Path("appId") appId: Long): Call<ResultDTO<List<AppVersion>>>
}
