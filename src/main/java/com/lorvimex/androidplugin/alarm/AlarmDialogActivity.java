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

        AlarmDialog alarmDialog = new AlarmDialog();
        // The dialog is added again on every onCreate, including after a configuration change.
        alarmDialog.show(getSupportFragmentManager(), "Alarm Alert");
    }
}
