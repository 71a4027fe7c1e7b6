/*
 * The store page shows a ProductGroup, either one passed in through newInstance or one fetched
 * from the server when none was given. The group's running event and its products are drawn, and
 * each Buy click posts the clicked product on the bus rather than paying here.
 */
package com.solriren.b2b.fragment.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solriren.b2b.R;
import com.solriren.b2b.helper.AuthHelper;
import com.solriren.b2b.model.billing.common.ProductGroup;
import com.solriren.b2b.model.billing.common.ProductItem;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.fragment.BaseFragment;
import com.solriren.nobug.net.ApiClient;
import com.solriren.nobug.util.Logger;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Store page: the running event, if any, and the products with a Buy button each. Buy posts
 * NotificationEvent.PAYMENT with the product for the store screen to pay.
 */
public class StorePageFragment extends BaseFragment {
    private static final String ARG_GROUP = "group";

    private TextView eventTitleField;
    private TextView eventDescriptionField;
    private ListView productList;
    private View progressBar;

    /**
     * A null group is allowed and makes the page load the products itself; the arguments bundle is
     * needed in either case, since onCreateView reads it.
     */
    public static StorePageFragment newInstance(ProductGroup group) {
        StorePageFragment fragment = new StorePageFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GROUP, group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_store, container, false);
        eventTitleField = (TextView) view.findViewById(R.id.eventTitleField);
        eventDescriptionField = (TextView) view.findViewById(R.id.eventDescriptionField);
        productList = (ListView) view.findViewById(R.id.productList);
        progressBar = view.findViewById(R.id.progressBar);

        // getArguments() is null for an instance not made by newInstance, so this line depends on
        // that factory.
        ProductGroup group = (ProductGroup) getArguments().getSerializable(ARG_GROUP);
        if (group != null) {
            showGroup(group);
        } else {
            loadGroup();
        }
        return view;
    }

    private void loadGroup() {
        // The product list is asked for in the app's language code.
        ApiClient.getService(getActivity()).getStoreProducts(AuthHelper.getLanguageCode(getActivity())).enqueue(new Callback<ProductGroup>() {
            @Override
            public void onResponse(Call<ProductGroup> call, Response<ProductGroup> response) {
                // isAdded guards against an answer arriving after the fragment has left its
                // activity, when the views and getActivity() can no longer be used; only HTTP 200
                // is drawn.
                if (isAdded() && ApiClient.getResponseCode(getActivity(), response) == 200) {
                    showGroup(response.body());
                }
            }

            @Override
            public void onFailure(Call<ProductGroup> call, Throwable t) {
                // A failure is only logged, so the progress bar stays visible.
                Logger.log("onFailure : " + t.getLocalizedMessage());
            }
        });
    }

    private void showGroup(ProductGroup group) {
        // The progress bar is hidden at the start, so a group passed in never shows it.
        progressBar.setVisibility(View.GONE);
        // The event texts are shown only for an event that is in progress; otherwise both are
        // hidden.
        boolean event = group.event != null && group.event.getIsInProgress();
        eventTitleField.setVisibility(event ? View.VISIBLE : View.GONE);
        eventDescriptionField.setVisibility(event ? View.VISIBLE : View.GONE);
        if (event) {
            eventTitleField.setText(group.event.getTitle());
            eventDescriptionField.setText(group.event.getDescription());
        }
        // Missing items give an empty list instead of a null adapter source.
        ArrayList<ProductItem> items = group.items != null ? group.items : new ArrayList<ProductItem>();
        productList.setAdapter(new ArrayAdapter<ProductItem>(getActivity(), R.layout.new_list_item_product, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reused rows are refilled on every bind, and the click listener is replaced too,
                // so a recycled row always buys the product it now shows.
                View row = convertView != null ? convertView : View.inflate(getContext(), R.layout.new_list_item_product, null);
                final ProductItem item = getItem(position);
                ((TextView) row.findViewById(R.id.nameField)).setText(item.name);
                ((TextView) row.findViewById(R.id.descriptionField)).setText(item.description);
                ((TextView) row.findViewById(R.id.priceField)).setText(item.priceString);
                row.findViewById(R.id.buyButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BusProvider.getInstance().post(new NotificationEvent(NotificationEvent.PAYMENT, item));
                    }
                });
                return row;
            }
        });
    }
}
