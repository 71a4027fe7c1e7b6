/*
 * Lets the user pick the app language from a list and apply it after a confirmation dialog. On
 * start the list is loaded, the saved language code is read, and the matching row is marked
 * selected. Tapping a row that is not selected moves the selection to it and opens the dialog.
 * Confirming saves the new code and restarts the app through NavigationUtil, while cancelling puts
 * the selection back where it was. The select flags on the LanguageItem objects are the state that
 * the adapter draws, and selectedIndex and previousIndex record which row holds that flag.
 */
package com.solriren.b2b.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solriren.b2b.R;
import com.solriren.b2b.adapter.LanguageAdapter;
import com.solriren.b2b.constant.LanguageList;
import com.solriren.b2b.item.LanguageItem;
import com.solriren.b2b.model.Store;
import com.solriren.b2b.util.LanguageUtil;
import com.solriren.b2b.util.NavigationUtil;
import com.solriren.nobug.activity.BaseActivity;
import com.solriren.nobug.constant.PreferenceKey;
import com.solriren.nobug.helper.DialogHelper;
import com.solriren.nobug.helper.SharedPreferencesManager;
import com.solriren.nobug.util.LocaleUtil;
import com.solriren.nobug.view.listview.BaseListView;

import java.util.ArrayList;

public class ChangeLanguageActivity extends BaseActivity {

    // View
    private BaseListView listView;

    // Adapter
    private LanguageAdapter adapter;

    // Data
    private ArrayList<LanguageItem> languages;

    // Member
    private String currentLanguageCode = "";
    /**
     * Index of the row now marked selected; it moves on every tap of an unselected row and goes
     * back to previousIndex if the dialog is cancelled.
     */
    private int selectedIndex = 0;
    /**
     * Selection from before the latest tap, which revertLanguage restores.
     */
    private int previousIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_lang;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so any read of it during the base class's onCreate already
        // sees false.
        isRestore = false;
        super.onCreate(savedInstanceState);

        // The list must exist before initListView builds the adapter on it, and initListView must
        // read currentLanguageCode before selectCurrentLanguage searches for it.
        languages = LanguageList.getLanguages(getContext());
        initListView();
        selectCurrentLanguage();

        setToolbarTitle(getString(R.string.language));
    }

    private void initListView() {
        currentLanguageCode = LanguageUtil.getLanguageCode(getContext());

        listView = (BaseListView) findViewById(R.id.lang_listview);
        adapter = new LanguageAdapter(this, R.layout.list_item_lang, languages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recorded on every tap, so previousIndex matches selectedIndex when the tapped
                // row was already selected.
                previousIndex = selectedIndex;
                // Tapping the row that is already selected does nothing, so no dialog opens for
                // the current language.
                if (!languages.get(position).isSelected()) {
                    selectedIndex = position;
                    // Leaves exactly one item selected. With three languages and a tap at position
                    // 2, items 0 and 1 are deselected and item 2 is selected.
                    for (int idx = 0; idx < languages.size(); idx++) {
                        if (idx != selectedIndex) {
                            languages.get(idx).deselect();
                        } else {
                            languages.get(idx).select();
                        }
                    }

                    refreshList();
                    showLanguageDialog();
                }
            }
        });
    }

    /**
     * Finds the first language whose code equals currentLanguageCode by linear search. If nothing
     * matches, idx stays 0 and the first language is marked. For example, with codes [en, ko] and
     * "ko" saved, idx becomes 1.
     */
    private void selectCurrentLanguage() {
        int idx = 0;
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).getCode().equals(currentLanguageCode)) {
                idx = i;
                break;
            }
        }

        for (int i = 0; i < languages.size(); i++) {
            if (i != idx) {
                languages.get(i).deselect();
            } else {
                languages.get(i).select();
            }
        }

        refreshList();

        // Both indices start equal, so cancelling the first dialog restores this row.
        previousIndex = idx;
        selectedIndex = idx;
    }

    private void refreshList() {
        // Posts the adapter refresh through runOnUiThread, which runs it at once when already on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void applyLanguage() {
        // Copies the chosen code into Store and shared preferences before the locale is set and
        // NavigationUtil.restart runs.
        currentLanguageCode = languages.get(selectedIndex).getCode();
        Store.selectedLanguageCode = currentLanguageCode;

        SharedPreferencesManager.put(this, PreferenceKey.LANGUAGE, currentLanguageCode);
        LocaleUtil.setLocale(this, currentLanguageCode);
        NavigationUtil.restart(getContext());
    }

    private void revertLanguage() {
        selectedIndex = previousIndex;
        for (int i = 0; i < languages.size(); i++) {
            if (i != selectedIndex) {
                languages.get(i).deselect();
            } else {
                languages.get(i).select();
            }
        }

        refreshList();
    }

    private void showLanguageDialog() {
        String message = getContext().getString(R.string.change_languge_message);
        // The first listener applies the language and the second reverts it, and each one
        // dismisses the dialog after acting.
        DialogHelper.showConfirmDialog(getContext(), null, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyLanguage();
                DialogHelper.dismissDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revertLanguage();
                DialogHelper.dismissDialog();
            }
        }, true);
    }
}
