/*
 * Lists purchasable items grouped by category, sells them through in-app billing, then redeems
 * each purchase with the server. After billing setup it loads the groups and fetches each group's
 * items one request at a time; only then does it fill the expandable list. Picking an item, by tap
 * or by a PAYMENT bus event, fetches a payload id and launches the purchase flow. The purchase
 * result comes back through onActivityResult and is saved to preferences, then sent to the server
 * as a coin request. Finally the purchase is consumed, which clears the saved values and shows a
 * completion dialog. itemSKU and payLoad carry the current item across these asynchronous
 * callbacks.
 */
package com.solriren.b2b;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solriren.b2b.Adapter.ExpandListAdapter;
import com.solriren.b2b.constant.IAB;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.model.ResultItem;
import com.solriren.b2b.model.billing.common.PayLoadItem;
import com.solriren.b2b.model.freepass.ProductGroup;
import com.solriren.b2b.model.freepass.ProductItem;
import com.solriren.b2b.util.IabHelper;
import com.solriren.b2b.util.IabResult;
import com.solriren.b2b.util.Inventory;
import com.solriren.b2b.util.Purchase;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.event.NotificationEvent;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.manager.ActivityManager;
import com.solriren.nobug.net.RetrofitBuilder;
import com.solriren.nobug.util.AlertUtil;
import com.solriren.nobug.util.PreferenceUtil;
import com.solriren.nobug.util.log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FreePassActivity extends PendingActivity implements ExpandableListView.OnChildClickListener, Callback, View.OnClickListener {
  /**
   * Request code under which the purchase flow is launched. Results arriving in onActivityResult
   * are offered to mHelper first.
   */
  private static final int RC_REQUEST = 10001;
  private IabHelper mHelper;
  private ArrayList<ProductGroup> productGroups;
  private ExpandListAdapter adapter;
  private Button closeButton;
  private ExpandableListView expandableListView;
  /**
   * itemSKU and payLoad are set when an item is chosen and read by every later purchase callback.
   * Choosing another item before a flow finishes replaces the values those callbacks use.
   */
  private String itemSKU;
  private String payLoad;

  @Override
  public int getLayoutContentView() {
    return R.layout.activity_free_pass;
  }

  @Override
  public void createChildren() {
    closeButton = (Button) findViewById(R.id.back_btn);

    expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

    // Created here but used only after startSetup in setProperties reports back.
    mHelper = new IabHelper(this, IAB.BUILLING_KEY);
  }

  @Override
  public void configureListener() {
    closeButton.setOnClickListener(this);

    expandableListView.setOnChildClickListener(this);
  }

  @Override
  public void setProperties() {
    // The product list is requested whatever the setup result, so items still load when billing
    // setup fails. The result is only logged.
    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
      public void onIabSetupFinished(IabResult result) {
        log.show("In-app Billing setup : " + result.isSuccess());

        AlertUtil.showProgressDialog(getContext());
        request();
      }
    });
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registration lets onNotificationEvent receive PAYMENT events. It is undone in onDestroy
    // before the helper is disposed.
    BusProvider.getInstance().register(this);
  }

  protected void onDestroy() {
    BusProvider.getInstance().unregister(this);
    super.onDestroy();
    // Releases the billing helper after the bus is unregistered. The null check covers a helper
    // that was never created.
    if (mHelper != null) {
      mHelper.dispose();
      mHelper = null;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Pass on the activity result to the helper for handling
    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
      // not handled by the billing helper
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Handles the outcome of the purchase flow. Response 7 means an earlier purchase still exists:
   * if preferences hold its payload and token, the coin request is retried with them; otherwise
   * the item is consumed directly. Any other failure closes the dialog and toasts the billing
   * message. A success for a SKU other than itemSKU is ignored.
   */
  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
      if (result.isFailure()) {
        // 7: item already owned
        if (result.getResponse() == 7) {
          String getPayLoad = PreferenceItemFactory.getPayLoadedtem(getContext(), itemSKU);
          String purchaseToken = PreferenceItemFactory.getPurchaseToken(getContext(), itemSKU);
          // Either value empty means no saved purchase data is left for this SKU, so the server
          // request is skipped and the owned item goes straight to consumption.
          if (getPayLoad.equals("") || purchaseToken.equals("")) {
            consumeItem();
          } else {
            payLoad = getPayLoad;
            requestCoin(purchaseToken);
          }
        } else {
          AlertUtil.dismissProgressDialog();
          Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }
      } else if (itemSKU.equals(purchase.getSku())) {
        // Saved before the server call. If redemption or consumption is interrupted, a later
        // response-7 failure can resend this same token and payload from preferences.
        PreferenceUtil.put(getContext(), PreferenceProperty.SKU_ITEM, itemSKU);
        PreferenceUtil.put(getContext(), PreferenceProperty.PAY_LOAD + itemSKU, payLoad);
        PreferenceUtil.put(getContext(), PreferenceProperty.PURCHAGE_TOKEN + itemSKU, purchase.getToken());
        requestCoin(purchase.getToken());
      }
    }
  };

  private void request() {
    RetrofitBuilder.withUnsafe(getContext(), "https://api.service.example/")
        .getProductGroup(PreferenceItemFactory.getLanguageCode(getContext()))
        .enqueue(this);
  }

  private void requestCoin(String token) {
    // This non-cancelable dialog stays up through the coin request. On result 0 it also stays up
    // through the inventory query and consumption that follow.
    AlertUtil.showProgressDialog(getContext(), getString(R.string.study_ticket), false);
    RetrofitBuilder.withUnsafe(getContext(), "https://api.service.example/")
        .getCoinItem(itemSKU, token, payLoad)
        .enqueue(new Callback<ResultItem>() {
          @Override
          public void onResponse(Call<ResultItem> call, Response<ResultItem> response) {
            if (RetrofitBuilder.confirmedResult(getContext(), response)) {
              try {
                ResultItem resultItem = response.body();
                if (resultItem != null) {
                  // Only result 0 continues to consumption. Any other value closes the dialog and
                  // leaves the purchase unconsumed and the saved values in place.
                  if (resultItem.result == 0) {
                    consumeItem();
                  } else {
                    AlertUtil.dismissProgressDialog();
                  }
                } else {
                  // A missing body shows the already-owned message and closes the dialog.
                  Toast.makeText(getContext(), getString(R.string.Item_already_owned), Toast.LENGTH_SHORT).show();
                  AlertUtil.dismissProgressDialog();
                }
              } catch (Exception e) {
                e.printStackTrace();
                AlertUtil.dismissProgressDialog();
              }
            } else {
              AlertUtil.dismissProgressDialog();
            }
          }

          @Override
          public void onFailure(Call<ResultItem> call, Throwable t) {
            log.show("onFailure : " + t.getLocalizedMessage());
            AlertUtil.dismissProgressDialog();
          }
        });
  }

  public void consumeItem() {
    // Consumes the SKU saved in preferences, not itemSKU, by first querying the inventory for its
    // purchase.
    mHelper.queryInventoryAsync(mReceivedInventoryListener);
  }

  IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
      if (result.isFailure()) {
        AlertUtil.dismissProgressDialog();
      } else {
        String sku = PreferenceItemFactory.getSKUItem(getContext());
        // If the inventory has no purchase for the saved SKU, nothing is consumed and the user
        // sees the already-owned message.
        if (inventory.getPurchase(sku) != null) {
          mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
        } else {
          AlertUtil.dismissProgressDialog();
          Toast.makeText(getContext(), getString(R.string.Item_already_owned), Toast.LENGTH_SHORT).show();
        }
      }
    }
  };

  // Called when consumption is complete
  IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    // Clears the saved SKU, payload and token only after a successful consume, then posts
    // PURCHASE_COMPLETE on the bus and shows the completion dialog. A failed consume keeps the
    // saved values, so the response-7 path can reuse them. The dialog is dismissed in both cases.
    public void onConsumeFinished(Purchase purchase, IabResult result) {
      if (result.isSuccess()) {
        String sku = PreferenceItemFactory.getSKUItem(getContext());
        PreferenceUtil.put(getContext(), PreferenceProperty.SKU_ITEM, "");
        PreferenceUtil.put(getContext(), PreferenceProperty.PAY_LOAD + sku, "");
        PreferenceUtil.put(getContext(), PreferenceProperty.PURCHAGE_TOKEN + sku, "");
        BusProvider.getInstance().post(new NotificationEvent(NotificationEvent.PURCHASE_COMPLETE));
        showDialog();
      } else {
        log.show("mConsumeFinishedListener fail");
      }
      AlertUtil.dismissProgressDialog();
    }
  };

  private void update(Response response) {
    try {
      // Casts the body to the group list without a check. Any failure here is caught and closes
      // the progress dialog, including an empty or null list that makes requestItems(0) throw.
      productGroups = (ArrayList<ProductGroup>) response.body();
      requestItems(0);
    } catch (Exception e) {
      e.printStackTrace();
      AlertUtil.dismissProgressDialog();
    }
  }

  /**
   * Fetches one group's items and, on success, recurses to the next index, so the requests run one
   * after another. With three groups it asks for 0, 1 and 2. After index 2, current is 3, which is
   * not below size 3, so the adapter is built and the dialog closed. A failure at any group stops
   * the chain and closes the dialog with the list left unset.
   */
  private void requestItems(int position) {
    int code = productGroups.get(position).item_group_no;
    RetrofitBuilder.withUnsafe(getContext(), "https://api.service.example/")
        .getProductItem(code, PreferenceItemFactory.getLanguageCode(getContext()))
        .enqueue(new Callback<ArrayList<ProductItem>>() {
          @Override
          public void onResponse(Call<ArrayList<ProductItem>> call, Response<ArrayList<ProductItem>> response) {
            if (RetrofitBuilder.confirmedResult(getContext(), response)) {
              try {
                ArrayList<ProductItem> items = response.body();
                productGroups.get(position).items = items;

                int current = (position + 1);
                if (productGroups.size() > current) {
                  requestItems(current);
                }
                else {
                  adapter = new ExpandListAdapter(getContext(), productGroups);
                  expandableListView.setAdapter(adapter);
                  AlertUtil.dismissProgressDialog();
                }
              } catch (Exception e) {
                e.printStackTrace();
                AlertUtil.dismissProgressDialog();
              }
            } else {
              AlertUtil.dismissProgressDialog();
            }
          }

          @Override
          public void onFailure(Call<ArrayList<ProductItem>> call, Throwable t) {
            log.show("on Failure : " + t.getLocalizedMessage());
            AlertUtil.dismissProgressDialog();
          }
        });
  }

  private void setPurchase() {
    try {
      // Any exception from launching is only printed; this path has no progress dialog open to
      // close.
      mHelper.launchPurchaseFlow(this, itemSKU, RC_REQUEST, mPurchaseFinishedListener, payLoad);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  private void showDialog() {
    // Cannot be cancelled by back or by an outside touch, so the home button is the only way out.
    final Dialog dialog = new Dialog(FreePassActivity.this, R.style.Theme_Dialog);
    dialog.setContentView(R.layout.dialog_purchase);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    LinearLayout rootView = (LinearLayout) dialog.findViewById(R.id.root_view);
    AutoLayout.setView(rootView);
    Button goHomeBtn = (Button) dialog.findViewById(R.id.go_home_btn);
    goHomeBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dialog.dismiss();
        ActivityManager.getInstance().reset(null);
        Intent intent = new Intent(getContext(), IntroStartActivity.class);
        startActivity(intent);
      }
    });
    dialog.show();
  }

  /**
   * Runs the same payload-then-purchase sequence as onChildClick, but the item comes from the
   * event data. An event without data does nothing, and a failed payload request is only logged.
   */
  private void update(NotificationEvent event) {
    if (event.data != null) {
      ProductItem item = (ProductItem) event.data;
      itemSKU = item.item_app_product_id_android;
      RetrofitBuilder.withUnsafe(getContext(), "https://api.service.example/")
          .getPayLoadId()
          .enqueue(new Callback<PayLoadItem>() {
            @Override
            public void onResponse(Call<PayLoadItem> call, Response<PayLoadItem> response) {
              if (RetrofitBuilder.confirmedResult(getContext(), response)) {
                try {
                  PayLoadItem payLoadItem = response.body();
                  // A null body throws here and the catch only logs it, so no purchase starts.
                  payLoad = payLoadItem.payload_id;
                  setPurchase();
                } catch (Exception e) {
                  e.printStackTrace();
                  log.show(e.getLocalizedMessage());
                }
              }
            }

            @Override
            public void onFailure(Call<PayLoadItem> call, Throwable t) {
              log.show("onFailure : " + t.getLocalizedMessage());
            }
          });
    }
  }

  @Subscribe
  public void onNotificationEvent(NotificationEvent event) {
    // The bus also delivers the PURCHASE_COMPLETE event this activity posts itself; this check
    // ignores it.
    if (event.type == NotificationEvent.PAYMENT) {
      update(event);
    }
  }

  /**
   * Callback for the product-group request started by request(). A rejected response just closes
   * the dialog.
   */
  @Override
  public void onResponse(Call call, Response response) {
    if (RetrofitBuilder.confirmedResult(getContext(), response)) {
      update(response);
    } else {
      AlertUtil.dismissProgressDialog();
    }
  }

  @Override
  public void onFailure(Call call, Throwable t) {
    log.show("getLocalizedMessage : " + t.getLocalizedMessage());
    AlertUtil.dismissProgressDialog();
  }

  @Override
  public void onClick(View v) {
    // Only the back button is registered with this listener, so no other id reaches this switch.
    switch (v.getId()) {
      case R.id.back_btn: {
        finish();
      }
      break;
    }
  }

  @Override
  public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    // Indexes the groups filled by requestItems. The click only starts the payload request; the
    // purchase itself follows asynchronously.
    ProductItem item = productGroups.get(groupPosition).items.get(childPosition);
    itemSKU = item.item_app_product_id_android;
    RetrofitBuilder.withUnsafe(getContext(), "https://api.service.example/")
        .getPayLoadId()
        .enqueue(new Callback<PayLoadItem>() {
          @Override
          public void onResponse(Call<PayLoadItem> call, Response<PayLoadItem> response) {
            if (RetrofitBuilder.confirmedResult(getContext(), response)) {
              try {
                PayLoadItem payLoadItem = response.body();
                payLoad = payLoadItem.payload_id;
                setPurchase();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }

          @Override
          public void onFailure(Call<PayLoadItem> call, Throwable t) {
            log.show("onFailure : " + t.getLocalizedMessage());
          }
        });
    // Returning false leaves the click unconsumed, so the list's default handling still runs.
    return false;
  }
}
