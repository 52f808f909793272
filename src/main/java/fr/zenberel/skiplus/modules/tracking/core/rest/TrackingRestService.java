/*
 * Wraps the SkiPlus HTTP API. A Retrofit interface declares the endpoints, and each public method
 * calls one of them synchronously through execute. execute turns HTTP 403 into
 * CGUNotAcceptedException and any other failure or missing body into IOException, then unwraps the
 * ResultDTO result. Zone-wide calls take the zone from SkiPlusConfig.zoneId and per-user calls
 * take the user's id. sendTrackingFile writes a gzipped copy of the track to a folder in the app
 * cache before uploading it, and eraseTmpFiles empties that folder.
 */
package fr.zenberel.skiplus.modules.tracking.core.rest;

import android.content.Context;

import fr.zenberel.modules.common.rest.dto.ResultDTO;
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder;
import fr.zenberel.modules.login.core.model.Profile;
import fr.zenberel.skiplus.modules.core.core.model.User;
import fr.zenberel.skiplus.modules.tracking.core.model.media.Media;
import fr.zenberel.skiplus.modules.tracking.core.rest.dto.RankingDTO;
import fr.zenberel.skiplus.modules.tracking.core.rest.dto.StationDTO;
import fr.zenberel.skiplus.modules.tracking.core.rest.dto.StatisticDTO;
import fr.zenberel.skiplus.modules.tracking.core.rest.exception.CGUNotAcceptedException;
import fr.zenberel.skiplus.modules.trackingcore.core.SkiPlusConfig;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFile;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFileHelper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;
import org.joda.time.DateTime;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The SkiPlus server's calls. Each one waits for its answer: call them off the main thread. A
 * user's data is refused (CGUNotAcceptedException) until they accept the terms of use.
 */
public class TrackingRestService {

    /**
     * Retrofit endpoints, their paths relative to the base URL of ApiServiceBuilder's Retrofit;
     * each answer comes wrapped in a ResultDTO.
     */
    interface SkiPlusService {
        @FormUrlEncoded
        @POST("skiplus/users/login")
        Call<ResultDTO<User>> login(@Field("zone") int zone, @Field("providerUserId") String providerUserId,
                                    @Field("email") String email, @Field("firstname") String firstname,
                                    @Field("lastname") String lastname, @Field("lang") String lang,
                                    @Field("cguAcceptDate") String cguAcceptDate);

        /**
         * The timestamp query lets the server send only what changed since then; TrackingDBService
         * passes the timestamps it saved at its last sync.
         */
        @GET("skiplus/{zone}/stations")
        Call<ResultDTO<List<StationDTO>>> stations(@Path("zone") int zone, @Query("timestamp") long timestamp);

        @GET("skiplus/{zone}/challenges")
        Call<ResultDTO<List<Challenge>>> challenges(@Path("zone") int zone, @Query("timestamp") long timestamp);

        /**
         * Badges won per challenge id.
         */
        @GET("skiplus/users/{user}/badges")
        Call<ResultDTO<Map<Integer, Integer>>> badges(@Path("user") int user, @Query("timestamp") long timestamp);

        @GET("skiplus/users/{user}/statistics")
        Call<ResultDTO<List<StatisticDTO>>> statistics(@Path("user") int user);

        /**
         * Form-encoded POST; each map entry becomes one field.
         */
        @FormUrlEncoded
        @POST("skiplus/users/{user}/statistics")
        Call<ResultDTO<Object>> sendStatistic(@Path("user") int user, @FieldMap Map<String, Object> statistic);

        @GET("skiplus/users/{user}/ranking")
        Call<ResultDTO<RankingDTO>> ranking(@Path("user") int user, @Query("zone") int zone);

        @GET("skiplus/users/{user}/media")
        Call<ResultDTO<List<Media>>> media(@Path("user") int user);

        /**
         * The track's date goes into the path and the body is the gzipped file.
         */
        @POST("skiplus/users/{user}/tracks/{date}")
        Call<ResultDTO<Object>> sendTrack(@Path("user") int user, @Path("date") long date, @Body RequestBody track);
    }

    private final Context context;
    private final SkiPlusService service;

    public TrackingRestService(Context context) {
        // Keeps the application context so the service holds no reference to an Activity.
        this.context = context.getApplicationContext();
        service = new ApiServiceBuilder().getRetrofit().create(SkiPlusService.class);
    }

    /**
     * The profile's account, made on first use; cguAcceptDate, when not null, accepts the terms.
     */
    public User login(Profile profile, DateTime cguAcceptDate) throws IOException, CGUNotAcceptedException {
        // The language sent is the device locale's code, e.g. fr; a null cguAcceptDate is passed
        // as null, and Retrofit leaves null fields out.
        return execute(service.login(SkiPlusConfig.zoneId, profile.getId(), profile.getEmail(), profile.getFirstname(),
                profile.getLastname(), Locale.getDefault().getLanguage(),
                cguAcceptDate != null ? cguAcceptDate.toString() : null));
    }

    /**
     * The zone's stations changed since timestamp (seconds).
     */
    public List<StationDTO> getStations(long timestamp) throws IOException, CGUNotAcceptedException {
        return execute(service.stations(SkiPlusConfig.zoneId, timestamp));
    }

    public List<Challenge> getChallenges(long timestamp) throws IOException, CGUNotAcceptedException {
        return execute(service.challenges(SkiPlusConfig.zoneId, timestamp));
    }

    public Map<Integer, Integer> getBadges(int userId, long timestamp) throws IOException, CGUNotAcceptedException {
        return execute(service.badges(userId, timestamp));
    }

    public List<StatisticDTO> getStatistics(int userId) throws IOException, CGUNotAcceptedException {
        return execute(service.statistics(userId));
    }

    public void sendStatistic(int userId, Statistic statistic) throws IOException, CGUNotAcceptedException {
        Map<String, Object> fields = new HashMap<>();
        fields.put("year", statistic.getYear());
        fields.put("month", statistic.getMonth());
        fields.put("day", statistic.getDay());
        fields.put("distance", statistic.getDistance());
        fields.put("denivele", statistic.getDenivele());
        fields.put("maxSpeed", statistic.getMaxSpeed());
        fields.put("maxAltitude", statistic.getMaxAltitude());
        fields.put("nbDown", statistic.getNbDown());
        fields.put("duration", statistic.getDuration());
        // A statistic with no station is sent with station 0.
        fields.put("station", statistic.getStation() != null ? statistic.getStation().getId() : 0);
        execute(service.sendStatistic(userId, fields));
    }

    /**
     * Asks for the ranking in the configured zone; RankingFragment displays the result.
     */
    public RankingDTO getRanking(int userId) throws IOException, CGUNotAcceptedException {
        return execute(service.ranking(userId, SkiPlusConfig.zoneId));
    }

    public List<Media> getMedia(int userId) throws IOException, CGUNotAcceptedException {
        return execute(service.media(userId));
    }

    /**
     * Sends the track file gzipped; the gzipped copy stays in the temporary folder until
     * eraseTmpFiles.
     */
    public void sendTrackingFile(int userId, TrackingFile file) throws IOException, CGUNotAcceptedException {
        // Named after the track's date, so date D gives D.gpx.gz and a second upload of the same
        // date overwrites the same file.
        File gzipped = new File(getTmpDirectory(), file.getDate() + ".gpx.gz");
        // The folder may not exist yet, for example on the first upload or after the cache has
        // been cleared.
        gzipped.getParentFile().mkdirs();
        // Closing the sink at the end of the try finishes the gzip stream, so the file is complete
        // before it is sent.
        try (BufferedSink sink = Okio.buffer(new GzipSink(Okio.sink(gzipped)))) {
            sink.writeAll(Okio.source(TrackingFileHelper.getFile(context, file.getDate())));
        }
        // The body reads the gzipped file when the request is sent; the copy is not deleted here.
        execute(service.sendTrack(userId, file.getDate(), RequestBody.create(MediaType.parse("application/gzip"), gzipped)));
    }

    public void eraseTmpFiles() {
        File[] files = getTmpDirectory().listFiles();
        // listFiles gives null when the folder does not exist, e.g. before any upload, and then
        // nothing is deleted.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File getTmpDirectory() {
        // The folder is inside the app cache, so the system may also clear it.
        return new File(context.getCacheDir(), "skiplus_upload");
    }

    private static <T> T execute(Call<ResultDTO<T>> call) throws IOException, CGUNotAcceptedException {
        Response<ResultDTO<T>> response = call.execute();
        // 403 is checked before the success test, so it surfaces as CGUNotAcceptedException and
        // not as a plain IOException.
        if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
            throw new CGUNotAcceptedException();
        }
        // For example, HTTP 500, or a 200 with no body, gives an IOException reading "HTTP 500
        // for" (or "HTTP 200 for") followed by the request URL.
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("HTTP " + response.code() + " for " + call.request().url());
        }
        // Only the result inside the ResultDTO is returned.
        return response.body().getResult();
    }
}
