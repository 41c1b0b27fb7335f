/*
 * A profile header showing an avatar, name, location and an account link. Tapping the account link
 * opens profile editing when the user is logged in, or the pre-login screen otherwise. After
 * showCam is called with an activity, tapping the camera icon offers a choice between camera and
 * gallery. The picked image comes back to that activity's onActivityResult under CAM_REQUEST or
 * GALLERY_REQUEST. setImage loads the avatar with Glide and applies the border settings.
 */
package com.jalnevik.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalnevik.R;
import com.jalnevik.activities.PreRegLogAct;
import com.jalnevik.activities.RegLogAct;
import com.jalnevik.application;
import com.jalnevik.utile.Constants;

public class ProfileView extends RelativeLayout {
    CircleImageView profileImage;
    FrameLayout avatarContainer;
    TextView tvName, tvLocation, tvUserAccount;
    LinearLayout textContainer;
    View view;
    RelativeLayout container;
    Context mContext;
    /**
     * Becomes true once showCam has wired the camera icon.
     */
    public boolean showCam = false;
    /**
     * Request codes the caller's onActivityResult must match: 1000 for a camera capture, 1001 for
     * a gallery pick.
     */
    public int CAM_REQUEST = 1000;
    public int GALLERY_REQUEST = 1001;
    fiTextView tvCam;

    public ProfileView(Context context) {
        super(context);
        this.mContext = context;
        ini();
    }

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        ini();
    }

    public void ini() {
        view = inflate(mContext, R.layout.profile_view, this);
        profileImage = view.findViewById(R.id.profile_image);
        tvName = view.findViewById(R.id.tvName);
        tvLocation = view.findViewById(R.id.tvLocation);
        tvUserAccount = view.findViewById(R.id.tvUserAccount);
        tvCam = view.findViewById(R.id.tvCamera);
        container = view.findViewById(R.id.rlContainer);
        avatarContainer = view.findViewById(R.id.avatarContainer);
        textContainer = view.findViewById(R.id.llTextContainer);
        tvUserAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
                // which both intents add.
                if (application.preferences.getBoolean("userLoggedIn"))
                    application.context.startActivity(new Intent(application.context, RegLogAct.class)
                            .setAction("editProfile")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                else
                    application.context.startActivity(new Intent(application.context, PreRegLogAct.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    public void setData(String name, String location) {
        tvName.setText(name);
        tvLocation.setText(location);
        tvName.setText(name);
    }

    /**
     * Takes the activity that should receive the results; until this runs, the camera icon has no
     * click handler from this class.
     */
    public void showCam(final Activity activity) {
        showCam = true;
        tvCam.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getResources().getString(R.string.pickImageDialogTitle));
                builder.setMessage(getResources().getString(R.string.pickImageDialogMessage));
                // The positive button launches the camera and the negative button the gallery
                // picker. Both return through activity.startActivityForResult with the request
                // codes above.
                builder.setPositiveButton(getResources().getString(R.string.camera), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        activity.startActivityForResult(cameraIntent, CAM_REQUEST);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.gallery), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        activity.startActivityForResult(photoPickerIntent, GALLERY_REQUEST);
                    }
                });
                builder.show();
            }
        });
    }

    public void setImage(String imagePath, int border_color, int border_width) {
        // imagePath must not be null, since isEmpty is called on it. An empty path shows only the
        // day or night placeholder.
        if (imagePath.isEmpty()) {
            Glide.with(mContext).load(Constants.day_night_square()).into(profileImage);
        } else {
            // DiskCacheStrategy.DATA caches the original downloaded data, not resized results.
            Glide.with(mContext).load(imagePath).apply(new RequestOptions()
                    .fitCenter().placeholder(Constants.day_night_square()).error(Constants.day_night_square())
                    .diskCacheStrategy(DiskCacheStrategy.DATA))
                    .into(profileImage);
        }
        // Border settings apply in both cases, after the load request is issued.
        profileImage.setBorderColor(border_color);
        profileImage.setBorderWidth(border_width);
    }
}
