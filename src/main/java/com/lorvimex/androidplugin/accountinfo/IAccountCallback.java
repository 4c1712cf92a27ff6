package com.lorvimex.androidplugin.accountinfo;

/**
 * Implemented on the Unity side; AccountInfoController reports the account lookup through it.
 */
public interface IAccountCallback {
    void GetAccountComplete(String emailAddresses, String nameAndPhone);

    /**
     * Takes no argument, so the Unity side learns no cause of the failure.
     */
    void GetAccountFail();
}
