/*
 * Sizes an ImageView for a picture from the app's assets and loads it with Universal Image Loader.
 * load reads the picture's pixel size through SimpleImageInfo and sets the view height from it
 * before loading; the completion callback repeats the sizing with the decoded Bitmap and sets both
 * height and width. Both passes double the picture's size and cap it at the fraction
 * poucentageMargin of the screen width and height. A failed load shows an Alert with the image
 * URI.
 */
package com.jalsalio.lloyd.tools;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.jalsalio.lloyd.fittests.run.controllers.DefaultActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class LoadingImage {

    // Get size width X height
    public static float[] getSizePicture(String pathImgAsset) {
        // Reads the asset's pixel size and returns it as {width, height} in floats.
        SimpleImageInfo imageInfo = new SimpleImageInfo(pathImgAsset);
        return new float[]{imageInfo.getWidth(), imageInfo.getHeight()};
    }

    // ------------------------------ LOAD IMAGE WITH UIL -----------------------------

    // Load with UIL
    public static void load(final String pathImgAsset, final DefaultActivity context,
                            final ImageView imageview,  float poucentageMargin) {
        Tools.Log("Picture path loading : " + pathImgAsset);
        float w, h;
        float ratio;

        // get ratio
        SimpleImageInfo imageInfo = new SimpleImageInfo(pathImgAsset);
        // Width over height; a value below 1 means the picture is taller than wide, while a square
        // counts as wide.
        ratio = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();

        // set size of image view
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float deviceWidth = size.x;
        float deviceHeight = size.y;

        // Tall picture: only the height is set before loading. A 200x400 picture on a 1920-high
        // screen at 0.8 gets 800, below the cap of 1536.
        if (ratio < 1) {
            Tools.Log("Ratio < 0");
            h = imageInfo.getHeight() * 2.0f;
            if (h > deviceHeight * poucentageMargin) {
                h = deviceHeight * poucentageMargin;
            }
            imageview.getLayoutParams().height = (int) h;

        } else {
            Tools.Log("Ratio > 0");
            // Wide picture: a 300x200 picture on a 1080x1920 screen at 0.8 gives width 600 (cap
            // 864), then height 400 (cap 1536), and the view height becomes 400.
            w = imageInfo.getWidth() * 2.0f;
            if (w > deviceWidth * poucentageMargin) {
                w = deviceWidth * poucentageMargin;
            }
            h = w / ratio;
            if (h > deviceHeight * poucentageMargin) {
                h = deviceHeight * poucentageMargin;
            }
            w = h * ratio;
            imageview.getLayoutParams().height = (int) h;
        }

        Tools.Log("Width : " + imageInfo.getWidth() + " - Height : " + imageInfo
                .getHeight() + " - Ratio : " + ratio);

        ImageLoader.getInstance()
                   .displayImage("assets://" + pathImgAsset, imageview,
                                 new ImageLoadingListener() {
                                     @Override
                                     public void onLoadingStarted(String imageUri, View view) {}

                                     @Override
                                     public void onLoadingFailed(String imageUri, View view,
                                                                 FailReason failReason) {
                                         Tools.Log("onLoadingFailed : " + imageUri);
                                         Alert alert = new Alert(context,
                                                                 "Erreur chargement image",
                                                                 imageUri);
                                         alert.show();
                                     }

                                     @Override
                                     public void onLoadingComplete(String imageUri, View view,
                                                                   Bitmap loadedImage) {
                                         float w, h;
                                         float ratio;

                                         // set size of image view
                                         Display display = context.getWindowManager()
                                                                  .getDefaultDisplay();
                                         Point size = new Point();
                                         display.getSize(size);
                                         float deviceWidth = size.x;
                                         float deviceHeight = size.y;

                                         // get ratio
                                         ratio = (float) loadedImage.getWidth() /
                                                 (float) loadedImage.getHeight();

                                         // Tall bitmap: width follows from the capped height, so
                                         // 200x400 gives height 800 and width 400.
                                         if (ratio < 1) {
                                             Tools.Log("Ratio < 0");
                                             h = loadedImage.getHeight() * 2.0f;
                                             if (h > deviceHeight * poucentageMargin) {
                                                 h = deviceHeight * poucentageMargin;
                                             }
                                             w = h * ratio;
                                             view.getLayoutParams().height = (int) h;
                                             view.getLayoutParams().width = (int) w;
                                         } else {
                                             Tools.Log("Ratio > 0");
                                             w = loadedImage.getWidth() * 2.0f;
                                             if (w > deviceWidth * poucentageMargin) {
                                                 w = deviceWidth * poucentageMargin;
                                             }
                                             // Height follows from the capped width and may be
                                             // capped again, then width is recomputed from the
                                             // final height to keep the ratio. A 1000x1000 picture
                                             // on a 1920x1080 screen at 0.8 gives width 1536,
                                             // height 864, then width 864.
                                             h = w / ratio;
                                             if (h > deviceHeight * poucentageMargin) {
                                                 h = deviceHeight * poucentageMargin;
                                             }
                                             w = h * ratio;
                                             view.getLayoutParams().height = (int) h;
                                             view.getLayoutParams().width = (int) w;

                                         }
                                         Tools.Log("onLoadingComplete : " + imageUri);
                                         Tools.Log("Width : " + loadedImage.getWidth()
                                                                   + " - Height : " + loadedImage.getHeight());
                                     }

                                     @Override
                                     public void onLoadingCancelled(String imageUri, View view) {}
                                 });

    }

}
