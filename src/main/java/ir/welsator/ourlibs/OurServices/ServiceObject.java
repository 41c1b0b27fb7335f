/*
 * Shows one ModelService: its name, its text, an image loaded by Picasso, and nested
 * ServiceFeature and ServiceContact views filled from the same model. ini inflates
 * our_service_object and looks up these child views; setData then pushes each model field into
 * them.
 */
package ir.welsator.ourlibs.OurServices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.welsator.ourlibs.R;

public class ServiceObject extends RelativeLayout {

    ImageView image;
    TextView name;
    TextView text;
    ServiceFeature feature;
    ServiceContact contacts;
    Context mContext;

    public ServiceObject(Context context) {
        super(context);
        mContext = context;
        ini();
    }

    public ServiceObject(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        ini();
    }

    public void ini() {
        View view = inflate(mContext, R.layout.our_service_object, this);
        image = view.findViewById(R.id.ivImage);
        name = view.findViewById(R.id.tvName);
        text = view.findViewById(R.id.tvText);
        // The ids features and contacts must point at ServiceFeature and ServiceContact views in
        // the layout, or these assignments fail with ClassCastException.
        feature = view.findViewById(R.id.features);
        contacts = view.findViewById(R.id.contacts);

    }


    public void setData(ModelService service) {
        name.setText(service.getName());
        text.setText(service.getText());
        // Picasso shows the loading drawable while fetching and the error drawable if the load
        // fails.
        Picasso.get().load(service.getImage()).placeholder(R.drawable.loading).error(R.drawable.error).into(image);
        // Each child view clears and rebuilds its rows, so calling setData again replaces the
        // earlier service's lists.
        feature.setData(service.getFeatures());
        contacts.setData(service.getContact());
    }
}
