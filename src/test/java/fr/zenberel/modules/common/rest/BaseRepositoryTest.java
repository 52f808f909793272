/*
 * Robolectric tests of BaseRepository against a local content server: JSON answers unwrapped from
 * ResultDTO, an XML-marked method read through Simple XML, and how the cache strategies mix kept
 * copies with server answers. Each call reports to an Answers callback that turns every callback
 * into a one-word label, so a test can assert a whole sequence as one string. Callbacks are
 * delivered through the main looper, so each test waits with await, which keeps idling that looper
 * until enough labels are logged.
 */
package fr.zenberel.modules.common.rest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import fr.zenberel.components.runwaymap.model.WayState;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.rest.dto.ResultDTO;
import fr.zenberel.modules.common.rest.httpconverter.QualifiedTypeConverterFactory;
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder;
import fr.zenberel.stubs.ContentServer;
import fr.zenberel.stubs.ContentServerRule;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import retrofit2.Call;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class BaseRepositoryTest {

    /**
     * Starts the content server for each test; a test can replace its routes or stop it.
     */
    @Rule
    public final ContentServerRule contentServer = new ContentServerRule();

    interface TestService {
        @GET("test/way")
        Call<ResultDTO<Way>> way();

        @GET("test/count")
        Call<ResultDTO<Way>> count();

        /**
         * Marked Xml, so this one method is parsed as XML and returns a bare Route with no
         * ResultDTO wrapper.
         */
        @GET("test/route")
        @QualifiedTypeConverterFactory.Xml
        Call<Route> route();
    }

    static class Way {
        private String name;
        private WayState state;
        private DateTime updatedDate;
    }

    @Root(name = "route")
    static class Route {
        @Element
        private String name;
    }

    private BaseRepository<TestService> repository;

    @Before
    public void setUp() {
        // An anonymous subclass with no overrides, giving a repository typed to TestService.
        repository = new BaseRepository<TestService>(TestService.class, new ApiServiceBuilder()) {
        };
    }

    @Test
    public void resultDtoIsUnwrappedFromJson() throws Exception {
        Answers<Way> answers = new Answers<>();
        repository.makeCallWithResultDTOResponse(repository.service.way(), CacheStrategy.ASYNC_ONLY, answers);
        answers.await(1);
        assertEquals("[fresh]", answers.log.toString());
        Way way = answers.data.get(0);
        assertEquals("Bellecombe", way.name);
        assertEquals(WayState.OUT_OF_PERIOD, way.state);
        // Compared as milliseconds, so the check holds whatever time zone the parsed DateTime
        // carries.
        assertEquals(new DateTime(2024, 1, 15, 9, 30, DateTimeZone.UTC).getMillis(), way.updatedDate.getMillis());
    }

    @Test
    public void xmlMethodIsReadWithSimpleXml() throws Exception {
        Answers<Route> answers = new Answers<>();
        repository.makeCall(repository.service.route(), CacheStrategy.ASYNC_ONLY, answers);
        answers.await(1);
        assertEquals("[fresh]", answers.log.toString());
        assertEquals("Bellecombe", answers.data.get(0).name);
    }

    @Test
    public void keptAnswerComesFirstThenTheServers() throws Exception {
        AtomicInteger served = new AtomicInteger();
        // Each request to this route answers with a name equal to the running request count, so
        // name 1 marks the first server answer and name 2 the second.
        contentServer.server().route("/test/count", exchange -> ContentServer.respond(exchange, 200, "application/json",
                ("{\"result\": {\"name\": \"" + served.incrementAndGet() + "\"}}").getBytes(StandardCharsets.UTF_8)));
        Answers<Way> answers = new Answers<>();

        repository.makeCallWithResultDTOResponse(repository.service.count(), CacheStrategy.ASYNC_IF_NEEDED, answers);
        answers.await(1);
        // The second ASYNC_IF_NEEDED call is met from the kept copy without a request, so the
        // server count stays at 1.
        repository.makeCallWithResultDTOResponse(repository.service.count(), CacheStrategy.ASYNC_IF_NEEDED, answers);
        answers.await(2);
        assertEquals(1, served.get());
        // CACHE_THEN_ASYNC calls back twice, first with the kept copy (name 1) and then with a new
        // server answer (name 2), which is why the wait is for four labels.
        repository.makeCallWithResultDTOResponse(repository.service.count(), CacheStrategy.CACHE_THEN_ASYNC, answers);
        answers.await(4);

        assertEquals("[fresh, cached, cached, fresh]", answers.log.toString());
        assertEquals("[1, 1, 1, 2]", answers.names());
    }

    @Test
    public void serverDownGivesTheKeptCopyOrNothing() throws Exception {
        Answers<Way> ways = new Answers<>();
        repository.makeCallWithResultDTOResponse(repository.service.way(), CacheStrategy.ASYNC_ONLY, ways);
        ways.await(1);
        contentServer.server().stop();

        // With the server down this call fails, and the callback gets the copy kept from the first
        // call together with the error, logged as stale.
        repository.makeCallWithResultDTOResponse(repository.service.way(), CacheStrategy.ASYNC_ONLY, ways);
        ways.await(2);
        Answers<Route> routes = new Answers<>();
        // The route was never loaded before, so there is no kept copy and only onDataNotRetrieved
        // is called.
        repository.makeCall(repository.service.route(), CacheStrategy.ASYNC_ONLY, routes);
        routes.await(1);

        assertEquals("[fresh, stale]", ways.log.toString());
        assertEquals("[Bellecombe, Bellecombe]", ways.names());
        assertEquals("[none]", routes.log.toString());
    }

    /**
     * Logs each callback: fresh (from the server), cached, stale (kept copy with the error), none.
     */
    private static class Answers<T> implements ApiCache.Callback<T> {

        final List<T> data = new ArrayList<>();
        final List<String> log = new ArrayList<>();

        @Override
        public void onDataRetrieved(T data, DateTime date, boolean fromCache, Exception e) {
            this.data.add(data);
            // A callback off the main looper, or one with missing data or date, logs bad, so such
            // a case fails the string comparison instead of passing quietly.
            log.add(Looper.myLooper() != getMainLooper() || data == null || date == null ? "bad"
                    : !fromCache ? "fresh" : e == null ? "cached" : "stale");
        }

        @Override
        public void onDataNotRetrieved(Exception e) {
            log.add(Looper.myLooper() != getMainLooper() || e == null ? "bad" : "none");
        }

        /**
         * Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
         * posted callbacks run; on timeout it returns without failing and the next assertion
         * reports the shortfall.
         */
        void await(int count) throws InterruptedException {
            for (int i = 0; i < 500 && log.size() < count; i++) {
                Thread.sleep(10);
                shadowOf(getMainLooper()).idle();
            }
        }

        String names() {
            List<String> names = new ArrayList<>();
            for (T way : data) {
                names.add(((Way) way).name);
            }
            return names.toString();
        }
    }
}
