/*
 * Adapts an OkHttp Callback to an ApiRequest.Wrapper delegate and runs its outcome on
 * WeatherClient.callbackExecutor. A readable body goes to the wrapper's onResponse. An IO failure,
 * or a body that can't be read, only calls the wrapper's ApiCallback.onDone.
 */
package app.location;

import app.weather.ApiRequest;
import app.weather.ResponseListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.Executor;

public class ResultCallback implements Callback {

    /**
     * Must be an ApiRequest.Wrapper at runtime, because both tasks cast it to one.
     */
    public final ResponseListener delegate;

    /**
     * The weatherClient argument is not kept.
     */
    public ResultCallback(WeatherClient weatherClient, ResponseListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onFailure(Call call, final IOException error) {
        // When either the delegate or the executor is null, the failure is dropped and nothing is
        // delivered.
        if (this.delegate != null && WeatherClient.callbackExecutor != null) {
            Executor executor = WeatherClient.callbackExecutor.getExecutor();
            // An IO failure reaches the wrapper's callback only as onDone, with no error passed.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    new RuntimeException(" Request weather data occurred IOException ", error);
                    ApiRequest.ApiCallback callback = ((ApiRequest.Wrapper) delegate).callback;
                    if (callback != null) {
                        callback.onDone();
                    }

                }
            };
            executor.execute(r);
        }

    }

    @Override
    public void onResponse(Call call, final Response response) {
        if (this.delegate != null && WeatherClient.callbackExecutor != null) {
            // The body is read inside the task on the callback executor, not on the thread that
            // called onResponse.
            Executor executor = WeatherClient.callbackExecutor.getExecutor();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    String body = null;
                    try {
                        body = response.body().string();
                        ((ApiRequest.Wrapper) delegate).onResponse(body);
                    } catch (Exception e) {
                        // A body that cannot be read hands on as an IO failure does; a failure
                        // while handling it is ignored.
                        ApiRequest.ApiCallback callback = ((ApiRequest.Wrapper) delegate).callback;
                        if (body == null && callback != null) {
                            callback.onDone();
                        }
                    } finally {
                        try {
                            // The response is closed in every case after reading; any error from
                            // close is discarded.
                            if (response != null) {
                                response.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            };
            executor.execute(r);
        }
    }
}
