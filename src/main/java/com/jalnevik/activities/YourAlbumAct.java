/*
 * Shows a paged, two-column staggered grid of pictures loaded from the server, and lets the user
 * submit a new picture with a title and a name. onCreate puts a null placeholder at the end of the
 * list and calls getAlbum. The scroll listener adds another placeholder and advances page when the
 * end of the list comes near. getAlbum's callbacks remove that placeholder before adding the
 * parsed rows. The floating button opens sendPicDialog, where the user picks a gallery image or
 * takes a camera photo; onActivityResult fills imgFile and picDrawable, which sendPic reads when
 * it builds the multipart upload. onDestroy cancels every request queued under TAG.
 */
package com.jalnevik.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.media.ExifInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jalnevik.R;
import com.jalnevik.adapters.AdapterAlbum;
import com.jalnevik.application;
import com.jalnevik.models.AlbumModel;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;
import com.jalnevik.utile.PersianCalendar;
import com.jalnevik.utile.VolleyMultiPartRequest;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.VolleyUploadHelper;
import com.jalnevik.utile.appSharedPreferences;
import com.jalnevik.utile.getBitmapFromPath;
import com.jalnevik.widgets.MyEditText;
import com.jalnevik.widgets.mToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YourAlbumAct extends AppCompatActivity {
    private static final String TAG = YourAlbumAct.class.getSimpleName();
    /**
     * Request code for the camera capture. The gallery pick uses the literal 9162 instead, which
     * must stay the same in sendPicDialog and onActivityResult.
     */
    private static final int CAMERA_PHOTO = 888;

    /**
     * picDrawable and imgFile are set together in onActivityResult, and the send button needs both
     * to be non-null. sendPic uploads the bytes from picDrawable and takes only the file name from
     * imgFile.
     */
    Drawable picDrawable;
    File imgFile;
    /**
     * One-based page number sent by getAlbum. Volley calls getParams when it sends the request, so
     * it sends the value page holds at that moment. The scroll listener increments it before each
     * further fetch.
     */
    int page = 1;
    /**
     * The current send-picture dialog. onActivityResult finds the preview ImageView inside it, and
     * sendPic dismisses it after a successful upload.
     */
    Dialog dialog;
    /**
     * The latest album list request, kept so that onDestroy can cancel it.
     */
    StringRequest request;
    int visibleItemCount, totalItemCount, pastVisibleItem;
    /**
     * Lets the scroll listener start a next-page fetch. The listener clears it as soon as it
     * starts one, so further scroll events cannot queue duplicate pages.
     */
    boolean loadMore;

    /**
     * When true, the scroll listener still adds a placeholder and advances page, but it sends no
     * request.
     */
    boolean hasStop;

    MyEditText etTitle, etName;

    static {
        // Lets AppCompat inflate vector drawable resources. It is set in a static block so it
        // takes effect before any layout of this class is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_album);
        setSupportActionBar(findViewById(R.id.toolbar));
        findViewById(R.id.fiSlideMenu).setVisibility(View.GONE);
        findViewById(R.id.fiSearch).setVisibility(View.GONE);
        findViewById(R.id.fiBack).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tvCat)).setText(String.format(" : %s", getString(R.string.yourPics)));
        findViewById(R.id.fiBack).setOnClickListener(view -> finish());
        RecyclerView rcAlbum = findViewById(R.id.rcAlbum);
        rcAlbum.setNestedScrollingEnabled(false);

        final List<AlbumModel> albumList = new ArrayList<>();
        final StaggeredGridLayoutManager staggeredGridLM = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Lets the layout manager move items between the two columns to close gaps left by items
        // of different heights.
        staggeredGridLM.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        rcAlbum.setLayoutManager(staggeredGridLM);

        final AdapterAlbum adapter = new AdapterAlbum(this, albumList);

        rcAlbum.setAdapter(adapter);
        // A trailing null marks a load in progress. Both callbacks of getAlbum check for it and
        // remove it when the response arrives.
        albumList.add(null);
        getAlbum(adapter, albumList);

        rcAlbum.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down (dy > 0) hides the floating button and scrolling up shows it
                // again. A zero dy leaves it unchanged.
                if (dy > 0) {
                    ((FloatingActionButton) findViewById(R.id.fab)).hide();//if scrolling down
                } else if (dy < 0) {
                    ((FloatingActionButton) findViewById(R.id.fab)).show();//if scrolling up
                }

                visibleItemCount = staggeredGridLM.getChildCount();
                totalItemCount = staggeredGridLM.getItemCount();
                // A staggered grid returns one first-visible position per span. Only the first
                // span's position is used as pastVisibleItem.
                int[] firstVisibleItems = staggeredGridLM.findFirstVisibleItemPositions(null);
                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    pastVisibleItem = firstVisibleItems[0];
                }

                if (loadMore) {
                    // Starts a load when nine or fewer items lie beyond the visible window. For
                    // example, 6 visible items with the first visible at 20 give 26, which meets
                    // 35 - 9 = 26 when 35 items are loaded.
                    if (visibleItemCount + pastVisibleItem >= totalItemCount - 9) {
                        loadMore = false;
                        albumList.add(null);
                        adapter.notifyItemInserted(albumList.size() - 1);
                        page++;
                        // A request goes out only while hasStop is false and the network is
                        // reachable. When offline, only a warning toast is shown.
                        if (!hasStop) {
                            if (Constants.isConnectingToNetwork()) {
                                getAlbum(adapter, albumList);
                            } else {
                                new mToast().showToast(getString(R.string.noInternetConnection), "warning", 2000);
                            }
                        }
                    }
                }
            }
        });

        findViewById(R.id.fab).setOnClickListener(view -> sendPicDialog());
    }

    /**
     * Posts the token, device id and current page to baseUrl plus /peoplepics. Each row of the
     * returned list becomes an AlbumModel appended to albumList. Both callbacks first remove a
     * trailing null placeholder if one is present.
     */
    void getAlbum(AdapterAlbum adapter, List<AlbumModel> albumList) {
        final appSharedPreferences preferences = new appSharedPreferences(this);
        String url = preferences.getString("baseUrl") + "/peoplepics";
        request = new StringRequest(Request.Method.POST, url, response -> {
            // After the removal, the removed index equals the new size. For example, a placeholder
            // at index 10 in 11 items leaves size 10, so item 10 is reported as removed.
            if (albumList.get(albumList.size() - 1) == null) {
                albumList.remove(albumList.get(albumList.size() - 1));
                adapter.notifyItemRemoved(albumList.size());
            }

            try {
                JSONObject object = new JSONObject(response);
                // Rows are appended and the whole adapter is refreshed only when result is true. A
                // false result adds nothing.
                if (object.getBoolean("result")) {
                    JSONArray ar = object.getJSONArray("list");
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject row = ar.getJSONObject(i);
                        AlbumModel model = new AlbumModel();
                        model.setId(row.getInt("id"));
                        model.setLike(row.getInt("likes"));
                        model.setVisit(row.getInt("visits"));

                        model.setTitle(row.getString("title"));
                        model.setUserName(row.getString("user"));
                        // The row's nested date object holds the timestamp string, which
                        // PersianCalendar turns into the text that is shown.
                        model.setTime(PersianCalendar.getPersianDateTime(row.getJSONObject("date").getString("date")));
                        // Picture URLs are the top-level baseThumbPic prefix joined with each
                        // row's relative pic value.
                        model.setPic(object.getString("baseThumbPic") + row.getString("pic"));
                        // The user picture URL is built from the top-level usersPic prefix only
                        // when the row's usersPic is not JSON null. Otherwise the model's user
                        // picture is left unset.
                        if (!row.isNull("usersPic")) {
                            model.setUserPic(object.getString("usersPic") + row.optString("usersPic"));
                        }

                        albumList.add(model);

                    }
                    loadMore = ar.length() > 0;
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ignored) {
            }

        }, error -> {
            // On a network error the placeholder is removed. If that leaves the list empty, as
            // when the first page fails, the activity closes before the error toast shows.
            if (albumList.get(albumList.size() - 1) == null) {
                albumList.remove(albumList.get(albumList.size() - 1));
                adapter.notifyDataSetChanged();
            }
            if (albumList.size() < 1) {
                finish();
            }
            mToast.showErrorToast();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("token", preferences.getString("tkn"));
                map.put("devid", preferences.getString("devid"));
                map.put("page", String.valueOf(page));
                return map;
            }
        };
        // The request is tagged with TAG so that cancelAllRequest in onDestroy can cancel it.
        VolleySingleton.getInstance().addToRequestQueue(request, TAG);
    }

    /**
     * Each call builds a new full-screen dialog with title and name fields, an image picker and a
     * send button. It is stored in the dialog field so that onActivityResult and sendPic can reach
     * it.
     */
    private void sendPicDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimationBottom;
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_send_pic);
        dialog.show();
        Constants.makeFullScreen(dialog);

        etTitle = dialog.findViewById(R.id.mtTitle);
        etTitle.init("", false, "\u0639\u0646\u0648\u0627\u0646 \u0639\u06a9\u0633");

        etName = dialog.findViewById(R.id.mtName);
        etName.init("", false, "\u0646\u0627\u0645 \u0634\u0645\u0627");
        // Prefills the name field from the stored user model when one exists.
        if (application.preferences.getUserModel() != null)
            etName.editText.setText(application.preferences.getUserModel().getName());


        dialog.findViewById(R.id.rlSelectImage).setOnClickListener(view -> {

            // The positive button opens a gallery pick and the negative button starts a camera
            // capture.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle(null)
                    .setMessage("\u0646\u0648\u0639 \u0627\u0646\u062a\u062e\u0627\u0628 \u062a\u0635\u0648\u06cc\u0631 \u062e\u0648\u062f \u0631\u0627 \u0645\u0634\u062e\u0635 \u0646\u0645\u0627\u06cc\u062f. \n \u0627\u0646\u062a\u062e\u0627\u0628 \u062a\u0635\u0648\u06cc\u0631 \u0627\u0632 \u06af\u0627\u0644\u0631\u06cc \u06cc\u0627 \u06af\u0631\u0641\u062a\u0646 \u062a\u0635\u0648\u06cc\u0631 \u062c\u062f\u06cc\u062f\u061f")
                    .setPositiveButton("\u0627\u0646\u062a\u062e\u0627\u0628 \u0627\u0632 \u06af\u0627\u0644\u0631\u06cc", (dialogInterface, i) -> {
                        Intent getImg = new Intent(Intent.ACTION_GET_CONTENT);
                        getImg.setType("image/*");
                        startActivityForResult(getImg, 9162);
                    })
                    .setNegativeButton("\u062a\u0635\u0648\u06cc\u0631 \u062c\u062f\u06cc\u062f", (dialogInterface, i) -> {
                        // The capture starts here only when the permission check returns true.
                        // Otherwise it is started from onRequestPermissionsResult once the
                        // permissions are granted.
                        if (Constants.checkWritePermission(YourAlbumAct.this, Constants.getInstance().CAMERA_STORAGE_PERMISSION, getString(R.string.cameraPermission)))
                            captureCameraImage();
                    });
            alertDialogBuilder.show();
        });


        dialog.findViewById(R.id.tvSendPic).setOnClickListener(view -> {
            // The checks run in order: title, then name, then image. Each needs at least two
            // characters or a selected image, and each failure shows its own warning. A
            // one-character title therefore fails first, whatever the other fields hold.
            if (etTitle.editText.length() > 1) {
                if (etName.editText.length() > 1) {
                    if (imgFile != null && picDrawable != null) {

                        sendPic(etTitle.getText(), etName.getText());
                    } else
                        new mToast().showToast(getResources().getString(R.string.wrongPic), "warning", 1500);
                } else
                    new mToast().showToast(getResources().getString(R.string.wrongName), "warning", 1500);

            } else
                new mToast().showToast(getResources().getString(R.string.wrongPicTitle), "warning", 1500);

        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry clears accept. An empty grantResults array leaves accept true, so the
        // re-check in the condition below decides alone.
        boolean accept = true;
        for (int i : grantResults)
            if (i == PackageManager.PERMISSION_DENIED)
                accept = false;
        if (accept && Constants.checkWritePermission(this, Constants.getInstance().CAMERA_STORAGE_PERMISSION, getString(R.string.cameraPermission))) {
            captureCameraImage();
        } else
            new mToast().showToast(getString(R.string.notGranted), "warning", 2000);
    }

    private void captureCameraImage() {
        // The camera app writes the full-size photo to a fixed captured_Image.jpg in the external
        // storage root, replacing it each time. onActivityResult reads the same path back.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), "captured_Image.jpg")));

        startActivityForResult(intent, CAMERA_PHOTO);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. A cancelled pick keeps the previous imgFile and
        // picDrawable. When the activity was recreated while the picker was open, its send
        // dialog is gone and the result has nowhere to go.
        if (RESULT_OK == resultCode && dialog != null) {

            ImageView mImage = dialog.findViewById(R.id.imgSelectedPic);

            int orientation;
            if (requestCode == 9162) {

                // The preview and picDrawable change only when the decoded bitmap is non-null.
                // imgFile is taken from the URI path separately, and its name becomes the upload
                // file name.
                Bitmap galleryBitmap = Magic.getBitmapFromUri(data.getData());
                if (galleryBitmap != null) {
                    mImage.setImageBitmap(galleryBitmap);
                    picDrawable = new BitmapDrawable(getResources(), galleryBitmap);
                }
                if (data.getData() != null)
                    imgFile = new File(data.getData().getPath());

            } else if (requestCode == CAMERA_PHOTO) {
                File destination = new File(Environment.getExternalStorageDirectory(), "captured_Image.jpg");
                ExifInterface exif;
                try {
                    exif = new ExifInterface(Environment.getExternalStorageDirectory() + File.separator + "captured_Image.jpg");

                    // Reads the EXIF orientation tag so that the bitmap can be rotated upright.
                    // Normal, undefined and flipped values fall through the switch unrotated.
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    Bitmap bitmap = new getBitmapFromPath().getBitmap(destination.getAbsolutePath());
                    // A capture that decodes to no picture changes nothing, as in the gallery branch.
                    if (bitmap == null)
                        return;
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            bitmap = Magic.rotateImage(bitmap, 90);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            bitmap = Magic.rotateImage(bitmap, 180);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            bitmap = Magic.rotateImage(bitmap, 270);
                            break;
                    }


                    mImage.setImageBitmap(bitmap); // set the image
                    picDrawable = new BitmapDrawable(getResources(), bitmap);
                    imgFile = destination;

                } catch (IOException ignored) {
                }
            }
        }

    }


    /**
     * Shows a non-cancelable progress dialog and posts a multipart request to baseUrl plus
     * /peoplepics/add carrying the text fields and the image. The local variable named dialog
     * hides the field, so the send dialog is reached through YourAlbumAct.this.dialog.
     */
    private void sendPic(final String title, final String name) {
        final ProgressDialog dialog = new ProgressDialog(this);

        dialog.setTitle(null);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.pleaseWait));

        dialog.show();


        final appSharedPreferences preferences = new appSharedPreferences(this);
        String url = preferences.getString("baseUrl") + "/peoplepics/add";
        VolleyMultiPartRequest request = new VolleyMultiPartRequest(Request.Method.POST, url, response -> {

            String resultResponse = new String(response.data);
            if (dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
            }
            try {

                JSONObject object = new JSONObject(resultResponse);
                // The result flag picks the toast style. The server message inserted is replaced
                // by the local success string, and any other message is shown as it came.
                String type = object.getBoolean("result") ? "success" : "error";

                String message = object.getString("message");

                if (message.equals("inserted"))
                    message = getString(R.string.successSentPic);
                new mToast().showToast(message, type, 2500);
                if (object.getBoolean("result")) {
                    // close the send-picture dialog, not the progress dialog
                    if (YourAlbumAct.this.dialog != null && YourAlbumAct.this.dialog.isShowing())
                        YourAlbumAct.this.dialog.dismiss();
                }

            } catch (JSONException e) {

            }

        }, error -> {
            if (dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
            }
            mToast.showErrorToast();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                params.put("title", title);
                params.put("name", name);
                // The username is sent only when a user model is stored.
                if (preferences.getUserModel() != null)
                    params.put("username", preferences.getUserModel().getUserName());
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The image part takes its bytes from picDrawable through VolleyUploadHelper. It
                // is always labelled image/jpeg and is named after imgFile.
                params.put("pic", new DataPart(imgFile.getName(), VolleyUploadHelper.getFileDataFromDrawable(picDrawable), "image/jpeg"));
                return params;
            }
        };

        VolleySingleton.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(request!=null)
            request.cancel();
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }
}
