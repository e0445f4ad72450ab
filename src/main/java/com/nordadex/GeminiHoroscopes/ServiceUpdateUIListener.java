/*
 * Callback through which implementers receive a list of parsed feed entries.
 */
package com.nordadex.GeminiHoroscopes;

import java.util.ArrayList;

public interface ServiceUpdateUIListener {

    void updateUI(ArrayList<RssObject> content);
}
