// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: the client's sound front end; also writes out what was played.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.sound.sampled.AudioFormat;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /**
     * Built with no options or resources, whereas vanilla's SoundManager takes the game options
     * and loads sound definitions for its engine.
     */
    private final SoundEngine soundEngine = new SoundEngine();

    public SoundEngine.PlayResult play(SoundInstance sound) {
        return soundEngine.play(sound);
    }

    public void stop(SoundInstance sound) {
        soundEngine.stop(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return soundEngine.isActive(sound);
    }

    public void tick(boolean paused) {
        soundEngine.tick(paused);
    }

    public void destroy() {
        soundEngine.destroy();
    }

    /**
     * clearHistory and writeSounds exist only in this stub, since vanilla's SoundManager keeps no
     * history of played sounds and writes no files.
     */
    public void clearHistory() {
        soundEngine.clearHistory();
    }

    /** One line per sound in play order; sounds played from a static buffer are also written as WAV files into dir. */
    public List<String> writeSounds(Path dir) throws IOException {
        Files.createDirectories(dir);
        List<String> lines = new ArrayList<>();
        int index = 0;
        for (SoundEngine.PlayedSound played : soundEngine.history()) {
            index++;
            String line = "sound " + played.sound().getLocation();
            if (played.handle() == null) {
                lines.add(line + " not started (" + played.notStartedReason() + ")");
                continue;
            }
            Channel channel = played.handle().channel();
            line += String.format(
                Locale.ROOT,
                " pitch=%.3f volume=%.3f looping=%b",
                channel.pitch(),
                channel.volume(),
                channel.looping()
            );
            if (channel.staticSamples() != null) {
                String path = played.sound().getLocation().getPath();
                String name = index + "-" + path.substring(path.lastIndexOf('/') + 1) + ".wav";
                writeWav(dir.resolve(name), channel.staticSamples(), channel.staticFormat());
                line += " file=" + name;
            }
            lines.add(line);
        }
        return lines;
    }

    /** 16-bit PCM WAV: a 44-byte RIFF header, then the samples in little-endian order. */
    private static void writeWav(Path file, byte[] samples, AudioFormat format) throws IOException {
        int sampleRate = Math.round(format.getSampleRate());
        int channels = format.getChannels();
        int blockAlign = channels * 2;
        int dataLength = samples.length & ~1;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataLength).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLength);
        wav.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        wav.putShort((short) 1).putShort((short) channels).putInt(sampleRate).putInt(sampleRate * blockAlign);
        wav.putShort((short) blockAlign).putShort((short) 16);
        wav.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLength);
        boolean swap = format.isBigEndian();
        for (int i = 0; i < dataLength; i += 2) {
            wav.put(samples[swap ? i + 1 : i]).put(samples[swap ? i : i + 1]);
        }
        Files.write(file, wav.array());
    }
}
