// Stand-in for the Appboy (Braze) SDK, which no registry serves: a content card.
package com.appboy.models.cards;

public class Card {
    private final String title;
    private final String description;
    private boolean viewed;

    public Card(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
