/*
 * Wraps an ARGB tag color and translates it to a stored hex string, a drawable resource and an
 * index in a fixed six-color palette. The palette list order and getPosition must match, so a
 * color's position points at its own entry in the list. A stored string read back gives the same
 * int as the Color constants, which lets the equality checks below recognise it.
 */
package com.jaltanex.apps.quickcopy.data;

import android.graphics.Color;

import com.jaltanex.apps.quickcopy.R;

import java.util.ArrayList;

public class TagColorData
{

    public int tagColor;

    public int getTagColor()
    {
        return tagColor;
    }
    public void setTagColor(int tagColor)
    {
        this.tagColor = tagColor;
    }


    public TagColorData(int tagColor)
    {
        this.tagColor=tagColor;
    }
    public TagColorData(String tagColorHexString)
    {
        // Null comes from rows without a tag color and maps to red; Color.parseColor throws on a
        // malformed string.
        if (tagColorHexString==null)
            this.tagColor=Color.RED;
        else
            this.tagColor=Color.parseColor(tagColorHexString);
    }

    private static ArrayList<TagColorData> g_tagColorDataList;

    public int getTagColorResourceID()
    {
        // Any color outside the six gives 0, not the red drawable, because the final else branch
        // overwrites this starting value.
        int resid = R.drawable.ic_tag_color_red;

        if (tagColor==Color.RED)
            resid=R.drawable.ic_tag_color_red;
        else if (tagColor==Color.GREEN)
            resid=R.drawable.ic_tag_color_green;
        else if (tagColor==Color.BLUE)
            resid=R.drawable.ic_tag_color_blue;
        else if (tagColor==Color.BLACK)
            resid=R.drawable.ic_tag_color_black;
        else if (tagColor==Color.MAGENTA)
            resid=R.drawable.ic_tag_color_magenta;
        else if (tagColor== Color.CYAN)
            resid=R.drawable.ic_tag_color_cyan;
        else
            resid=0;

        return resid;
    }

    public String getHexString()
    {
        // Drops the alpha byte: Color.RED, 0xFFFF0000, gives "#FF0000", which parseColor reads
        // back with full alpha as 0xFFFF0000 again.
        return String.format("#%06X", (0xFFFFFF & tagColor));
    }

    public static ArrayList<TagColorData> getTagColorDataList() {
        // Built on the first call and then shared, so every caller gets the same list and the same
        // instances.
        if (g_tagColorDataList == null) {
            //create the static list

            g_tagColorDataList = new ArrayList<TagColorData>();

            //Check the Tag Color Position group (below in getPosition) if you change this list
            g_tagColorDataList.add(new TagColorData(Color.RED));
            g_tagColorDataList.add(new TagColorData(Color.BLUE));
            g_tagColorDataList.add(new TagColorData(Color.GREEN));
            g_tagColorDataList.add(new TagColorData(Color.MAGENTA));
            g_tagColorDataList.add(new TagColorData(Color.CYAN));
            g_tagColorDataList.add(new TagColorData(Color.BLACK));
        }

        return g_tagColorDataList;
    }

    //Tag Color Position group
    public int getPosition()
    {
        int tagPosition=0;
        // A color not in the palette keeps position 0, the red entry.
        switch(tagColor)
        {
            case Color.RED:
                tagPosition=0;
                break;

            case Color.BLUE:
                tagPosition=1;
                break;

            case Color.GREEN:
                tagPosition=2;
                break;

            case Color.MAGENTA:
                tagPosition=3;
                break;

            case Color.CYAN:
                tagPosition=4;
                break;

            case Color.BLACK:
                tagPosition=5;
                break;
        }

        return tagPosition;
    }

}
