package favorites;

/**
 * One favourite image: its category and name. A favourite made from the name alone serves to
 * delete, which goes by name.
 */
public class Favorite {
    private final String category;
    private final String name;

    public Favorite(String category, String name) {
        this.category = category;
        this.name = name;
    }

    public Favorite(String name) {
        this(null, name);
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }
}
