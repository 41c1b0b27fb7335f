/*
 * Custom view that inflates a tab bar and a pager into itself when constructed. setData then
 * parses the products JSON once for each tab and gives both lists to a ServicePagerAdapter, whose
 * pages the tabs then follow.
 */
package ir.welsator.ourlibs.OurServices;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ir.welsator.ourlibs.R;

/**
 * Products of the services answer in two tabbed pages, apps and games.
 */
public class ProductObject extends FrameLayout {
    TabLayout tabs;
    ViewPager pager;
    Context mContext;

    public ProductObject(Context context) {
        super(context);
        mContext = context;
        ini();
    }

    public ProductObject(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        ini();
    }

    public void ini() {
        // Inflates the layout into this FrameLayout; both constructors call ini, so tabs and pager
        // exist before setData uses them.
        View view = inflate(mContext, R.layout.our_product_object, this);
        tabs = view.findViewById(R.id.tlProducts);
        pager = view.findViewById(R.id.vpProducts);
    }

    public void setData(FragmentManager fm, String json) {
        pager.setAdapter(new ServicePagerAdapter(fm, ServiceHelper.parseProductResult(json, 1), ServiceHelper.parseProductResult(json, 0)));
        // Must follow setAdapter, because TabLayout builds its tabs, and their titles, from the
        // adapter the pager holds at this moment.
        tabs.setupWithViewPager(pager);
    }
}
