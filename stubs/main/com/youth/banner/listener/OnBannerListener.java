// Stand-in for com.youth.banner 1.4.x (not served): the banner's item-tap callback.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
