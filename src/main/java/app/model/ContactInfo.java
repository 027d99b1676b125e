/*
 * Plain holder for a contact: a name and address plus lists of emails, aliases and tags. The lists
 * are stored and returned as the same references passed in, so changes made through a getter show
 * in this object, and every field is null until set.
 */
package app.model;

import java.util.List;

public class ContactInfo {
    private String name;
    private List<String> emails;
    private String address;
    private List<String> aliases;
    private List<String> tags;

    public List<String> getEmails() {
        return emails;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public String getName() {
        return name;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

    public String getAddress() {
        return address;
    }

    public List<String> getAliases() {
        return aliases;
    }
}
