/*
 * Shows one news item in full and lets the reader share it, rate it, read related items, view its
 * media and read or post comments. The intent action picks the source: "favedNews" reads the item
 * from the saved favourites, "notifNews" decodes it from a JSON extra, and "fromList" or a VIEW
 * link gives an id that getNewsDetails sends to the server. Each path ends in fillViews, which
 * fills the views and binds the listeners that need the loaded model. Network callbacks consult
 * isVisible and getTry, and onStop cancels pending requests and clears isVisible so late answers
 * do not act on a stopped screen.
 */
package com.jalnevik.activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnevik.R;
import com.jalnevik.application;
import com.jalnevik.fragments.CommentFragment;
import com.jalnevik.models.CommentModel;
import com.jalnevik.models.NewsModel;
import com.jalnevik.models.newsListModel;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.Magic;
import com.jalnevik.utile.CommentNetwork;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;
import com.jalnevik.widgets.MyAdView;
import com.jalnevik.widgets.MyEditText;
import com.jalnevik.widgets.MyRateView;
import com.jalnevik.widgets.MyRelatedNews;
import com.jalnevik.widgets.MyShareView;
import com.jalnevik.widgets.MyWebView;
import com.jalnevik.widgets.fiTextView;
import com.jalnevik.widgets.mToast;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailAct extends AppCompatActivity implements View.OnClickListener {

    /**
     * hashCode makes the tag differ per instance, so requests queued under it can be cancelled for
     * this screen alone.
     */
    private final String TAG = "NewsDetailAct" + hashCode();
    ImageView ivNewsPic;
    fiTextView webViewToggle;
    LinearLayout commentHolder, iframeVideoHolder;
    String newsId = "";
    TextView tvTitle, tvUp, tvSo, tvLead, tvDate, commentTitle;
    int[] commentId, commentLike, commentUnLike;
    String[] commentName, commentDate, commentText, commentImage;
    MyWebView webView;
    MyShareView myShareView;
    MyRateView rateView;
    NestedScrollView scroll;
    MyRelatedNews relatedNews;
    TextView tvSrcNews;
    boolean isThisNewsAD = false;
    StringRequest request, getCTimeRequest;
    Dialog loadingDialog;
    MyAdView myAdView;
    FloatingActionButton sendComment;

    /**
     * Number of detail requests made so far. Retries through getCTime happen only while this is
     * below 3, so at most three detail requests are sent; the third one's failure ends the screen.
     */
    int getTry = 0;
    /**
     * Starts true because fillViews shows the collapsible area at full height with the toggle icon
     * flipped; toggle keeps this flag and the icon in step.
     */
    boolean expanded = true;
    /**
     * Full height of the collapsible area, recorded on the first collapse and used as the target
     * of every later expand.
     */
    int MAX = 0;
    /**
     * Collapsed height is one fifth of the screen height in pixels; on a 1920 px tall screen that
     * is 384 px.
     */
    int HEIGHT = application.context.getResources().getDisplayMetrics().heightPixels / 5;

    // flag for activity is on onResume state or not.
    boolean isVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        // Replaces the shared static comment list with an empty one, so comments loaded for an
        // earlier screen are not offered here.
        CommentNetwork.mList = new ArrayList<>();
        findViewById(R.id.fiBack).setVisibility(View.VISIBLE);
        findViewById(R.id.fiBack).setOnClickListener(v -> finish());

        tvUp = findViewById(R.id.tvUp);
        tvUp.setTypeface(Typeface.DEFAULT);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        tvSo = findViewById(R.id.tvSo);
        tvSo.setTypeface(Typeface.DEFAULT);
        tvSrcNews = findViewById(R.id.tvSrcNews);
        tvSrcNews.setTypeface(Typeface.DEFAULT);
        tvSrcNews.setOnClickListener(this);
        tvLead = findViewById(R.id.tvLead);
        tvLead.setTypeface(Typeface.DEFAULT);
        tvDate = findViewById(R.id.tvDate);
        commentTitle = findViewById(R.id.tvCommentTitle);
        webView = findViewById(R.id.myWebView);
        scroll = findViewById(R.id.scroll);
        // A one-element array lets the lambda keep the last scroll position, since a captured
        // local must be effectively final.
        final int[] lastY = {0};
        scroll.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // Scrolling down (scrollY grew) hides the send-comment button; scrolling up or no
            // change shows it again.
            if (lastY[0] < scroll.getScrollY()) {
                NewsDetailAct.this.<FloatingActionButton>findViewById(R.id.fabSendComment).hide();
            } else {
                NewsDetailAct.this.<FloatingActionButton>findViewById(R.id.fabSendComment).show();
            }
            lastY[0] = scroll.getScrollY();
        });
        rateView = findViewById(R.id.myRateView);
        relatedNews = findViewById(R.id.relatedNews);
        myShareView = findViewById(R.id.myShareView);
        webViewToggle = findViewById(R.id.fiSlideMenu);
        sendComment = findViewById(R.id.fabSendComment);
        commentHolder = findViewById(R.id.commentParent);
        iframeVideoHolder = findViewById(R.id.videoHolder);
        findViewById(R.id.fiSearch).setOnClickListener(this);
        myAdView = findViewById(R.id.myAd);

        Intent newsIntent = getIntent();
        // With no action on the intent nothing is loaded and the views keep their layout defaults.
        if (newsIntent.getAction() != null && isVisible) {
            if (newsIntent.getAction().equals("favedNews")) {
                // Looks the saved item up by its id in the stored favourites map and marks the
                // rate view as already faved.
                fillViews(application.preferences.getLst("fvdNews").get(getIntent().getStringExtra("newsId")));
                rateView.setFaved();
            } else if (newsIntent.getAction().equals("notifNews")) {
                NewsModel newsModel = new Gson().fromJson(newsIntent.getStringExtra("newsModelStr"),
                        new TypeToken<NewsModel>() {
                        }.getType());
                // For an ad item the star is hidden, the resource name is replaced with the fixed
                // ad label, and isThisNewsAD is set; fillViews later gives that label its special
                // background.
                if (newsIntent.getExtras() != null && newsIntent.getExtras().getBoolean("ads")) {
                    rateView.invisibleStar();
                    newsModel.setResName("رپورتاژ آگهی");
                    isThisNewsAD = true;
                } else {
                    rateView.visibleStar();
                }
                fillViews(newsModel);
            } else {
                // The loading dialog exists only on this network path; fillViews dismisses it and
                // onResume uses its showing state to tell that the news has not arrived.
                loadingDialog = Constants.getInstance().loadingDialog(this);
                if (newsIntent.getAction().equals(Intent.ACTION_VIEW)) {
                    if (getIntent().getData() != null) {
                        String link = getIntent().getData().toString();
                        int linkNumber;
                        // If the last slash is the one ending "detail/", the id runs to the end;
                        // otherwise it ends at the last slash. For ".../detail/1500" or
                        // ".../detail/1500/x" the number is 1500, which becomes newsId "500" after
                        // subtracting 1000.
                        if ((link.indexOf("detail/") + 6) != link.lastIndexOf("/")) {
                            linkNumber = Integer.parseInt(link.substring(link.indexOf("detail/") + 7, link.lastIndexOf("/")));
                        } else {
                            linkNumber = Integer.parseInt(link.substring(link.indexOf("detail/") + 7));
                        }
                        linkNumber -= 1000;
                        newsId = String.valueOf(linkNumber);
                    }
                } else if (newsIntent.getAction().equals("fromList")) {
                    // Any other action leaves newsId empty, and the request below is still sent
                    // with that empty id.
                    newsId = getIntent().getStringExtra("newsId");
                }
                getNewsDetails();
            }
        }

    }

    /**
     * Posts the id to "<baseUrl>/news/detail". When the result is false, the JSON is malformed or
     * the network fails, it asks Constants.getCTime instead, which answers through CTimeResponse.
     * That path either calls this method again or closes the screen. A failure of the third request
     * goes to CTimeResponse(false) at once, which shows the error and closes the screen.
     */
    public void getNewsDetails() {
        // The count rises before the request is queued, so getTry equals the number of detail
        // requests sent, including this one.
        getTry += 1;
        appSharedPreferences preferences = new appSharedPreferences(this);
        String url = preferences.getString("baseUrl") + "/news/detail";
        request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject object = new JSONObject(response);
                // Views are filled only while isVisible is true; a false result, or a true one
                // while stopped, takes the retry branch.
                if (object.getBoolean("result") && isVisible) {
                    // The model is built from a second parse of the same response text.
                    fillViews(Constants.getInstance().getNewsModel(new JSONObject(response)));
                } else {
                    if (getTry < 3) {
                        // The returned request is kept so onStop can cancel it along with the
                        // detail request.
                        getCTimeRequest = Constants.getInstance().getCTime(NewsDetailAct.this);
                    } else {
                        CTimeResponse(false);
                    }
                }
            } catch (JSONException e) {
                if (getTry < 3) {
                    getCTimeRequest = Constants.getInstance().getCTime(NewsDetailAct.this);
                } else {
                    CTimeResponse(false);
                }
            }
        }, error -> {
            if (getTry < 3) {
                getCTimeRequest = Constants.getInstance().getCTime(NewsDetailAct.this);
            } else {
                CTimeResponse(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                params.put("id", newsId);
                return params;
            }
        };
        // Queuing under TAG lets onStop drop this request with cancelAllRequest.
        VolleySingleton.getInstance().addToRequestQueue(request, TAG);
    }

    private void fillViews(NewsModel newsModelClass) {
        // Only present when the item came from the network; the favourites and notification paths
        // never create it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // The down glyph is flipped by scaleY -1 to show the expanded state; toggle turns it back
        // to 1 on collapse.
        webViewToggle.setText(getResources().getString(R.string.fi_down));
        ViewAnimator
                .animate(webViewToggle)
                .scaleY(-1)
                .duration(300)
                .interpolator(new AccelerateDecelerateInterpolator()).start();

        webView.openHtmlString(newsModelClass.getNewsText());
        tvTitle.setText(newsModelClass.getNewsHeading());

        // Each optional heading line whose text is empty is hidden rather than left blank.
        if (newsModelClass.getNewsUpTitle().isEmpty()) {
            tvUp.setVisibility(View.GONE);
        } else {
            tvUp.setText(newsModelClass.getNewsUpTitle());
        }

        if (newsModelClass.getNewsSoTitle().isEmpty()) {
            tvSo.setVisibility(View.GONE);
        } else {
            tvSo.setText(newsModelClass.getNewsSoTitle());
        }

        if (newsModelClass.getNewsLead().isEmpty()) {
            tvLead.setVisibility(View.GONE);
        } else {
            tvLead.setText(newsModelClass.getNewsLead());
        }

        rateView.setData(this, newsModelClass);
        ivNewsPic = findViewById(R.id.imgNewsPic);
        tvDate.setText(newsModelClass.getNewsDate());
        // The count is appended to the title's current text, so every fillViews call adds another
        // count to it.
        commentTitle.setText(MessageFormat.format("{0} ({1}) نظر", commentTitle.getText().toString(), newsModelClass.getNewsComment()));
        // With zero or fewer comments the "more comments" link is hidden.
        if (newsModelClass.getNewsComment() <= 0) {
            findViewById(R.id.tvMoreComment).setVisibility(View.GONE);
        }

        if (!newsModelClass.getResLogo().isEmpty()) {
            Glide.with(this).load(newsModelClass.getResLogo()).into((ImageView) findViewById(R.id.imgSrc));
            findViewById(R.id.imgSrc).setVisibility(View.VISIBLE);
        }
        if (!newsModelClass.getResName().isEmpty()) {
            ((TextView) findViewById(R.id.tvSrc)).setText(newsModelClass.getResName());
            findViewById(R.id.tvSrc).setVisibility(View.VISIBLE);
            // matches compares the whole name with the ad label set in onCreate for ad
            // notifications, so those items get the special background.
            if (newsModelClass.getResName().matches("رپورتاژ آگهی")) {
                findViewById(R.id.tvSrc).setBackgroundResource(R.drawable.back_news_resource);
            }
        }
        // The source link text is shown under the same condition as the name, whether or not
        // getSrc is empty.
        if (!newsModelClass.getResName().isEmpty()) {
            tvSrcNews.setText(newsModelClass.getSrc());
            tvSrcNews.setVisibility(View.VISIBLE);
        }
        // The shared ad is shown only when a global ad model exists and its visibility flag is
        // set.
        if (Constants.getInstance().globalAdModel != null &&
                Constants.getInstance().globalAdModel.isVisibility()) {
            myAdView.setData(Constants.getInstance().globalAdModel.getSrc(),
                    Constants.getInstance().globalAdModel.getTitle(),
                    Constants.getInstance().globalAdModel.getLink());
            myAdView.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tvCat)).setText(String.format(" : %s", newsModelClass.getNewsGroups()));
        // Copy, tweet and Telegram sharing all use the heading, a newline, then the item URL.
        myShareView.setCopy(newsModelClass.getNewsHeading() + "\n" + newsModelClass.getNewsUrl());
        myShareView.setTweet(newsModelClass.getNewsHeading() + "\n" + newsModelClass.getNewsUrl());
        myShareView.setTelegram(this, newsModelClass.getNewsHeading() + "\n" + newsModelClass.getNewsUrl());

        String webUrl = newsModelClass.getNewsUrl();
        if (!webUrl.startsWith("http:") && !webUrl.startsWith("https:")) {
            webUrl = "http://" + webUrl;
        }

        myShareView.setShowOnSite(webUrl);

        // The button that opens the item on its site appears only for items whose platform is
        // "web".
        if (newsModelClass.getPlatform().equals("web")) {
            myShareView.visibleButtonGoToSite(true);
        } else {
            myShareView.visibleButtonGoToSite(false);
        }

        // The main picture view is shown and loaded only when the item has a picture address.
        if (!newsModelClass.getNewsPicture().isEmpty()) {
            ivNewsPic.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(Magic.fixUrl(newsModelClass.getNewsPicture()))
                    .apply(new RequestOptions().placeholder(Constants.day_night_wide()))
                    .into(ivNewsPic);
        }

        // Only "picture", "audio" and "video" items get extra media; any other type adds nothing
        // here.
        switch (newsModelClass.getNewsType()) {
            case "picture":
                LinearLayout gallery = findViewById(R.id.llGallery);
                // Each image gets its own ImageView in the gallery, in list order, with side and
                // bottom margins.
                if (newsModelClass.getNewsImages() != null && !newsModelClass.getNewsImages().isEmpty())
                    for (int i = 0; i < newsModelClass.getNewsImages().size(); i++) {
                        final ImageView imageView = new ImageView(this);
                        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.setMargins(
                                (int) getResources().getDimension(R.dimen.dp7),
                                0,
                                (int) getResources().getDimension(R.dimen.dp7),
                                (int) getResources().getDimension(R.dimen.dp10));
                        imageView.setLayoutParams(params);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        gallery.addView(imageView);

                        Glide.with(this)
                                .load(newsModelClass.getNewsImages().get(i)).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                imageView.setImageDrawable(resource);
                            }
                        });

                        // A final copy of the index lets the click lambda capture it; the viewer
                        // gets the whole list and opens at the tapped image.
                        final int finalI = i;
                        imageView.setOnClickListener(v -> {
                            Intent intent = new Intent(this, fullImageViewAct.class);
                            intent.setAction("imageList");
                            intent.putStringArrayListExtra("imagesArray", newsModelClass.getNewsImages());
                            intent.putExtra("currentPosition", finalI);
                            intent.putExtra("title", newsModelClass.getNewsHeading());
                            startActivity(intent);
                        });

                    }
                break;
            case "audio":
                // The audio service is set up on first need, so the first tap can usually start
                // playback.
                if (application.mService == null) {
                    application.setAudioManager();
                }
                ((fiTextView) findViewById(R.id.fiVA)).setText(getString(R.string.fi_sound));
                findViewById(R.id.fiVA).setVisibility(View.VISIBLE);
                findViewById(R.id.fiVA).setOnClickListener(v -> {
                    Map<String, String> map = new HashMap<>();
                    map.put("src", newsModelClass.getNewsFile());
                    map.put("title", newsModelClass.getNewsHeading());
                    map.put("pic", newsModelClass.getNewsPicture());
                    try {
                        // If the service is still missing at tap time, it is set up again and
                        // fillViews runs once more, which rebinds this listener; an IOException
                        // from init is dropped without feedback.
                        if (application.mService != null) {
                            application.mService.init(map);
                        } else {
                            application.setAudioManager();
                            fillViews(newsModelClass);
                        }
                    } catch (IOException ignored) {
                    }
                });
                break;
            case "video":
                findViewById(R.id.fiVA).setVisibility(View.VISIBLE);
                // For video the button opens the player screen with the item's file link.
                findViewById(R.id.fiVA).setOnClickListener(v ->
                        startActivity(new Intent(this, VideoPlayerAct.class)
                                .putExtra("videoLink", newsModelClass.getNewsFile()))
                );
                break;
        }

        // Posting delays fullScroll until after layout, so the collapsible area scrolls to its top
        // once its content is measured.
        findViewById(R.id.svCollapseExpand).post(() -> ((ScrollView) findViewById(R.id.svCollapseExpand)).fullScroll(View.FOCUS_UP));
        webView.setScroll(scroll);

        ArrayList<newsListModel> rn = newsModelClass.getRelatedNewsList();
        // Related items are split into five parallel arrays where index i in each refers to the
        // same item; an empty or null list leaves the related view as it is.
        if (rn != null && rn.size() > 0) {
            String[] titles = new String[rn.size()];
            String[] dates = new String[rn.size()];
            String[] views = new String[rn.size()];
            String[] pics = new String[rn.size()];
            String[] ids = new String[rn.size()];
            for (int i = 0; i < rn.size(); i++) {
                ids[i] = rn.get(i).getId();
                titles[i] = rn.get(i).getTitle();
                pics[i] = rn.get(i).getPicture();
                dates[i] = rn.get(i).getDate();
                views[i] = String.valueOf(rn.get(i).getViews());
            }

            relatedNews.initialize(ids, titles, pics, dates, views);
        }

        loadComment(newsModelClass);

        // These listeners are bound only here because they need the loaded model; before fillViews
        // the comment button is not made visible.
        findViewById(R.id.tvMoreComment).setOnClickListener(v -> loadMoreComment(newsModelClass));
        webViewToggle.setOnClickListener(v -> toggle(v, findViewById(R.id.svCollapseExpand)));
        // Tapping the title toggles the area too, flipping the same toggle icon.
        tvTitle.setOnClickListener(v -> toggle(webViewToggle, findViewById(R.id.svCollapseExpand)));
        sendComment.setVisibility(View.VISIBLE);
        sendComment.setOnClickListener(v -> showCommentDialog(newsModelClass));

        ivNewsPic.setOnClickListener(v -> {
            Intent intent = new Intent(application.context, fullImageViewAct.class);
            // The full-image screen is started from the application context, which is not an
            // activity, so Android needs FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("singleImage");
            intent.putExtra("title", newsModelClass.getNewsHeading());
            intent.putExtra("imgSrc", Magic.fixUrl(newsModelClass.getNewsPicture()));
            application.context.startActivity(intent);
        });
    }

    /**
     * Flips between collapsed and expanded: the icon goes to scaleY 1 on collapse and -1 on
     * expand, and the flag records the new state.
     */
    public void toggle(View v, View layout) {
        if (expanded) {
            ViewAnimator
                    .animate(v)
                    .scaleY(1)
                    .duration(300)
                    .interpolator(new AccelerateDecelerateInterpolator()).start();
            collapse(layout);
            expanded = false;
        } else {
            ViewAnimator
                    .animate(v)
                    .scaleY(-1)
                    .duration(300)
                    .interpolator(new AccelerateDecelerateInterpolator()).start();
            expand(layout);
            expanded = true;
        }
    }

    public void expand(View layout) {
        // Animates from the current measured height back to MAX over 500 ms; with a 1500 px full
        // height and 384 px collapsed it runs 384 to 1500.
        ValueAnimator slideAnimator = ValueAnimator.ofInt(layout.getMeasuredHeight(), MAX);
        slideAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            // Writing the height and setting the params again on each frame makes the layout
            // re-measure at the new height.
            layoutParams.height = value;
            layout.setLayoutParams(layoutParams);
        });
        slideAnimator.setDuration(500);
        slideAnimator.start();
    }

    public void collapse(View layout) {
        // Only the first collapse records the full height, so later collapses do not overwrite it
        // with a partly animated height.
        if (MAX == 0)
            MAX = layout.getHeight();

        // Shrinks from the current measured height to HEIGHT over 500 ms.
        ValueAnimator slideAnimator = ValueAnimator.ofInt(layout.getMeasuredHeight(), HEIGHT);
        // Collapse animation
        slideAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.height = value;
            layout.setLayoutParams(layoutParams);
        });

        slideAnimator.setDuration(500);
        slideAnimator.start();
    }

    public void loadComment(NewsModel newsModelClass) {
        // CommentNetwork fetches the item's comments by id and places them in commentHolder.
        CommentNetwork.getComments(NewsDetailAct.this, newsModelClass.getNewsId(), commentHolder);
    }

    /**
     * Copies the comments loaded so far from CommentNetwork.mList into parallel arrays for the bottom sheet.
     * Index i in every array refers to the same comment. An empty list gives empty arrays.
     */
    public void loadMoreComment(NewsModel newsModelClass) {
        // The sheet gets whatever CommentNetwork.mList holds when the link is tapped.
        BottomSheetDialogFragment instance = new CommentFragment();
        List<CommentModel> mList = CommentNetwork.mList;
        commentId = new int[mList.size()];
        commentLike = new int[mList.size()];
        commentUnLike = new int[mList.size()];
        commentName = new String[mList.size()];
        commentDate = new String[mList.size()];
        commentText = new String[mList.size()];
        commentImage = new String[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            commentId[i] = mList.get(i).getId();
            commentLike[i] = mList.get(i).getLike();
            commentUnLike[i] = mList.get(i).getUnLike();
            commentName[i] = mList.get(i).getName();
            commentDate[i] = mList.get(i).getDate();
            commentText[i] = mList.get(i).getText();
            commentImage[i] = mList.get(i).getImage();
        }
        Bundle args = new Bundle();
        args.putIntArray("id", commentId);
        args.putIntArray("like", commentLike);
        args.putIntArray("unlike", commentUnLike);
        args.putStringArray("name", commentName);
        args.putStringArray("image", commentImage);
        args.putStringArray("date", commentDate);
        args.putStringArray("text", commentText);
        // The item id goes with the comments so the sheet knows which news they belong to.
        args.putString("newsId", newsModelClass.getNewsId());
        instance.setArguments(args);
        instance.show(getSupportFragmentManager(), instance.getTag());
    }

    public void showCommentDialog(NewsModel newsModelClass) {
        final View dialogView = View.inflate(this, R.layout.dialog_send_comment, null);
        final Dialog dialog = new Dialog(this, R.style.MyAlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        dialog.<fiTextView>findViewById(R.id.closeDialog).setOnClickListener(v -> dialog.dismiss());

        MyEditText metEmail, metName, metText;
        metName = dialog.findViewById(R.id.metName);
        // Name and email are prefilled from the stored user model when one exists, and are empty
        // otherwise.
        metName.editText.setText(application.preferences.getUserModel() != null ?
                application.preferences.getUserModel().getName() : "");
        metEmail = dialog.findViewById(R.id.metEmail);
        metEmail.editText.setText(application.preferences.getUserModel() != null ?
                application.preferences.getUserModel().getEmail() : "");
        metText = dialog.findViewById(R.id.metComment);
        metName.init(MyEditText.NAME, false, "");
        metEmail.init(MyEditText.EMAIL, false, "");
        metText.init(MyEditText.LONGTEXT, true, "");

        dialog.<TextView>findViewById(R.id.tvSend).setOnClickListener(v -> {
            // Only the comment text is checked; name and email are sent as typed, and the dialog
            // is passed along to CommentNetwork.
            if (metText.isFillCorrectly()) {
                CommentNetwork.sendComment(this, newsModelClass, metText.getText(), metName.getText(), metEmail.getText(), null, dialog);
            } else {
                // A warning toast lasting 2000 ms asks for the comment text.
                new mToast().showToast("نظر خود را وارد نمایید.", "warning", 2000);
            }
        });

        dialog.setCancelable(true);
        if (dialog.getWindow() != null) {
            // A transparent window background drops the default dialog frame, so only the inflated
            // layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();

    }

    @Override
    public void onClick(View v) {
        // Opens the search screen with key "search".
        if (v.getId() == R.id.fiSearch) {
            Intent favSearchIntent = new Intent(this, FavSearchAct.class);
            favSearchIntent.putExtra("key", "search");
            startActivity(favSearchIntent);
        }
    }

    /**
     * With three allowed requests the retry runs twice: requests 1 and 2 fail and reach getCTime;
     * if it answers true, the request is sent again. A failure of request 3 comes here with false.
     */
    public void CTimeResponse(boolean isSet) {
        if (isSet && getTry < 3) {
            getNewsDetails();
        } else {
            // The error toast lasts 3500 ms and the screen closes 2500 ms later, so the message
            // appears before the screen is gone.
            new mToast().showToast("خطا در دریافت اطلاعات از سرور \n بعدا تلاش نمایید", "error", 3500);
            new Handler().postDelayed(this::finish, 2500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a return from the background while the news was still loading, onStop has cancelled
        // its request, so it is sent again.
        if (!isVisible && loadingDialog != null && loadingDialog.isShowing()) {
            getNewsDetails();
        }
        // Set after the check so it can still tell that the screen was stopped before this resume.
        isVisible = true;
    }

    /**
     * Cancels pending requests and marks the screen as not visible, so late callbacks neither fill
     * views nor start retries; onResume sends the detail request again if the news had not come.
     * TAG is this screen's own, so cancelAllRequest drops what this screen queued and none of the
     * requests of another NewsDetailAct opened from it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (request != null) {
            request.cancel();
        }
        if (getCTimeRequest != null) {
            getCTimeRequest.cancel();
        }

        isVisible = false;

        // The video is removed from the web view only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.removeVideo();
        }

        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }

}
