/*
 * Shows images full screen in one of two modes, chosen by the intent action. With imageList, a
 * ViewPager pages through the imagesArray URL list, one fullImageViewFr per page. Otherwise Glide
 * loads the single imgSrc URL into a zoomable TouchImageView. In both modes the download button
 * checks storage permission and passes the title extra and the current URL to downloadFile. The
 * title extra is also shown in the header.
 */
package com.jalnevik.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalnevik.R;
import com.jalnevik.fragments.fullImageViewFr;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.downloadFile;
import com.jalnevik.widgets.TouchImageView;
import com.jalnevik.widgets.mToast;

import java.util.ArrayList;

public class fullImageViewAct extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_imageview);

        // Any action other than imageList selects single-image mode.
        if (getIntent().getAction().equals("imageList")) {
            final ArrayList<String> imagesList = getIntent().getStringArrayListExtra("imagesArray");
            ViewPager vpImages = findViewById(R.id.vpImages);
            // Each page's fragment gets its image URL under the src argument. A state pager
            // adapter keeps only nearby pages as live fragments.
            vpImages.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int i) {
                    Bundle bundle = new Bundle();
                    bundle.putString("src", imagesList.get(i));

                    fullImageViewFr myFragment = new fullImageViewFr();
                    myFragment.setArguments(bundle);
                    return myFragment;
                }

                @Override
                public int getCount() {
                    return imagesList.size();
                }
            });

            final TextView tvIndicator = findViewById(R.id.tvIndicator);
            // Opens at the currentPosition extra, or at the first image when the extra is absent.
            vpImages.setCurrentItem(getIntent().getIntExtra("currentPosition", 0));

            vpImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The indicator is updated from onPageScrolled, which reports the leftmost
                    // visible page during a drag.
                    tvIndicator.setText((position + 1) + "/" + imagesList.size());
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            findViewById(R.id.fiDownload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Constants.checkWritePermission(fullImageViewAct.this, Constants.getInstance().STORAGE_PERMISSION, getString(R.string.filePermission))) {
                        // Downloads the URL of the page shown at the moment of the tap.
                        new downloadFile(fullImageViewAct.this, "image", getIntent().getStringExtra("title"), imagesList.get(vpImages.getCurrentItem()));
                    }
                }
            });
        } else {
            findViewById(R.id.vpImages).setVisibility(View.GONE);
            findViewById(R.id.rlSingleImage).setVisibility(View.VISIBLE);
            Glide.with(this).load(getIntent().getStringExtra("imgSrc"))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            new mToast().showToast(getString(R.string.imageLodingError), "error", 2000);
                            // Returning false lets Glide go on with its normal failure handling
                            // after the toast.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Hides the pwSM progress view once the image is ready. Returning
                            // false lets Glide set the image into the view itself.
                            findViewById(R.id.pwSM).setVisibility(View.GONE);
                            return false;
                        }
                    })

                    .into((TouchImageView) findViewById(R.id.tivSingleImage));
            findViewById(R.id.fiDownload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Constants.checkWritePermission(fullImageViewAct.this, Constants.getInstance().STORAGE_PERMISSION, getString(R.string.filePermission))) {
                        new downloadFile(fullImageViewAct.this, "image", getIntent().getStringExtra("title"), getIntent().getStringExtra("imgSrc"));
                    }
                }
            });
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));

    }
}
