/*
 * Shows a bottom sheet with a title, a message and one button. Tapping the button notifies the
 * host through BottomSheetListener, opens the system settings screen that matches permissionType,
 * then dismisses the sheet. Set the texts before the view is created, because onViewCreated copies
 * them into the layout only once.
 */
package app.util2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.fenletia.officealive.R;
import com.fenletia.officealive.util.typePermissionCallback;

public class PermissionBottomSheet extends BottomSheetDialogFragment {

    /**
     * Host callbacks: getView runs once the sheet's views exist, and onClose runs on a button tap
     * before any settings screen opens.
     */
    public interface BottomSheetListener {

        void getView(View v);

        void onClose();
    }

    /**
     * Must also implement BottomSheetListener, because onViewCreated and the click handler cast it
     * to that interface.
     */
    public androidx.appcompat.app.AppCompatActivity listener;
    /**
     * Chooses which settings screen the button opens; enum_None opens none.
     */
    public typePermissionCallback permissionType = typePermissionCallback.enum_None;
    public String title = "dfd";
    public String message = "sdfasdfdsaF";
    public String buttonText = "sss";

    /**
     * Only the title and message come from the caller; the button label is always reset to a fixed
     * string.
     */
    public final void setTexts(String title, String message){
         this.title = title;
         this.message = message;
         this.buttonText = "설정";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0,  R.style.AppBottomSheetDialogTheme);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);

        return v;
    }
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)view.findViewById(R.id.textTitle)).setText(title);
        ((TextView)view.findViewById(R.id.textMsg)).setText(message);
        ((Button)view.findViewById(R.id.btn_close9)).setText(buttonText);


        // With no listener assigned, the hosting activity is used if it is both an
        // AppCompatActivity and a BottomSheetListener. Otherwise a listener must be assigned
        // before the view is created.
        if (listener == null && getActivity() instanceof androidx.appcompat.app.AppCompatActivity
                && getActivity() instanceof BottomSheetListener) {
            listener = (androidx.appcompat.app.AppCompatActivity) getActivity();
        }
        ((BottomSheetListener)listener).getView(view);

        view.findViewById(R.id.btn_close9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BottomSheetListener)listener).onClose();

                 if(permissionType == typePermissionCallback.enum_AppPermission){
                    // Opens this app's details page in Settings as a new task, built from the
                    // package URI.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                  }
                else if(permissionType == typePermissionCallback.enum_Bluetooth){
                     Intent intent = new Intent();
                     intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     startActivity(intent);
                 }
                else if(permissionType == typePermissionCallback.enum_GPSServices){
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }


                // Dismissal follows any settings launch, and also runs when permissionType matches
                // none of the three cases.
                dismiss();
             }
        });
    }

}
