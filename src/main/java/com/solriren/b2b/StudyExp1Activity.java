/*
 * Runs one sentence-building quiz step. The step is chosen by the shared StaticData counter
 * studyStep, which moves two steps per expression. The example sentence is split into words and
 * shown as shuffled tiles. Tapping a tile dims it and appends its word to the answer rows. Tapping
 * an answer word restores its tile. The Next button works only once every word has been placed.
 * Its first press grades the answer and shows the correct or incorrect panel; a later press
 * advances studyStep and opens the next screen.
 */
package com.solriren.b2b;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.b2b.Info.ExpresstionInfo;
import com.solriren.b2b.constant.ServiceCode;
import com.solriren.b2b.factory.PreferenceItemFactory;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.MLog;
import com.solriren.b2b.manager.StaticData;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.util.log;

import java.util.ArrayList;
import java.util.Collections;

public class StudyExp1Activity extends PendingActivity {
	/**
	 * Shared singleton that holds the expression list and the step counter, which carry over
	 * between the study screens.
	 */
	private StaticData mData = StaticData.GetInstance();

	/**
	 * Words of the example sentence in their original order. Grading compares the answer against
	 * this list.
	 */
	private ArrayList<String> basicArrayList = new ArrayList<String>();
	/**
	 * Parallel with selectPosList: entry k is the word of the k-th answer tile, and selectPosList
	 * entry k is that tile's index in shuffledArrayList and clickTextView.
	 */
	private ArrayList<String> selectArrayList = new ArrayList<String>();
	private ArrayList<Integer> selectPosList = new ArrayList<Integer>();
	private ArrayList<String> shuffledArrayList = new ArrayList<String>();
	/**
	 * Used both for tile padding and for width estimates; the bottom padding paddingValue - 18
	 * comes to 12 scaled units.
	 */
	private final int paddingValue = 30;
	/**
	 * Number of word-tile rows built by setLayout. setResultLayout pads the answer area up to this
	 * many rows.
	 */
	private int basicCount = 0;
	private ArrayList<TextView> clickTextView = new ArrayList<TextView>();
	private TextView progressTextView;
	/**
	 * True means the next press of Next grades the answer; showPopup sets it false so the
	 * following press advances. Every tile tap sets it true again, so the changed answer must be
	 * graded again.
	 */
	private boolean isShowPopup = true;
	private String correctText = "", correctEnglishText = "";
	private ImageView progressImg;
	private Button nextBtn;
	private boolean isNextEnable = false;
	private LinearLayout wordLayout, resultLayout;
	private LinearLayout.LayoutParams llp;
	private ExpresstionInfo info;

	@Override
	public int getLayoutContentView() {
		return R.layout.activity_study_exp1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
	}

	/**
	 * super is not called, so Back never closes the screen directly and always asks for
	 * confirmation first.
	 */
	@Override
	public void onBackPressed() {
		exitDialog();
	}

	private void setLayout() {

		// 모범 답안준비가 다 끝났을 경우..
		if (mData.studyStep >= mData.studyExpresstionsInfoList.size() * 2) {
			Intent intent = new Intent(StudyExp1Activity.this, StudyFinishActivity.class);
			intent.putExtra("studyPosition", 1);
			startActivity(intent);

			finish();
			return;
		}

		progressImg = (ImageView) findViewById(R.id.progress_img);
		progressTextView = (TextView) findViewById(R.id.progress_text);

		if (mData.studyExpresstionsInfoList.size() > 0) {
			// Total progress steps are size * 2 + 2 and the shown step is studyStep + 2. With 3
			// expressions at studyStep 0, the label reads "2/8".
			String listSize = Integer.toString(mData.studyExpresstionsInfoList.size() * 2 + 2);
			MLog.d(listSize);
			progressTextView.setText(mData.studyStep + 2 + "/" + listSize);

			// Bar width is the shown step's share of 480 units. In the same example, (2 * 480) / 8
			// = 120. It is clamped to at least 54, the bar's height.
			int size = ((mData.studyStep + 2) * 480) / (mData.studyExpresstionsInfoList.size() * 2 + 2);

			if (size < 54) {
				size = 54;
			}

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(AutoLayout.calWidth(size), AutoLayout.calWidth(54));
			rlp.leftMargin = AutoLayout.calSize(8);
			rlp.topMargin = AutoLayout.calSize(9);
			progressImg.setLayoutParams(rlp);
		}

		// Two steps share each expression: steps 4 and 5 both use index 2.
		int pos = mData.studyStep / 2;
		info = mData.studyExpresstionsInfoList.get(pos);

		// Under the CH service code the quiz-specific fields are used instead of the plain ones.
		boolean isChinese = PreferenceItemFactory.getServiceCode(getContext()).equals(ServiceCode.CH);

		String translation = isChinese ? info.getListTranslationQuiz() : info.getListTranslation();
		translation = translation.trim();

		String exampleField = isChinese ? info.getListExampleQuiz() : info.getListExample();
		// Line breaks become spaces so they split into words. correctEnglishText keeps the raw
		// text for the incorrect panel.
		String exampleText = exampleField.replace("\r\n", " ");
		correctEnglishText = exampleField;
		correctText = translation;

		// Splitting on single spaces leaves empty tokens where spaces repeat, and those are
		// dropped. "I  am" gives ["I", "", "am"], then basicArrayList ["I", "am"].
		String[] array = exampleText.split(" ");
		for (int i = 0; i < array.length; i++) {
			if (!array[i].equals("") && !array[i].equals(" ")) {
				basicArrayList.add(array[i]);
			}
		}

		shuffledArrayList.clear();
		// Only the copy is shuffled; basicArrayList keeps the order needed for grading.
		shuffledArrayList.addAll(basicArrayList);
		Collections.shuffle(shuffledArrayList);

		resultLayout = (LinearLayout) findViewById(R.id.result_layout);
		basicCount = 0;
		wordLayout = (LinearLayout) findViewById(R.id.word_btn_layout);

		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AutoLayout.calWidth(100));
		// Measuring template: its Paint, at text size 45, gives word widths for the row-wrapping
		// loop. This view is never added to a layout.
		TextView btnTextView = new TextView(this);
		btnTextView.setLayoutParams(llp);
		btnTextView.setTextColor(Color.BLACK);
		btnTextView.setPadding(AutoLayout.calSize(53), 0, AutoLayout.calSize(53), AutoLayout.calSize(paddingValue - 18));
		btnTextView.setText("you");
		btnTextView.setBackgroundResource(R.drawable.study_expression_defualt);
		btnTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoLayout.calSize(45));

		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// The first tile row is created up front and counted in basicCount.
		LinearLayout clickLayout = new LinearLayout(this);
		clickLayout.setPadding(0, AutoLayout.calSize(10), 0, AutoLayout.calSize(10));
		clickLayout.setLayoutParams(llp);
		clickLayout.setOrientation(LinearLayout.HORIZONTAL);
		clickLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		wordLayout.addView(clickLayout);
		basicCount++;

		clickTextView.clear();

		int addWidth = 0;
		// Row wrapping: a tile's width is estimated as text width plus both side paddings plus 20
		// for its 10-unit margins. When the running width plus the next tile's width would exceed
		// the display width minus 200, a new row is appended and the running width restarts at 0.
		for (int i = 0; i < shuffledArrayList.size(); i++) {

			float tagWidth = btnTextView.getPaint().measureText(shuffledArrayList.get(i)) + AutoLayout.calSize(paddingValue) * 2 + AutoLayout.calSize(20);

			addWidth += tagWidth;

			if (i < shuffledArrayList.size() - 1) {
				float tempWidth = btnTextView.getPaint().measureText(shuffledArrayList.get(i + 1)) + AutoLayout.calSize(paddingValue) * 2 + AutoLayout.calSize(20);

				if ((addWidth + tempWidth) > (AutoLayout.getDisplayWidth() - AutoLayout.calSize(200))) {
					addWidth = 0;

					llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					clickLayout = new LinearLayout(this);
					clickLayout.setLayoutParams(llp);
					clickLayout.setOrientation(LinearLayout.HORIZONTAL);
					clickLayout.setGravity(Gravity.CENTER_HORIZONTAL);
					clickLayout.setPadding(0, AutoLayout.calSize(10), 0, AutoLayout.calSize(10));
					wordLayout.addView(clickLayout);
					basicCount++;
				}
			}

			llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AutoLayout.calWidth(100));
			llp.leftMargin = AutoLayout.calSize(10);
			llp.rightMargin = AutoLayout.calSize(10);
			btnTextView = new TextView(this);
			btnTextView.setBackgroundResource(R.drawable.study_expression_defualt);
			btnTextView.setLayoutParams(llp);
			btnTextView.setTextColor(Color.BLACK);
			btnTextView.setText(nullToEmpty(shuffledArrayList.get(i)));
			btnTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoLayout.calSize(45));
			btnTextView.setGravity(Gravity.CENTER);
			btnTextView.setSingleLine();
			btnTextView.setPadding(AutoLayout.calSize(paddingValue), 0, AutoLayout.calSize(paddingValue), AutoLayout.calSize(paddingValue - 18));

			// Captures the tile's index, which matches its slot in both shuffledArrayList and
			// clickTextView, since the view is appended to clickTextView below.
			final int position = i;
			btnTextView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// selectPosList holds indexes into shuffledArrayList and clickTextView. This check
					// ignores repeat taps on a tile already moved to the answer.
					if (!selectPosList.contains(position)) {
						isShowPopup = true;
						TextView textView = clickTextView.get(position);
						if (textView != null) {
							// The tile stays in its row, dimmed with its text hidden, so the rows
							// keep their shape. setResultLayout then redraws the answer with the
							// word appended.
							textView.setBackgroundResource(R.drawable.study_expression_dim);
							textView.setPadding(AutoLayout.calSize(paddingValue), 0, AutoLayout.calSize(paddingValue), AutoLayout.calSize(paddingValue - 18));
							textView.setTextColor(Color.TRANSPARENT);
							selectArrayList.add(shuffledArrayList.get(position));
							selectPosList.add(position);
							setResultLayout();
						}
						
						// Re-evaluated after each tap, so Next turns on exactly when the last word
						// is placed.
						checkNext();
					}
					
				}
			});

			clickLayout.addView(btnTextView);

			clickTextView.add(btnTextView);
		}

		TextView textView = (TextView) findViewById(R.id.english_text);
		// Shows the translation as the prompt the user must build the sentence for.
		textView.setText(nullToEmpty(correctText));

		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog();

			}
		});

		nextBtn = (Button) findViewById(R.id.start_btn);
		// Next starts dimmed and disabled until all words are placed.
		nextBtn.setAlpha(0.5f);
		isNextEnable = false;
		
		// An empty example yields no words, so both lists are empty and checkNext enables Next at
		// once.
		if (exampleText.equals("")) {
			checkNext(); 
		}
		
		nextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isNextEnable == false) {
					return;
				}

				if (isShowPopup) {
					showPopup();
				} else {
					// Advances the shared counter before choosing the next screen. While steps
					// remain it opens StudyExp2Activity; otherwise it opens the finish screen.
					mData.studyStep++;
					if (mData.studyStep < mData.studyExpresstionsInfoList.size() * 2) {
						Intent intent = new Intent(StudyExp1Activity.this, StudyExp2Activity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(StudyExp1Activity.this, StudyFinishActivity.class);
						intent.putExtra("studyPosition", 1);
						startActivity(intent);
						finish();
					}

				}

			}
		});

		// Draws the empty answer area: one lined row plus padding rows up to basicCount.
		setResultLayout();

	}

	/**
	 * Maps both null and the literal text "null" to "", so a missing field never shows the word
	 * "null". Any other string is returned unchanged.
	 */
	private String nullToEmpty(String str) {

		if (str != null) {

			if ("null".equals(str)) {
				str = "";
			}

		} else {
			str = "";
		}

		return str;

	}

	/**
	 * Rebuilds the whole answer area from selectArrayList on each call. Each row is 144 units high
	 * and is followed by a 1-pixel gray divider inset 55 units. idx numbers the children in
	 * insertion order.
	 */
	private void setResultLayout() {
		resultLayout.removeAllViews();
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AutoLayout.calWidth(100));
		TextView btnTextView = new TextView(this);
		btnTextView.setLayoutParams(llp);
		btnTextView.setTextColor(Color.BLACK);
		btnTextView.setPadding(AutoLayout.calSize(53), 0, AutoLayout.calSize(53), AutoLayout.calSize(paddingValue - 18));
		btnTextView.setBackgroundResource(R.drawable.study_expression_defualt);
		btnTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoLayout.calSize(45));

		int idx = 0;
		int addWidth = 0;
		int addCount = 0;

		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AutoLayout.calSize(144));

		LinearLayout clickLayout = new LinearLayout(this);
		clickLayout.setPadding(AutoLayout.calSize(10), AutoLayout.calSize(10), AutoLayout.calSize(10), AutoLayout.calSize(10));
		clickLayout.setLayoutParams(llp1);
		clickLayout.setOrientation(LinearLayout.HORIZONTAL);
		clickLayout.setGravity(Gravity.CENTER);
		resultLayout.addView(clickLayout, idx++);

		// 결과레이아웃의 라인넣기 시작
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		llp2.rightMargin = AutoLayout.calSize(55);
		llp2.leftMargin = AutoLayout.calSize(55);
		LinearLayout lineLayout = new LinearLayout(this);
		lineLayout.setBackgroundColor(0xff979797);
		lineLayout.setLayoutParams(llp2);
		resultLayout.addView(lineLayout, idx++);
		// 결과레이아웃의 라인넣기 끝

		for (int i = 0; i < selectArrayList.size(); i++) {
			float tagWidth = btnTextView.getPaint().measureText(selectArrayList.get(i)) + AutoLayout.calSize(paddingValue) * 2 + AutoLayout.calSize(20);

			addWidth += tagWidth;

			if (i < selectArrayList.size() - 1) {
				float tempWidth = btnTextView.getPaint().measureText(selectArrayList.get(i + 1)) + AutoLayout.calSize(paddingValue) * 2 + AutoLayout.calSize(20);

				if ((addWidth + tempWidth) > (AutoLayout.getDisplayWidth() - AutoLayout.calSize(200))) {
					addWidth = 0;

					// 새
					LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AutoLayout.calSize(144));

					clickLayout = new LinearLayout(this);
					clickLayout.setLayoutParams(llp3);
					clickLayout.setOrientation(LinearLayout.HORIZONTAL);
					clickLayout.setGravity(Gravity.CENTER);
					clickLayout.setPadding(AutoLayout.calSize(10), AutoLayout.calSize(10), AutoLayout.calSize(10), AutoLayout.calSize(10));
					resultLayout.addView(clickLayout, idx++);

					// 결과레이아웃의 라인넣기 시작
					LinearLayout.LayoutParams llp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
					llp4.rightMargin = AutoLayout.calSize(55);
					llp4.leftMargin = AutoLayout.calSize(55);
					LinearLayout lineLayout1 = new LinearLayout(this);
					lineLayout1.setBackgroundColor(0xff979797);
					lineLayout1.setLayoutParams(llp4);
					resultLayout.addView(lineLayout1, idx++);
					// 결과레이아웃의 라인넣기 끝

					addCount++;
				}
			}

			llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AutoLayout.calWidth(100));
			llp.leftMargin = AutoLayout.calSize(10);
			llp.rightMargin = AutoLayout.calSize(10);
			btnTextView = new TextView(this);
			btnTextView.setBackgroundResource(R.drawable.study_expression_defualt);
			btnTextView.setLayoutParams(llp);
			btnTextView.setTextColor(Color.BLACK);
			btnTextView.setText(selectArrayList.get(i));
			btnTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoLayout.calSize(45));
			btnTextView.setGravity(Gravity.CENTER);
			btnTextView.setSingleLine();
			btnTextView.setPadding(AutoLayout.calSize(paddingValue), 0, AutoLayout.calSize(paddingValue), AutoLayout.calSize(paddingValue - 18));

			// Index into selectArrayList and selectPosList as of this rebuild. It stays valid
			// because every removal triggers a full rebuild that renumbers the tiles.
			final int position = i;
			btnTextView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// Finds the source tile this answer word came from, so its look can be
					// restored.
					int pos = selectPosList.get(position);
					TextView textView = clickTextView.get(pos);

					if (textView != null) {
						isShowPopup = true;
						textView.setBackgroundResource(R.drawable.study_expression_defualt);
						textView.setTextColor(Color.BLACK);
						textView.setPadding(AutoLayout.calSize(paddingValue), 0, AutoLayout.calSize(paddingValue), AutoLayout.calSize(paddingValue - 18));

						// Both parallel lists drop the same index so they stay aligned. The int
						// argument makes selectPosList.remove act by index, not by Integer value.
						selectArrayList.remove(position);
						selectPosList.remove(position);
						log.show(" textview : " + textView.getText().toString());
						setResultLayout();
					}
					
					checkNext();
				}
			});

			clickLayout.addView(btnTextView);
		}

		// 단어 줄 수만큼 빈 줄을 채운다
		for (int i = addCount + 1; i < basicCount; i++) {
			// 새
			LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AutoLayout.calSize(144));

			clickLayout = new LinearLayout(this);
			clickLayout.setLayoutParams(llp3);
			clickLayout.setOrientation(LinearLayout.HORIZONTAL);
			clickLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			clickLayout.setPadding(AutoLayout.calSize(10), AutoLayout.calSize(10), AutoLayout.calSize(10), AutoLayout.calSize(10));
			resultLayout.addView(clickLayout, idx++);

			// 결과레이아웃의 라인넣기 시작
			LinearLayout.LayoutParams llp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			llp4.rightMargin = AutoLayout.calSize(55);
			llp4.leftMargin = AutoLayout.calSize(55);
			LinearLayout lineLayout1 = new LinearLayout(this);
			lineLayout1.setBackgroundColor(0xff979797);
			lineLayout1.setLayoutParams(llp4);
			resultLayout.addView(lineLayout1, idx++);
			// 결과레이아웃의 라인넣기 끝
		}

	}

	/**
	 * Correct only if the lengths match and every word matches in order. Words are compared as
	 * strings, so swapping two identical words still counts as correct.
	 */
	private void showPopup() {
		isShowPopup = false;

		boolean isCorrect = true;
		if (basicArrayList.size() == selectArrayList.size()) {
			for (int i = 0; i < basicArrayList.size(); i++) {
				if (!basicArrayList.get(i).equals(selectArrayList.get(i))) {
					isCorrect = false;
					break;
				}
			}
		} else {
			isCorrect = false;
		}

		LinearLayout correctLayout = (LinearLayout) findViewById(R.id.correct_layout);
		LinearLayout incorrectLayout = (LinearLayout) findViewById(R.id.incorrect_layout);
		correctLayout.setVisibility(isCorrect ? View.VISIBLE : View.GONE);
		incorrectLayout.setVisibility(isCorrect ? View.GONE : View.VISIBLE);
		// A wrong answer shows the raw example text as the model sentence.
		if (!isCorrect) {
			TextView textView = (TextView) findViewById(R.id.correct_textview);
			textView.setText(nullToEmpty(correctEnglishText));
		}
	}

	/**
	 * Confirm-exit dialog. OK finishes the screen without changing studyStep; Cancel just
	 * dismisses it, and touches outside are ignored.
	 */
	private void exitDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_video);
		dialog.setCanceledOnTouchOutside(false);

		LinearLayout rootView = (LinearLayout) dialog.findViewById(R.id.root_view);
		AutoLayout.setView(rootView);

		Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				finish();
			}
		});

		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}

	/**
	 * Next is enabled only when the answer has as many words as the sentence. The click handler
	 * checks isNextEnable, and the alpha of 0.5 or 1.0 only shows that state.
	 */
	private void checkNext() {
		if (basicArrayList.size() == selectArrayList.size()) {
			isNextEnable = true;
			nextBtn.setAlpha(1.0f);
		} else {
			isNextEnable = false;
			nextBtn.setAlpha(0.5f);
		}
	}

}
