package com.jaltanex.apps.quickcopy.data;

/**
 * One stored snippet. Type 0 is text; type 1 is an image, whose text is the stored file's path.
 */
public class StoredData
{
    private int id;
    private String text;
    private String tag;
    private TagColorData tagColorData;
    private int type;

    public StoredData(int id, String text, String tag, TagColorData tagColorData, int type)
    {
        this.id = id;
        this.text = text;
        this.tag = tag;
        this.tagColorData = tagColorData;
        this.type = type;
    }

    public int getId()
    {
        return id;
    }

    public String getText()
    {
        return text;
    }
    public void setText(String text)
    {
        this.text = text;
    }

    public String getTag()
    {
        return tag;
    }
    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public TagColorData getTagColorData()
    {
        return tagColorData;
    }
    public void setTagColorData(TagColorData tagColorData)
    {
        this.tagColorData = tagColorData;
    }

    public int getType()
    {
        return type;
    }
    public void setType(int type)
    {
        this.type = type;
    }
}
