// Stand-in for XBanner's banner entry (the library is not served): a model whose URL the page loader gets.
package com.stx.xhb.xbanner.entity;

public abstract class SimpleBannerInfo {
    public abstract Object getXBannerUrl();
}
