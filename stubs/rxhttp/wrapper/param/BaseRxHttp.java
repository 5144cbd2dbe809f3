/*
 * Stand-in for RxHttp 2.5.x's rxhttp.wrapper.param.BaseRxHttp: asClass runs the request on
 * Schedulers.io() and parses the JSON answer with Gson; an HTTP or I/O failure goes to onError.
 */
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.io.IOException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public abstract class BaseRxHttp {

    private static final Gson GSON = new Gson();

    // Sends the request and answers the body text
    abstract String execute() throws IOException;

    public final <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> GSON.fromJson(execute(), type))
                .subscribeOn(Schedulers.io());
    }
}
