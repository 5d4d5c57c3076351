/*
 * Stores the given saved-state owner, or null, in the view's tag under a fixed id.
 */
package savedstate

import android.view.View
import androidx.savedstate.SavedStateRegistryOwner as SavedStateOwner
import com.fenletia.officealive.R

fun View.setSavedStateOwner(owner: SavedStateOwner?) {
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
