package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays a MIDI resource through the MIDP media API. A device without sound prints and goes on.
 */
public final class SoundPlayer {
    private javax.microedition.media.Player player;

    public SoundPlayer(String resource) {
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(resource), "audio/midi");
            this.player.realize();
            this.player.prefetch();
        } catch (Exception e) {
            System.out.println("声音加载错误 " + resource + " " + e);
        }
    }

    /**
     * Plays the sound count times (-1 for ever).
     */
    public final void play(int count) {
        try {
            this.player.stop();
            this.player.setLoopCount(count);
            this.player.start();
        } catch (Exception e) {
            System.out.println("声音播放错误 " + e);
        }
    }

    public final void play() {
        this.play(1);
    }

    public final void setVolume(int volume) {
        try {
            ((VolumeControl)this.player.getControl("VolumeControl")).setLevel(volume);
        } catch (Exception e) {
            System.out.println("音量设置错误 " + e);
        }
    }
}
