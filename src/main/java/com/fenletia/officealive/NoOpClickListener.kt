/*
 * Click listener with an empty onClick; MainActivity.getView attaches it to btn_close9.
 */
package com.fenletia.officealive

import android.view.View

class NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}
