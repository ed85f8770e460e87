package javax.microedition.media;

/**
 * Marks an object that controls one function of a Player (volume, tones, video...).
 */
public interface Control {
}
