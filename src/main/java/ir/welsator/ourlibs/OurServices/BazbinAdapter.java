/*
 * Turns a list of ModelBazbinDetaile, or of a subtype such as ModelProduct, into rows.
 * onCreateViewHolder inflates our_bazbin_row and onBindViewHolder fills in the name and picture.
 * The wildcard type lets FragProducts pass its ModelProduct list as it is.
 */
package ir.welsator.ourlibs.OurServices;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.welsator.ourlibs.R;

import java.util.List;

/**
 * Rows of bazbin items, or of products (FragProducts): picture and name; a tap opens the item's
 * url.
 */
public class BazbinAdapter extends RecyclerView.Adapter<BazbinAdapter.ViewHolder> {
    Context context;
    /**
     * Read through the wildcard: lists of any subtype can be passed in, but nothing can be added
     * through this field.
     */
    List<? extends ModelBazbinDetaile> list;

    public BazbinAdapter(Context context, List<? extends ModelBazbinDetaile> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.our_bazbin_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below can capture this row's item; each bind sets a new
        // listener, so a recycled row opens the item it now shows.
        final ModelBazbinDetaile item = list.get(position);
        holder.name.setText(item.getName());
        // Picasso shows the loading drawable while fetching and the error drawable if the load
        // fails.
        Picasso.get().load(item.getPic()).placeholder(R.drawable.loading).error(R.drawable.error).into(holder.pic);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on the parsed url lets the system choose the app that handles it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
            }
        });
    }

    /**
     * ServiceHelper.parseBazbinResult may leave the item list unset, and parseProductResult gives
     * null for a malformed answer; either shows no rows.
     */
    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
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
