/*
 * Screen for creating, entering or resetting the GalbeMex ID kept in the preferences of one
 * profile. onCreate resolves the profile from the intent, then updateLoginViews shows either the
 * stored ID with only the reset button, or an editable ID and password with the create and login
 * buttons. Three LoginButtonListener fields, modes 0 to 2, take the button clicks and get this
 * activity.
 */
package dk.galbemex.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import dk.galbemex.data.ClientPrefs;

import app.ui.BaseActivity;
import app.util.ThemeHelper;

import testing.mrido1.gui.R;

import app.listeners.LoginButtonListener;

/**
 * Screen for creating, entering or resetting the GalbeMex ID stored in the preferences of the
 * profile given by sessionKey.
 */
public class WebLoginActivity extends BaseActivity
{
    public static final int DEFAULT_REQUEST = 0;

    /**
     * Profile id from the launching intent; it chooses which preferences updateLoginViews reads.
     */
    public String sessionKey;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        sessionKey = ClientPrefs.getProfileIdFromIntent(this, intent);

        setContentView(R.layout.activity_web_login);
        // The theme is applied after setContentView, so it acts on views that already exist.
        ThemeHelper.applyTheme(this);

        updateLoginViews();
    }

    public final void updateLoginViews()
    {
        // A missing "galbemex_username" key reads as empty, which selects the not-configured
        // layout.
        String galbeMexId = ClientPrefs
                .openProfilePrefs(getBaseContext(), sessionKey)
                .getString("galbemex_username", "");

        Button btnNewGalbemexId = (Button) findViewById(R.id.createbearwareidbutton);
        Button btnResetGalbemexId = (Button) findViewById(R.id.resetbearwareidbutton);
        Button btnLogin = (Button) findViewById(R.id.bearwareloginbutton);

        // Field initializers run before onCreate, so these listeners exist by the time they are
        // attached here.
        btnNewGalbemexId.setOnClickListener(createIdListener);
        btnResetGalbemexId.setOnClickListener(resetIdListener);
        btnLogin.setOnClickListener(loginListener);

        EditText galbemexId = (EditText) findViewById(R.id.bearwareidedit);
        View galbemexPasswdLayout = findViewById(R.id.bearwarepasswd_layout);
        EditText galbemexPasswd = (EditText) findViewById(R.id.bearwarepasswdedit);

        if(galbeMexId.length()>0)
        {
            btnNewGalbemexId.setVisibility(View.GONE);
            galbemexId.setEnabled(false);
            // The password layout is null-checked because it may be absent from a layout variant;
            // the other views are used without a check.
            if(galbemexPasswdLayout!=null) galbemexPasswdLayout.setVisibility(View.GONE);
            btnResetGalbemexId.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.GONE);
        }
        else
        {
            btnNewGalbemexId.setVisibility(View.VISIBLE);
            // Not configured yet
            galbemexId.setEnabled(true);
            if(galbemexPasswdLayout!=null) galbemexPasswdLayout.setVisibility(View.VISIBLE);
            btnResetGalbemexId.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
        }
        // Shows the stored ID in both branches; when nothing is stored this clears the field.
        galbemexId.setText(galbeMexId);
    }

    public final LoginButtonListener createIdListener = new LoginButtonListener(this, 0);
    public final LoginButtonListener resetIdListener = new LoginButtonListener(this, 1);
    public final LoginButtonListener loginListener = new LoginButtonListener(this, 2);
}
