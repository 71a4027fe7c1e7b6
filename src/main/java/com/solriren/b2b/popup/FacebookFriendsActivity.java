/*
 * Shows a bottom-anchored popup of friends in a horizontal list. It takes the list from the static
 * MainActivity.facebookFriendItems, not from the intent or a request. The title shows the friend
 * label and then the count in green. Tapping a friend opens YourPageActivity with that entry's
 * user_no and closes the popup, and the close button simply finishes.
 */
package com.solriren.b2b.popup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solriren.b2b.Adapter.FacebookFriendAdapter;
import com.solriren.b2b.MainActivity;
import com.solriren.b2b.R;
import com.solriren.b2b.YourPageActivity;
import com.solriren.b2b.model.user.FacebookFriendItem;
import com.solriren.nobug.core.BaseActivity;
import com.solriren.nobug.view.listview.HorizontalListView;

import java.util.ArrayList;

public class FacebookFriendsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageButton closeButton;
    private TextView titleField;
    private FacebookFriendAdapter facebookFriendAdapter;
    private HorizontalListView horizontalListView;
    private ArrayList<FacebookFriendItem> items;

    @Override
    public int getLayoutContentView() {
        return R.layout.activity_facebook_friends;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the gravity changes, so the window keeps the size its existing params give it.
        View view = getWindow().getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        getWindowManager().updateViewLayout(view, lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void createChildren() {
        super.createChildren();
        closeButton = (ImageButton) findViewById(R.id.closeButton);
        titleField = (TextView) findViewById(R.id.titleField);
        horizontalListView = (HorizontalListView) findViewById(R.id.horizontalListView);
        // The list is shared by reference with MainActivity, so it has to be non-null before this
        // popup starts, or setProperties throws at items.size().
        items = MainActivity.facebookFriendItems;
    }

    @Override
    public void setProperties() {
        super.setProperties();
        facebookFriendAdapter = new FacebookFriendAdapter(getContext(), items);
        horizontalListView.setAdapter(facebookFriendAdapter);

        // titleField changed SpannableString
        String friend = getString(R.string.friend);
        // Example: with label L, 3 items and suffix S, the title is L, a space, 3, then S.
        String temp = friend + " " + items.size() + getString(R.string.friend_count);
        Spannable wordtoSpan = new SpannableString(temp);
        // The span starts at friend.length(), so the space, count and suffix turn green while the
        // label keeps its color; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the
        // span.
        wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.green)), friend.length(), temp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleField.setText(wordtoSpan);
    }

    @Override
    public void configureListener() {
        closeButton.setOnClickListener(this);
        horizontalListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The check skips an empty list. It passes user_no, not friend_user_no, as the userNo
        // extra, and finish closes the popup behind the new page.
        if (items.size() > 0) {
            FacebookFriendItem item = items.get(position);
            Intent intent = new Intent(getContext(), YourPageActivity.class);
            intent.putExtra("userNo", item.user_no);
            startActivity(intent);
            finish();
        }
    }
}
