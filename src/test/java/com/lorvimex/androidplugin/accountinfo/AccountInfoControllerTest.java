package com.lorvimex.androidplugin.accountinfo;

import static com.lorvimex.androidplugin.UnityHost.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lorvimex.androidplugin.DeviceProvider;
import com.lorvimex.androidplugin.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoControllerTest {

    /** The device's contacts: Ana Example, contact 7, with her email and phone; Bob's email has no name. */
    public static class ContactsProvider extends DeviceProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Phone queries get Ana's number whatever the selection. Every other query is answered
            // as an email lookup.
            if (uri.equals(Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER});
                phones.addRow(new Object[]{"7", "+15550100"});
                return phones;
            }
            MatrixCursor emails = new MatrixCursor(new String[]{Email.CONTACT_ID, Email.DATA, Email.DISPLAY_NAME});
            // Email lookups must pass selectionArgs, since a null array throws here. An address
            // gets its row only when it appears among them.
            if (Arrays.asList(selectionArgs).contains("ana@example.com")) {
                emails.addRow(new Object[]{"7", "ana@example.com", "Ana Example"});
            }
            if (Arrays.asList(selectionArgs).contains("bob@example.com")) {
                // Bob's display name is null, which is the row the controller passes over.
                emails.addRow(new Object[]{"8", "bob@example.com", null});
            }
            return emails;
        }
    }

    private Activity activity;
    private AccountInfoController controller;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // The provider is registered before the activity starts, so the contacts authority
        // resolves from the first query.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        activity = UnityHost.start();
        // the user has allowed the accounts to be read
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        controller = new AccountInfoController();
        // commit only queues the transaction, and idle runs it so the fragment is attached before
        // getEmail.
        activity.getFragmentManager().beginTransaction().add(controller, AccountInfoController.TAG).commit();
        idle();
        controller.setEmailAccountCallbackListener(new IAccountCallback() {
            @Override
            public void GetAccountComplete(String emailAddresses, String nameAndPhone) {
                events.add(emailAddresses + " | " + nameAndPhone);
            }

            @Override
            public void GetAccountFail() {
                events.add("fail");
            }
        });
    }

    private void account(String name) {
        shadowOf(AccountManager.get(activity)).addAccount(new Account(name, "com.example"));
    }

    @Test
    public void theOnlyAccountIsFound() {
        account("ana@example.com");
        controller.getEmail();
        assertEquals(Arrays.asList("ana@example.com | Ana Example"), events);
    }

    @Test
    public void anEmailAndAPhoneAccountAreBothReported() {
        account("ana@example.com");
        account("+15550100");
        controller.getEmail();
        // The phone-number account is joined to Ana's name after a comma, while the email list
        // holds only the address.
        assertEquals(Arrays.asList("ana@example.com | Ana Example,+15550100"), events);
        assertEquals("ana@example.com_", controller.getEmailAccount());
    }

    @Test
    public void noEmailAccountFails() {
        account("+15550100");
        controller.getEmail();
        assertEquals(Arrays.asList("fail"), events);
        assertEquals("", controller.getEmailAccount());
    }

    @Test
    public void everyEmailIsKeptAndARowWithoutANameIsPassedOver() {
        account("ana@example.com");
        account("bob@example.com");
        // getEmailAccount is read before getEmail and fires no callback.
        assertEquals("ana@example.com_bob@example.com_", controller.getEmailAccount());
        controller.getEmail();
        // Both addresses are listed, but only Ana's name, since Bob's row has none.
        assertEquals(Arrays.asList("ana@example.com,bob@example.com | Ana Example"), events);
    }

    @Test
    public void withoutThePermissionTheUserIsAskedAndTheGrantBringsTheAccounts() {
        account("ana@example.com");
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        controller.getEmail();
        // While the user is being asked, neither success nor failure is reported.
        assertEquals(new ArrayList<String>(), events);
        // the fragment asked, so the answer comes back to it
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The grant must come before the answer so the controller's check after it passes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.GET_ACCOUNTS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        // The result goes back to the fragment because it made the request. The extras keys are
        // the ones the platform puts on a permission answer.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        assertEquals(Arrays.asList("ana@example.com | Ana Example"), events);
    }
}
