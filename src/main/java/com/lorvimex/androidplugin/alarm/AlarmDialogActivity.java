package com.lorvimex.androidplugin.alarm;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Host activity whose only job is to show the AlarmDialog.
 */
public class AlarmDialogActivity extends FragmentActivity {


    @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a configuration change the dialog is restored with the activity, so it is only
        // added on the first create.
        if (savedInstanceState == null) {
            AlarmDialog alarmDialog = new AlarmDialog();
            alarmDialog.show(getSupportFragmentManager(), "Alarm Alert");
        }
    }
}
