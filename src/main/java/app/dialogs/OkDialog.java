/*
 * Shows a one-button message dialog over a translucent window dimmed to 80%. Callers set message
 * and buttonListener before the dialog is first shown, since onCreate reads them once; a null
 * listener leaves the button without a click handler.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenletia.officealive.R;

public final class OkDialog extends Dialog {
    public TextView messageView;
    public String message;
    public View.OnClickListener buttonListener;
    public TextView message2View;

    public OkDialog(Context context) {
        // Platform translucent theme with no title bar; the window attributes are replaced in
        // onCreate.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override // android.app.Dialog
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        // 80% dimming; the whole attribute set is replaced.
        attributes.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attributes.dimAmount = 0.8f;
        getWindow().setAttributes(attributes);
        setContentView(R.layout.dialog_msgbox_ok);
        findViewById(R.id.button1).setOnClickListener(this.buttonListener);
        TextView textView = (TextView) findViewById(R.id.textView1);
        this.messageView = (TextView) findViewById(R.id.textMsg);
        this.message2View = (TextView) findViewById(R.id.textMsg2);
        this.messageView.setText(this.message);
        // 8 is View.GONE, so the second message line and the checkbox never appear.
        this.message2View.setVisibility(8);
        ((CheckBox) findViewById(R.id.checkBox1)).setVisibility(8);
    }
}
