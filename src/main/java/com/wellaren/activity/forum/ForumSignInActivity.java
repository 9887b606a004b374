/*
 * Sign-in form. onCreate builds the form and hides the email field unless asksEmail says
 * otherwise. onClick checks the fields and runs submit on the shared background task queue, and
 * onPostExecute either returns RESULT_OK and closes or shows the error. Subclasses change the form
 * through asksEmail and the work through submit; both rely on context and moduleId, which onCreate
 * sets before any click can arrive.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ConfigurationHelper;
import com.wellaren.helper.ForumApi.ResultWrapper;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ErrorLogger;
import com.portal.verdolaga.app.R;

/**
 * Signs in to the forum of ARG_MODULE_ID with a user name and password; on success the credential
 * store keeps them for that session and the result is RESULT_OK.
 */
public class ForumSignInActivity extends AppCompatActivity implements View.OnClickListener {
    protected ApplicationContext context;
    /**
     * 0 when the intent has no ARG_MODULE_ID; the loaded user and the credentials are then kept
     * under module 0.
     */
    protected long moduleId;
    private EditText userNameField;
    private EditText passwordField;
    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        ConfigurationHelper.apply(this);
        context = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        userNameField = (EditText) findViewById(R.id.user_name);
        passwordField = (EditText) findViewById(R.id.password);
        emailField = (EditText) findViewById(R.id.email);
        // asksEmail is overridable, so a subclass changes both the field's visibility and the
        // button label from here.
        emailField.setVisibility(asksEmail() ? View.VISIBLE : View.GONE);
        Button submit = (Button) findViewById(R.id.submit);
        submit.setText(asksEmail() ? R.string.sign_up : R.string.sign_in);
        submit.setOnClickListener(this);
    }

    protected boolean asksEmail() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // The user name and email are trimmed but the password is not, so "  bob " is sent as
        // "bob", while a password of only spaces counts as filled in.
        final String userName = userNameField.getText().toString().trim();
        final String password = passwordField.getText().toString();
        final String email = emailField.getText().toString().trim();
        // The email only counts when asksEmail is true; for sign-in the hidden field's empty text
        // still reaches submit.
        if (userName.isEmpty() || password.isEmpty() || (asksEmail() && email.isEmpty())) {
            Toast.makeText(this, R.string.fields_required, Toast.LENGTH_LONG).show();
            return;
        }
        // The work runs on AsyncTaskBase's single background thread; the anonymous task keeps a
        // reference to this activity until it finishes.
        new AsyncTaskBase() {
            @Override
            protected Object doInBackground() {
                try {
                    // Every exception, checked or not, is turned into a failed ResultWrapper
                    // below, so onPostExecute always gets a result and AsyncTaskBase's onCancelled
                    // path is never reached from this task.
                    return submit(userName, password, email);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    ResultWrapper<Object> failure = new ResultWrapper<Object>();
                    // String.valueOf turns a null message into the text "null", so the toast
                    // always has a string.
                    failure.error = String.valueOf(ex.getMessage());
                    return failure;
                }
            }

            @Override
            protected void onPostExecute(Object data) {
                ResultWrapper<?> result = (ResultWrapper<?>) data;
                if (result.success) {
                    // No data intent is set, so the caller's onActivityResult sees RESULT_OK with
                    // null data.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // result.error is the forum's "message" field or the caught exception's text.
                    Toast.makeText(ForumSignInActivity.this, result.error, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /** Signs in, loads the user and keeps the credentials; runs off the main thread. */
    protected ResultWrapper<?> submit(String userName, String password, String email) throws Exception {
        // A successful signIn also stores the forum's token in the data store, and every later
        // call sends it.
        ResultWrapper<?> result = context.forumDataStore.signIn(userName, password);
        if (result.success) {
            // loadUser fills the session's user from /me; the credentials below are saved whether
            // or not a user was found.
            context.forumDataStore.loadUser(moduleId);
            ForumSession session = context.forumDataStore.getForumSession(moduleId);
            // Both values are stored under this module id: module 42 gives the keys user_42 and
            // password_42.
            context.credentialStore.setUserName(session, userName);
            context.credentialStore.setPassword(session, password);
        }
        return result;
    }
}
