/*
 * Fills a LinearLayout with one thumbnail per image id and loads each one with Glide from the URL
 * that BaseServices builds for that id. Tapping a thumbnail opens SpaceImageDetailActivity. The
 * Intent carries the image id plus the tapped view's on-screen position and size.
 */
package com.zenrotec.Property.Utils.imagescale;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.Utils.SpaceImageDetailActivity;
import com.zenrotec.Property.Utils.Utility;
import com.zenrotec.business.Services.BaseServices;

import java.util.List;

public class ImageScaleUtils {

    public static void picScale(Context mActivity, List<String> strings, LinearLayout selectImgGroup){
        // A non-empty list replaces any earlier thumbnails. An empty list only hides the group, so
        // old views stay in place but GONE.
        if (strings.size() > 0) {
            selectImgGroup.removeAllViews();
            selectImgGroup.setVisibility(View.VISIBLE);
            for (final String imageid : strings) {
                final ImageView finalImageview = new ImageView(mActivity);
                finalImageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                finalImageview.setPadding(2, 2, 2, 2);
                // The view is added first so that getLayoutParams returns the LinearLayout params
                // the parent created; on a detached view it would return null.
                selectImgGroup.addView(finalImageview);
                LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) finalImageview.getLayoutParams();
                ps.setMargins(0, 8, 0, 8);
                // Each side is a quarter of the screen width in dip minus 16 dip, then converted
                // to pixels, so a 360 dip screen gives 74 dip. The margins set above are 8 px at
                // top and bottom.
                ps.width = Utility.dip2px(mActivity, Utility.getScreenWidthforDIP(mActivity) / 4 - 16);
                ps.height = Utility.dip2px(mActivity, Utility.getScreenWidthforDIP(mActivity) / 4 - 16);
                finalImageview.setLayoutParams(ps);
                Glide.with(mActivity.getApplicationContext()).load(new BaseServices().GetImageUrl(imageid)).into(finalImageview);
                finalImageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到图片详情进行操作
                        Intent detailIntent = new Intent(mActivity,
                                SpaceImageDetailActivity.class);
                        // The extra named position carries the image id string, not a list index.
                        detailIntent.putExtra("position", imageid);
                        int[] location = new int[2];
                        finalImageview.getLocationOnScreen(location);
                        detailIntent.putExtra("locationX", location[0]);
                        detailIntent.putExtra("locationY", location[1]);
                        detailIntent.putExtra("width", finalImageview.getWidth());
                        detailIntent.putExtra("height", finalImageview.getHeight());
                        mActivity.startActivity(detailIntent);
                    }
                });
            }
        } else {
            selectImgGroup.setVisibility(View.GONE);
        }
    }
}
