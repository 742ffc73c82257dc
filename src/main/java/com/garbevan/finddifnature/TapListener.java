package com.garbevan.finddifnature;

import java.util.EventObject;

/**
 * Receives a single tap on a TouchImageView, in picture pixel coordinates.
 */
public interface TapListener {
    void TapEventEvent(EventObject event, float x, float y);
}
