/*
 * Lets the user pick the app language from a list and applies it after a confirmation dialog.
 * setData marks the stored language as selected, and a tap on another row moves the selection and
 * opens the dialog. The dialog then either applies the choice or restores the previous row.
 * selectedPosition and beforeSelectedPosition are the state shared between the list handler and
 * the dialog buttons: the first is the row shown as chosen, the second is where cancel returns to.
 */
package com.solriren.b2b;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solriren.b2b.Adapter.LanguageAdapter;
import com.solriren.b2b.Info.LanguageInfo;
import com.solriren.b2b.constant.Language;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.manager.ActivityManager;
import com.solriren.nobug.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Locale;

public class ChangeLangActivity extends PendingActivity {

    private ListView langListView;
    private LanguageAdapter languageAdapter;
    private ArrayList<LanguageInfo> languageInfo;

    /**
     * Holds the stored code while loading, and is overwritten with the chosen code when OK is
     * pressed.
     */
    private String myLanguage = "";
    private int selectedPosition = 0;
    private int beforeSelectedPosition = 0;

    @Override
    public int getLayoutContentView() {
        return R.layout.activity_change_lang;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setLayout, which hands this list to the adapter.
        languageInfo = Language.getInfo(getContext());
        setLayout();
        setData();
    }

    private void setLayout() {

        myLanguage = PreferenceItemFactory.getLanguageCode(getContext());
        langListView = (ListView) findViewById(R.id.lang_listview);
        languageAdapter = new LanguageAdapter(this, R.layout.list_item_lang, languageInfo);
        langListView.setAdapter(languageAdapter);

        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        langListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved before the check so cancel can return to the row that was selected when
                // this tap happened.
                beforeSelectedPosition = selectedPosition;
                // Tapping the row that is already selected does nothing, so the dialog only opens
                // for a real change.
                if (!languageInfo.get(position).isClick()) {
                    selectedPosition = position;
                    for (int i = 0; i < languageInfo.size(); i++) {
                        if (i != selectedPosition) {
                            languageInfo.get(i).setUnClick();
                        } else {
                            languageInfo.get(i).setClick();
                        }
                    }
                    languageAdapter.notifyDataSetChanged();
                    showDialog();
                }
            }
        });
    }

    private void setData() {
        // Defaults to the first row when no entry's code matches the stored language.
        int position = 0;
        for (int i = 0; i < languageInfo.size(); i++) {
            if (languageInfo.get(i).getCode().equals(myLanguage)) {
                position = i;
                break;
            }
        }
        // With a non-empty list exactly one row ends up marked, the same single-choice rule the
        // tap handler keeps.
        for (int i = 0; i < languageInfo.size(); i++) {
            if (i != position) {
                languageInfo.get(i).setUnClick();
            } else {
                languageInfo.get(i).setClick();
            }
        }
        languageAdapter.notifyDataSetChanged();
        // Both positions start equal, so an immediate cancel leaves the initial row selected.
        beforeSelectedPosition = position;
        selectedPosition = position;
    }

    private void showDialog() {

        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_lang);
        // The two buttons and the back key close the dialog, and each one leaves the selection in
        // a consistent state.
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout rootView = (LinearLayout) dialog.findViewById(R.id.root_view);
        AutoLayout.setView(rootView);

        Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                myLanguage = languageInfo.get(selectedPosition).getCode();
                // The locale needs the ZH code, while the stored preference keeps CH
                if (Language.CH.equals(myLanguage)) {
                    myLanguage = Language.ZH;
                }

                Locale locale = new Locale(myLanguage);
                Configuration config = new Configuration();
                config.locale = locale;
                // Updates the locale on the app's Resources, so resources loaded afterwards
                // resolve against the new language.
                getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());

                if (Language.ZH.equals(myLanguage)) {
                    myLanguage = Language.CH;
                }

                // Persists the choice so it outlives this activity; the locale change above is
                // made only on the live Resources object.
                PreferenceUtil.put(getContext(), PreferenceProperty.LANGUAGE_CODE, myLanguage);
                ActivityManager.getInstance().reset(null);
                Intent intent = new Intent(ChangeLangActivity.this, IntroStartActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restores the previous row so the list again matches the language in use.
                selectedPosition = beforeSelectedPosition;
                for (int i = 0; i < languageInfo.size(); i++) {
                    if (i != selectedPosition) {
                        languageInfo.get(i).setUnClick();
                    } else {
                        languageInfo.get(i).setClick();
                    }
                }
                languageAdapter.notifyDataSetChanged();

                dialog.dismiss();
            }
        });
        // The back key cancels the dialog; it undoes the tap as the cancel button does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // performClick runs the cancel listener directly; its dismiss call on a dialog
                // that is already cancelled has no further effect.
                cancelBtn.performClick();
            }
        });
        dialog.show();
    }
}
