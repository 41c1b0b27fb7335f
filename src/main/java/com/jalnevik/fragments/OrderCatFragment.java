/*
 * Lets the user reorder the main categories by dragging and then saves that order to the server.
 * The categories come from the JSON kept in preferences under "mainCategories" (items.categories,
 * each with categoryId and category). They are loaded into an OrderStateAdapter that drags rows
 * through an ItemTouchHelper. Tapping save collects the ids in their current on-screen order into
 * a JSON array string. saveOrderCat posts it with the token and devid to baseUrl + "/tile-order"
 * and shows a toast for the result. Requests are queued under TAG and cancelled in onStop.
 */
package com.jalnevik.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.jalnevik.R;
import com.jalnevik.adapters.OrderStateAdapter;
import com.jalnevik.application;
import com.jalnevik.models.OrderCat;
import com.jalnevik.utile.VolleySingleton;
import com.jalnevik.utile.appSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCatFragment extends Fragment {
    /**
     * Key under which save requests are queued and by which onStop cancels them.
     */
    private static final String TAG = "OrderCatFragment";

    private RecyclerView recyclerOrderCat;
    private TextView buttonSaveOrder;
    /**
     * The callback wraps the adapter, so a finished drag moves the item inside the adapter's own
     * data list, the same list the save button later reads.
     */
    private ItemDragAndSwipeCallback itemDragAndSwipeCallback;
    private ItemTouchHelper mItemTouchHelper;
    private OrderStateAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_cat,container,false);
        recyclerOrderCat = view.findViewById(R.id.recyclerOrderCat);
        buttonSaveOrder = view.findViewById(R.id.tvSaveOrder);
        recyclerOrderCat.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerOrderCat.addItemDecoration(new DividerItemDecoration(application.context, DividerItemDecoration.VERTICAL));


        OnItemDragListener listener = new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            }
        };


        // Built from stored preferences with no network call; on a JSONException the list keeps
        // the categories parsed before the failure and may be empty.
        List<OrderCat> orderCatList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(application.preferences.getString("mainCategories"));
            JSONArray jsonArray = object.getJSONObject("items").getJSONArray("categories");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject o = jsonArray.getJSONObject(i);

                OrderCat orderCat = new OrderCat();
                // Each entry needs an integer "categoryId" and a string "category"; a missing key
                // throws and ends the loop early.
                orderCat.id = o.getInt("categoryId");
                orderCat.name = o.getString("category");

                orderCatList.add(orderCat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter = new OrderStateAdapter(orderCatList);

        itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        // The helper is attached to the list before the adapter gets it through enableDragItem, so
        // drags started from the adapter are handled by this same helper.
        mItemTouchHelper.attachToRecyclerView(recyclerOrderCat);

        adapter.enableDragItem(mItemTouchHelper);
        adapter.setOnItemDragListener(listener);
        adapter.setOnItemDragListener(listener);
        recyclerOrderCat.setAdapter(adapter);

        // Reads the adapter's data at tap time, so it reflects every drag done so far: ids 3, 1, 2
        // on screen are sent as "[3,1,2]".
        buttonSaveOrder.setOnClickListener(v -> {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < adapter.getData().size(); i++) {
                OrderCat o = adapter.getItem(i);
                jsonArray.put(o.id);
            }

            saveOrderCat(jsonArray.toString());
        });


        return view;
    }

    /**
     * query is sent unchanged as "ordering"; a response with "res" true shows the success toast,
     * while "res" false or unparsable JSON show the same failure toast, and a network error shows
     * a separate one.
     */
    public void saveOrderCat(String query) {
        // Uses the application context rather than the fragment's context for preferences and
        // toasts.
        final appSharedPreferences preferences = new appSharedPreferences(application.context);
        String url = preferences.getString("baseUrl") + "/tile-order";
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getBoolean("res")) {
                    Toast.makeText(application.context, "چینش دسته‌بندی‌ها بروز شد", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(application.context, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(application.context, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
            }
        }, error -> Toast.makeText(application.context, "خطا در ارسال اطلاعات", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", preferences.getString("tkn"));
                params.put("devid", preferences.getString("devid"));
                params.put("ordering", query);
                // Unlike the news request, null preference values are not replaced here before
                // sending.
                return params;
            }

        };
        VolleySingleton.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling here drops a save still in flight when the screen stops, so its result toast
        // is not shown.
        VolleySingleton.getInstance().cancelAllRequest(TAG);
    }
}
