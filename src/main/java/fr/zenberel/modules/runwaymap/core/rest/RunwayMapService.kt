/*
 * Retrofit interface for fetching the gallery categories of one source.
 */
package fr.zenberel.modules.runwaymap.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.runwaymap.core.model.GalleryCategories
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface RunwayMapService {
    /**
     * sourceId fills the path segment; the body is a ResultDTO around one GalleryCategories
     * object, not a list.
     */
    @GET("modulerunwaymap/{sourceId}")
    fun getRunwayMap(@Path("sourceId") sourceId: Long): Call<ResultDTO<GalleryCategories>>
}
