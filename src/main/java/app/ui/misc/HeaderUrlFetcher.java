/*
 * Glide data fetcher that turns one GlideUrl into an OkHttp request, runs it asynchronously and
 * hands the response stream back to Glide. loadData builds and enqueues the call with this object
 * as its callback, so onResponse or onFailure ends the load. cleanup later closes the body kept by
 * onResponse, and cancel can stop the call while it is in flight.
 */
package app.ui.misc;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches one image URL through the loader's client, sending the URL's own headers and then the
 * loader's header map (the login headers) with it.
 */
public class HeaderUrlFetcher implements DataFetcher<InputStream>, Callback {
	public final Call.Factory client;
	public final GlideUrl url;
	public final Map<String, String> headers;
	public DataCallback<? super InputStream> callback;
	public ResponseBody body;
	public volatile Call call;

	public HeaderUrlFetcher(Call.Factory client, GlideUrl url, Map<String, String> headers) {
		this.client = client;
		this.url = url;
		this.headers = headers;
	}

	@Override
	public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
		Request.Builder builder = new Request.Builder().url(url.toStringUrl());
		for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
			builder.addHeader(header.getKey(), header.getValue());
		}
		// header() replaces any value already set under that name, so an entry in this map wins
		// over a URL header with the same name; a null map adds nothing.
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				builder.header(header.getKey(), header.getValue());
			}
		}
		// Stored before enqueue, since the callback methods may run as soon as the call is queued.
		this.callback = callback;
		call = client.newCall(builder.build());
		call.enqueue(this);
	}

	@Override
	public void onFailure(@NonNull Call call, @NonNull IOException e) {
		callback.onLoadFailed(e);
	}

	@Override
	public void onResponse(@NonNull Call call, @NonNull Response response) {
		// The body is kept even when the load fails, so cleanup can close it; the stream handed to
		// Glide reads from this body.
		body = response.body();
		if (response.isSuccessful() && body != null) {
			callback.onDataReady(body.byteStream());
		} else {
			callback.onLoadFailed(new HttpException(response.message(), response.code()));
		}
	}

	@Override
	public void cleanup() {
		if (body != null) {
			body.close();
		}
	}

	@Override
	public void cancel() {
		// The volatile field is read once into a local, because loadData may set it on another
		// thread.
		Call current = call;
		if (current != null) {
			current.cancel();
		}
	}

	@NonNull
	@Override
	public Class<InputStream> getDataClass() {
		return InputStream.class;
	}

	@NonNull
	@Override
	public DataSource getDataSource() {
		return DataSource.REMOTE;
	}
}
