/*
 * Checks how HttpObserver sorts outcomes into onSuccess, onFailure and onFinish. Recorder only
 * counts the callbacks, and setUp initialises AppContext and utilcode's Utils with the test
 * application before each test. One test then feeds five inputs, each through its own Recorder: a
 * 200 envelope, a 401 envelope, null, a value that is not an envelope, and an IOException.
 */
package com.melnotia.maimai.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.melnotia.maimai.core.app.AppContext;
import com.melnotia.maimai.net.http.HttpResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpObserverTest {

    /**
     * Records each callback instead of acting on it, so the test can count them; finishes shows
     * whether onFinish ran once for both success and failure.
     */
    static class Recorder extends HttpObserver<Object> {
        final List<Object> successes = new ArrayList<>();
        final List<BaseException> failures = new ArrayList<>();
        int finishes;

        @Override
        protected void onSuccess(Object o) {
            successes.add(o);
        }

        @Override
        protected void onFailure(BaseException exception) {
            failures.add(exception);
        }

        @Override
        public void onFinish() {
            finishes++;
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Both are set up with the Robolectric application before any observer is subscribed.
        AppContext.init(app);
        Utils.init(app);
    }

    /**
     * Builds a bare envelope that carries only a code and a message; its data stays unset.
     */
    private static HttpResponse<String> response(int code, String message) {
        HttpResponse<String> response = new HttpResponse<>();
        response.code = code;
        response.message = message;
        return response;
    }

    @Test
    public void code200SucceedsAndEveryOtherOutcomeFailsWithItsCode() {
        Recorder ok = new Recorder();
        HttpResponse<String> good = response(200, "ok");
        Observable.<Object>just(good).subscribe(ok);
        assertEquals(1, ok.successes.size());
        // assertSame means onSuccess receives the envelope object itself, not its data or another
        // object.
        assertSame(good, ok.successes.get(0));
        assertEquals(0, ok.failures.size());
        assertEquals(1, ok.finishes);

        Recorder refused = new Recorder();
        Observable.<Object>just(response(401, "token expired")).subscribe(refused);
        assertEquals(0, refused.successes.size());
        assertEquals(401, refused.failures.get(0).getmErrCode());
        assertEquals("token expired", refused.failures.get(0).getMessage());
        assertEquals(1, refused.finishes);

        Recorder empty = new Recorder();
        // onNext is called directly because RxJava's Observable.just refuses a null item; a null
        // must fail with code -1005.
        empty.onNext(null);
        assertEquals(-1005, empty.failures.get(0).getmErrCode());

        Recorder other = new Recorder();
        // A plain String is no HttpResponse, so it must fail with code -1.
        Observable.<Object>just("not an envelope").subscribe(other);
        assertEquals(-1, other.failures.get(0).getmErrCode());

        Recorder offline = new Recorder();
        // An error from the stream, such as this IOException, maps to CODE_NETWORK and still ends
        // with one onFinish.
        Observable.<Object>error(new IOException("no route")).subscribe(offline);
        assertEquals(BaseException.CODE_NETWORK, offline.failures.get(0).getmErrCode());
        assertEquals(1, offline.finishes);
    }
}
