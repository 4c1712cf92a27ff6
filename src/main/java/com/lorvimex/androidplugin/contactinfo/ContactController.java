package com.lorvimex.androidplugin.contactinfo;

import android.app.Fragment;

/**
 * Headless fragment that MainActivity creates and adds; nothing calls into it yet.
 */
public class ContactController extends Fragment {
}
