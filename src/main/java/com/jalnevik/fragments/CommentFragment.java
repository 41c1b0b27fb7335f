/*
 * Bottom-sheet dialog that lists a news item's comments, first from arrays passed in the fragment
 * arguments and then page by page from the network as the user scrolls. setupDialog inflates the
 * layout, builds CommentModel rows from the parallel arrays, attaches the adapter and a scroll
 * listener, and finally hooks a bottom-sheet callback. The scroll listener shares mList, page and
 * the one-element loadMore flag with CommentNetwork.getMoreComments, which receives the adapter
 * and the list and returns the new flag. Dragging the sheet until it hides dismisses the dialog.
 */
package com.jalnevik.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnevik.R;
import com.jalnevik.adapters.AdapterComments;
import com.jalnevik.models.CommentModel;
import com.jalnevik.utile.CommentNetwork;
import com.jalnevik.widgets.MyRecycle;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BottomSheetDialogFragment {

    MyRecycle rcComments;
    int[] commentId, commentLike, commentUnLike;
    String[] commentName, commentText, commentDate, commentImage;
    List<CommentModel> mList;
    AdapterComments adapter;
    /**
     * One-element array whose first value says whether more pages may be requested; the whole
     * array is replaced by whatever getMoreComments returns.
     */
    boolean[] loadMore = {true};
    /**
     * Page already shown, counting the comments from the arguments as page 1, so the first network
     * request asks for page 2.
     */
    int page = 1;
    String newsId;
    int visibleItemCount;
    int totalItemCount;
    int pastVisibleItems;


    @Override
    public void setupDialog(final Dialog dialog, int style) {

        View contentView = View.inflate(getContext(), R.layout.fragment_comment, null);

        contentView.findViewById(R.id.fiClose).setOnClickListener(v -> dialog.dismiss());

        // Arguments are required: a null bundle throws here, and every array must be at least as
        // long as the name array, since the loop below indexes them all with the same i.
        Bundle bundle = this.getArguments();
        commentId = bundle.getIntArray("id");
        commentLike = bundle.getIntArray("like");
        commentUnLike = bundle.getIntArray("unlike");
        commentName = bundle.getStringArray("name");
        commentText = bundle.getStringArray("text");
        commentDate = bundle.getStringArray("date");
        commentImage = bundle.getStringArray("image");
        newsId = bundle.getString("newsId");
        rcComments = contentView.findViewById(R.id.list);
        mList = new ArrayList<>();
        rcComments.setLoading();


        // With four or fewer names the list starts empty and rows arrive only through paging.
        if (commentName != null && commentName.length > 0) {

            // the first four comments are not listed here
            for (int i = 4; i < commentName.length; i++) {

                mList.add(new CommentModel(commentId[i], commentName[i], commentDate[i], commentText[i], commentImage[i], commentLike[i], commentUnLike[i]));
            }
        }


        adapter = new AdapterComments(mList);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rcComments.getRecyclerView().setLayoutManager(mLayoutManager);
        rcComments.getRecyclerView().setAdapter(adapter);
        rcComments.show();

        rcComments.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                // Worked case: 6 visible rows starting at position 10 out of 20 total gives 16 >=
                // 15, so a request starts; the contains(null) check keeps a second request from
                // starting while the loading row is still in the list.
                if (loadMore[0] && ((visibleItemCount + pastVisibleItems) >= totalItemCount - 5)
                        && !mList.contains(null)) {

                    // null marks the loading row
                    mList.add(null);

                    // The page is incremented before the request; a failed request ends the
                    // paging through the returned flag.
                    page++;

                    try {
                        loadMore = CommentNetwork.getMoreComments(getContext(), newsId, String.valueOf(page), adapter, mList);
                    } catch (Exception e) {
                        // Nothing was asked for: the loading row and the page are taken back.
                        mList.remove(null);
                        page--;
                    }
                }
            }
        });

        dialog.setContentView(contentView);

        // The sheet's parent view exists only after setContentView, so this lookup must come after
        // it.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Dragging the sheet fully down hides it; dismissing here also closes the dialog
            // fragment.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };
}
