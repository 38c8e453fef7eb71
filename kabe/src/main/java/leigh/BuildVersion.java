package leigh;

/**
 * The version the server's banner prints.
 */
public class BuildVersion {
    public static final String ESP_PROD_STR = "1.0-SNAPSHOT";
}
