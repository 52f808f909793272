/*
 * Retrofit interface with one GET request to webcam/{webcamId}, the id filled into the path,
 * answering a ResultDTO that wraps a WebcamItem.
 */
package fr.zenberel.modules.webcam.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.webcam.core.model.WebcamItem
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface WebcamService {

    @GET("webcam/{webcamId}")
    fun getWebcam(@Path("webcamId") webcamId: String): Call<ResultDTO<WebcamItem>>
}
