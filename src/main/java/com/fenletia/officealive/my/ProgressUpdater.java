/*
 * Runnable that shows the progress overlay v, making one of its two progress widgets visible
 * according to t and showing or hiding the message row according to str. It touches views, so it
 * has to run on the UI thread, which MyProgressBar arranges with runOnUiThread.
 */
package com.fenletia.officealive.my;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenletia.officealive.R;

public final class ProgressUpdater implements Runnable {
    public final View v;
    public final String str;
    public final MyProgressBar.typeProgress t;

    public ProgressUpdater(View v, MyProgressBar.typeProgress t){
        this.v   = v;
        // str is fixed to empty here, so run always takes the branch that hides the display row.
        this.str = "";
        this.t   = t;
    }

    @Override
    public void run(){
        LinearLayout display =  (LinearLayout)this.v.findViewById(R.id.display);
        if( str.isEmpty() ){
            display.setVisibility(View.GONE);
        }
        else{
            display.setVisibility(View.VISIBLE);
            ((TextView)this.v.findViewById(R.id.textViewMessage)).setText(str);
        }
        ProgressBar progressCircle = (ProgressBar) this.v.findViewById(R.id.progressCircle);
        ProgressBar progressBar    = (ProgressBar) this.v.findViewById(R.id.progressBar);
        // Any other t, such as null, leaves both widgets as they were, but the overlay itself is
        // still made visible.
        if( t == MyProgressBar.typeProgress.enum_bar ){
            progressCircle.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        else if( t == MyProgressBar.typeProgress.enum_circle ){
            progressCircle.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        v.setVisibility(View.VISIBLE);
    }
}
