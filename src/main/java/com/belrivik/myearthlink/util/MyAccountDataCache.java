/*
 * Holds the last stored mailboxes and user info in one process-wide instance, created when the
 * class loads. The getters return null until a setter runs, and again after resetCache. The
 * private constructor leaves singleton() as the only way to reach the instance.
 */
package com.belrivik.myearthlink.util;

import com.belrivik.myearthlink.presentation.profile.model.UserInfo;
import com.belrivik.myearthlink.presentation.profile.model.mailboxes.Mailboxes;

public class MyAccountDataCache {

    private static final String TAG = "MyAccountDataCache";

    private Mailboxes mMailboxes;
    private UserInfo mUserInfo;

    private static MyAccountDataCache sSingleton = new MyAccountDataCache();

    public static MyAccountDataCache singleton() {
        return sSingleton;
    }

    private MyAccountDataCache() {

    }

    public void resetCache() {
        this.mMailboxes = null;
        this.mUserInfo = null;
    }

    public Mailboxes getMailboxes() {
        return this.mMailboxes;
    }

    public void setMailboxes(Mailboxes mailboxes) {
        this.mMailboxes = mailboxes;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
    }
}
