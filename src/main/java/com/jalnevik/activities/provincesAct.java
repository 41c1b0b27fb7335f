/*
 * Builds a two-column right-to-left grid of provinces from the JSON array string held in
 * Constants.getInstance().provinces. Tapping a province opens NewsListAct with the incoming
 * catModel extra retargeted to that province's id and name. Missing or empty data, or a JSON
 * error, shows the same message through showEmpty instead.
 */
package com.jalnevik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalnevik.R;
import com.jalnevik.adapters.AdapterProvince;
import com.jalnevik.models.CategoryModel;
import com.jalnevik.models.ProvinceModel;
import com.jalnevik.utile.Constants;
import com.jalnevik.utile.RecyclerItemClickListener;
import com.jalnevik.utile.RtlGridLayoutManager;
import com.jalnevik.widgets.MyRecycle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class provincesAct extends AppCompatActivity {
    MyRecycle recycle;
    ArrayList<ProvinceModel> mList = new ArrayList<>();
    AdapterProvince adapter;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provinces);

        recycle = findViewById(R.id.list);
        findViewById(R.id.fiBack).setVisibility(View.VISIBLE);
        findViewById(R.id.fiSlideMenu).setVisibility(View.GONE);
        findViewById(R.id.vSpace).setVisibility(View.GONE);
        findViewById(R.id.fiSearch).setVisibility(View.INVISIBLE);
        findViewById(R.id.fiBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A null or empty provinces string goes straight to the error message.
        if (Constants.getInstance().provinces != null && !Constants.getInstance().provinces.isEmpty()) {
            try {
                JSONArray ar = new JSONArray(Constants.getInstance().provinces);
                for (int i = 0; i < ar.length(); i++) {
                    // Each element needs string fields id and name. A missing field throws
                    // JSONException, so no adapter is attached and the error message is shown.
                    mList.add(new ProvinceModel(ar.getJSONObject(i).getString("id"), ar.getJSONObject(i).getString("name")));
                }
                adapter = new AdapterProvince(mList);
                recycle.setLoading();
                recycle.getRecyclerView().setLayoutManager(new RtlGridLayoutManager(this, 2));
                recycle.getRecyclerView().setAdapter(adapter);
                recycle.show();
                if (!mList.isEmpty()) {
                    // The click listener is attached only when at least one province was parsed.
                    recycle.getRecyclerView().addOnItemTouchListener(new RecyclerItemClickListener(this, new
                            RecyclerItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    Intent i = new Intent(provincesAct.this, NewsListAct.class);
                                    // The same catModel instance from this activity's intent is
                                    // changed on every tap. The province id must parse as an int,
                                    // or Integer.parseInt throws NumberFormatException.
                                    CategoryModel model = getIntent().getParcelableExtra("catModel");
                                    model.setCatId(Integer.parseInt(mList.get(position).getId()));
                                    model.setCatName(mList.get(position).getName());
                                    i.putExtra("catModel", model);
                                    startActivity(i);
                                }
                            }));
                }
            } catch (JSONException e) {
                // Shows the same retryable message used when no province data is present.
                recycle.showEmpty("متاسفانه مشکلی پیش آمده است ، دوباره امتحان کنید", true);
            }

        }else{
            recycle.showEmpty("متاسفانه مشکلی پیش آمده است ، دوباره امتحان کنید", true);
        }

    }

}
