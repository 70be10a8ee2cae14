/*
 * A contract for a media controller overlay: it binds to a player control and an anchor view, can
 * be shown or hidden with or without a timeout, and can report whether it is showing or be
 * enabled.
 */
package app.ui.misc;

import android.view.View;
import android.widget.MediaController;

public interface PlayerControls {

    void setMediaPlayer(MediaController.MediaPlayerControl controls);
    void setAnchorView(View view);
    void showWithTimeout(int timeout);
    void hide();

    void show();
    boolean isShowing();

    void setEnabled(boolean enabled);

}
