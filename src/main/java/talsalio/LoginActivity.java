/*
 * Logs in on a background task, either when the button is pressed with both fields filled or
 * automatically from a saved login. On success it loads the whole account through
 * InstagramClient.loadAccount and saves the login with its password. It then opens HomeActivity as
 * the visitors screen and finishes itself. Failures show the service's message or a network error
 * as a toast.
 */
package talsalio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.followertracker.analyzer.R;

import app.user.LoggedUser;
import app.user.LoginResult;
import instagram.Base64Decoder;
import instagram.InstagramClient;

/**
 * The launcher. Logs in with the typed account, or with the one kept under "login" from an
 * earlier start, loads the account into InstagramClient and opens HomeActivity.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Null until a login and its account load both succeed; it then holds that client.
     */
    public static InstagramClient loginClient;
    /** The store key of the subscription flag. */
    public static final String subscribedValue = "subscribed";

    EncryptedPreferences settings;
    ROBOTOBoldEditView usernameField, passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The store name and key go through Base64Decoder unchanged, and AppTestBase.store opens
        // the store with the same literals, so the two must stay identical.
        settings = new EncryptedPreferences(this, Base64Decoder.decode("SUdEQVRB"), Base64Decoder.decode("RGhhbnVTSEAyMzExMTc="), true);
        usernameField = (ROBOTOBoldEditView) findViewById(R.id.username);
        passwordField = (ROBOTOBoldEditView) findViewById(R.id.password);
        Button loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field gets an inline error and no task starts.
                if (usernameField.getText().toString().length() == 0) {
                    usernameField.setError("Please enter username.");
                } else if (passwordField.getText().toString().length() == 0) {
                    passwordField.setError("Please enter password.");
                } else {
                    new LoginTask(usernameField.getText().toString(), passwordField.getText().toString()).execute();
                }
            }
        });
        String keptLogin = settings.getString("login");
        // A login saved by an earlier success starts a task at once, without a button press.
        if (keptLogin != null) {
            LoggedUser kept = LoggedUser.create(keptLogin);
            new LoginTask(kept.getUsername(), kept.getPass()).execute();
        }
    }

    /**
     * The params are unused because the credentials come through the constructor. The String
     * result is null for success or the message to show.
     */
    private class LoginTask extends AsyncTask<String, String, String> {
        final String username, password;
        LoggedUser user;

        LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        /** Returns null when logged in and loaded, else the message to show. */
        @Override
        protected String doInBackground(String... params) {
            try {
                InstagramClient client = new InstagramClient();
                LoginResult result = client.login(username, password);
                // A status other than "ok", compared without case, returns the service's message
                // for the toast.
                if (!"ok".equalsIgnoreCase(result.getStatus())) {
                    return result.getMessage();
                }
                // The account is loaded before loginClient is assigned, so loginClient only ever
                // holds a fully loaded client.
                client.loadAccount();
                loginClient = client;
                user = result.getLogged_in_user();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, network or parsing, ends in the same generic message.
                return "NETWORK ERROR. TRY AGAIN.";
            }
        }

        @Override
        protected void onPostExecute(String message) {
            if (message != null) {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                return;
            }
            // The password is attached before serializing so that the saved login can log in again
            // on the next start.
            user.setPass(password);
            settings.setString("login", user.serialize());
            settings.setBoolean("subFirst", true);
            // "visitor" tells HomeActivity which screen to show. finish removes the login screen
            // from the back stack.
            startActivity(new Intent(LoginActivity.this, HomeActivity.class).putExtra("type", "visitor"));
            finish();
        }
    }
}
