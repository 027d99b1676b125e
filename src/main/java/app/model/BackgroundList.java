/*
 * Parses a JSON object with a "total" count and a "data" array into a list of BackgroundItem
 * entries. Each entry gets its index, bg_color, bg_image and bg_image_name.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackgroundList {
    /**
     * Copied as given from the JSON and never compared with the number of parsed items.
     */
    private int total;
    private List<BackgroundItem> items;

    /**
     * Parse errors are swallowed, so the result reflects how far parsing got. A missing "total"
     * leaves total 0 and items null. A missing "data" array keeps total but leaves items null. An
     * entry without one of its four keys stops the loop, and items holds only the entries parsed
     * before it.
     */
    public BackgroundList(JSONObject object) {
        try {
            total = object.getInt("total");
            JSONArray itemArray = object.getJSONArray("data");
            items = new ArrayList<>();
            for (int index = 0; index < itemArray.length(); index++) {
                JSONObject item = itemArray.getJSONObject(index);
                int itemIndex = item.getInt("index");
                String color = item.getString("bg_color");
                String image = item.getString("bg_image");
                String imageName = item.getString("bg_image_name");
                BackgroundItem backgroundItem = new BackgroundItem();
                backgroundItem.setIndex(itemIndex);
                backgroundItem.setColor(color);
                backgroundItem.setImage(image);
                backgroundItem.setImageName(imageName);
                items.add(backgroundItem);
            }
        } catch (Exception exception) {
        }
    }

    public List<BackgroundItem> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }
}
