/*
 * Lists every word to be studied before the quiz starts. The title's 99 placeholder shows the word
 * count, the progress bar sits at step 2 of word count + 3, and tapping a row flags only that
 * row's icon and plays its pronunciation. The layout is built in onCreate right after
 * super.onCreate, relying on the views being in place once that returns. The next button resets
 * the shared StaticData.studyStep to 0 and hands over to StudyVocabActivity.
 */
package com.solriren.b2b;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solriren.b2b.Adapter.VocaListAdapter;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.MLog;
import com.solriren.b2b.manager.StaticData;
import com.solriren.nobug.activity.SoundActivity;
import com.solriren.nobug.util.log;

public class StudyVocabTotalActivity extends SoundActivity {

    private ImageView progressImg;
    private TextView progressTextView;


    private StaticData mData = StaticData.GetInstance();

    private VocaListAdapter vocaListAdapter;

    @Override
    public int getLayoutContentView() {
        return R.layout.activity_study_vocab_total;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
    }

    @Override
    public void onBackPressed() {
        exitDialog();
    }

    private void setLayout() {

        // set Topbar
        TextView titleText = (TextView)findViewById(R.id.title_text);
        String title = titleText.getText().toString();
        // Every 99 in the layout's title text becomes the word count: with 12 words, a title
        // containing 99 shows 12 there.
        titleText.setText(title.replace("99", mData.studyVocaInfoList.size() + ""));

        progressImg = (ImageView)findViewById(R.id.progress_img);
        progressTextView = (TextView)findViewById(R.id.progress_text);

        if(mData.studyVocaInfoList.size() > 0){
            String listSize = Integer.toString(mData.studyVocaInfoList.size() + 3);
            MLog.d(listSize);
            progressTextView.setText("2/" + listSize);
            MLog.d(progressTextView.getText().toString());
            // 960 is 2 * 480, the same width formula StudyVocabActivity uses, here applied at step
            // 2. With 10 words the width is 960 / 13 = 73, while 20 words give 41, which is raised
            // to the 54 minimum.
            int size = 960 / (mData.studyVocaInfoList.size() + 3);

            if(size < 54) size = 54;

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(AutoLayout.calWidth(size),AutoLayout.calWidth(54));

            rlp.leftMargin = AutoLayout.calSize(8);
            rlp.topMargin = AutoLayout.calSize(9);

            progressImg.setLayoutParams(rlp);
        }

        Button backBtn = (Button)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });

        Button nextBtn = (Button)findViewById(R.id.start_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // StudyVocabActivity reads studyStep to choose its word, so the quiz always starts
                // at the first word.
                mData.studyStep = 0;
                Intent intent = new Intent(StudyVocabTotalActivity.this, StudyVocabActivity.class);
                startActivity(intent);
                finish();
            }
        });

        ListView vocaList = (ListView)findViewById(R.id.list_view);
        vocaList.setCacheColorHint(0);
        vocaList.setDividerHeight(0);
        // The adapter is given the shared list itself, so the icon flags set below appear once
        // notifyDataSetChanged runs.
        vocaListAdapter = new VocaListAdapter(this, R.layout.list_item_vocab, mData.studyVocaInfoList);
        vocaList.setAdapter(vocaListAdapter);
        vocaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exactly one row, the tapped one, ends up with the icon flag set.
                for(int i=0 ; i<mData.studyVocaInfoList.size() ; i++){
                    if(i == position){
                        mData.studyVocaInfoList.get(i).setIsShowIcon(true);
                    }else{
                        mData.studyVocaInfoList.get(i).setIsShowIcon(false);
                    }
                }
                String url = mData.studyVocaInfoList.get(position).getPronunciationFile() == null ? "" : mData.studyVocaInfoList.get(position).getPronunciationFile();
                log.show(url);

                // A missing or empty pronunciation path shows a toast instead of playing.
                if(!"".equals(url)){
                    mService.play(url);
                }else{
                    Toast.makeText(getContext(), getString(R.string.comming_soon_sound_file), Toast.LENGTH_SHORT).show();
                }
                // Item clicks already arrive on the UI thread, so this runs the refresh at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vocaListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

private void exitDialog(){
    final Dialog dialog = new Dialog(StudyVocabTotalActivity.this,R.style.Theme_Dialog);
    dialog.setContentView(R.layout.dialog_video);
    // Same confirmation as in StudyVocabActivity: outside taps are ignored, OK closes this screen,
    // and Cancel only dismisses the dialog.
    dialog.setCanceledOnTouchOutside(false);
    LinearLayout rootView = (LinearLayout)dialog.findViewById(R.id.root_view);
    AutoLayout.setView(rootView);
    Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
    okBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            StudyVocabTotalActivity.this.finish();
        }
    });
    Button cancelBtn =(Button) dialog.findViewById(R.id.cancel_btn);
    cancelBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    });
    dialog.show();
}


}
