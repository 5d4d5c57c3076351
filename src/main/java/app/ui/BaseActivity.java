/*
 * Shared activity behaviour layered over app.base.BaseActivity. It offers a connectivity check
 * that shows an OK dialog when neither Wi-Fi nor mobile data is active, and it forwards new
 * intents to ACSDK. It also offers two bottom sheets that ask the user to turn on Bluetooth or
 * location services. Both sheet methods share the single permissionDialog field, so only one sheet
 * is tracked at a time: a visible sheet blocks a new one, and a hidden one is dismissed and
 * replaced. The activity registers itself as each sheet's listener, which is why it implements
 * BottomSheetListener.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import app.dialogs.OkDialog;
import logging.AppLogger;
import app.util2.PermissionBottomSheet;
import com.cyvirio.ace.ACSDK;
import com.fenletia.officealive.R;
import com.fenletia.officealive.util.typePermissionCallback;

public class BaseActivity extends app.base.BaseActivity
        implements PermissionBottomSheet.BottomSheetListener {
    /**
     * Returns true only when the active network is mobile or Wi-Fi. Any other type, for example
     * Ethernet, leaves type at 3 and is treated like no network: the OK dialog is shown and false
     * is returned.
     */
    public final boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, which also leaves type at
        // 3.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // 1 = Wi-Fi, 2 = mobile, 3 = not connected
        int type = 3;
        if (activeNetwork != null) {
            int type1 = activeNetwork.getType();
            if (type1 == ConnectivityManager.TYPE_MOBILE) {
                type = 2;
            } else
            if (type1 == ConnectivityManager.TYPE_WIFI) {
                type = 1;
            }
        }
        if (type != 2 && type != 1) {
            OkDialog okDialog = new OkDialog(this);
            String title = getString(R.string.app_name);
            String message = getString(R.string.common_network_off);

            // The button only dismisses the dialog and the dismiss listener does nothing, so
            // show() does not block and the method returns false at once.
            CloseDialogClickListener listener = new CloseDialogClickListener(okDialog);
            DialogInterface.OnDismissListener onDismissListener = new NoopDismissListener();
            okDialog.setOnDismissListener(onDismissListener);
            okDialog.message = message;
            okDialog.buttonListener = listener;
            okDialog.show();
            return false;
        }
        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Called after the framework call, so ACSDK receives intents delivered to an activity that
        // is already running.
        ACSDK.onNewIntent(intent);
    }

    /**
     * Sheet currently tracked by the two show methods; it is reset to null when showing fails or
     * when a hidden sheet is replaced.
     */
    public PermissionBottomSheet permissionDialog;

    public @Override
    void getView(View view) {
        AppLogger.log("BaseActivity", "dfsadfasdfsdddddddddddddd  vvvvvvv");
        View btnClose = view.findViewById(R.id.btn_close9);
        btnClose.setOnClickListener(new NoopClickListener());
    }
    public final void showBlePermissionDialog() {
        AppLogger.log("BaseActivity", "doBlePermissionConfirm2");

        // A visible sheet is kept and the call ends, while a sheet that exists but is not visible
        // is dismissed and dropped before a new one is built.
        if (permissionDialog != null) {
            if (permissionDialog.isVisible())
                return;
            permissionDialog.dismiss();
            permissionDialog = null;
        }

        permissionDialog = new PermissionBottomSheet();
        permissionDialog.listener = this;
        permissionDialog.permissionType = typePermissionCallback.enum_Bluetooth;
        permissionDialog.setTexts("블루투스가 꺼져 있습니다.",
                "블루투스가 꺼져 있으며 모바일 사원증이 제대로 동작하지 않습니다.");
        try {
            // show can throw, for example once the activity's state has been saved; the field is
            // then reset so the next call starts fresh.
            permissionDialog.show(fragmentManager(), permissionDialog.getTag());
        } catch (Exception e){
            permissionDialog = null;
        }
    }

    /**
     * Same flow as showBlePermissionDialog, but with the GPS services permission type and the
     * location-service texts.
     */
    public final void showGpsPermissionDialog() {
        AppLogger.log("BaseActivity", "doGPSPermissionConfirm2");

        if (permissionDialog != null) {
            if (permissionDialog.isVisible())
                return;
            permissionDialog.dismiss();
            permissionDialog = null;
        }

        permissionDialog = new PermissionBottomSheet();
        permissionDialog.listener = this;
        permissionDialog.setTexts("위치 서비스가 꺼져 있습니다.", "블루투스가 작동하려면 위치 서비스를 활성화해야 합니다. 모바일 사원증이 제대로 동작하지 않습니다.");
        permissionDialog.permissionType = typePermissionCallback.enum_GPSServices;
        try {
            permissionDialog.show(fragmentManager(), permissionDialog.getTag());
        } catch (Exception e){
            permissionDialog = null;
        }
    }
    @Override
    public final void onClose() {
        AppLogger.log("BaseActivity", "dfsadfasdfsdddddddddddddd");
    }
}
