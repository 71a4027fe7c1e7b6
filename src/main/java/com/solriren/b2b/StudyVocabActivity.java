/*
 * Runs one step of the word quiz: each instance shows the word at StaticData.studyStep, puts four
 * meanings on four buttons, and lets the learner pick once. The shared studyStep and
 * studyVocaInfoList tie the screens together. StudyVocabTotalActivity resets the step to 0, start
 * advances it and relaunches this activity, and once the step passes the list end
 * StudyFinishActivity opens instead. Within an instance, setProperties fixes correctPosition,
 * setBtnClick locks the answer through isClick, and start moves on only after that lock is set.
 */
package com.solriren.b2b;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solriren.b2b.Info.VocaInfo;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.StaticData;
import com.solriren.nobug.activity.SoundActivity;

import java.util.ArrayList;
import java.util.Random;

public class StudyVocabActivity extends SoundActivity implements View.OnClickListener{

    /**
     * Number of answer choices; it must match the four button ids in setupResult, and it also
     * sizes the shuffle.
     */
    private final int LENGTH = 4;
    private ImageView progressImg;
    private TextView progressTextView;
    private TextView vocaTitle;
    private LinearLayout vocaListenBtn;
    private Button backBtn;
    private Button nextBtn;
    private StaticData mData = StaticData.GetInstance();
    private int correctPosition = 0;
    /**
     * Set by the first answer tap; it blocks further taps and unlocks the next button.
     */
    private boolean isClick = false;
    private TextView[] vocaResultBtn = new TextView[LENGTH];

    private ArrayList<Integer> checkPos = new ArrayList<>();
    /**
     * Pronunciation path of the current word. Empty means no sound: the listen button is hidden
     * and listen shows a toast.
     */
    private String url = "";

    @Override
    public int getLayoutContentView() {
        return R.layout.activity_study_vocab;
    }

    @Override
    public void createChildren() {
        super.createChildren();

        progressImg = (ImageView)findViewById(R.id.progress_img);
        progressTextView = (TextView)findViewById(R.id.progress_text);
        vocaTitle = (TextView)findViewById(R.id.voca_title);
        vocaListenBtn = (LinearLayout)findViewById(R.id.voca_listen_btn);
        backBtn = (Button)findViewById(R.id.back_btn);
        nextBtn = (Button)findViewById(R.id.start_btn);
    }

    @Override
    public void configureListener() {
        super.configureListener();

        vocaListenBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void setProperties() {
        super.setProperties();
        checkPos.clear();

        // A random slot from 0 to 3; setupResult replaces it when the current word's meaning is
        // already on one of the buttons.
        correctPosition = (int)(Math.random() * LENGTH);
        checkPos.add(correctPosition);

        // A step at or past the list end, such as step 0 on an empty list, goes straight to the
        // finish screen.
        if(mData.studyStep >= mData.studyVocaInfoList.size()){
            Intent intent = new Intent(this, StudyFinishActivity.class);
            intent.putExtra("studyPosition", 0);
            startActivity(intent);
            finish();
        }else{
            VocaInfo vocaInfo = mData.studyVocaInfoList.get(mData.studyStep);
            checkPos.add(mData.studyStep);

            url = vocaInfo.getPronunciationFile() == null ? "" : vocaInfo.getPronunciationFile();

            if(mData.studyVocaInfoList.size() > 0){
                // Progress counts three more than the word total, with the current position shown
                // as studyStep + 3. With 10 words at step 0 the text reads 3/13, and the bar is 3
                // * 480 / 13 = 110 units wide before scaling through AutoLayout.calWidth.
                String listSize = Integer.toString(mData.studyVocaInfoList.size() + 3);

                progressTextView.setText(((mData.studyStep) + 3) + "/" + listSize);

                int size = ((mData.studyStep + 3) * 480) / (mData.studyVocaInfoList.size() + 3);

                // The width never drops below the bar height of 54, so a long list still shows at
                // least a square bar.
                if(size < 54) size = 54;

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(AutoLayout.calWidth(size), AutoLayout.calWidth(54));

                rlp.leftMargin = AutoLayout.calSize(8);
                rlp.topMargin = AutoLayout.calSize(9);

                progressImg.setLayoutParams(rlp);
            }
            vocaTitle.setText(vocaInfo.getWordText());

            if(!"".equals(url)){
                vocaListenBtn.setVisibility(View.VISIBLE);
            }else{
                vocaListenBtn.setVisibility(View.GONE);
            }
            // Next stays dimmed until an answer is tapped.
            nextBtn.setAlpha(0.5f);
            setupResult(vocaInfo);
        }
    }

    @Override
    public void onBackPressed() {
        exitDialog();
    }

    private void setupResult(VocaInfo vocaInfo){
        int btnId[] = {R.id.voca_btn0, R.id.voca_btn1, R.id.voca_btn2, R.id.voca_btn3};

        // The meanings come from list entries 0 to 3 in shuffled order. The list must therefore
        // hold at least four entries, and the choices other than the answer always come from those
        // first four words.
        int[] randoms = getShuffledIndexes();
        int correct = -1;

        for(int i=0; i<randoms.length;i++){
            vocaResultBtn[i] = (TextView)findViewById(btnId[i]);
            final int position = i;
            vocaResultBtn[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBtnClick(position);
                }
            });

            String item = mData.studyVocaInfoList.get(randoms[i]).getExplainText();

            vocaResultBtn[i].setText(item);

            // A button whose meaning equals the current word's becomes the answer. If the word is
            // itself among the first four, its slot wins; with duplicate meanings, the last
            // matching button is used.
            if(item.equals(vocaInfo.getExplainText())){
                correct = i;
            }
        }
        if(correct > -1) {
            correctPosition = correct;
        }
        // The correct answer always ends up on the chosen button, even if it was not among the shuffled ones
        vocaResultBtn[correctPosition].setText(vocaInfo.getExplainText());
    }

    private int[] getShuffledIndexes(){
        // Returns a permutation of 0 to LENGTH - 1: swapping entries in place can reorder them but
        // never repeats or loses an index.
        int indexes[] = new int[LENGTH];
        Random rnd = new Random();
        for (int i = 0; i < LENGTH; i++) {
            indexes[i] = i;
        }
        for (int i = 0; i < LENGTH; i++) {
            int swapIndex = rnd.nextInt(LENGTH);
            int tmp = indexes[i]; indexes[i] = indexes[swapIndex]; indexes[swapIndex] = tmp;
        }

        return indexes;
    }

    private void exitDialog(){
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_video);
        // The dialog ignores taps outside it, so only OK, which also closes the quiz screen, or
        // Cancel dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout rootView = (LinearLayout) dialog.findViewById(R.id.root_view);
        AutoLayout.setView(rootView);

        Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setBtnClick(int position){
        // Only the first tap counts. A correct pick marks that button; a wrong pick marks the
        // answer as correct and the tapped button as wrong.
        if(isClick){
            return;
        }else{
            isClick = true;
            nextBtn.setAlpha(1.0f);
            if(position == correctPosition){
                vocaResultBtn[position].setBackgroundResource(R.drawable.study_button4_correct);
                // Padding is set again after each background change, because setting a background
                // drawable can replace the view's padding with the drawable's own.
                vocaResultBtn[position].setPadding(AutoLayout.calSize(20), 0, AutoLayout.calSize(20), 0);
            }else{
                vocaResultBtn[correctPosition].setBackgroundResource(R.drawable.study_button4_correct);
                vocaResultBtn[correctPosition].setPadding(AutoLayout.calSize(20), 0, AutoLayout.calSize(20), 0);

                vocaResultBtn[position].setBackgroundResource(R.drawable.study_button4_wrong);
                vocaResultBtn[position].setPadding(AutoLayout.calSize(20), 0, AutoLayout.calSize(20), 0);
            }
        }
    }

    private void listen(){
        if("".equals(url)){
            Toast.makeText(getContext(), getString(R.string.comming_soon_sound_file), Toast.LENGTH_SHORT).show();
        }else{
            // Played through mService from SoundActivity.
            mService.play(url);
        }
    }

    private void start(){
        // Ignored until an answer is chosen. Advancing starts a fresh instance of this activity
        // and finishes the current one, so setProperties builds the next word from scratch and
        // only one quiz screen stays on the back stack.
        if(isClick){
            mData.studyStep ++;
            if(mData.studyStep < mData.studyVocaInfoList.size()){
                Intent intent = new Intent(this, StudyVocabActivity.class);
                startActivity(intent);
                finish();
            }else{
                Intent intent = new Intent(this, StudyFinishActivity.class);
                intent.putExtra("studyPosition", 0);
                startActivity(intent);
                finish();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.voca_listen_btn:
                listen();
                break;
            case R.id.back_btn:
                exitDialog();
                break;
            case R.id.start_btn:
                start();
                break;
        }
    }
}
