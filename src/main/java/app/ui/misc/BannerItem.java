/*
 * A banner entry that hands its stored url to XBanner as the image to load.
 */
package app.ui.misc;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

public class BannerItem extends SimpleBannerInfo {
	public String url;
	public BannerItem(String url){
		this.url = url;
	}
	@Override
	public Object getXBannerUrl() {
		return this.url;
	}
}
