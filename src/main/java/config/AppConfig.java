package config;

/**
 * App-wide settings. imageAddress is where the pages' images live, as
 * {@code <imageAddress><category>/<name>}; a run or a test may point it elsewhere.
 */
public class AppConfig {
    public static String title = "Wallpapers";
    public static String imageAddress = "https://images.example/categories/";
}
