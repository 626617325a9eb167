// Stand-in for FirebaseUI Auth's sign-in screen (not served here): asks for a name and an e-mail
// and signs the stand-in FirebaseAuth in with a uid derived from the e-mail.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class SignInActivity extends Activity {

    private EditText nameEditText;
    private EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        nameEditText = new EditText(this);
        nameEditText.setHint("Name");
        layout.addView(nameEditText);

        emailEditText = new EditText(this);
        emailEditText.setHint("E-mail");
        emailEditText.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailEditText);

        Button signInButton = new Button(this);
        signInButton.setText("Sign in");
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(signInButton);

        setContentView(layout);
    }

    /**
     * Signs in on an e-mail alone, with no password or provider check, unlike FirebaseUI, whose
     * sign-in verifies credentials with Firebase Authentication.
     */
    private void signIn() {
        String email = emailEditText.getText().toString().trim();
        if (email.isEmpty()) {
            Toast.makeText(this, "Enter your e-mail", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same e-mail, same uid; hex without dashes so it is usable as a database key.
        String uid = UUID.nameUUIDFromBytes(
                email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        String name = nameEditText.getText().toString().trim();
        if (name.isEmpty()) {
            int at = email.indexOf('@');
            name = at >= 0 ? email.substring(0, at) : email;
        }
        FirebaseAuth.getInstance().signIn(new FirebaseUser(uid, name, email));
        setResult(RESULT_OK);
        finish();
    }
}
