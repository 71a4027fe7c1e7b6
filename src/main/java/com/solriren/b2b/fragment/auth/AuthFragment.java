/*
 * The auth fragment holds the e-mail log in, e-mail sign up and Facebook sign in flows, and keeps
 * which sub page is showing and the sign up name and e-mail in fields so they survive recreation
 * of the view. Log in and sign up forms are posted through Communicator, and Facebook sign in
 * first runs the Facebook login, then a Graph "me" request, then the server sign in. Every path
 * ends in a SignInHandler, which either stores the new token and navigates on, or falls back as
 * its own comment describes. Sub page switches are not made here directly: an IndexEvent goes out
 * on the bus.
 */
package com.solriren.b2b.fragment.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.solriren.b2b.R;
import com.solriren.b2b.event.IndexEvent;
import com.solriren.b2b.manager.Communicator;
import com.solriren.b2b.manager.StaticData;
import com.solriren.b2b.model.auth.FacebookItem;
import com.solriren.b2b.model.net.HttpResult;
import com.solriren.b2b.util.NavigationUtil;
import com.solriren.nobug.constant.PreferenceProperty;
import com.solriren.nobug.event.provider.BusProvider;
import com.solriren.nobug.util.DeviceInfoUtil;
import com.solriren.nobug.util.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Auth page of the intro pager. Sub pages: SUB_PAGE_LOGIN (e-mail log in, or Facebook),
 * SUB_PAGE_SIGN_UP (e-mail sign up) and IndexEvent.PAGE_FACEBOOK (sign up with the name and e-mail
 * of a Facebook user who has no account yet). A signed-in user is passed on to the home screen.
 */
public class AuthFragment extends Fragment implements View.OnClickListener {
    public static final int SUB_PAGE_LOGIN = 0;
    public static final int SUB_PAGE_SIGN_UP = 1;

    private View loginForm;
    private View signUpForm;
    private EditText loginEmailField;
    private EditText loginPasswordField;
    private EditText nameField;
    private EditText emailField;
    private EditText passwordField;

    /**
     * Sub page, name and e-mail live in fields because showSubPage and setUserInfo may be called
     * before the view exists; onCreateView applies them once it does.
     */
    private int subPage = SUB_PAGE_LOGIN;
    private String userName = "";
    private String userEmail = "";
    /**
     * Created on the first Facebook click only; null until then.
     */
    private CallbackManager callbackManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_auth, container, false);
        loginForm = view.findViewById(R.id.loginForm);
        signUpForm = view.findViewById(R.id.signUpForm);
        loginEmailField = (EditText) view.findViewById(R.id.loginEmailField);
        loginPasswordField = (EditText) view.findViewById(R.id.loginPasswordField);
        nameField = (EditText) view.findViewById(R.id.nameField);
        emailField = (EditText) view.findViewById(R.id.emailField);
        passwordField = (EditText) view.findViewById(R.id.passwordField);

        view.findViewById(R.id.loginButton).setOnClickListener(this);
        view.findViewById(R.id.facebookButton).setOnClickListener(this);
        view.findViewById(R.id.signUpButton).setOnClickListener(this);
        view.findViewById(R.id.toSignUpField).setOnClickListener(this);
        view.findViewById(R.id.toLoginField).setOnClickListener(this);

        // Re-applies the state that was stored while the view was missing, so a page set up early
        // shows correctly.
        showSubPage(subPage);
        setUserInfo(userName, userEmail);
        return view;
    }

    /**
     * Shows the log in form for SUB_PAGE_LOGIN and the sign up form for every other sub page.
     */
    public void showSubPage(int subPage) {
        this.subPage = subPage;
        // Before onCreateView the forms are null, so only the field is updated; onCreateView
        // applies it later.
        if (loginForm != null) {
            loginForm.setVisibility(subPage == SUB_PAGE_LOGIN ? View.VISIBLE : View.GONE);
            signUpForm.setVisibility(subPage == SUB_PAGE_LOGIN ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Fills the sign up form's name and e-mail ("" clears them).
     */
    public void setUserInfo(String name, String email) {
        userName = name == null ? "" : name;
        userEmail = email == null ? "" : email;
        // Same deferred pattern as showSubPage: the values wait in fields until the form exists.
        if (nameField != null) {
            nameField.setText(userName);
            emailField.setText(userEmail);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.loginButton) {
            Map<String, String> form = deviceForm();
            // The e-mail is trimmed but the password is sent exactly as typed, since spaces may
            // belong to it.
            form.put("email", loginEmailField.getText().toString().trim());
            form.put("password", loginPasswordField.getText().toString());
            // Plain sign in passes no Facebook user, so a failed answer shows a message instead of
            // the Facebook sign up page.
            Communicator.postHttps("/user/auth/email/sign-in", form, new SignInHandler(getActivity(), null));
        } else if (id == R.id.signUpButton) {
            Map<String, String> form = deviceForm();
            form.put("email", emailField.getText().toString().trim());
            form.put("name", nameField.getText().toString().trim());
            form.put("password", passwordField.getText().toString());
            // The country comes from the device's default locale, not from anything the user
            // entered.
            form.put("country", Locale.getDefault().getCountry());
            // A Facebook user's sign up carries the Facebook token; an e-mail sign up must not.
            if (subPage != IndexEvent.PAGE_FACEBOOK) {
                // Communicator.facebookToken is shared static state set by a successful Facebook
                // login, so it would otherwise still be present here after the user switched away
                // from Facebook.
                Communicator.facebookToken = "";
            }
            Communicator.sendSignUpImg(getActivity(), "/user/auth/email/sign-up", form, "", new SignInHandler(getActivity(), null));
        } else if (id == R.id.toSignUpField) {
            // The page is not switched directly; the event goes through the bus so the pager's
            // owner handles the change.
            BusProvider.getInstance().post(new IndexEvent(IndexEvent.SUB_PAGE_ONLY, SUB_PAGE_SIGN_UP));
        } else if (id == R.id.toLoginField) {
            BusProvider.getInstance().post(new IndexEvent(IndexEvent.SUB_PAGE_ONLY, SUB_PAGE_LOGIN));
        } else if (id == R.id.facebookButton) {
            loginWithFacebook();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            // Forwards the login activity's result to Facebook, which is what makes the registered
            // FacebookCallback fire; before the first Facebook click there is no manager to
            // forward to.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Facebook login, then sign in with the Facebook token. A Facebook user without an account is
     * sent to the Facebook sign up sub page with their name and e-mail.
     */
    private void loginWithFacebook() {
        // A new manager and a new callback are registered on every click, on the LoginManager
        // singleton.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is stored before the Graph request so the later Facebook sign in call
                // can send it.
                Communicator.facebookToken = loginResult.getAccessToken().getToken();
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        FacebookItem item = new FacebookItem();
                        // With no Graph object, the item keeps the defaults FacebookItem gives it,
                        // and sign in goes ahead anyway.
                        if (object != null) {
                            item.name = object.optString("name");
                            item.email = object.optString("email");
                        }
                        // The Facebook user is handed to the handler so that, without an account,
                        // their name and e-mail can prefill the Facebook sign up page.
                        Communicator.postHttpsWithFacebook(getActivity(), "/user/auth/facebook/sign-in", deviceForm(),
                                new SignInHandler(getActivity(), item));
                    }
                });
                Bundle parameters = new Bundle();
                // Only name and e-mail are asked for, which are the two fields read in
                // onCompleted.
                parameters.putString("fields", "name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                // Cancel does nothing, while an error shows Facebook's own message.
                Toast.makeText(getActivity(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    private Map<String, String> deviceForm() {
        Map<String, String> form = new HashMap<String, String>();
        // If reading the device id throws, the form goes out without device_id rather than the
        // request being dropped.
        try {
            form.put("device_id", DeviceInfoUtil.getDeviceId(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return form;
    }

    /**
     * Takes an auth answer [{result}, {"access-token"}]: a token signs the user in and passes them
     * on; without one, a Facebook user (facebookUser not null) goes to the Facebook sign up sub page
     * and anyone else gets a message.
     */
    private static class SignInHandler extends Handler {
        /**
         * The handler is a static class holding only the activity and the Facebook user, not the
         * fragment.
         */
        private final Activity activity;
        private final FacebookItem facebookUser;

        SignInHandler(Activity activity, FacebookItem facebookUser) {
            this.activity = activity;
            this.facebookUser = facebookUser;
        }

        @Override
        public void handleMessage(Message msg) {
            String token = "";
            // The HttpResult comes in the message's data bundle under Communicator.RESULT_KEY.
            HttpResult result = (HttpResult) msg.getData().getSerializable(Communicator.RESULT_KEY);
            if (Communicator.confirmedResult(activity, result)) {
                try {
                    JSONArray array = new JSONArray(result.response);
                    // For example, [{"result":0},{"access-token":"abc"}] gives "abc"; a result
                    // other than 0, a single element, or a missing "result" (which throws and is
                    // caught) all leave the token "".
                    if (array.length() > 1 && array.getJSONObject(0).getInt("result") == 0) {
                        token = array.getJSONObject(1).optString("access-token", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An empty token covers both a failed request and a refused sign in.
            if ("".equals(token)) {
                if (facebookUser != null) {
                    BusProvider.getInstance().post(new IndexEvent(IndexEvent.PAGE_FACEBOOK, IndexEvent.PAGE_FACEBOOK, facebookUser));
                } else {
                    Toast.makeText(activity, R.string.new_auth_failed, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            // The token goes to StaticData, Communicator and preferences together, and the guest
            // state is cleared in each, so every reader sees the same signed-in user.
            StaticData.GetInstance().userToken = token;
            StaticData.GetInstance().isGuest = false;
            Communicator.isGuest = false;
            PreferenceUtil.put(activity, PreferenceProperty.USER_TOKEN, token);
            PreferenceUtil.put(activity, PreferenceProperty.USER_GUEST_TOKEN, "");
            // The activity's own intent is passed, so NavigationUtil decides where to go from what
            // opened this screen.
            NavigationUtil.handleIntent(activity, activity.getIntent());
        }
    }
}
