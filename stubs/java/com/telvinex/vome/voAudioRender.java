package com.telvinex.vome;

/**
 * Stand-in for the vome decoder's audio renderer (not served). The real one plays the audio the
 * decoder's native side hands it; there is no decoder here, so starting, pausing and stopping it
 * have nothing to play.
 */
public class voAudioRender {

    public void arstart() {
    }

    public void arpause() {
    }

    public void arstop() {
    }
}
