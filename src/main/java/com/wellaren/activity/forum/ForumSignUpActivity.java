/*
 * Sign-up form that reuses the sign-in screen. asksEmail shows the email field and the sign-up
 * label, and submit registers first, then runs the normal sign-in with the same name and password.
 */
package com.wellaren.activity.forum;

import com.wellaren.helper.ForumApi.ResultWrapper;

/**
 * Registers a new user on the forum with a user name, password and email, then signs them in.
 */
public final class ForumSignUpActivity extends ForumSignInActivity {
    @Override
    protected boolean asksEmail() {
        return true;
    }

    @Override
    protected ResultWrapper<?> submit(String userName, String password, String email) throws Exception {
        ResultWrapper<?> registered = context.forumDataStore.register(userName, password, email);
        // A failed registration returns the forum's answer so that its message is shown, and
        // sign-in is not tried.
        return registered.success ? super.submit(userName, password, email) : registered;
    }
}
