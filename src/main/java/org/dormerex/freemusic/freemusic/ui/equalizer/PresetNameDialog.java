/*
 * A dialog fragment with a single-line text field that asks for a preset name. newSaveInstance
 * builds a new preset from the name, and newRenameInstance prefills the field and renames the
 * given preset. The callback set through setCallback gets the result only when Confirm is pressed
 * with a non-blank name. Cancel, a blank name or a missing callback does nothing.
 */
package org.dormerex.freemusic.freemusic.ui.equalizer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.dormerex.freemusic.freemusic.data.model.PresetEntity;

import remix.myplayer.flashstudio.R;

/**
 * Asks for a preset's name: for a new preset, or for a new name of a stored one. An empty name
 * saves nothing.
 */
public class PresetNameDialog extends DialogFragment {

    public interface Callback {

        /** A new preset that has only its name. */
        void onSave(PresetEntity preset);

        /** The stored preset, now with its new name. */
        void onRename(PresetEntity preset);
    }

    /**
     * Null means a new preset is being named, and that choice also picks the title and which
     * callback method runs.
     */
    private PresetEntity preset;
    private Callback callback;

    public static PresetNameDialog newSaveInstance() {
        return new PresetNameDialog();
    }

    public static PresetNameDialog newRenameInstance(PresetEntity preset) {
        PresetNameDialog dialog = new PresetNameDialog();
        dialog.preset = preset;
        return dialog;
    }

    public PresetNameDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        // A fixed id lets the framework save and restore the typed text with the view state.
        input.setId(android.R.id.edit);
        input.setSingleLine();
        if (preset != null) {
            input.setText(preset.getName());
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(preset == null ? R.string.mp_equalizer_menu_save : R.string.mp_equalizer_menu_rename)
                .setView(input)
                .setNegativeButton(R.string.mp_cancel, null)
                .setPositiveButton(R.string.mp_Confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed first, so a name of only spaces counts as empty and
                        // "  Rock " is passed on as "Rock".
                        String name = input.getText().toString().trim();
                        if (name.isEmpty() || callback == null) {
                            return;
                        }
                        if (preset == null) {
                            PresetEntity created = new PresetEntity();
                            created.setName(name);
                            callback.onSave(created);
                        } else {
                            // The preset object itself changes before onRename, so every holder of
                            // it already sees the new name, even if storing it fails later.
                            preset.setName(name);
                            callback.onRename(preset);
                        }
                    }
                })
                .create();
    }
}
