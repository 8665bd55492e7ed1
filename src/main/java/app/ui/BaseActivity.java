package app.ui;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.messaging.ServiceBinding;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.AppPermission;
import dk.galbemex.data.ClientPrefs;

/** The app's screens: a permission answer goes to AppPermission, which asks for the next one waiting. */
public class BaseActivity extends AppCompatActivity {
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onPermissionGranted(AppPermission.handleResult(this, requestCode, grantResults));
    }

    /** The permission the user has just granted, or null; the main screen passes it on to the service. */
    public void onPermissionGranted(AppPermission permission) {
    }

    /** Binds the app's service for this profile, unless the binding holds it already. */
    public void bindAppService(ServiceBinding binding, String profileId) {
        if (!binding.connected) {
            Intent intent = new Intent(getApplicationContext(), TeamTalkService.class);
            ClientPrefs.putProfileId(intent, profileId);
            bindService(intent, binding, Context.BIND_AUTO_CREATE);
        }
    }

    /** Lets the app's service go again. */
    public void unbindAppService(ServiceBinding binding) {
        if (binding.connected) {
            unbindService(binding);
            binding.connected = false;
        }
    }
}
