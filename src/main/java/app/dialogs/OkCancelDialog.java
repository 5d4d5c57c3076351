/*
 * Shows a two-button message dialog over a translucent, dimmed window. Callers assign title,
 * message, optional button texts and both click listeners before the dialog is first shown,
 * because onCreate copies them into the inflated layout once. The second message line, both text
 * input containers and the checkbox row are hidden.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletia.officealive.R;

public final class OkCancelDialog extends Dialog {
    public CheckBox checkBox;
    public Context context;
    public View.OnClickListener button1Listener;
    public View.OnClickListener button2Listener;
    public TextView messageView;
    public String message;
    public String title;
    public TextView titleView;
    public TextView message2View;
    public String button1Text = null;
    public String button2Text = null;
    public View button2;

    public class CheckBoxTogglerListener implements View.OnClickListener {
        CheckBoxTogglerListener() {
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            // XOR with true negates, so each tap flips the checkbox.
            OkCancelDialog.this.checkBox.setChecked(OkCancelDialog.this.checkBox.isChecked() ^ true);
        }
    }

    public OkCancelDialog(Context context) {
        // Uses the platform translucent theme without a title bar; the dimming is set in onCreate.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
    }

    @Override // android.app.Dialog
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        // With dimAmount 0.8 the content behind is darkened to 80%.
        // These fresh params replace the window's attributes as a whole.
        attributes.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attributes.dimAmount = 0.8f;
        getWindow().setAttributes(attributes);
        // The window resizes when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.dialog_msgbox_ok_cancel);
        this.button2 = findViewById(R.id.button2);
        // Listeners are read only here; a null one leaves that button without a click handler.
        findViewById(R.id.button1).setOnClickListener(this.button1Listener);
        this.button2.setOnClickListener(this.button2Listener);
        TextView textView = (Button) findViewById(R.id.button1);
        TextView textView2 = (Button) findViewById(R.id.button2);
        // A null text keeps the label defined in the layout.
        String str = this.button1Text;
        if (str != null) {
            textView.setText(str);
        }
        String str2 = this.button2Text;
        if (str2 != null) {
            textView2.setText(str2);
        }
        this.titleView = (TextView) findViewById(R.id.textTitle);
        this.messageView = (TextView) findViewById(R.id.textMsg);
        this.message2View = (TextView) findViewById(R.id.textMsg2);
        // title must be non-null; an empty one hides the title view (8 is View.GONE, 0 is
        // View.VISIBLE).
        if (this.title.isEmpty()) {
            this.titleView.setVisibility(8);
        } else {
            this.titleView.setVisibility(0);
        }
        this.titleView.setText(this.title);
        this.messageView.setText(this.message);
        this.message2View.setVisibility(8);
        EditText editText = (EditText) findViewById(R.id.editText1);
        // Both text input containers are hidden, so the fields never show.
        findViewById(R.id.fl_editText1).setVisibility(8);
        EditText editText2 = (EditText) findViewById(R.id.editText2);
        findViewById(R.id.fl_editText2).setVisibility(8);
        this.checkBox = (CheckBox) findViewById(R.id.checkBox1);
        findViewById(R.id.ll_check1).setVisibility(8);
        // The row still gets the toggle listener, so tapping anywhere on it would flip the
        // checkbox once the row is made visible.
        findViewById(R.id.ll_check1).setOnClickListener(this.checkBoxToggler);
    }

    /**
     * Created along with the dialog, so it already exists when onCreate attaches it.
     */
    public final CheckBoxTogglerListener checkBoxToggler = new CheckBoxTogglerListener();
}
