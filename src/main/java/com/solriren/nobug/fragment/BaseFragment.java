package com.solriren.nobug.fragment;

import android.support.v4.app.Fragment;

/**
 * Common parent of the page fragments held by the step pagers.
 */
public class BaseFragment extends Fragment {
}
