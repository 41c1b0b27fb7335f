package ir.welsator.ourlibs.OurServices;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.welsator.ourlibs.R;

import java.util.ArrayList;

/**
 * One page of ProductObject: the products passed under the argument "data", as a grid of
 * picture and name; a tap opens the product's url.
 */
public class FragProducts extends Fragment {
    RecyclerView list;
    ArrayList<ModelProduct> products;

    public FragProducts() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.our_products, container, false);
        products = getArguments().getParcelableArrayList("data");
        list = v.findViewById(R.id.rvProducts);
        list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        list.setAdapter(new ProductAdapter());
        return v;
    }

    class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.our_product_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ModelProduct product = products.get(position);
            holder.name.setText(product.getName());
            Picasso.get().load(product.getPic()).placeholder(R.drawable.loading).error(R.drawable.error).into(holder.pic);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(product.getUrl())));
                }
            });
        }

        /**
         * ServiceHelper.parseProductResult gives null for a malformed answer, which shows no rows.
         */
        @Override
        public int getItemCount() {
            return products == null ? 0 : products.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView pic;
            TextView name;

            ViewHolder(View itemView) {
                super(itemView);
                pic = itemView.findViewById(R.id.ivPic);
                name = itemView.findViewById(R.id.tvName);
            }
        }
    }
}
