/*
 * Asks the user for Bluetooth connect and scan permission, then notification permission, and runs
 * a callback once all three are held. continueChain checks the current grants each time and
 * launches only the first request still needed. A granted result re-enters continueChain, so
 * control walks Bluetooth, then notifications, then the callback. The requesting flag and the
 * pending callback are shared by requestAll and both result handlers. Both launchers are
 * registered in the constructor, so the manager must be created before the activity reaches the
 * started state, as registerForActivityResult requires.
 */
package utilities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brivofen.bexencardioscoop.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    private final ComponentActivity activity;

    private final ActivityResultLauncher<String> singlePermissionLauncher;
    private final ActivityResultLauncher<String[]> multiPermissionLauncher;

    /**
     * True from requestAll until the chain finishes or a request is refused.
     */
    private boolean requesting = false;
    /**
     * The callback is held here across the asynchronous prompts and cleared before it runs.
     */
    private Runnable onAllGranted;

    public PermissionManager(ComponentActivity activity) {
        this.activity = activity;

        singlePermissionLauncher = activity.registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                // A denied notification request leads to the settings dialog, but only when
                // Android will no longer show the prompt, and ends the chain.
                if (!isGranted) {
                    showSettingsIfPermanentlyDenied(Manifest.permission.POST_NOTIFICATIONS);
                    requesting = false;
                    return;
                }
                continueChain();
            }
        );
        // The chain goes on only when every permission asked for was granted; a denial or an
        // interrupted request (no results) ends it.
        multiPermissionLauncher = activity.registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            results -> {
                if (results.isEmpty() || results.containsValue(false)) {
                    requesting = false;
                    return;
                }
                continueChain();
            }
        );
    }

    /**
     * While a chain is running, further calls are ignored along with their callbacks. requesting
     * is cleared once everything is granted or a request is denied, so a later call asks again.
     */
    public void requestAll(Runnable onAllGranted) {
        if (requesting) return;
        this.onAllGranted = onAllGranted;
        requesting = true;
        continueChain();
    }

    /**
     * Both Bluetooth permissions that are missing are asked for together in one prompt, and
     * notifications are asked for only after Bluetooth is granted. Returning after each launch
     * leaves the next step to the result handler.
     */
    private void continueChain() {
        List<String> needed = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            needed.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN)
                != PackageManager.PERMISSION_GRANTED) {
            needed.add(Manifest.permission.BLUETOOTH_SCAN);
        }
        if (!needed.isEmpty()) {
            multiPermissionLauncher.launch(needed.toArray(new String[0]));
            return;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            singlePermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            return;
        }

        // requesting is cleared and the callback taken out before it runs, so it runs once and may
        // itself start a new requestAll.
        requesting = false;
        if (onAllGranted != null) {
            Runnable r = onAllGranted;
            onAllGranted = null;
            r.run();
        }
    }

    /**
     * Checks the same three permissions without prompting, for callers deciding whether to start
     * the chain.
     */
    public boolean allGranted() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) return false;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN)
                != PackageManager.PERMISSION_GRANTED) return false;
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Right after a denial, a false rationale flag means the system will not show the prompt
     * again. The dialog then offers to open this app's details page in system settings.
     */
    public void showSettingsIfPermanentlyDenied(String permission) {
        boolean denied = ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED;
        boolean permanentlyDenied = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);

        if (denied && permanentlyDenied) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.permission_required_title)
                    .setMessage(R.string.permission_required_msg)
                    .setPositiveButton(R.string.open_settings, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }
}
