package panel;

public interface OnPopupListClickListener {
    void onPopupItemClick(Popup popup, short position, String title);
}
