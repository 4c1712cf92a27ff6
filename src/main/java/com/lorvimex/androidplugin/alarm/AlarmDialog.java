package com.lorvimex.androidplugin.alarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Shown by AlarmDialogActivity while the alarm rings; its button stops AlarmService and closes the
 * activity.
 */
public class AlarmDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() here is the hosting activity; an AlertDialog button dismisses the dialog
        // on its own after onClick.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Alarm")
                .setMessage("The alarm is ringing")
                .setPositiveButton("Stop", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing the activity alone would not stop a started service, so the
                        // sound is stopped first.
                        getActivity().stopService(new Intent(getActivity(), AlarmService.class));
                        getActivity().finish();
                    }
                })
                .create();
    }
}
