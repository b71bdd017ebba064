package com.welmevan.popmusic.collections.model;

/**
 * A ringtone category from the server's home list or the bundled "id|name" lines.
 */
public class Category {
    private String id = "";
    private String name = "";

    /**
     * Keeps id and name exactly as given, nulls included, without trimming or checks.
     */
    public static Category newCategory(String id, String name) {
        Category category = new Category();
        category.id = id;
        category.name = name;
        return category;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
