/*
 * Shows one page of products as a vertical list. Its only input is the parcelable list stored
 * under the argument key data, which BazbinAdapter turns into rows.
 */
package ir.welsator.ourlibs.OurServices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.welsator.ourlibs.R;

/**
 * One page of ProductObject: the products passed under the argument "data", in the rows of
 * BazbinAdapter.
 */
public class FragProducts extends Fragment {

    public FragProducts() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.our_products, container, false);
        RecyclerView list = v.findViewById(R.id.rvProducts);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Arguments must be set before the view is created. The explicit type argument reads the
        // list as ModelProduct; a missing list gives a null that the adapter shows as an empty
        // page.
        list.setAdapter(new BazbinAdapter(getContext(), getArguments().<ModelProduct>getParcelableArrayList("data")));
        return v;
    }
}
