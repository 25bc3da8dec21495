/*
 * Renders a list of locale choices, either countries with a flag or languages without one, and
 * tracks which row is highlighted as selected. For country lists the constructor loads a JSON
 * country-code list from assets and a flag sprite sheet; getView finds each country code's
 * position in that list and takes the flag image at that position from the sprite. Selection
 * styling is applied in getView for the row at selectedPosition, and setLocaleItemSelected moves
 * it by unstyling the last highlighted view and styling the new one.
 */
package com.torbetia.moneytransferr3app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbetia.moneytransferr3app.eu.R;
import com.torbetia.moneytransferr3app.model.LocaleCountryModel;
import com.torbetia.moneytransferr3app.model.LocaleLanguageModel;
import com.torbetia.moneytransferr3app.util.AndroidUtil;
import com.torbetia.moneytransferr3app.util.SpriteImageProcessor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocaleArrayAdapter extends ArrayAdapter<Object>
{

    private Context context;
    private int layoutResourceId;
    /**
     * The same array handed to the superclass; getView reads items from it directly by position.
     */
    private Object values[];
    /**
     * Entries are either single code strings or arrays of codes sharing one flag; null unless
     * isCountryView is true and the asset parses.
     */
    private JSONArray countryArray;
    private SpriteImageProcessor spriteImageProcessor;

    /**
     * Row position drawn with selected styling; set by the constructor and by
     * setLocaleItemSelected.
     */
    private int selectedPosition = 0;

    /**
     * Last view given selected styling, by getView or setLocaleItemSelected, so the next selection
     * can undo it.
     */
    private View previousSelectedView = null;

    public LocaleArrayAdapter(Context context, int resourceId, int textViewResourceId, Object[] objects, int selectedPosition, boolean isCountryView)
    {
        super(context, resourceId, textViewResourceId, objects);
        this.context = context;
        this.values = objects;
        this.layoutResourceId = resourceId;
        this.selectedPosition = selectedPosition;
        if (isCountryView)
        {
            try
            {
                // A malformed asset is only logged, leaving countryArray and spriteImageProcessor
                // null.
                JSONObject obj = new JSONObject(AndroidUtil.loadJSONFromAsset(context, "CountryList_WU.json"));
                this.countryArray = obj.getJSONArray("CountryList");
                this.spriteImageProcessor = new SpriteImageProcessor(context, R.drawable.wu_country_flag, 20);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    static class ViewHolder
    {
        TextView localeText;
        ImageView localeSelected;
        ImageView localeFlag;
    }

    @SuppressLint("ViewHolder") @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;

        // A recycled convertView keeps its ViewHolder in the tag, so findViewById runs only when a
        // row is first inflated.
        if (null == convertView)
        {
            holder = new ViewHolder();
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutResourceId, parent, false);

            holder.localeText = (TextView)convertView.findViewById(R.id.localeText);
            holder.localeFlag = (ImageView)convertView.findViewById(R.id.imageViewLocale);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        String textToRender = "";

        // Each item's type decides the row content: countries get name and flag, languages get
        // name only.
        if (values[position] instanceof LocaleCountryModel)
        {
            LocaleCountryModel countryModel = (LocaleCountryModel)values[position];
            textToRender = countryModel.getCountryName();
            String ctyCode = countryModel.getCountryCode();
            // Flag sprite index is the 1-based position of the country code in the list
            int pos = 0;
            try
            {
                // If the code is not found, pos stays 0 and the sprite is asked for position 0.
                for (int k = 0; k < countryArray.length(); k++)
                {
                    // A grouped entry is scanned code by code; its break leaves only the inner
                    // loop, so the outer scan carries on and a later match would replace pos.
                    if (countryArray.get(k) instanceof JSONArray)
                    {
                        JSONArray codes = countryArray.getJSONArray(k);
                        for (int j = 0; j < codes.length(); j++)
                        {
                            String code = codes.getString(j);
                            if (code.equals(ctyCode))
                            {
                                // For example, a code inside the group at index 4 gives pos 5.
                                pos = k + 1;
                                break;
                            }
                        }
                    }
                    else
                    {
                        String code = countryArray.getString(k);
                        // A match on a plain string entry stops the whole scan; a code at index 2
                        // gives pos 3.
                        if (code.equals(ctyCode))
                        {
                            pos = k + 1;
                            break;
                        }
                    }

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            holder.localeFlag.setImageBitmap(spriteImageProcessor.getBitmapByPosition(pos));

        }
        else if (values[position] instanceof LocaleLanguageModel)
        {
            LocaleLanguageModel languageModel = (LocaleLanguageModel)values[position];
            textToRender = languageModel.getLanguageName();
            // Language rows hide the flag image entirely rather than showing an empty one.
            holder.localeFlag.setVisibility(View.GONE);
        }
        holder.localeText.setText(textToRender);

        // Every row is explicitly styled one way or the other because recycled views may still
        // carry selected styling from another position.
        if (position == selectedPosition)
        {
            setViewSelected(convertView);
        }
        else
        {
            setViewUnselect(convertView);
        }
        return convertView;
    }

    private void setViewSelected(View convertView)
    {
        if (null != convertView)
        {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.locale_list_item_selected));
            convertView.findViewById(R.id.imageViewSelected).setVisibility(View.VISIBLE);
            TextView localeText = (TextView)convertView.findViewById(R.id.localeText);
            localeText.setTextColor(ContextCompat.getColor(context, R.color.locale_text_color_selected));
            // Recorded here so a later setLocaleItemSelected call can unstyle this view.
            previousSelectedView = convertView;
        }
    }

    private void setViewUnselect(View convertView)
    {
        if (null != convertView)
        {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.locale_list_item_normal));
            convertView.findViewById(R.id.imageViewSelected).setVisibility(View.INVISIBLE);
            TextView localeText = (TextView)convertView.findViewById(R.id.localeText);
            localeText.setTextColor(ContextCompat.getColor(context, R.color.locale_text_color));
        }
    }

    public void setLocaleItemSelected(View selectionView, int position)
    {
        // The previous view is unstyled before the new one is styled, so tapping the already
        // selected row leaves it selected; a null previous view is ignored by setViewUnselect.
        setViewUnselect(previousSelectedView);
        setViewSelected(selectionView);
        selectedPosition = position;
    }
}
