/*
 * Helpers for fragment navigation inside nested fragments. New fragments are built by reflection
 * and added on top of a child fragment manager's back stack. That is the parent fragment's manager
 * when one exists, and popFragmentStack pops that same stack. Toast and animated activity calls
 * are passed to the host activity.
 */
package com.neusoft.ssp.intlqdriveassistant.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.neusoft.ssp.intlqdriveassistant.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class BaseFragment extends Fragment {


    /**
     * Calls the first public constructor found by reflection with no arguments, so the target
     * class needs a public no-argument constructor. The given bundle becomes the arguments.
     */
    public Fragment skipFragment(Class<?> classz, int containID, Bundle bundle) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = null;
        try {
            Constructor<?> fragmentsConstruct = classz.getConstructors()[0];
            fragment = (Fragment) fragmentsConstruct.newInstance();
            if (bundle != null)
                fragment.setArguments(bundle);

        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
            // A reflection failure returns null and commits no transaction.
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }

        // add, not replace, leaves the previous fragment beneath; the back-stack entry lets
        // popBackStack remove the new one.
        ft.add(containID, fragment);
        ft.addToBackStack(null);
        // Lets the commit run even after state is saved, at the cost of losing it if the activity
        // is restored.
        ft.commitAllowingStateLoss();
        return fragment;
    }

    public Fragment autoSkipFragment(Class<?> classz, int containID, Bundle bundle) {
        // When nested in a BaseFragment, that parent hosts the new fragment, so containID must be
        // in the parent's layout.
        BaseFragment bf = (BaseFragment) getParentFragment();
        if (bf != null)
            return bf.skipFragment(classz, containID, bundle);
        else
            return skipFragment(classz, containID, bundle);
    }

    public void showShortToast(String msg) {
        // Does nothing once detached; the host must be a BaseActivity.
        if (getActivity() != null)
            ((BaseActivity) getActivity()).showShortToast(msg);
    }

    /**
     * Pops the parent's child stack, the one autoSkipFragment adds to; a fragment with no parent
     * does nothing.
     */
    public void popFragmentStack() {
        BaseFragment bf = (BaseFragment) getParentFragment();
        if (bf != null) {
            FragmentManager fm = bf.getChildFragmentManager();
            fm.popBackStack();
        }
    }

    public void finishByAnim() {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public void startActivityByAnim(Intent intent) {
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
