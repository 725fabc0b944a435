// Stand-in for the artplayer video view: a black placeholder that layouts place. It keeps the
// video's address and its control panel; it plays nothing.
package org.salient.artplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import org.salient.artplayer.ui.ControlPanel;

public class VideoView extends View {

    private String path = null;
    private ControlPanel controlPanel = null;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setUp(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setControlPanel(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
    }

    public ControlPanel getControlPanel() {
        return controlPanel;
    }
}
