/*
 * Guided step with two actions, confirm and cancel. Any click first pops this step off the back
 * stack. On confirm it then tells the ProfileFragment that is now current to sign out; cancel only
 * returns to it.
 */
package com.lorvevik.playone.view.fragments.testFolder;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

/**
 * Confirm/cancel step for signing out, added over ProfileFragment.
 */
public class SignOutFragment extends GuidedStepSupportFragment {

    /**
     * The two ids only need to differ; onGuidedActionClicked compares them with the clicked
     * action's id.
     */
    private static final long ACTION_CONFIRM = 1L;
    private static final long ACTION_CANCEL = 2L;

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance("Sair", "Deseja realmente sair da sua conta?", null, null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getContext()).id(ACTION_CONFIRM).title("Sim, sair").build());
        actions.add(new GuidedAction.Builder(getContext()).id(ACTION_CANCEL).title("Cancelar").build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentManager fragmentManager = getParentFragmentManager();
        // ProfileFragment added this step to the back stack, so popping it makes ProfileFragment
        // the current step again.
        fragmentManager.popBackStackImmediate();
        // Cancel, and any other id, only pop. The immediate pop must come first: before it, the
        // current step is this fragment, and the cast to ProfileFragment would fail.
        if (action.getId() == ACTION_CONFIRM) {
            ((ProfileFragment) getCurrentGuidedStepSupportFragment(fragmentManager)).signOut();
        }
    }
}
