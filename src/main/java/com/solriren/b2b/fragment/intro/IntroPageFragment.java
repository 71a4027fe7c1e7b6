/*
 * The intro page of the pager has two buttons, each of which posts a PAGE_AUTH IndexEvent carrying
 * the AuthFragment sub page to open.
 */
package com.solriren.b2b.fragment.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solriren.b2b.R;
import com.solriren.b2b.event.IndexEvent;
import com.solriren.b2b.fragment.auth.AuthFragment;
import com.solriren.nobug.event.provider.BusProvider;

/**
 * Intro page of the intro pager: Log in and Sign up lead to the matching auth sub page.
 */
public class IntroPageFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_intro_page, container, false);
        view.findViewById(R.id.introLoginButton).setOnClickListener(this);
        view.findViewById(R.id.introSignUpButton).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Every click other than sign up, which here means the log in button, opens the log in sub
        // page.
        int subPage = v.getId() == R.id.introSignUpButton ? AuthFragment.SUB_PAGE_SIGN_UP : AuthFragment.SUB_PAGE_LOGIN;
        BusProvider.getInstance().post(new IndexEvent(IndexEvent.PAGE_AUTH, subPage));
    }
}
