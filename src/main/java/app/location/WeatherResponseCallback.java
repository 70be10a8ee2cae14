/*
 * Reads the response body on the thread that calls onResponse and puts it in a one-element list.
 * That list, a read error or an IO failure is then delivered to ResultListener through one of
 * three small task classes. Each task keeps its owner and calls owner.callback on the executor,
 * which was checked for null before the task was created.
 */
package app.location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.weather.ResultListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Forwards the call's outcome to a ResultListener through WeatherClient.callbackExecutor; the
 * weatherClient argument is not kept.
 */
public class WeatherResponseCallback implements Callback {

    public final ResultListener callback;

    public WeatherResponseCallback(WeatherClient weatherClient, ResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException error) {
        // When either the listener or the executor is null, the failure is dropped.
        if (this.callback != null && WeatherClient.callbackExecutor != null) {
            Executor executor = WeatherClient.callbackExecutor.getExecutor();
            WeatherResponseCallback.IoFailureTask ioFailureTask = new WeatherResponseCallback.IoFailureTask(this, error);
            executor.execute(ioFailureTask);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // A response without a body gives a list holding a single null.
            String data = response.body() != null ? response.body().string() : null;
            List<String> results = new ArrayList();
            results.add(data);
            if (this.callback != null && WeatherClient.callbackExecutor != null) {
                Executor executor = WeatherClient.callbackExecutor.getExecutor();
                WeatherResponseCallback.SuccessTask task = new WeatherResponseCallback.SuccessTask(this, results);
                executor.execute(task);
            }
        } catch (Exception exception) {
            // Any exception thrown while reading the body is reported through ParseFailureTask.
            if (this.callback != null && WeatherClient.callbackExecutor != null) {
                Executor executor = WeatherClient.callbackExecutor.getExecutor();
                WeatherResponseCallback.ParseFailureTask task = new WeatherResponseCallback.ParseFailureTask(this, exception);
                executor.execute(task);
            }
        } finally {
            try {
                // Closed after the body has been read or has failed, whatever the outcome; errors
                // from close are discarded.
                response.close();
            } catch (Exception ignored) {
            }

        }

    }

    /**
     * Wraps any exception thrown while reading the body under the parse-failure message.
     */
    public static class ParseFailureTask implements Runnable {
        public final WeatherResponseCallback owner;
        public final Exception error;

        public ParseFailureTask(WeatherResponseCallback owner, Exception error) {
            this.owner = owner;
            this.error = error;
        }

        @Override
        public void run() {
            this.owner.callback.onError(new RuntimeException(" Parse weather data (json format) occurred JSONException ", this.error));
        }
    }

    /**
     * Passes the one-element list to onSuccess as it is.
     */
    public static class SuccessTask implements Runnable {
        public final WeatherResponseCallback owner;
        public final List results;

        public SuccessTask(WeatherResponseCallback owner, List results) {
            this.owner = owner;
            this.results = results;
        }

        @Override
        public void run() {
            this.owner.callback.onSuccess(this.results);
        }
    }

    /**
     * Wraps the IOException that OkHttp reported, together with the request-failure message.
     */
    public static class IoFailureTask implements Runnable {
        public final WeatherResponseCallback owner;
        public final IOException error;

        public IoFailureTask(WeatherResponseCallback owner, IOException error) {
            this.owner = owner;
            this.error = error;
        }

        @Override
        public void run() {
            this.owner.callback.onError(new RuntimeException(" Request weather data occurred IOException ", this.error));
        }
    }
}
