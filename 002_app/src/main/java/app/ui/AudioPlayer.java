package app.ui;

import com.dorritix.utils.UVCLogger;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;
import javax.sound.sampled.spi.FormatConversionProvider;

/**
 * Class used to play audio clips through a PCM_SIGNED line.
 * Registered format readers and converters are tried
 * before the defaults of AudioSystem.
 *
 */
public class AudioPlayer
{
    /**
     * Instances are tried in registration order, before the AudioSystem defaults.
     */
    private static final ArrayList audioFileReaders = new ArrayList(1);
    private static final ArrayList formatConverters = new ArrayList(1);

    /**
     * If the class cannot be loaded or instantiated, the error is logged and nothing is
     * registered.
     */
    public static void registerReader(String className, ClassLoader loader)
    {
        try {
          Class c =  loader.loadClass(className);
          audioFileReaders.add(c.newInstance());
        } catch (Throwable e) {
          UVCLogger.logException(e, null, true);
        }
    }

    public static void registerConverter(String className, ClassLoader loader)
    {
      try {
        Class c =  loader.loadClass(className);
        formatConverters.add(c.newInstance());
      } catch (Throwable e) {
        UVCLogger.logException(e, null, true);
      }
    }

    /**
     * Play an audio clip
     *
     * @param url URL of the audio clip to play
     */
    public static void play(URL url)
    {
        try {
          AudioInputStream ais = openStream(url);

          AudioFormat decodedFormat = ais.getFormat();

          // Target is 16-bit signed little-endian PCM at the source rate and channel count. Frame
          // size is channels * 2 bytes, e.g. stereo gives 4, and frame rate equals sample rate.
          AudioFormat pcmFormat = new AudioFormat(
                 AudioFormat.Encoding.PCM_SIGNED,
                 decodedFormat.getSampleRate(),
                 16,
                 decodedFormat.getChannels(),
                 decodedFormat.getChannels() * 2,
                 decodedFormat.getSampleRate(),
                 false);

          playStream(pcmFormat, convertStream(pcmFormat, ais));
        } catch (Throwable e) {
          // AudioSystem throws IllegalArgumentException when no line or conversion supports the
          // format; that case is dropped silently, and every other failure is logged.
          if (!(e instanceof IllegalArgumentException)) {
            UVCLogger.logException(e, null, true);
          }
        }
    }

    /**
     * Play an audio stream using PCM_SIGNED format
     *
     * @param pcmFormat format of the audio stream, must be PCM
     * @param ais Audio stream to play
     *
     * @exception IOException Audio stream could not be read
     */
    private static void playStream(AudioFormat pcmFormat,
            AudioInputStream ais) throws IOException, LineUnavailableException
    {
        // Copies in 4096-byte chunks until read returns -1. SourceDataLine.write blocks while the
        // line buffer is full, so this method returns only after playback ends.
        final int bufferSize = 4096;
        int count = 0;
        byte[] buffer = new byte[bufferSize];
        SourceDataLine line = null;

        DataLine.Info info = new DataLine.Info(SourceDataLine.class, pcmFormat);
        line = (SourceDataLine)AudioSystem.getLine(info);
        line.open(pcmFormat);

        if (line != null) {
            line.start();

            while (count != -1) {
                count = ais.read(buffer, 0, buffer.length);

                if (count != -1) {
                    line.write(buffer, 0, count);
                }
            }

            // Drain before stop so the queued samples still play out.
            line.drain();
            line.stop();
            line.close();
            ais.close();
        }
    }

    /**
     * Open an AudioInputStream by trying to use registered readers first
     * and if that
     * does not work, using the default AudioSystem reader
     */
    public static AudioInputStream openStream(URL url)
        throws IOException, UnsupportedAudioFileException
    {
        AudioInputStream ais = null;

        for (Iterator i = audioFileReaders.iterator(); i.hasNext();) {
            AudioFileReader reader = (AudioFileReader)i.next();
            // The first reader that accepts the URL wins. UnsupportedAudioFileException moves on
            // to the next reader; any other IOException propagates.
            try {
                ais = reader.getAudioInputStream(url);
                break;
            }
            catch (UnsupportedAudioFileException ee) {
                continue;
            }
        }

        if (ais != null) {
            return ais;
        }
        else {
            return AudioSystem.getAudioInputStream(url);
        }
    }

    /**
     * Convert AudioInputStream to targetFormat by trying to use
     * registered converters first and if that
     * does not work, using the default AudioSystem converter
     */
    public static AudioInputStream convertStream(
        AudioFormat targetFormat, AudioInputStream in)
    {
        if (in.getFormat().matches(targetFormat)) {
            return in;  // No conversion necessary
        }

        for (Iterator i = formatConverters.iterator(); i.hasNext();) {
            FormatConversionProvider converter
                = (FormatConversionProvider)i.next();
            if (converter.isConversionSupported(targetFormat, in.getFormat())) {
                return converter.getAudioInputStream(targetFormat, in);
            }
        }

        // Throws IllegalArgumentException when the conversion is unsupported.
        return AudioSystem.getAudioInputStream(targetFormat, in);
    }
}
