package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import dk.galbemex.data.AppPermission;

/** The app's screens: a permission answer goes to AppPermission, which asks for the next one waiting. */
public class BaseActivity extends AppCompatActivity {
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppPermission.handleResult(this, requestCode, grantResults);
    }
}
