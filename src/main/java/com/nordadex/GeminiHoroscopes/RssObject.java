/*
 * Holds one feed entry's title, date, link, source, thumbnail URL and description as a plain
 * mutable value. It can be built with all fields at once through the full constructor, or created
 * empty and filled in through the setters. The shown parser creates it empty at each feed start
 * tag and sets each field as that field's text arrives.
 */
package com.nordadex.GeminiHoroscopes;

import java.util.Date;

public class RssObject{

    private String Title;
    private String Description;
    private String Link,Source,ThumbURL;
    private Date dt;

    /**
     * Leaves every field null until the setters fill them.
     */
    public RssObject() {}

    /**
     * Parameter order differs from the field order: the date comes second and the description
     * comes last.
     */
    public RssObject(String Title,Date dt,String Link,String Source,String ThumbURL,String Description) {
        this.Title = Title;
        this.dt = dt;
        this.Link = Link;
        this.Source = Source;
        this.ThumbURL = ThumbURL;
        this.Description = Description;
    }

    public String getTitle() {
        return Title;
    }
    public Date getDate() {
        return dt;
    }
    public String getLink() {
        return Link;
    }
    public String getSource() {
        return Source;
    }
    public String getThumb() {
        return ThumbURL;
    }
    public String getDescription() {
        return Description;
    }
    
    public void setTitle(String Title) {
        this.Title = Title;
    }
    public void setDate(Date dt) {
        this.dt = dt;
    }
    public void setLink(String Link) {
        this.Link = Link;
    }
    public void setSource(String Source) {
        this.Source = Source;
    }
    public void setThumb(String ThumbURL) {
        this.ThumbURL = ThumbURL;
    }
    public void setDescription(String Description) {
        this.Description = Description;
    }
  
    /**
     * Returns only the title, so an entry whose title was never set yields null here.
     */
    @Override
    public String toString() {
        return Title;
    }
}
