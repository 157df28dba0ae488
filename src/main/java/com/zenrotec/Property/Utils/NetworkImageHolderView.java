/*
 * Banner page holder. createView builds one center-cropped ImageView and keeps it in a field, and
 * UpdateUI, which relies on that view, shows a placeholder before Glide loads the URL that
 * GetImageUrl builds from the banner's Cover.
 */
package com.zenrotec.Property.Utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.zenrotec.Property.R;
import com.zenrotec.business.Entities.Home_Banner;
import com.zenrotec.business.Services.BaseServices;

public class NetworkImageHolderView implements Holder<Home_Banner>{
    private ImageView imageView;
    private BaseServices services=new BaseServices();
    @Override
    public View createView(Context context) {
         imageView=new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(final Context context, int position, Home_Banner data) {
        // The placeholder also clears the previous page's image while the new one loads.
        imageView.setImageResource(R.mipmap.home_temp);
        Glide.with(context).load(services.GetImageUrl(data.Cover)).into(imageView);
    }
}
