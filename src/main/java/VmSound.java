/*
 * Loads the audio clip named by the Sound parameter in first(), loops it from Play() when Lp()
 * allows, and halts it in Stop().
 */
import java.applet.AudioClip;

public class VmSound extends VmControl {

  // 効果音
  AudioClip sound;

  String sFile = "";

  public void first() {
    try {
      String fname = getParameter("Sound");
      if (fname != null) {
        sFile = fname;
      }
    } catch (Exception err) {
    }
    sound = getAudioClip(getDocumentBase(), sFile);
  }

  // 再生
  public void Play() {
    if (!Lp()) { return; }
    try {
      sound.loop();
    } catch (Exception err) {
    }
  }

  // 停止
  public void Stop() {
    sound.stop();
  }
}
