/*
 * Runnable that sets the enabled state of the owning fragment's action button and then invalidates
 * it. A true request holds only while the adapter has rows, and false always disables the button.
 */
package app.keys4;

public final class EnableTask implements Runnable {

  public final MobileKeyFragment owner;
  public final boolean enabled;

  public EnableTask(MobileKeyFragment owner, boolean enabled) {
    this.owner = owner;
    this.enabled = enabled;
  }

  @Override
  public final void run() {
    boolean state = this.enabled;
    if (enabled) {
      state = (owner.adapter.getItemCount() > 0);
    }

    owner.actionButton.setEnabled(state);
    owner.actionButton.invalidate();
  }

}
