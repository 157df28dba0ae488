// Stand-in for the ConvenientBanner library (not served): called with the tapped page's position.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
