// Stand-in for the Zopim chat SDK (com.zopim.android:sdk), which no registry serves. The chat
// screen, built in code: the pre-chat form, then a transcript with a message box. With no chat
// service behind it, the visitor's messages are shown in the transcript and no agent answers.
// Must be declared in the app's manifest.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;

public class ZopimChatActivity extends Activity {

    public static final String EXTRA_SESSION_CONFIG = "session_config";

    private LinearLayout content;
    private EditText etName, etEmail, etPhone, etMessage;
    private PreChatForm form;
    private TextView tvTranscript;
    private String visitorName = "";

    public static void startActivity(Activity activity, ZopimChat.SessionConfig config) {
        Intent intent = new Intent(activity, ZopimChatActivity.class);
        intent.putExtra(EXTRA_SESSION_CONFIG, config);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZopimChat.SessionConfig config = (ZopimChat.SessionConfig) getIntent().getSerializableExtra(EXTRA_SESSION_CONFIG);
        if (config == null) {
            config = new ZopimChat.SessionConfig();
        }
        form = config.getPreChatForm() != null ? config.getPreChatForm() : new PreChatForm.Builder().build();
        if (config.getDepartment() != null) {
            // The department only titles the screen in this stub, whereas the SDK routes the chat
            // to that department's agents.
            setTitle(config.getDepartment());
        }

        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);

        showPreChatForm();
    }

    private void showPreChatForm() {
        // Only the name is prefilled from VisitorInfo; the SDK's VisitorInfo also carries an email
        // and phone number that prefill the form, which here start empty.
        String name = ZopimChat.getVisitorInfo() != null ? ZopimChat.getVisitorInfo().getName() : null;
        // Every field is added whatever its setting, so a NOT_REQUIRED field appears as optional
        // in this stub, where the SDK would leave it out.
        etName = addField("Name", form.getName(), InputType.TYPE_CLASS_TEXT, name);
        etEmail = addField("Email", form.getEmail(), InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT, null);
        etPhone = addField("Phone number", form.getPhoneNumber(), InputType.TYPE_CLASS_PHONE, null);
        etMessage = addField("Message", form.getMessage(), InputType.TYPE_CLASS_TEXT, null);

        Button btnStart = new Button(this);
        btnStart.setText("Start chat");
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkRequired(etName, form.getName()) | !checkRequired(etEmail, form.getEmail())
                        | !checkRequired(etPhone, form.getPhoneNumber()) | !checkRequired(etMessage, form.getMessage())) {
                    return;
                }
                visitorName = etName.getText().toString().trim();
                String firstMessage = etMessage.getText().toString().trim();
                showChat();
                if (!firstMessage.isEmpty()) {
                    addLine(visitorName, firstMessage);
                }
            }
        });
        content.addView(btnStart);
    }

    private EditText addField(String label, PreChatForm.Field field, int inputType, String value) {
        TextView tvLabel = new TextView(this);
        tvLabel.setText(field == PreChatForm.Field.REQUIRED ? label + " *" : label);
        content.addView(tvLabel);
        EditText editText = new EditText(this);
        editText.setInputType(inputType);
        if (value != null) {
            editText.setText(value);
        }
        content.addView(editText);
        return editText;
    }

    private boolean checkRequired(EditText editText, PreChatForm.Field field) {
        if (field == PreChatForm.Field.REQUIRED && editText.getText().toString().trim().isEmpty()) {
            editText.setError("Required");
            return false;
        }
        return true;
    }

    private void showChat() {
        content.removeAllViews();
        tvTranscript = new TextView(this);
        tvTranscript.setText("No chat agent is available at the moment.\n");
        content.addView(tvTranscript);

        final EditText etChat = new EditText(this);
        etChat.setHint("Type a message");
        content.addView(etChat);

        Button btnSend = new Button(this);
        btnSend.setText("Send");
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etChat.getText().toString().trim();
                if (!text.isEmpty()) {
                    addLine(visitorName, text);
                    etChat.setText("");
                }
            }
        });
        content.addView(btnSend);
    }

    private void addLine(String who, String text) {
        tvTranscript.append((who.isEmpty() ? "You" : who) + ": " + text + "\n");
    }
}
