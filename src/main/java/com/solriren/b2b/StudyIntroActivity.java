/*
 * Shows the intro screen for one study section of a lesson and preloads that section's content
 * into the shared StaticData singleton before the study screens open. onCreate reads the section
 * index and lesson number from the intent, fills the title area through setLayout, starts one
 * content download chosen by the index, and separately asks the server for a progress hash key.
 * Each download callback clears and refills one StaticData list and writes a "1/N" step count. The
 * start button resets mData.studyStep to 0 and hands off to the matching study activity, which
 * reads the same lists.
 */
package com.solriren.b2b;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solriren.b2b.Info.ExpresstionInfo;
import com.solriren.b2b.Info.QuizzeInfo;
import com.solriren.b2b.Info.VideoStudyInfo;
import com.solriren.b2b.Info.VideoSubtitleInfo;
import com.solriren.b2b.Info.VocaInfo;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.util.DeviceInfoUtil;
import com.solriren.nobug.util.log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyIntroActivity extends PendingActivity {

    /**
     * Section index from the intent: 0 vocabulary, 1 expressions, 2 videos, and any other value
     * loads quizzes; it also indexes the icon, title and subtitle arrays in setLayout and the
     * progress code array in setData.
     */
    private int position = 0;
    private TextView progressTextView;
    /**
     * Overwritten in onCreate by the "learningNum" extra before any URL is built, so every request
     * uses the lesson number the caller passed.
     */
    private String learningNumber = "135";
    /**
     * Shared holder: the lists filled here, hashKey and studyStep are read by the study activities
     * started from this screen.
     */
    private StaticData mData = StaticData.GetInstance();

    @Override
    public int getLayoutContentView() {
        return R.layout.activity_study_intro;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        learningNumber = intent.getStringExtra("learningNum");

        // setLayout must run before the downloads are started so that progressTextView is assigned
        // by the time any callback writes to it.
        setLayout();

        if(position == 0) {
            getVocaData();
        } else if(position == 1) {
            getExpressionData();
        } else if(position == 2) {
            getVideoData();
        } else {
            getQuizzeData();
        }

        // Started independently of the content request above; nothing here orders their replies.
        setData();
    }

    private void setData() {
        // Progress code per section index, so position picks the section segment of the URL.
        String[] tapcodes = {"vocab", "expressions", "videos", "quizzes"};
        // For example lesson "135" with position 2 gives
        // "/learning/lessons/135/progress/videos/hashkey".
        String url = "/learning/lessons/" + learningNumber + "/progress/" + tapcodes[position] + "/hashkey";
        Map<String, String> postMap = new HashMap<>();

        // If the device id cannot be read, the exception is only logged and the request is still
        // sent without request_device_id.
        try {
            String deviceId = DeviceInfoUtil.getDeviceId(getContext());
            postMap.put("request_device_id", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }


        Communicator.postHttpsWithToken(getContext(), url, postMap, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = "";
                HttpResult httpResult = (HttpResult)msg.getData().getSerializable("jsonString");
                // Only a result accepted by Communicator.confirmedResult supplies a body;
                // otherwise jsonString stays empty and nothing is parsed.
                if(Communicator.confirmedResult(getContext(), httpResult))
                {
                    jsonString = httpResult.response;
                }

                if(jsonString!=null && !jsonString.equals("")) {
                    try {
                        JSONObject tempObject = new JSONObject(jsonString);

                        // A missing or JSON-null hash_key leaves the previous mData.hashKey in
                        // place.
                        if(!tempObject.isNull("hash_key"))
                        {
                            mData.hashKey = tempObject.getString("hash_key");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A body that is not a JSON object shows the exception message as a short
                        // toast, whereas the content callbacks only log their parse errors.
                        Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }


    @Override
    public void onBackPressed() {

        // Back closes this screen directly without starting any study activity.
        finish();
    }

    private void setLayout() {
        progressTextView = findViewById(R.id.progress_text);
        Button backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView titleImgView = (ImageView)findViewById(R.id.title_img);
        // The icon, title and subtitle arrays are parallel: entry n of each belongs to section
        // index n.
        int[] imgArray = {R.drawable.study_icon_vocab, R.drawable.study_icon_expression, R.drawable.study_icon_realvideo, R.drawable.study_icon_quiz, R.drawable.study_icon_lecture};
        titleImgView.setBackgroundResource(imgArray[position]);

        TextView titleText = (TextView)findViewById(R.id.title_text);
        int[] titleArray = {R.string.study_intro_title_1, R.string.study_intro_title_2, R.string.study_intro_title_3, R.string.study_intro_title_4, R.string.study_intro_title_5};
        titleText.setText(titleArray[position]);

        TextView subText = (TextView)findViewById(R.id.quize_text);
        int[] subtitleArray = {R.string.study_intro_subtitle_1, R.string.study_intro_subtitle_2, R.string.study_intro_subtitle_3, R.string.study_intro_subtitle_4, R.string.study_intro_subtitle_5};
        subText.setText(subtitleArray[position]);

        LinearLayout expresstionLayout = (LinearLayout)findViewById(R.id.expresstion_layout);
        // The expression header block is shown only for section 1, where getExpressionData fills
        // its title and intro; INVISIBLE keeps its space in the layout for the other sections.
        if(position != 1) {
            expresstionLayout.setVisibility(View.INVISIBLE);
        } else {
            expresstionLayout.setVisibility(View.VISIBLE);
        }

        Button startBtn = (Button)findViewById(R.id.start_btn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the shared step counter so the next study activity starts at its first
                // item; StudyQuizActivity, for one, reads mData.studyStep to pick its question.
                mData.studyStep = 0;

                Intent intent;
                if(position == 0) {
                    intent = new Intent(StudyIntroActivity.this, StudyVocabTotalActivity.class);
                } else if(position == 1) {
                    intent = new Intent(StudyIntroActivity.this, StudyExp2Activity.class);
                } else if(position == 2) {
                    intent = new Intent(StudyIntroActivity.this, StudyVideoActivity.class);
                    // Only the video screen receives the lesson number and section index as
                    // extras; the other screens work from the lists already stored in mData.
                    intent.putExtra("learningNum", learningNumber);
                    intent.putExtra("position", position);
                } else {
                    intent = new Intent(StudyIntroActivity.this, StudyQuizActivity.class);
                }

                startActivity(intent);
                // Finishing removes the intro from the back stack, so leaving a study screen does
                // not return here.
                finish();
            }
        });
    }

    /**
     * Downloads the lesson's word list into mData.studyVocaInfoList; every array element must
     * carry all five fields, since getInt and getString throw on a missing key.
     */
    private void getVocaData() {
        String url = "/contents/lessons/" + learningNumber + "/vocab?language_code=" + PreferenceItemFactory.getLanguageCode(getContext());
        log.show("get voca data : " +  url);
        // The Handler is created here on the main thread, so handleMessage runs there and may
        // update progressTextView directly.
        Communicator.getHttpsWithToken(getContext(), url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = "";
                HttpResult httpResult = (HttpResult)msg.getData().getSerializable("jsonString");
                if(Communicator.confirmedResult(getContext(), httpResult))
                {
                    jsonString = httpResult.response;
                }

                // The list is cleared before the body is checked, so a failed or empty reply
                // leaves an empty list rather than entries from an earlier lesson.
                mData.studyVocaInfoList.clear();
                if(jsonString!=null && !jsonString.equals("")) {
                    try {
                        JSONArray wordArray = new JSONArray(jsonString);
                        // Parsing stops at the first element that lacks a field or has the wrong
                        // type; the exception is caught below, entries already added stay in the
                        // list, and the progress text is not set.
                        for(int i=0; i<wordArray.length(); i++) {
                            JSONObject tempObject = wordArray.getJSONObject(i);

                            int wordNo = tempObject.getInt("word_no");
                            String wordText = tempObject.getString("word_name");
                            String explainText = tempObject.getString("word_definition");
                            String pronunciationWord = tempObject.getString("pronunciation_word");
                            String pronunciationFile = tempObject.getString("pronunciation_audio_file_path");

                            mData.studyVocaInfoList.add(new VocaInfo(wordNo, wordText, explainText, pronunciationWord, pronunciationFile));
                        }

                        // The total adds three steps to the word count, so 10 words give "1/13".
                        progressTextView.setText("1/" + (mData.studyVocaInfoList.size() + 3));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Expects a top-level array of at least two entries: index 0 holds the header object with
     * title and intro, index 1 the list of examples.
     */
    private void getExpressionData() {
        String url = "/contents/lessons/" + learningNumber + "/expressions?language_code=" + PreferenceItemFactory.getLanguageCode(getContext());
        Communicator.getHttpsWithToken(getContext(), url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = "";
                HttpResult httpResult = (HttpResult)msg.getData().getSerializable("jsonString");
                if(Communicator.confirmedResult(getContext(), httpResult))
                {
                    jsonString = httpResult.response;
                }

                mData.studyExpresstionsInfoList.clear();
                if(jsonString!=null && !jsonString.equals("")) {
                    try {
                        JSONArray firstArray = new JSONArray(jsonString);

                        // With fewer than two top-level entries neither the list nor the header is
                        // filled, so the list stays empty.
                        if (firstArray.length() > 1) {
                            String listTitle = "";
                            String listFooterTitle = "";
                            JSONArray tempArray = firstArray.getJSONArray(1);
                            for (int i = 0; i < tempArray.length(); i++) {
                                JSONObject tempObject = tempArray.getJSONObject(i);

                                int textContentNo = tempObject.getInt("text_content_no");
                                int listNo = tempObject.getInt("text_content_list_no");
                                String listExample = tempObject.getString("text_content_list_example");
                                String listTranslation = tempObject.getString("text_content_list_translation");
                                String listExampleQuiz = tempObject.getString("text_content_list_example_quiz");
                                String listTranslationQuiz = tempObject.getString("text_content_list_quiz_translation");
                                String listAudioFilePath = tempObject.getString("text_content_list_audio_file_path");


                                // List title, footer title and the fifth argument are always empty
                                // strings here; each item carries its example, translation, audio
                                // path and the quiz versions of example and translation.
                                mData.studyExpresstionsInfoList.add(new ExpresstionInfo(textContentNo, listNo, listTitle, listExample, "", listTranslation, listFooterTitle, listAudioFilePath, listExampleQuiz, listTranslationQuiz));
                            }
                        }

                        if (firstArray.length() > 1) {
                            JSONArray tempArray = firstArray.getJSONArray(0);
                            if (tempArray.length() > 0) {
                                // Only the first header object is used; its title and intro go
                                // straight into the expression views shown for this section.
                                JSONObject tempObject = tempArray.getJSONObject(0);
                                int textContentNo = tempObject.getInt("text_content_no");
                                String text_content_title = tempObject.getString("text_content_title");
                                String text_content_intro = tempObject.getString("text_content_intro");

                                TextView titleText = findViewById(R.id.expresstion_title);
                                titleText.setText(text_content_title);

                                TextView expText = findViewById(R.id.expresstion_exp);
                                expText.setText(text_content_intro);
                            }
                        }

                        // Each expression counts twice, plus two more steps, so 5 expressions give
                        // "1/12".
                        progressTextView.setText("1/" + (mData.studyExpresstionsInfoList.size()*2 + 2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends the service code alongside the language code; each video entry needs a
     * video_subtitle_file object, even an empty one, or getJSONObject throws and parsing stops at
     * that entry.
     */
    private void getVideoData() {
        String url = "/contents/lessons/" + learningNumber + "/videos?language_code=" + PreferenceItemFactory.getLanguageCode(getContext()) + "&service_code=" + PreferenceItemFactory.getServiceCode(getContext());
        Communicator.getHttpsWithToken(getContext(), url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = "";
                HttpResult httpResult = (HttpResult)msg.getData().getSerializable("jsonString");
                if(Communicator.confirmedResult(getContext(), httpResult))
                {
                    jsonString = httpResult.response;
                }

                mData.studyVideoInfoList.clear();
                if(jsonString!=null && !jsonString.equals("")) {
                    try {
                        JSONArray tempArray = new JSONArray(jsonString); {
                            for (int i = 0; i < tempArray.length(); i++) {
                                JSONObject tempObject = tempArray.getJSONObject(i);

                                int lesson_video_no = tempObject.getInt("lesson_video_no");
                                String video_name = tempObject.getString("video_name");
                                int lesson_video_seq = tempObject.getInt("lesson_video_seq");
                                String video_hash_tag = tempObject.getString("video_hash_tag");
                                // Each key of the subtitle object becomes one VideoSubtitleInfo
                                // holding the key and its value as text. An empty object (a video
                                // without subtitles) gives an empty list.
                                JSONObject subObject = tempObject.getJSONObject("video_subtitle_file");

                                ArrayList<VideoSubtitleInfo> videoSubtitleInfoList = new ArrayList<>();
                                for(int k=0; k<subObject.length(); k++) {
                                    String key = subObject.names().getString(k);
                                    String value = subObject.get(key).toString();
                                    videoSubtitleInfoList.add(new VideoSubtitleInfo(key, value));
                                }

                                // The subtitle list built for this video goes with its number,
                                // name, sequence and hash tag into one VideoStudyInfo.
                                mData.studyVideoInfoList.add(new VideoStudyInfo(lesson_video_no, video_name, lesson_video_seq, video_hash_tag, videoSubtitleInfoList));
                            }
                        }

                            // The total adds two steps to the video count, so 3 videos give "1/5".
                            progressTextView.setText("1/" + (mData.studyVideoInfoList.size() + 2));
                        } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getQuizzeData() {
        String url = "/contents/lessons/" + learningNumber + "/quizzes?language_code=" + PreferenceItemFactory.getLanguageCode(getContext());
        Communicator.getHttpsWithToken(getContext(), url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = "";
                HttpResult httpResult = (HttpResult)msg.getData().getSerializable("jsonString");
                if(Communicator.confirmedResult(getContext(), httpResult))
                {
                    jsonString = httpResult.response;
                }

                mData.studyQuizzeInfoList.clear();
                if(jsonString!=null && !jsonString.equals("")) {
                    try {
                        JSONArray quizzeArray = new JSONArray(jsonString);
                        for(int i=0; i<quizzeArray.length(); i++) {
                            // Each quiz element wraps its data in a quiz_data_json array; only its
                            // first object is read and quizzes with an empty array are skipped, so
                            // the list can be shorter than the server array.
                            JSONArray tempArray = quizzeArray.getJSONObject(i).getJSONArray("quiz_data_json");
                            if (tempArray.length() > 0) {
                                JSONObject detailObject = tempArray.getJSONObject(0);
                                String answer1 = detailObject.getString("form1_answer1");
                                String answer2 = detailObject.getString("form1_answer2");
                                String answer3 = detailObject.getString("form1_answer3");
                                String answer4 = detailObject.getString("form1_answer4");
                                String question = detailObject.getString("form1_question");
                                // The correct answer is a 1-based number; StudyQuizActivity
                                // subtracts 1 to index its four answer views, so values 1 to 4 are
                                // expected.
                                int answerNumber = detailObject.getInt("form1_correct_answer_number");

                                mData.studyQuizzeInfoList.add(new QuizzeInfo(answer1, answer2, answer3, answer4, question, answerNumber));
                            }
                        }

                        // The intro is step 1 and StudyQuizActivity shows question k (counting
                        // from 0) as step k+2, so with 5 quizzes this reads "1/7" and the first
                        // question "2/7".
                        progressTextView.setText("1/" + (mData.studyQuizzeInfoList.size() + 2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
