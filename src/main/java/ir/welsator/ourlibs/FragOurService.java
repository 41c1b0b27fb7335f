package ir.welsator.ourlibs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ir.welsator.ourlibs.OurServices.ModelService;
import ir.welsator.ourlibs.OurServices.ServiceHelper;
import ir.welsator.ourlibs.OurServices.ServiceObject;

import java.util.List;

/**
 * Services screen. It runs FragOurProduct's request chain and cache unchanged (the services are
 * in the same /apps/services answer) and shows one ServiceObject per service instead of the
 * product pages.
 */
public class FragOurService extends FragOurProduct {
    LinearLayout llServiceHolder;

    public FragOurService() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The product view made by super is not used; only the chain it starts is.
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_frag_our_service, container, false);
        loading = v.findViewById(R.id.loading);
        llServiceHolder = v.findViewById(R.id.llServiceHolder);
        return v;
    }

    @Override
    public void generateData(String jsonStr) {
        loading.setVisibility(View.GONE);
        llServiceHolder.removeAllViews();
        List<ModelService> services = ServiceHelper.parseServiceResult(jsonStr);
        if (services != null) {
            for (ModelService service : services) {
                ServiceObject serviceObject = new ServiceObject(getContext());
                serviceObject.setData(service);
                llServiceHolder.addView(serviceObject);
            }
        }
    }
}
