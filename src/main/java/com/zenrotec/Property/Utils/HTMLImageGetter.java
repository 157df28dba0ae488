/*
 * Supplies images for HTML text without blocking. getDrawable returns an empty placeholder at once
 * and starts a background task, which resolves the source against an optional base URI, downloads
 * it and decodes it into a bitmap. Images wider than the container are scaled down to its width
 * with the aspect ratio kept, and the placeholder takes that size. When the task finishes, the
 * decoded drawable goes inside the placeholder and the text view's text is set again, so layout
 * makes room for the image.
 */
package com.zenrotec.Property.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class HTMLImageGetter implements Html.ImageGetter {
    /**
     * Stays null when no base URL is given; sources are then parsed as absolute URIs.
     */
    URI baseUri;
    Context context;
    View container;


    /**
     * textView must be an HtmlTextView, because the finished task casts container to that type.
     */
    public HTMLImageGetter(View textView, Context context, String baseUrl)
    {
        this.context = context;
        this.container = textView;
        if (baseUrl != null) {
            this.baseUri = URI.create(baseUrl);
        }
    }

    @Override
    public Drawable getDrawable(String source)
    {
        // The caller gets this placeholder before any bytes are fetched; it stays blank until the
        // task fills it.
        UrlDrawable urlDrawable = new UrlDrawable();
        ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask( urlDrawable );
        getterTask.execute(source);      //开启位图显示任务线程
        return urlDrawable;
    }

    public class UrlDrawable extends BitmapDrawable
    {
        protected Drawable drawable;

        //执行位图在画板上的绘制
        @Override
        public void draw( Canvas canvas )
        {
            // Draws nothing until a fetched image has been attached.
            if(drawable != null)
            {
                drawable.draw(canvas);
            }

        }

    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable>
    {
        UrlDrawable urlDrawable;
        String source;

        public ImageGetterAsyncTask( UrlDrawable d )
        {
            this.urlDrawable = d;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected  void onPostExecute(Drawable result)
        {
            // A failed fetch returns null, which leaves the placeholder empty and the text
            // untouched.
            if (result != null) {
                urlDrawable.drawable = result;
                urlDrawable.invalidateSelf();
                container.invalidate();
                //重新调用setText()，让文本重新计算并加载图片
                ((HtmlTextView)container).setText(((HtmlTextView)container).getText());
            }
        }

        @Override
        protected Drawable doInBackground( String... params )
        {
            source = params[0];
            return fetchDrawable(source);
        }

        public Drawable fetchDrawable(String urlString)
        {
            try {
                InputStream is = fetch(urlString);
                // decodeStream returns null for undecodable data, so the getWidth call below
                // throws, and the catch turns that into a null result.
                Bitmap mBitmap = BitmapFactory.decodeStream(is);
                Drawable drawable = new BitmapDrawable(context.getResources(), mBitmap);

                // 图片宽度太大(超过容器宽度)时会裁剪显示, 所以计算图片应该显示缩放后的宽高
                int width = mBitmap.getWidth();
                int height = mBitmap.getHeight();

                //图片缩放后的宽高
                int reallyWidth = width;
                int reallyHeight = height;

                //如果图片的宽度大于显示区域宽度
                if(width > container.getWidth()){
                    reallyWidth = container.getWidth();
                    reallyHeight = reallyWidth * height / width;
                }

                //设置图片宽高以及显示位置
                drawable.setBounds(0, 0, 0 + reallyWidth, 0 + reallyHeight);
                //重置图片显示位置以及宽高
                urlDrawable.setBounds(0, 0, reallyWidth, reallyHeight);
                return drawable;
            } catch (Exception e) {
                return null;
            }
        }

        private InputStream fetch( String urlString ) throws IOException
        {
            URL url;
            if (baseUri != null) {
                // Relative sources such as image paths are resolved against the page's base URI.
                url = baseUri.resolve(urlString).toURL();
            } else {
                url = URI.create(urlString).toURL();
            }
            InputStream is = (InputStream)url.getContent();
            return is;
        }
    }

}
