/*
 * A headless Fragment that reads the device's accounts through AccountManager and reports
 * email-shaped account names, plus an optional contact name and phone-shaped names, to an
 * IAccountCallback. Once the host activity exists, onActivityCreated runs the permission check,
 * which may start a permission request. When the user grants GET_ACCOUNTS,
 * onRequestPermissionsResult calls getEmail, which checks again and then collects and reports the
 * data. getEmailAccount is a synchronous variant that returns the matching names joined by
 * underscores, without checking permissions or using the callback. The callback has to be set
 * before getEmail runs, or its result is dropped.
 */
package com.lorvimex.androidplugin.accountinfo;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Patterns;

import androidx.annotation.Nullable;

import com.lorvimex.androidplugin.utils.PermissionController;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AccountInfoController  extends Fragment {
    /**
     * Request code that pairs requestPermissions with onRequestPermissionsResult; results carrying
     * any other code are passed to super.
     */
    private static final int REQUEST_ACCOUNT_INFO = 771;
    /**
     * Stays null until setEmailAccountCallbackListener is called; getEmail then still queries, but
     * reports nothing.
     */
    private IAccountCallback iAccountCallback;
    public static final String TAG = "AccountInfoController";
    /**
     * All three permissions are requested together whenever GET_ACCOUNTS is missing, or another
     * one of them needs a rationale.
     */
    private static String[] PERMISSIONS_ACCOUNT_INFO = {
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCOUNT_MANAGER,
            Manifest.permission.GET_ACCOUNTS_PRIVILEGED
    };

    public AccountInfoController() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Run here rather than in onCreate because checkPermision calls getActivity(), which is
        // only sure to be attached by this point.
        init();
    }

    public void init() {
        // The boolean result is ignored; the only effect is possibly starting a permission request
        // whose answer arrives in onRequestPermissionsResult.
        checkPermision();
    }

    public void setEmailAccountCallbackListener(IAccountCallback iAccountCallback){
        this.iAccountCallback = iAccountCallback;
    }

    public String getEmailAccount(){
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager am = AccountManager.get(getActivity().getBaseContext());
        Account[] accounts = am.getAccounts();
        String emailString = "";
        for (Account account: accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                emailString += account.name+"_";
            }
        }
        showToastMessage("[DeviceInfoController] getEmailAccount " + emailString);
        return emailString;
    }

    /**
     * Empty body, so the message built in getEmailAccount is not shown anywhere.
     */
    void showToastMessage(String str) {
    }

    public void getEmail() {
        // When false, a request has just been issued and nothing is reported now; a grant
        // re-enters this method from onRequestPermissionsResult.
        boolean result = checkPermision();
        if(result) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Pattern phonePattern = Patterns.PHONE;
            AccountManager am = AccountManager.get(getActivity().getBaseContext());
            Account[] accounts = am.getAccounts();
            String phoneNumber = null;

            String contactId = null;

            String name = null;

            String emailAddresses = null;

            // With no accounts, or a null first name, both queries are skipped, emailAddresses
            // stays null and the callback receives GetAccountFail.
            if (accounts.length > 0 && accounts[0].name != null) {
                String origin = accounts[0].name;
                ArrayList<String> accountNames = new ArrayList<>();
                accountNames.add(origin);
                // data1 is the Email DATA column, and one "?" is added per account so the
                // selection and accountArray line up: three accounts give "data1 = ? or data1 = ?
                // or data1 = ?" with three names.
                String selection = "data1 = ?";
                // accounts[0] already has its placeholder; every account is classified.
                for (int i = 0; i < accounts.length; ++i) {
                    if (i > 0) {
                        selection = selection + " or data1 = ?";
                        accountNames.add(accounts[i].name);
                    }
                    // The email pattern is tried first, so a name that matches both patterns is
                    // counted only as an email.
                    if (emailPattern.matcher(accounts[i].name).matches()) {
                        if (emailAddresses == null) {
                            emailAddresses = accounts[i].name;
                        } else {
                            emailAddresses += "," + accounts[i].name;
                        }
                    } else if (phonePattern.matcher(accounts[i].name).matches()) {
                        if (phoneNumber == null) {
                            phoneNumber = accounts[i].name;
                        } else {
                            phoneNumber += "," + accounts[i].name;
                        }
                    }
                }
                String[] accountArray = accountNames.toArray(new String[accountNames.size()]);
                ContentResolver cr = getActivity().getContentResolver();
                Cursor emailCur = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        selection, accountArray, null);
                // contactId ends up as the last row's contact. name keeps the longest display name
                // seen; a row without one is passed over.
                while (emailCur.moveToNext()) {
                    contactId = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                    String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    String tempName = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    if (tempName != null && (name == null || tempName.length() > name.length())) {
                        name = tempName;
                    }
                }
                emailCur.close();
                if (contactId != null) {
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{contactId},
                            null);
                    while (pCur.moveToNext()) {
                        pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    pCur.close();
                }
            }
            if (iAccountCallback != null) {
                // Only emailAddresses decides between success and GetAccountFail. The second
                // argument is the name, followed by ",phones" when phone-shaped names exist: "Ann
                // Lee" and "+15551234" give "Ann Lee,+15551234". Without a name, the phone numbers
                // are not passed on.
                if (emailAddresses != null && name != null && phoneNumber != null) {
                    iAccountCallback.GetAccountComplete(emailAddresses, name + "," + phoneNumber);
                } else if (emailAddresses != null && name != null) {
                    iAccountCallback.GetAccountComplete(emailAddresses, name);
                } else if (emailAddresses != null) {
                    iAccountCallback.GetAccountComplete(emailAddresses, "");
                } else {
                    iAccountCallback.GetAccountFail();
                }
            }
        }
}
    /**
     * Returns false when a request was just issued: always for a missing GET_ACCOUNTS, and for the
     * other two only when a rationale was due. Before API 23 it always returns true.
     */
    @TargetApi(23)
    private boolean checkPermision() {
        if (PermissionController.isMNC()) {
            if(getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(
                        PERMISSIONS_ACCOUNT_INFO,
                        REQUEST_ACCOUNT_INFO
                );
                return false;
            }
            if(getActivity().checkSelfPermission(Manifest.permission.ACCOUNT_MANAGER) != PackageManager.PERMISSION_GRANTED){
                if (getActivity().shouldShowRequestPermissionRationale(Manifest.permission.ACCOUNT_MANAGER)) {
                    requestPermissions(
                            PERMISSIONS_ACCOUNT_INFO,
                            REQUEST_ACCOUNT_INFO
                    );
                    return false;
                }
            }
            if(getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS_PRIVILEGED) != PackageManager.PERMISSION_GRANTED){
                if (getActivity().shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS_PRIVILEGED)) {
                    requestPermissions(
                            PERMISSIONS_ACCOUNT_INFO,
                            REQUEST_ACCOUNT_INFO
                    );
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Once GET_ACCOUNTS is granted, the account data that the check held back is reported.
        if (requestCode == REQUEST_ACCOUNT_INFO ){
            // Index 0 follows the order of PERMISSIONS_ACCOUNT_INFO, so only the GET_ACCOUNTS
            // answer decides; on denial or an empty result nothing is reported.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getEmail();
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
