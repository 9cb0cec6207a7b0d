/*
 * Base for fragments that inflate their layout once and keep it: a subclass sets layoutRes and
 * calls super.onCreateView, and initViews runs only on that first inflation. onCreate keeps the
 * host as activity and, when the host is an ActivityMain, also as mainActivity, which stays null
 * otherwise.
 */
package com.dravedex.guias.alpelupe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /**
     * Null until the first onCreateView; afterwards it holds the one inflated view.
     */
    protected View rootView = null;
    protected int layoutRes;

    protected ActivityMain mainActivity;
    protected AppCompatActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AppCompatActivity) getActivity();
        if (getActivity() instanceof ActivityMain) {
            mainActivity = (ActivityMain) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A later call, for example when the fragment returns from the back stack, reuses the kept
        // view and skips initViews.
        if (rootView == null) {
            rootView = inflater.inflate(layoutRes, container, false);
            initViews();
        }
        return rootView;
    }

    /**
     * Called once, when the root view is first inflated, to set up the views
     */
    protected abstract void initViews();

    /**
     * Subclasses may override this; the default is false.
     */
    protected boolean shouldShowBackButton() {
        return false;
    }
}
