/*
 * Retrofit interface for fetching the photo frame list of one source.
 */
package fr.zenberel.modules.photos.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.photos.core.model.PhotoFrame
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface PhotosService {
    /**
     * sourceId fills the path segment; the returned Call sends nothing until executed or enqueued.
     */
    @GET("modulephoto/{sourceId}")
    fun getConfiguration(@Path("sourceId") sourceId: Long): Call<ResultDTO<List<PhotoFrame>>>
}
