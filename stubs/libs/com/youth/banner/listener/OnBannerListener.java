// Stand-in for the unserved library Banner 1.4.x (package com.youth.banner.listener): only the members this app calls,
// written from its callers.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
