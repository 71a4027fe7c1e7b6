/*
 * Lets a user request a password reset by e-mail. Each edit of the e-mail field toggles the clear
 * button and restyles the submit button by whether the text is a valid address. Tapping submit
 * checks the address again and posts it to the forgot-password endpoint through Communicator. A
 * Handler callback reads the JSON "result" code to pick a toast, and the screen closes only on
 * success. The progress dialog shown before the post is closed in that callback.
 */
package com.solriren.b2b;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.nobug.activity.PendingActivity;
import com.solriren.nobug.util.AlertUtil;
import com.solriren.nobug.util.log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPWActivity extends PendingActivity{

  private EditText emailText;
  private Button emailXBtn;

  private Button findPw;

  @Override
  public int getLayoutContentView() {
    return R.layout.activity_find_pw;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setLayout();
  }

  /**
   * Wires every view once from onCreate. emailXBtn starts hidden because the field starts empty,
   * and the watcher keeps its visibility in step with the text after that.
   */
  private void setLayout() {
    Button backBtn = (Button) findViewById(R.id.back_btn);
    backBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
    emailText = (EditText) findViewById(R.id.email_text);
    emailText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, so the clear button and the submit styling always match the current
        // text: an empty string hides the button and anything else shows it.
        if (s.toString().equals(""))
          emailXBtn.setVisibility(View.INVISIBLE);
        else
          emailXBtn.setVisibility(View.VISIBLE);
        checkEnableBtn();
      }

      @Override
      public void afterTextChanged(Editable s) {}
    });
    emailXBtn = (Button) findViewById(R.id.email_x_btn);
    emailXBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Setting the text to empty also fires the watcher, which restyles the submit button as
        // disabled.
        emailText.setText("");
        emailXBtn.setVisibility(View.INVISIBLE);
      }
    });
    emailXBtn.setVisibility(View.INVISIBLE);
    findPw = (Button) findViewById(R.id.find_pw_btn);
    findPw.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        findPassword();
      }
    });
  }

  /**
   * Only changes appearance: the submit button stays clickable either way, which is why
   * findPassword validates the address again.
   */
  private void checkEnableBtn() {
    if (isValidEmail(emailText.getText().toString())) {
      findPw.setBackgroundResource(R.drawable.btn_main_enable);
      findPw.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_enable));
    } else {
      findPw.setBackgroundResource(R.drawable.btn_main);
      findPw.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_disable));
    }
  }

  private void findPassword() {
    String email = emailText.getText().toString();
    if (!isValidEmail(email)) {
      Toast.makeText(getContext(), getString(R.string.splash_text_1), Toast.LENGTH_SHORT).show();
    } else {
      AlertUtil.showProgressDialog(getContext());

      String url = "/user/auth/email/forgot-password";

      Map<String, String> postMap = new HashMap<String, String>();
      postMap.put("email", email);

      Communicator.postHttps(url, postMap, new Handler() {
        public void handleMessage(Message msg) {
          String jsonString = "";
          HttpResult httpResult = (HttpResult) msg.getData().getSerializable("jsonString");
          // When confirmedResult rejects the result, jsonString stays empty, parsing is skipped
          // and only the progress dialog is dismissed.
          if (Communicator.confirmedResult(getContext(), httpResult))
            jsonString = httpResult.response;
          if (jsonString != null && !jsonString.equals("")) {
            try {
              JSONObject jObject = new JSONObject(jsonString);
              int result = jObject.getInt("result");
              log.show("temp ;  " + result);
              // Result 0 shows the success toast and closes the screen. Result 2 shows the
              // temporary-password toast and keeps the screen open. Any other value shows the
              // generic message.
              if (result == 0) {
                Toast.makeText(getContext(), getString(R.string.find_pwd_success), Toast.LENGTH_SHORT).show();
                finish();
              } else if (result == 2) {
                Toast.makeText(getContext(), getString(R.string.sent_temp_password), Toast.LENGTH_SHORT).show();
              } else {
                Toast.makeText(getContext(), getString(R.string.splash_text_0), Toast.LENGTH_SHORT).show();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          // Reached on every path, including a JSON error caught above, so the dialog opened
          // before the post always closes once this callback runs.
          AlertUtil.dismissProgressDialog();
        }
      });
    }
  }

  public static final boolean isValidEmail(CharSequence target) {
    // Null or empty input fails before the pattern is tried. Otherwise the whole text must match
    // Android's e-mail pattern.
    return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
  }
}
