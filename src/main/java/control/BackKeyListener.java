package control;

/**
 * Called by EditBox when the back key is pressed while it is being edited.
 */
public interface BackKeyListener {
    void backkeyListener();
}
