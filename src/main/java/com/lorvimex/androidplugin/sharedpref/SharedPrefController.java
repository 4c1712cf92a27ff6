/*
 * A headless Fragment that reads, writes and clears named SharedPreferences files for its host
 * Activity. Every public data method first calls checkPermision. On API 23 and later, that call
 * requests the first missing storage permission and returns false. The operation then does
 * nothing, or returns a default: 0, an empty string or null. onActivityCreated caches the
 * Activity, and CreateGetSharedPrefInstance uses it to open files through the application context.
 * Writes commit synchronously.
 */
package com.lorvimex.androidplugin.sharedpref;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SharedPrefController extends Fragment {

    public static final String TAG = "SharedPrefController";
    /**
     * Request codes that onRequestPermissionsResult uses to tell the read request's result from
     * the write request's.
     */
    private static final int REQUEST_READ_STORAGE = 29;
    private static final int REQUEST_WRITE_STORAGE = 30;

    /**
     * Null until onActivityCreated runs. CreateGetSharedPrefInstance dereferences it.
     */
    private Activity activity;

    /**
     * Scanned by CreateGetSharedPrefInstance for an instance holding a key equal to the file name,
     * before it opens the file itself.
     */
    private ArrayList<SharedPreferences> sharedPrefCollection = new ArrayList<SharedPreferences>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivityInstance();


    }

    /**
     * Keeps the first Activity seen, so later calls leave the field unchanged.
     */
    private void getActivityInstance(){
        if(this.activity == null){
            this.activity = getActivity();
        }
    }

    /**
     * commit saves to disk before returning, so a load that follows sees the value. Without
     * permission nothing is written.
     */
    public void saveIntData(String sharedPrefname,String dataKey , int value){

        if (checkPermision()) {
            SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefname);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(dataKey, value);
            editor.commit();

        }


    }

    public void saveStringData(String sharedPrefname,String dataKey , String value){

        if (checkPermision()) {
            SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefname);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(dataKey, value);
            editor.commit();
        }


    }

    /**
     * The list becomes a HashSet, so duplicates collapse and order is lost: [b, a, b] is stored as
     * the set {a, b}.
     */
    public void saveArrayString(String sharedPrefname,String dataKey , ArrayList<String> values){

        if (checkPermision()) {

            SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefname);
            SharedPreferences.Editor editor = sharedPref.edit();
            Set<String> set = new HashSet<String>();
            set.addAll(values);

            editor.putStringSet(dataKey, set);
            editor.commit();

        }
    }
    /**
     * Returns 0 both for an absent key and for a missing permission, so callers can't tell either
     * case from a stored 0.
     */
    public int loadIntData(String sharedPrefname,String dataKey){


        if (checkPermision()) {
            SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefname);
            int ret = sharedPref.getInt(dataKey, 0);
            return ret;
        }else{
            return 0;
        }

    }

    /**
     * Returns "" for an absent key or a missing permission, which looks the same as a stored empty
     * string.
     */
    public String loadStringData(String sharedPrefname,String dataKey){


        if (checkPermision()) {
            SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefname);
            String ret = sharedPref.getString(dataKey, "");
            return ret;
        }else{
            return "";
        }

    }



    /**
     * Returns null for an absent key or a missing permission. Otherwise it returns a new list
     * built from the stored set, in the set's iteration order.
     */
    public ArrayList<String> loadArrayString(String sharedPrefname,String dataKey){

        if (checkPermision()) {
            SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefname);
            Set<String> ret = sharedPref.getStringSet(dataKey, null);
            if(ret != null){
                return new ArrayList<String>(ret);
            }


            return null;
        }else{
            return null;
        }

    }


    /**
     * Removes every key in the named file, not just one.
     */
    public void clearAllSharedPrefValue(String sharedPrefname){

        if (checkPermision()) {
            SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefname);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.clear();
            editor.commit();
        }

    }

    public void removeSharedPrefValue(String sharedPrefname,String key){

        if (checkPermision()) {
            SharedPreferences sharedPref = CreateGetSharedPrefInstance(sharedPrefname);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove(key);
            editor.commit();
        }

    }


    /**
     * Joins the values with the delimiter: [1,2] with ", " gives "1, 2".
     */
    public String convertIntArrayListToString(ArrayList<Integer> arrayList,String delimiter) {

        // Even this pure string join depends on storage permission and returns "" without it.
        if (checkPermision()) {

        StringBuilder stringBuilder = new StringBuilder();

        // Append all the elements in the StringBuilder builder and then
        // convert it to a string.
        for (Integer value : arrayList) {

            stringBuilder.append(value.intValue());
            stringBuilder.append(delimiter);
        }

        // The string ends with the trailing delimiter, so we trim it off.
        if (stringBuilder.length() > 0) {
            // Cuts exactly delimiter.length() characters, so "1, 2, " becomes "1, 2". An empty
            // list skips this step and gives "".
            stringBuilder.setLength(stringBuilder.length() - delimiter.length());
        }

        return stringBuilder.toString();
        }else{
            return "";
        }
    }
    /**
     * Returns null when permission is missing or the application context is null. Otherwise it
     * returns a matching cached instance or opens the named file.
     */
    public SharedPreferences CreateGetSharedPrefInstance(String sharedPrefname){
        SharedPreferences sharedPref =  null;
        if (checkPermision()) {

            int spcCount = this.sharedPrefCollection.size();

            for (int i = 0; i < spcCount; i++) {
                SharedPreferences spc = sharedPrefCollection.get(i);
                // Matches on a key equal to sharedPrefname inside the stored preferences, not on
                // the file's name.
                if (spc.contains(sharedPrefname)) {
                    sharedPref = spc;
                    break;
                }
            }

            if(sharedPref == null){
                if (activity.getApplicationContext() != null) {
                    // MODE_PRIVATE makes the file readable only by this app.
                    sharedPref = activity.getApplicationContext().getSharedPreferences(sharedPrefname, Context.MODE_PRIVATE);
                }
            }

        }

        return sharedPref;
    }

    /**
     * Returns false when a storage permission is missing; in that case a request is sent first.
     */
    private boolean checkPermision(){

        // Checks READ before WRITE and requests at most one permission per call. On a fresh
        // install the first call requests READ and a later call requests WRITE. Requests are
        // asynchronous, so the current call still returns false.
        if (PermissionController.isMNC()) {

            // Uses getActivity() rather than the cached field, so this check works even before
            // onActivityCreated runs.
            if (getActivity().checkSelfPermission(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                getActivity().requestPermissions(new String[]{READ_EXTERNAL_STORAGE},
                        REQUEST_READ_STORAGE);

                return false;
            }//end if permission checker

             if (getActivity().checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                getActivity().requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_STORAGE);

                return false;
            }//end if permission checker
        }

        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The operation that triggered a request is not replayed here, whatever the result. Only a
        // later call sees the granted permission.
        switch (requestCode) {
            case REQUEST_READ_STORAGE:
            {
                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }

                return;
            }
            case REQUEST_WRITE_STORAGE:
            {
                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }

                return;
            }
            // Codes other than the two storage requests go to the Fragment's default handling.
            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}
