package com.torbetia.moneytransferr3app;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.appboy.Appboy;
import com.appboy.models.cards.Card;

import java.util.List;

/*
 Lists Appboy's content cards (title and description) and marks them viewed; says "No messages"
 when there are none.
 */
public class ContentCardsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding, padding, padding);
        List<Card> cards = Appboy.getInstance(this).getContentCards();
        if (cards.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("No messages");
            list.addView(empty);
        }
        for (Card card : cards) {
            TextView title = new TextView(this);
            title.setText(card.getTitle());
            title.setTypeface(null, Typeface.BOLD);
            title.setPadding(0, padding, 0, 0);
            TextView description = new TextView(this);
            description.setText(card.getDescription());
            list.addView(title);
            list.addView(description);
            card.setViewed(true);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }
}
