/*
 * A Glide ModelLoader that sends every GlideUrl through a HeaderUrlFetcher, built with a shared
 * OkHttp Call.Factory and a header map. Glide calls the nested factory's build, which passes the
 * same client and map object to each loader. Changes to that map therefore reach loaders that are
 * built later.
 */
package app.ui.misc;

import java.io.InputStream;
import java.util.Map;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import okhttp3.Call;

public class HeaderUrlLoader implements ModelLoader<GlideUrl, InputStream> {
	public final Call.Factory client;
	public Map<String, String> headers;
	
	public HeaderUrlLoader(Call.Factory client, Map<String, String> headers){
		this.client = client;
		this.headers = headers;
	}
	@Override
	public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
		// The GlideUrl itself is the cache key. The headers are therefore not part of the key, and
		// the same URL fetched with other headers shares cache entries.
		return new ModelLoader.LoadData<>(model, new HeaderUrlFetcher(client, model, headers));
	}

	@Override
	public boolean handles(GlideUrl model) {
		// Claims every GlideUrl, so no GlideUrl model is left to another loader.
		return true;
	}
	public static class HeaderUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream>	{
		public final Call.Factory client;
		public Map<String, String> headers;
		public HeaderUrlLoaderFactory(Call.Factory client, Map<String, String> headers){
			this.client = client;
			this.headers = headers;
		}
		@Override
		public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
			return new HeaderUrlLoader(client, headers);
		}
		/**
		 * Releases nothing; the client stays open.
		 */
		@Override
		public void teardown() {
		}
	}
}
