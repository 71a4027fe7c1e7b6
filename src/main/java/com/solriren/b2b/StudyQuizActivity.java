/*
 * Presents one multiple-choice question from mData.studyQuizzeInfoList, chosen by the shared
 * counter mData.studyStep, and walks through the list by restarting itself. setLayout either jumps
 * to StudyFinishActivity when the step is past the end or fills the question, progress bar and
 * four answer views. The first answer tap locks the choice and marks it, after which the next
 * button advances studyStep and opens either a fresh StudyQuizActivity or the finish screen,
 * closing this one each time.
 */
package com.solriren.b2b;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.b2b.Info.QuizzeInfo;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.MLog;
import com.solriren.b2b.manager.StaticData;
import com.solriren.nobug.activity.PendingActivity;

public class StudyQuizActivity extends PendingActivity {

    private StaticData mData = StaticData.GetInstance();
    private ImageView progressImg;
    private TextView progressTextView;
    private Button nextBtn;
    private TextView[] resultBtn = new TextView[4];
    /**
     * Set by the first answer tap and never reset in this instance; it blocks further taps and
     * gates the next button.
     */
    private boolean isClick = false;

    /**
     * Zero-based index of the correct answer view, derived from the stored 1-based answer number.
     */
    private int correctPosition = 0;
    @Override
    public int getLayoutContentView() {
        return R.layout.activity_study_quiz;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout();
    }

    private void setLayout() {
        // A step past the end, including an empty quiz list, goes straight to the finish screen.
        if(mData.studyStep >= mData.studyQuizzeInfoList.size()) {

            Intent intent = new Intent(this, StudyFinishActivity.class);
            intent.putExtra("studyPosition", 3);
            startActivity(intent);
            finish();

            return;
        }

        QuizzeInfo quizInfo = mData.studyQuizzeInfoList.get(mData.studyStep);
        // For example answer number 3 gives index 2, so answer_text3 is the correct view; the
        // number must be 1 to 4 for setBtnClick to find a view.
        correctPosition = quizInfo.getAnswerNumber() - 1;

        TextView questionText = findViewById(R.id.question_text);
        questionText.setText(quizInfo.getQuestion());

        progressImg = (ImageView)findViewById(R.id.progress_img);
        progressTextView = (TextView)findViewById(R.id.progress_text);
        if(mData.studyQuizzeInfoList.size() > 0) {
            String listSize =  Integer.toString(mData.studyQuizzeInfoList.size()+2);
            MLog.d(listSize);
            // The intro screen counted as step 1, so question k (from 0) shows as k+2; the first
            // of 5 questions reads "2/7".
            progressTextView.setText((mData.studyStep+2) + "/" + listSize);
            MLog.d(progressTextView.getText().toString());
            // Progress bar width on a 480 scale, never narrower than 54
            int size = (480* (mData.studyStep + 2))/(mData.studyQuizzeInfoList.size()+2);
            // For example step 0 of 5 questions gives 960/7 = 137, while step 0 of 20 questions
            // gives 960/22 = 43, which is raised to 54; AutoLayout.calWidth then scales the value.
            if(size < 54) size = 54;
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(AutoLayout.calWidth(size),AutoLayout.calWidth(54));
            rlp.leftMargin = AutoLayout.calSize(8);
            rlp.topMargin = AutoLayout.calSize(9);
            progressImg.setLayoutParams(rlp);
        }

        Button backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });


        int[] ids = {R.id.answer_text1, R.id.answer_text2, R.id.answer_text3, R.id.answer_text4};
        String[] btnText = {quizInfo.getAnswer1(), quizInfo.getAnswer2(), quizInfo.getAnswer3(), quizInfo.getAnswer4()};
        for(int i=0; i<4; i++) {
            // Copied into a final local on each pass so every listener reports its own index 0 to
            // 3.
            final int position = i;
            resultBtn[i] = (TextView)findViewById(ids[i]);
            resultBtn[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBtnClick(position);
                }
            });

            resultBtn[i].setText(btnText[i]);
        }

        nextBtn = (Button)findViewById(R.id.next_btn);
        // Half opacity marks the next button as inactive; its click does nothing until an answer
        // sets isClick.
        nextBtn.setAlpha(0.5f);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isClick) {
                    // The counter lives in StaticData, so the new instance started below reads the
                    // incremented value in its own setLayout.
                    mData.studyStep++;

                    if(mData.studyStep < mData.studyQuizzeInfoList.size()) {
                        Intent intent = new Intent(StudyQuizActivity.this, StudyQuizActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(StudyQuizActivity.this, StudyFinishActivity.class);
                        intent.putExtra("studyPosition", 3);
                        startActivity(intent);
                    }

                    // Finishing after each start keeps only one quiz screen on the back stack.
                    finish();
                }
            }
        });
    }

    private void setBtnClick(int position) {
        if(!isClick) {
            isClick = true;
            nextBtn.setAlpha(1.0f);
            // A right answer marks only the chosen view; a wrong one marks both the correct view
            // and the chosen view.
            if(position == correctPosition) {
                resultBtn[position].setBackgroundResource(R.drawable.study_button4_correct);
            } else {
                resultBtn[correctPosition].setBackgroundResource(R.drawable.study_button4_correct);
                resultBtn[position].setBackgroundResource(R.drawable.study_button4_wrong);
            }
        }
    }

    private void exitDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_video);
        // Touching outside does not close the dialog; ok ends the quiz screen without changing
        // studyStep, and cancel returns to the question.
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout rootView = dialog.findViewById(R.id.root_view);
        AutoLayout.setView(rootView);

        Button okBtn = dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        Button cancelBtn = dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
