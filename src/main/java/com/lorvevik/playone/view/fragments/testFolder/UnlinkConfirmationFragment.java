/*
 * Shows a guided step with Confirm and Cancel actions for unlinking a device. Confirm is handed to
 * the hosting context only when that context implements UnlinkDeviceListener; otherwise confirming
 * does nothing. Cancel pops the back stack and returns to the step that added this one.
 */
package com.lorvevik.playone.view.fragments.testFolder;

import android.content.Context;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

public class UnlinkConfirmationFragment extends GuidedStepSupportFragment {

    private static final long ACTION_CONFIRM = 100L;
    private static final long ACTION_CANCEL = 101L;

    /**
     * The hosting context implements this to carry out the unlink. The step keeps no reference to
     * it and looks it up through getContext at click time.
     */
    public interface UnlinkDeviceListener {
        void onUnlinkDeviceConfirmed();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Criando a ação para confirmar a desvinculação
        actions.add(new GuidedAction.Builder(getContext())
                .id(ACTION_CONFIRM)
                .title("Confirmar")
                .build());

        // Criando a ação para cancelar e voltar
        actions.add(new GuidedAction.Builder(getContext())
                .id(ACTION_CANCEL)
                .title("Cancelar")
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Confirm leaves this step on screen, so only the listener decides what happens next.
        if (action.getId() == ACTION_CONFIRM) {
            Context context = getContext();
            if (context instanceof UnlinkDeviceListener) {
                ((UnlinkDeviceListener) context).onUnlinkDeviceConfirmed();
            }
        } else if (action.getId() == ACTION_CANCEL) {
            // Voltar para a tela anterior
            if (getFragmentManager() != null) {
                // Nothing happens on Cancel when the fragment is detached and has no manager.
                getFragmentManager().popBackStack();
            }
        }
    }
}
