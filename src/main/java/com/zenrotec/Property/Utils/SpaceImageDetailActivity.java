/*
 * Loads an image by id into a full-screen ImageView and, when the thumbnail's size is known,
 * animates it from the thumbnail's screen rectangle to full size. A tap closes the screen without
 * the default exit animation.
 */
package com.zenrotec.Property.Utils;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.business.Services.BaseServices;

/**
 * 全屏看一张网络图片。Extras："position" 图片 ID（不是序号），"locationX"、"locationY"、
 * "width"、"height" 为点开的缩略图在屏幕上的位置和大小，图片从那里放大到全屏。点图片关闭。
 */
public class SpaceImageDetailActivity extends AppCompatActivity {

    private static final long ZOOM_DURATION = 300;

    private ImageView mImageView;
    private int mLocationX;
    private int mLocationY;
    private int mWidth;
    private int mHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.space_image_detail_activity);
        mImageView = (ImageView) findViewById(R.id.iv_space_image_detail);

        String imageId = getIntent().getStringExtra("position");
        mLocationX = getIntent().getIntExtra("locationX", 0);
        mLocationY = getIntent().getIntExtra("locationY", 0);
        mWidth = getIntent().getIntExtra("width", 0);
        mHeight = getIntent().getIntExtra("height", 0);

        // The address comes from BaseServices.GetImageUrl; Glide loads it asynchronously, so the
        // zoom can begin before the picture appears.
        Glide.with(this).load(new BaseServices().GetImageUrl(imageId)).into(mImageView);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing 0 and 0 turns off the window transition so the screen disappears at
                // once.
                overridePendingTransition(0, 0);
            }
        });
        // Without a positive width and height there is nothing to scale from, so the image just
        // appears.
        if (mWidth > 0 && mHeight > 0) {
            // The view has its full-screen size only after layout.
            mImageView.post(new Runnable() {
                @Override
                public void run() {
                    zoomFromThumbnail();
                }
            });
        }
    }

    /** 从缩略图的位置和大小放大到全屏 */
    private void zoomFromThumbnail() {
        int viewWidth = mImageView.getWidth();
        int viewHeight = mImageView.getHeight();
        // A view not yet laid out would give infinite scale factors below, so the animation is
        // skipped.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int[] location = new int[2];
        mImageView.getLocationOnScreen(location);
        // Scaled about the view's top-left corner first, then moved onto the thumbnail's place.
        AnimationSet set = new AnimationSet(true);
        // Example: a 270x480 thumbnail in a 1080x1920 view starts at scale 0.25 on both axes; the
        // pivot at 0,0 keeps the top-left corner fixed while it grows.
        set.addAnimation(new ScaleAnimation((float) mWidth / viewWidth, 1f, (float) mHeight / viewHeight, 1f, 0f, 0f));
        // The start offset is the thumbnail's screen position minus the view's, so a thumbnail at
        // (100, 400) in a view at (0, 0) starts 100 px right and 400 px down, then slides back to
        // 0.
        set.addAnimation(new TranslateAnimation(mLocationX - location[0], 0f, mLocationY - location[1], 0f));
        set.setDuration(ZOOM_DURATION);
        mImageView.startAnimation(set);
    }
}
