package LansaRen;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * A client's settings file: key=value lines ('#' starts a comment). A path that is empty or names
 * no file gives no settings.
 */
public class ConfigFile {
    private final Properties settings = new Properties();

    public ConfigFile(String path) throws ApiException {
        if (StringUtils.fileExists(path)) {
            try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
                settings.load(in);
            } catch (IOException e) {
                throw new ApiException("rsb:config", "The settings file " + path + " cannot be read:" + ErrorText.describe(e));
            }
        }
    }

    /**
     * The value of the key, or null when the file does not set it.
     */
    public String get(String key) {
        return settings.getProperty(key);
    }
}
