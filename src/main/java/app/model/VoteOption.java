/*
 * Holds one vote option's id, text, counts and flags, and turns them into a Gson JsonObject placed
 * in a vote's options array. Apart from toJson it has only getters and setters.
 */
package app.model;

import com.google.gson.JsonObject;

public class VoteOption{

    private int optionId;//ID
    private String content;//内容
    private int total;//支持人数
    private int quantity;
    private String numbers;
    private int maxVotes;//最大票数
    private boolean isVote;
    private boolean isSelected;

    public String getContent() {
        return content;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getOptionId() {
        return optionId;
    }

    public void setMaxVotes(int maxVotes) {
        this.maxVotes = maxVotes;
    }

    public void setNumbers(String numbers) {
        this.numbers = numbers;
    }

    public void setVote(boolean vote) {
        isVote = vote;
    }

    public int getMaxVotes() {
        return maxVotes;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getNumbers() {
        return numbers;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getTotal() {
        return total;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isVote() {
        return isVote;
    }

    /**
     * Writes all eight fields every time without null checks, so a null content or numbers becomes
     * JsonNull. optionId is written under id. Keys mix snake case, as in max_votes, with camel
     * case, as in isVote and isSelected.
     */
    public JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id",optionId);
        jsonObject.addProperty("content",content);
        jsonObject.addProperty("total",total);
        jsonObject.addProperty("quantity",quantity);
        jsonObject.addProperty("numbers",numbers);
        jsonObject.addProperty("max_votes",maxVotes);
        jsonObject.addProperty("isVote",isVote);
        jsonObject.addProperty("isSelected",isSelected);
        return jsonObject;
    }


}
