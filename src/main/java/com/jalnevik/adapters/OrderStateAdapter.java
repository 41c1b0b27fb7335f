/*
 * Shows order categories by name in a list whose rows can be dragged, using a fixed item layout
 * and the data list passed in at construction.
 */
package com.jalnevik.adapters;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnevik.R;
import com.jalnevik.models.OrderCat;

import java.util.List;

public class OrderStateAdapter extends BaseItemDraggableAdapter<OrderCat, BaseViewHolder> {


    public OrderStateAdapter(List<OrderCat> data) {
        super(R.layout.item_order_cat_activity, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderCat item) {

        helper.setText(R.id.tv, item.name);
    }
}
