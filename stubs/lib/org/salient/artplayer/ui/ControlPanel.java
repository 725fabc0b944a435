// Stand-in for the artplayer control panel: the play controls a VideoView shows. Empty: the
// stand-in plays nothing.
package org.salient.artplayer.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class ControlPanel extends FrameLayout {

    public ControlPanel(Context context) {
        super(context);
    }
}
