/*
 * Shows a list of plain text lines inside the llFeatureHolder container from our_feature, one
 * FeatureRow per string. Each setData call clears that container and rebuilds it from the given
 * list, so every call replaces the previous rows. The list reference is kept in featureList.
 */
package ir.welsator.ourlibs.OurServices;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.welsator.ourlibs.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceFeature extends LinearLayout {
    LinearLayout featureHolder;

    List<String> featureList = new ArrayList<>();
    Context mContext;

    public ServiceFeature(Context context) {
        super(context);
        mContext = context;
        ini();
    }

    public ServiceFeature(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        ini();
    }

    public void ini() {
        View view = inflate(mContext, R.layout.our_feature, this);
        featureHolder = view.findViewById(R.id.llFeatureHolder);
    }


    public void setData(List<String> features) {
        featureHolder.removeAllViews();
        // This keeps the caller's list reference, not a copy; a null list leaves no rows and sets
        // featureList to null.
        featureList = features;
        if (featureList != null) {
            for (int i = 0; i < featureList.size(); i++) {
                FeatureRow row = new FeatureRow(mContext);
                row.setData(featureList.get(i));
                featureHolder.addView(row);
            }
        }
    }

    class FeatureRow extends LinearLayout {
        TextView feature;
        Context context;

        public FeatureRow(Context context) {
            super(context);
            this.context = context;
            ini();
        }

        public FeatureRow(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
            ini();
        }

        /**
         * Each row inflates our_feature_row and holds its single TextView; setData only sets that
         * view's text.
         */
        public void ini() {
            View view = inflate(context, R.layout.our_feature_row, this);
            feature=view.findViewById(R.id.tvFeature);
        }

        public void setData(String data) {
           feature.setText(data);
        }



    }
}
