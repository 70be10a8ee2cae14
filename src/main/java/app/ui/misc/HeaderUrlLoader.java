package app.ui.misc;

import java.io.InputStream;
import java.util.Map;

import b.c.a.p.h;
import b.c.a.p.o.g_2;
import b.c.a.p.o.n;
import b.c.a.p.o.o;
import b.c.a.p.o.r;
import e.e_2;

/**
 * Every request is fetched by a HeaderUrlFetcher, which gets this loader's client and header map.
 */
public class HeaderUrlLoader implements n<g_2, InputStream> {
	public final e_2.a_2 client;
	public Map<String, String> headers;
	
	public HeaderUrlLoader(e_2.a_2 client, Map<String, String> headers){
		this.client = client;
		this.headers = headers;
	}
	@Override
	public n.a_2<InputStream> a(g_2 model, int width, int height, h options) {
		return new n.a_2<>(model, new HeaderUrlFetcher(client, model, headers));
	}

	@Override
	public boolean a(g_2 model) {
		return true;
	}
	/**
	 * Builds a new loader on each call. The header map is passed by reference, so later edits to
	 * it are seen by loaders built afterwards.
	 */
	public static class HeaderUrlLoaderFactory implements o<g_2, InputStream>	{
		public final e_2.a_2 client;
		public Map<String, String> headers;
		public HeaderUrlLoaderFactory(e_2.a_2 client, Map<String, String> headers){
			this.client = client;
			this.headers = headers;
		}
		@Override
		public n<g_2, InputStream> a(r multiFactory) {
			return new HeaderUrlLoader(client, headers);
		}
		@Override
		public void a() {
		}
	}
}
